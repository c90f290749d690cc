// Stand-in for the platform layer's window switcher: the icon of the active perspective becomes
// the window's icon.
package com.ibm.rcp.ui.internal.launcher;

import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;

public class PerspectiveIconSwitcher implements SwitcherService, com.ibm.rcp.jface.launcher.SwitcherService {

	private final Map<String, Image> icons = new HashMap<String, Image>();

	public void setIcon(final IWorkbenchWindow window, IPerspectiveDescriptor perspective, Image image) {
		if (icons.isEmpty()) {
			window.addPerspectiveListener(new PerspectiveAdapter() {
				public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor active) {
					Image icon = icons.get(active.getId());
					if (icon != null && !icon.isDisposed()) {
						window.getShell().setImage(icon);
					}
				}
			});
		}
		icons.put(perspective.getId(), image);
		IWorkbenchPage page = window.getActivePage();
		if (page != null && perspective.equals(page.getPerspective())) {
			window.getShell().setImage(image);
		}
	}

	/** The active window, or else the first one (the main window while it is hidden or inactive). */
	public IWorkbenchWindow getDefaultWindow() {
		IWorkbenchWindow active = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		return active != null || windows.length == 0 ? active : windows[0];
	}
}
