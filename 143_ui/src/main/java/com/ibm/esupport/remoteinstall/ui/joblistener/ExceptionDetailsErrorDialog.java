package com.ibm.esupport.remoteinstall.ui.joblistener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog whose details list the status's exception and its causes.
 */
public class ExceptionDetailsErrorDialog extends ErrorDialog {

	public ExceptionDetailsErrorDialog(Shell parentShell, String title, String message, IStatus status) {
		super(parentShell, title, message, withDetails(status), IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
	}

	public static int openError(Shell parent, String title, String message, IStatus status) {
		return new ExceptionDetailsErrorDialog(parent, title, message, status).open();
	}

	/** A status with an exception and no children gets one child per exception in its cause chain. */
	private static IStatus withDetails(IStatus status) {
		if (status == null || status.isMultiStatus() || status.getException() == null)
			return status;
		MultiStatus details = new MultiStatus(status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
		for (Throwable t = status.getException(); t != null; t = t.getCause() == t ? null : t.getCause())
			details.add(new Status(status.getSeverity(), status.getPlugin(), t.toString()));
		return details;
	}
}
