/*
 * Runs one registration call through the agent manager client on its own thread and records the
 * outcome for a caller that polls it. When register throws, run stores the error message and its
 * cause. When register returns a non-zero code without throwing, run stores a generic message
 * instead. A zero return leaves both fields null. The caller reads getErrorMessage and
 * getThrowable only after the thread is no longer alive.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgentManagerClient;
import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

class RMRegistrationThread extends Thread {

	private static final String className = RMRegistrationThread.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	private final static int MISSING_TIVGUID_RC = 5;
	
	IAgentManagerClient client;
	boolean forceRegistration;
	String errorMessage = null;
	Throwable throwable = null;

	RMRegistrationThread(IAgentManagerClient client, boolean forceRegistration) {
		this.client = client;
		this.forceRegistration = forceRegistration;
	}

	@Override
	public void run() {
		// This stays -1 when register throws, so the check after the try sees a non-zero code in
		// that case, but the message already set by the catch keeps the generic one from replacing
		// it.
		int errorCode = -1; // return code from client.register
		try {
			errorCode = client.register(forceRegistration);

		} catch (ServiceInvocationException e) {
			errorMessage = e.getLocalizedMessage();
			throwable = e;
			if (errorCode == MISSING_TIVGUID_RC) {
				displayTivguidMessage();
			}
		} catch (Throwable t) {
			errorMessage = Messages.RMRegistrationJob_UNEXPECTED_REGISTRATION_ERROR;
			logger.logp(Level.SEVERE, className, "run", errorMessage, t); //$NON-NLS-1$
			throwable = t;
		}
		
		// For example, a return of 3 with no exception yields the generic registration error,
		// while a return of 0 leaves errorMessage null, which the job treats as success.
		if(errorCode != 0 && errorMessage == null) {
			// this is special case where error code is non-zero, but no exception
			errorMessage =Messages.TopologyManagerPreferencePage_REGISTRATION_JOB_ERROR;
		}
	}
	
	String getErrorMessage() {
		return errorMessage;
	}
	
	Throwable getThrowable() {
		return throwable;
	}

	/*
	 * Tells the user how to create the missing GUID, or logs it when no workbench is available.
	 */
	public static void displayTivguidMessage() {
		String[] binds = null;
		if (System.getProperty("os.name").indexOf("Windows") > -1) {
			binds = new String[] { "createGUID.bat", getInstallDir(), "Administrator" };
		} else {
			binds = new String[] { "createGUID.sh", getInstallDir(), "root" };
		}

		final String msg = NLS.bind(Messages.MISSING_TIVGUID, binds);
		try {
			// The dialog is posted to the workbench display because this code runs off the UI
			// thread. getWorkbench throws IllegalStateException when no workbench is running, and
			// the catch below then logs the same bound message.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.TivGuidErrorLabel,
							null, msg, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0).open();
				}
			});
		} catch (IllegalStateException e) {
			logger.log(Level.INFO, Messages.MISSING_TIVGUID, binds);
		}
	}
	
	protected static String getInstallDir() {
		String installDir = System.getProperty("rcp.home");
		// Each backslash is turned into a forward slash, so C:\app becomes C:/app. A missing
		// rcp.home is returned as null.
		if (installDir != null && System.getProperty("os.name").indexOf("Windows") > -1) {
			installDir = installDir.replaceAll("\\\\", "/");
		}
		return installDir;
	}

}
