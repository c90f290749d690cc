// Stand-in for the platform's personality layer: shutdown listeners are asked when the workbench
// shuts down (or, with no workbench running, when the program exits).
package com.ibm.rcp.platform;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class PersonalityPlatform {

	public static void addShutdownListener(final IShutdownListener listener) {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					return listener.handleShutdown() || forced;
				}

				public void postShutdown(IWorkbench workbench) {
				}
			});
		} else {
			Runtime.getRuntime().addShutdownHook(new Thread("shutdown listener") {
				public void run() {
					listener.handleShutdown();
				}
			});
		}
	}

	/** Opens a new workbench window (one personality here) on the input; null if it can't open. */
	public static IWorkbenchWindow openWorkbenchWindow(String personalityId, IAdaptable input) {
		try {
			return PlatformUI.getWorkbench().openWorkbenchWindow(input);
		} catch (WorkbenchException e) {
			return null;
		}
	}

	/** Opens a new workbench window of the personality showing the perspective; null if it can't open. */
	public static IWorkbenchWindow openWorkbenchWindow(String personalityId, String perspectiveId, Object input) {
		try {
			return PlatformUI.getWorkbench().openWorkbenchWindow(perspectiveId, (IAdaptable) input);
		} catch (WorkbenchException e) {
			return null;
		}
	}
}
