package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Gives the display whose thread runs the client's event loop, so that callers can hand work to
 * that thread through <code>getDisplay().asyncExec</code> and <code>getDisplay().syncExec</code>.
 */
public class DisplayLoop {

	private DisplayLoop() {
	}

	/**
	 * The workbench display while the workbench runs; before that (or without a workbench) the
	 * default display.
	 */
	public static Display getDisplay() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display != null && !display.isDisposed())
				return display;
		}
		return Display.getDefault();
	}
}
