package com.ibm.collaboration.realtime.bcs.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Small UI helpers of the broadcast suite's dialogs and windows.
 */
public class BCSActionUtil {

	/**
	 * @return the height a panel needs to show the text wrapped to the control's width (one
	 *         line when the width is not known yet)
	 */
	public static int getPanelHeight(Control control, String text) {
		GC gc = new GC(control);
		try {
			int lineHeight = gc.getFontMetrics().getHeight();
			int width = control.getSize().x;
			if (text == null || text.length() == 0) {
				return lineHeight;
			}
			int lines = 0;
			String[] paragraphs = text.split("\n"); //$NON-NLS-1$
			for (int i = 0; i < paragraphs.length; i++) {
				Point extent = gc.textExtent(paragraphs[i]);
				lines += (width <= 0) ? 1 : Math.max(1, (extent.x + width - 1) / width);
			}
			return lines * lineHeight;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * @return the system background in high-contrast mode, otherwise the given colour
	 */
	public static Color getAccessibleBackgroundColor(Control control, Color color) {
		Display display = control.getDisplay();
		if (display.getHighContrast()) {
			return display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		}
		return color;
	}

	/**
	 * Shows a message with an OK button, on the UI thread.
	 */
	public static void displayOkMsgBox(final String title, final String message) {
		Display display = Display.getDefault();
		Runnable r = new Runnable() {
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, message);
			}
		};
		if (Display.getCurrent() == display) {
			r.run();
		} else {
			display.asyncExec(r);
		}
	}
}
