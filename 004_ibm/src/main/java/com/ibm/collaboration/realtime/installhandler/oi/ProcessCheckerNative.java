package com.ibm.collaboration.realtime.installhandler.oi;

import com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler;
import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.model.InstallAbortedException;

/**
 * Class that calls the native process checker, which checks whether running
 * processes are using the libraries about to be installed.
 */
public class ProcessCheckerNative {

	private static final Logger logger = Logger.getLogger(BaseRtcInstallHandler.class.getPackage().getName());

	/**
	 * The name of the native library that is used to check for any processes using the libraries 
	 * we are trying to install.
	 */
	private static final String PROCESS_CHECKER_LIB_NAME = "ProcessChecker.dll"; //$NON-NLS-1$

	/**
	 * Return codes of the native check; these values must match what the library returns.
	 */
	private static final int RETRY = 4;
    private static final int CANCEL = 2;
    private static final int DONE = 8;

	private native int CheckProcesses(String[] paths, boolean ignoreProcess);
	
	
	/**
	 * Check that any process running is not using DLL's that we will be overwriting or not 
	 * @param feature the feature being installed
	 * @param ignoreProcess flag passed on to the native check
	 * @param pathToDependencies an array of plugin or dependency paths relative to the install path
	 * @return the native check result, or DONE if the native library is not present
	 * @throws InstallAbortedException if the native check returns neither RETRY nor DONE
	 */
	public int CheckRunningProcesses(IFeature feature, boolean ignoreProcess, String[] pathToDependencies) throws InstallAbortedException 
	{
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ProcessCheckerNative.class.getName(), "CheckRunningProcesses", new Object[] { feature, pathToDependencies, ignoreProcess ? Boolean.TRUE : Boolean.FALSE }); //$NON-NLS-1$
		}
		// Stays CANCEL only when loading or linking the library fails, and that case returns
		// without throwing.
		int iRetCode = CANCEL;	// assume failure
		boolean bTryLoad = false;	// assume that checks not available
		String installPath = null;
		String dllPath = InstallHandlerUtils.getFeatureURL(feature).getPath();
		// Drops the leading slash of the URL path, e.g. "/C:/f/" becomes "C:/f/". The library name
		// is appended directly, so the path must end in a separator.
		dllPath = dllPath.substring(1);	// remove initial /
		dllPath += PROCESS_CHECKER_LIB_NAME;
		File dllFile = new File(dllPath);
		if (dllFile.exists()) {
			bTryLoad = true;
		}
		else {
			// debug message that DLL not found at expected path
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", "Native library '" + PROCESS_CHECKER_LIB_NAME + "' not found at " + dllPath); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Call native dll to check processes.
		if (bTryLoad) {
			try {
				System.load(dllPath);
				boolean bAdmin = ignoreProcess;
				installPath = InstallHandlerUtils.getInstallPath();
				String[] sRelativePaths = pathToDependencies;
				// One absolute path per dependency, in the same order. A null array throws here
				// and is not caught.
				String[] sAbsolutePaths = new String[sRelativePaths.length];
				
				File file = new File(installPath);
				for (int i = 0; i < sRelativePaths.length; ++i) {
					File file2 = new File(file, sRelativePaths[i]);
					String sAbsolute = file2.getAbsolutePath();
					// debug message that file will be checked
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", "Will check for library "+sAbsolute); //$NON-NLS-1$ //$NON-NLS-2$
					}
					sAbsolutePaths[i] = sAbsolute;
				}
				// Repeats the native check for as long as it answers RETRY, with no retry limit.
				do {
					iRetCode = CheckProcesses(sAbsolutePaths, bAdmin);
					// report return code
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", "CheckProcess returned "+iRetCode); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} while (iRetCode == RETRY);
				// Any other result, including CANCEL, aborts the install.
				if (iRetCode != DONE) {
					throw new InstallAbortedException("", new IOException());
				}
			}
			catch (SecurityException e) {
				// debug message that the library could not be loaded
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", e.getMessage(), e); //$NON-NLS-1$
				}
			}
			catch (UnsatisfiedLinkError e) {
				// debug message that the library or its native method could not be linked
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", e.getMessage(), e); //$NON-NLS-1$
				}
			}
		}
		else {
			// A missing library is treated as having found no conflicting process.
			iRetCode = DONE;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ProcessCheckerNative.class.getName(), "CheckRunningProcesses", new Integer(iRetCode)); //$NON-NLS-1$
		}
		return iRetCode;
	}
}
