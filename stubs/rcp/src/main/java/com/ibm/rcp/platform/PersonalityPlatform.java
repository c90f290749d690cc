// Stand-in for the platform's personality layer: shutdown listeners are asked when the workbench
// shuts down (or, with no workbench running, when the program exits); a window opened for a
// personality gets that personality's window advisor.
package com.ibm.rcp.platform;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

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
		opening = personalityId;
		try {
			return PlatformUI.getWorkbench().openWorkbenchWindow(perspectiveId, (IAdaptable) input);
		} catch (WorkbenchException e) {
			return null;
		} finally {
			opening = null;
		}
	}

	/** The personality whose window is being opened. */
	private static String opening;

	/**
	 * The window advisor of the personality whose window is being opened: the one its workbench
	 * advisor, contributed on com.ibm.rcp.platform.personalities, makes. Null for a window of the
	 * application's own personality.
	 */
	public static WorkbenchWindowAdvisor createWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.rcp.platform.personalities")) { //$NON-NLS-1$
			if (e.getAttribute("id").equals(opening)) { //$NON-NLS-1$
				try {
					return ((WorkbenchAdvisor) e.createExecutableExtension("advisor")).createWorkbenchWindowAdvisor(configurer); //$NON-NLS-1$
				} catch (CoreException x) {
					Platform.getLog(PersonalityPlatform.class).log(x.getStatus());
				}
			}
		}
		return null;
	}
}
