/*
 * Guards an install step against running processes. It loads ProcessChecker.dll from the feature's
 * directory and hands the native check the absolute paths of the given files. The native call
 * repeats while it returns RETRY; DONE ends the check, and CANCEL or any other code aborts the
 * install by throwing. A missing library counts as DONE, but a library that exists and cannot be
 * loaded is only logged and leaves the result at CANCEL.
 */
package com.ibm.collaboration.realtime.installhandler.oi;

import com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler;
import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.model.InstallAbortedException;

public class ProcessCheckerNative {
	private static final Logger logger =
		Logger.getLogger(BaseRtcInstallHandler.class.getPackage().getName());
	
	private static final String PROCESS_CHECKER_LIB_NAME = "ProcessChecker.dll"; //$NON-NLS-1$
	
	/**
	 * These are result codes shared with the native CheckProcesses: RETRY loops, DONE finishes,
	 * and anything else aborts.
	 */
	private static final int RETRY = 0x4;
	private static final int CANCEL = 0x2;
	private static final int DONE = 0x8;

	private native int CheckProcesses(String[] names, boolean annoyingPopup);
	public native boolean isWindows64bit();

	public int CheckRunningProcesses(IFeature feature, boolean allowRetry, final File[] configFilesToUpdate)
			throws InstallAbortedException {
		// This value stays CANCEL and is returned without an exception when loading or linking
		// fails in the catch blocks below.
		int rc = CANCEL;
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(
					ProcessCheckerNative.class.getName(),
					"CheckRunningProcesses",//$NON-NLS-1$	
					new Object[] { feature, Arrays.toString(configFilesToUpdate), allowRetry });
		}
		
		// Drops the leading slash of the URL path, e.g. "/C:/x/" becomes "C:/x/". The library name
		// is then appended with no separator added.
		String base = InstallHandlerUtils.getFeatureURL(feature).getPath().substring(1);
		String dll = base + PROCESS_CHECKER_LIB_NAME;
		if (new File(dll).exists()) {
			try {
				// The load must succeed before CheckProcesses can link; any failure lands in the
				// catch blocks.
				System.load(dll);
				String[] libs = new String[configFilesToUpdate.length];
				for (int i = 0; i < configFilesToUpdate.length; i++) {
					libs[i] = configFilesToUpdate[i].getAbsolutePath();
					if (logger.isLoggable(Level.FINE)) {
						logger .logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", //$NON-NLS-1$
								"Will check for library " + libs[i]); //$NON-NLS-1$
					}
				}

				do {
					rc = CheckProcesses(libs, allowRetry);
					if (logger.isLoggable(Level.FINE)) {
						logger .logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", //$NON-NLS-1$
								"CheckProcess returned " + rc);//$NON-NLS-1$
					}
					switch (rc) {
						case RETRY:
							break;
						case DONE:
							break;
						case CANCEL:
						default:
							// Aborts the whole install with an empty message.
							throw new InstallAbortedException("", new IOException());   //$NON-NLS-1$
					}
				} while (rc == RETRY);
				
			}
			catch (SecurityException ex) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", ex.getMessage(), ex);     //$NON-NLS-1$
				}
				
			}
			catch (UnsatisfiedLinkError ex) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", ex.getMessage(), ex);     //$NON-NLS-1$
				}
			}
		}
		else {
            if (logger.isLoggable(Level.FINE)) {
            	logger.logp(Level.FINE, ProcessCheckerNative.class.getName(), "CheckRunningProcesses", //$NON-NLS-1$
            			"Native library 'ProcessChecker.dll' not found at " + dll); //$NON-NLS-1$
            }
            // A missing checker library counts as done
            rc = DONE;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ProcessCheckerNative.class.getName(), "CheckRunningProcesses", rc); //$NON-NLS-1$
		}	    
		return rc;

	}
	
}
