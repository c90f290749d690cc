package com.ibm.esupport.client.update.ui.parts;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Sizing helpers for buttons and dialogs.
 */
public class SWTUtil {

	/**
	 * Gives a button in a grid layout at least the standard dialog button width.
	 */
	public static void setButtonDimensionHint(Button button) {
		Object data = button.getLayoutData();
		if (data instanceof GridData) {
			GC gc = new GC(button);
			int charWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
			gc.dispose();
			// Dialog units are a quarter of the average character width.
			int widthHint = (IDialogConstants.BUTTON_WIDTH * charWidth + 2) / 4;
			((GridData) data).widthHint = Math.max(widthHint,
					button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		}
	}

	/**
	 * Sizes the dialog's shell to the given size, or to its preferred size where that is larger.
	 * A dialog whose shell is not created yet is left as it is.
	 */
	public static void setDialogSize(Dialog dialog, int width, int height) {
		Shell shell = dialog.getShell();
		if (shell == null)
			return;
		Point computed = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(Math.max(computed.x, width), Math.max(computed.y, height));
	}
}
