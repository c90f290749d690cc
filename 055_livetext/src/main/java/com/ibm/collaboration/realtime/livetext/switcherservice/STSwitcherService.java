/*
 * Provides the launcher switcher service for one workbench window. Opening views and perspectives,
 * group info and view input are all delegated to the shared SwitcherWindowHelper singleton. Each
 * instance records itself in a static window-to-service map and adds a workbench window listener.
 * That listener drops closed windows from the map and unregisters itself once its own window
 * closes. The icon, text and URI setters do nothing.
 */
package com.ibm.collaboration.realtime.livetext.switcherservice;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.net.URI;
import java.util.HashMap;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class STSwitcherService implements SwitcherService {
	/** Map of WorkbenchWindows */
	private static HashMap<IWorkbenchWindow, STSwitcherService> workbenchWindowMap = new HashMap<IWorkbenchWindow, STSwitcherService>();
	/**
	 * The window given at construction; the close listener compares against it to decide when to
	 * unregister itself.
	 */
	private IWorkbenchWindow window;
	
	/**
	 * @param window
	 * @param reason
	 */
	public STSwitcherService(IWorkbenchWindow window, int reason) {
		this.window = window;
		
		// # Default to a new window when navigating for our uses.
		IEclipsePreferences defaults = new ManagedSettingsScope().getNode("com.ibm.rcp.ui"); //$NON-NLS-1$
		// If the managed settings node is null, the navigation preference is simply not written.
		if (defaults != null) {
			defaults.put("CURRENT_WINDOW_NAVIGATION_PREFERENCE", "NEW_WINDOW"); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		
		// A later service built for the same window replaces this map entry, but each instance
		// keeps its own listener.
		workbenchWindowMap.put(window, this);
		// Add a window listener
		window.getWorkbench().addWindowListener( new IWindowListener(){
			public void windowOpened(IWorkbenchWindow window) {
			}
			public void windowDeactivated(IWorkbenchWindow window) {
			}
			public void windowClosed(IWorkbenchWindow window) {
				// Every attached listener sees every window close, so whichever runs first removes
				// the entry and the others find nothing.
				if (workbenchWindowMap.containsKey(window)) {
					workbenchWindowMap.remove(window);
				}
				// Only the listener owned by the closing window's service removes itself;
				// listeners of other services stay attached.
				if (window == STSwitcherService.this.window) {
					window.getWorkbench().removeWindowListener(this);
				}
			}
			public void windowActivated(IWorkbenchWindow window) {
			}
		});	
	}

	public IActionBars getActionBars(IWorkbenchWindow window, String viewId) {
		return null;
	}
	

	@Override
	public IWorkbenchWindow getDefaultWindow() {

        // Returns the first window in workbench order whose shell exists and isn't disposed, or
        // null when none qualifies.
        IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i=0;i<windows.length;i++){
                Shell shell = windows[i].getShell();
                if (shell!=null && !shell.isDisposed()){
                        return windows[i];
                }
        }

		return null;
    }
	

	public SwitcherGroupInfo getGroupInfo(IPerspectiveDescriptor perspective) {
		return SwitcherWindowHelper.getInstance().getGroupInfo(perspective);
	}
	

	public Object getInput(IViewPart part) {
		return SwitcherWindowHelper.getInstance().getInput(part);

	}

	public void setIcon(
			IWorkbenchWindow window, IPerspectiveDescriptor perspective,
			Image image) {

	}
	
	public void setIcon(IWorkbenchWindow window, String viewID, Image image) {
		
	}
	

	public void setText(
			IWorkbenchWindow window, IPerspectiveDescriptor perspective,
			String label) {

	}
	
	public void setText(IWorkbenchWindow window, String viewID, String label) {
		
	}

	public void setURI(IWorkbenchWindow window, String viewId, URI uri) {
		
	}
	
	

	public SwitcherResult show(SwitcherParam params) throws PartInitException {
		return SwitcherWindowHelper.getInstance().show(params);
	}

	/**
	 * Returns the WorkbenchWindow associated with this instance
	 * @return IWorkbenchWindow the WorkbenchWindow
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		return window;
	}
}
