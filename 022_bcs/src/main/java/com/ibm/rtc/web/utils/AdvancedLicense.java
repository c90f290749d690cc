package com.ibm.rtc.web.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The licence check of the advanced server. Plug-ins that need the licence register here; a check
 * asks the server for the user's licence and tells every registered plug-in when it has ended.
 * Until a check has succeeded, isLicensed is false.
 */
public class AdvancedLicense {

	private static final Logger logger = Logger.getLogger(AdvancedLicense.class.getName());

	/** The path, under the server's base URL, that answers with the user's licence. */
	static final String LICENSE_PATH = "bcsa/service/secure/license"; //$NON-NLS-1$

	private static final List listeners = new ArrayList();
	private static String server;
	private static String failureTitle;
	private static String failureMsg;
	private static boolean licensed = false;
	private static boolean failed = false;
	private static boolean checking = false;

	public static synchronized void register(IAdvancedLicense listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void setFailureTitle(String title) {
		failureTitle = title;
	}

	public static void setFailureMsg(String msg) {
		failureMsg = msg;
	}

	public static synchronized void setServer(String baseUrl) {
		server = baseUrl;
	}

	public static synchronized boolean isLicensed() {
		return licensed;
	}

	/**
	 * Forgets the result of the last check, so the next login checks again.
	 */
	public static synchronized void resetCheck() {
		licensed = false;
		failed = false;
	}

	/**
	 * Starts a check in the background unless one is running.
	 */
	public static void checkLicense() {
		synchronized (AdvancedLicense.class) {
			if (checking) {
				return;
			}
			checking = true;
		}
		Job job = new Job("AdvancedLicense.check") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				boolean ok = false;
				boolean error = false;
				try {
					ok = askServer();
				} catch (Exception e) {
					error = true;
					logger.log(Level.FINE, "licence check failed", e); //$NON-NLS-1$
				}
				finishCheck(ok, error);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * @return true when the server answers that this user is licensed
	 */
	static boolean askServer() throws Exception {
		String base;
		synchronized (AdvancedLicense.class) {
			base = server;
		}
		if (base == null) {
			throw new IllegalStateException("no advanced server"); //$NON-NLS-1$
		}
		String answer = HTTPUtils.getInputStreamViaApache(base + LICENSE_PATH, null, false).readStreamToString(null);
		return answer != null && answer.replaceAll("\\s", "").indexOf("\"licensed\":true") >= 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static void finishCheck(boolean ok, boolean error) {
		Object[] toTell;
		synchronized (AdvancedLicense.class) {
			licensed = ok;
			failed = !ok;
			checking = false;
			toTell = listeners.toArray();
		}
		if (!ok && !error) {
			showFailure();
		}
		for (int i = 0; i < toTell.length; i++) {
			IAdvancedLicense l = (IAdvancedLicense) toTell[i];
			if (error) {
				l.licenseCheckError();
			} else {
				l.licenseCheckComplete();
			}
		}
	}

	private static void showFailure() {
		final String title = failureTitle;
		final String msg = failureMsg;
		if (title == null || msg == null || Display.getDefault() == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(null, title, msg);
			}
		});
	}
}
