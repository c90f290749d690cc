/*
 * Toolbar drop-down action that shows the title-menu actions contributed for the
 * com.ibm.collaboration.realtime.imhub view. The constructor fills one MenuManager from the ribbon
 * view actions manager of the current workbench window. ViewActionsMenuCreator turns that manager
 * into a new SWT menu on every request and disposes the previous one. Pressing the button itself
 * opens the same menu below its own tool item, which is found by matching getId against the
 * toolbar's items.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionDescriptor;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionsManager;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.jface.launcher.SwitcherService;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.util.tracker.ServiceTracker;

public class ViewActionsButton extends Action {

	private static final Logger logger = Logger.getLogger(ViewActionsButton.class.getName());
	/**
	 * Static, so one tracker is created lazily and shared by all buttons. It is opened once and is
	 * not closed here.
	 */
	private static ServiceTracker switcherServiceTracker;

	private SToolBarManager toolBarMgr;
	private ViewActionsMenuCreator menuCreator;
	private MenuManager menuManager;

	public ViewActionsButton(SToolBarManager toolBarMgr) {
		super(Messages.view_button_label, Action.AS_DROP_DOWN_MENU);
		this.toolBarMgr = toolBarMgr;
		// Created even when no window is found, so the menu can be empty but the manager is never
		// null.
		menuManager = new MenuManager();

		List titleMenuPaths = null;
		List viewActions = null;
		final IWorkbenchWindow curWorkbenchWindow = getCurWorkbenchWindow();
		if (null != curWorkbenchWindow) {
			try {
				RibbonViewActionsManager mgr = RibbonViewActionsManager.getInstance(curWorkbenchWindow);
				if (null != mgr) {
					titleMenuPaths = mgr.getTitleMenuPaths("com.ibm.collaboration.realtime.imhub"); //$NON-NLS-1$
					viewActions = mgr.getViewActions("com.ibm.collaboration.realtime.imhub"); //$NON-NLS-1$
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, "Failed to get view actions for view com.ibm.collaboration.realtime.imhub", e); //$NON-NLS-1$
			}
		}	

		//add menu paths first, so other actions appended to right group
		if (null != titleMenuPaths) {
			IContributionItem item;
			for (int i = 0; i < titleMenuPaths.size(); i++) {
				item = (IContributionItem) titleMenuPaths.get(i);
				menuManager.add(item);
			}
		}
		//add view actions
		if (null != viewActions) {
			Action action;
			IRibbonViewActionDelegate delegate;
			String path;
			for (int i = 0; i < viewActions.size(); i++) {
				// Only descriptors marked as title menu items become entries. A null result from
				// getViewAction(true) is skipped.
				if (((RibbonViewActionDescriptor)viewActions.get(i)).isTitleMenu()) {
					action = ((RibbonViewActionDescriptor)viewActions.get(i)).getViewAction(true);
					if (null != action) {
						path = null;
						if (action instanceof IRibbonViewActionDelegate) {
							delegate = (IRibbonViewActionDelegate)action;
							path = delegate.getPath();
						}
						// An action with a path goes into that named group, which must already
						// exist from the menu paths added above. An action without a path is
						// appended at the end.
						if (null != path)
							menuManager.appendToGroup(path, action);
						else
							menuManager.add(action);
					}
				}
			}
		}
	}

	private IWorkbenchWindow getCurWorkbenchWindow() {
		// Falls back to the switcher service's default window when no window is active, and
		// returns null when the workbench is not running.
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow curWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow(); 
			if (null == curWorkbenchWindow) {
				SwitcherService switcherService = getSwitcherService();
				if (null != switcherService) {
					curWorkbenchWindow = switcherService.getDefaultWindow();
				}
			}
			return curWorkbenchWindow;
		}
		return null;
	}
	
	private SwitcherService getSwitcherService() {
		if (null == switcherServiceTracker) {
			switcherServiceTracker = new ServiceTracker(ImHub.getBundleContext(), SwitcherService.class.getName(), null);
			switcherServiceTracker.open();
		}
		if (null != switcherServiceTracker) {
			// getService returns null while no switcher service is registered, so callers must
			// handle a null result.
			return (SwitcherService)switcherServiceTracker.getService();
		}
		return null;
	}

	public String getId() {
		// The id is the string form of the Action class object, and getIndex looks for a toolbar
		// item whose id equals it, ignoring case.
		return Action.class.toString();
	}

	public String getToolTipText() {
		// No tooltip for the drop-down item in the toolbar
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public IMenuCreator getMenuCreator() {
		if (menuCreator == null) {
			// Created on first use and reused afterwards, while each getMenu call rebuilds the SWT
			// menu itself.
			menuCreator = new ViewActionsMenuCreator();			
		}
		return menuCreator;
	}

	public void run() {
		displayToolItemMenu();
	}

	protected void displayToolItemMenu() {
		IMenuCreator menuCreator = getMenuCreator();
		if (null != menuCreator && null != toolBarMgr) {
			SToolBar sToolBar = (SToolBar) (toolBarMgr.getControl2());
			Menu menu = menuCreator.getMenu(sToolBar);
			// getIndex is 1-based, so one is subtracted to get the SWT tool item index. The menu
			// opens at the item's bottom-left corner, converted to display coordinates.
			Rectangle rect = sToolBar.getItem(getIndex() - 1).getBounds();
			Point location = new Point(rect.x, rect.y + rect.height);
			menu.setLocation(sToolBar.toDisplay(location));
			menu.setVisible(true);
		}
	}

	/**
	 * 1-based position of the first item whose id matches getId, counting the visible action items
	 * and separators, the items that make a tool item. With no match it returns the count of such
	 * items, and with none at all it returns 0, which makes the caller's index -1.
	 */
	protected int getIndex() {
		int index = 0;
		IContributionItem items[] = toolBarMgr.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if (item.isVisible() && (item instanceof ActionContributionItem || item.isSeparator())) {
				++index;
				String id = item.getId();
				if (id != null && id.equalsIgnoreCase(getId())) {
					return index;
				}
			}
		}
		return index;
	}

	/*
	 * Local IMenuCreator implementation
	 */
	private class ViewActionsMenuCreator implements IMenuCreator {
		public void dispose() {
			if (null == menuManager) {
				return;
			}
			Menu menu = menuManager.getMenu();
			if ((menu != null) && !menu.isDisposed()) {
				menu.dispose();
				// Marking the manager dirty makes the next createContextMenu rebuild its items
				// into the new menu.
				menuManager.markDirty();
			}
		}

		public Menu getMenu(Control parent) {
			// Disposes the menu from the previous request, so only one context menu made by the
			// manager exists at a time.
			dispose();
			return menuManager.createContextMenu(parent);
		}

		public Menu getMenu(Menu parent) {
			dispose();
			// Each of the manager's items fills the new child menu, and an index of -1 appends it
			// at the end.
			Menu radarMenu = new Menu(parent);
			IContributionItem[] items = menuManager.getItems();
			for (int i = 0; i < items.length; i++) {
				items[i].fill(radarMenu, -1);
			}
			return radarMenu;
		}
	}
}
