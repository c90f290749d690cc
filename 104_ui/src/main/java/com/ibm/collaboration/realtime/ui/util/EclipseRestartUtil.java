package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Restarts the client through the workbench.
 */
public class EclipseRestartUtil {

	private EclipseRestartUtil() {
	}

	/** Asks the running workbench to restart, on the display thread; false if none runs. */
	public static boolean restartClient() {
		if (!PlatformUI.isWorkbenchRunning())
			return false;
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().restart();
			}
		});
		return true;
	}
}
