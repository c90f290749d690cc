package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * A plain window of the client: it does not block on open, and before it closes it gives its
 * shell to {@link #saveShellPositionInformation(Shell)} so subclasses can keep position and
 * size for the next time.
 */
public class SimpleWindow extends Window {

	public SimpleWindow(Shell parentShell) {
		super(parentShell);
		setBlockOnOpen(false);
		setShellStyle(SWT.SHELL_TRIM);
	}

	public boolean close() {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed())
			saveShellPositionInformation(shell);
		return super.close();
	}

	/** Called before the window closes; this one keeps nothing. */
	protected void saveShellPositionInformation(Shell shell) {
	}
}
