package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubActionBarAdvisor;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionSetSeparator;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Builds the dialog's menu bar from a copy of the first workbench window's menu bar. It keeps only
 * the listed top-level menus and adds Close to File, without changing the original manager.
 */
public class FilteredBuddiesMenuManager {

	private final FilteredBuddiesDialogService service;
	
    // menu ids from classicmessaging workbench window
    private final static String FILE_MENU_ID = "file";
    private final static String VIEW_MENU_ID = "view";
    private final static String TOOLS_MENU_ID = "tools";
    private final static String HELP_MENU_ID = "help";
    private final static String EXPAND_COLLAPSE_MENU_ID = "expandMenu";
    private final static String SEND_MENU_ID = "send_menu";
    // menuultimate ids from workbench window
    private final static String NOTES_VIEW_MENU_ID = "com.ibm.rcp.ui.viewmenu";
    private final static String NOTES_TOOLS_MENU_ID = "com.ibm.rcp.ui.toolsmenu";
    private final static String NOTES_HELP_MENU_ID = "help";	
    // oneUI ids
    private final static String NOTES_SAMETIME_MENU_ID = "sametime";
    
    // List of menu ids that we found interesting in the menu's
    private final static String[] visible_menu_ids = {
    	FILE_MENU_ID, VIEW_MENU_ID, TOOLS_MENU_ID, HELP_MENU_ID,
    	EXPAND_COLLAPSE_MENU_ID, SEND_MENU_ID,
    	NOTES_VIEW_MENU_ID, NOTES_TOOLS_MENU_ID, NOTES_HELP_MENU_ID
    	};
	
	public FilteredBuddiesMenuManager(FilteredBuddiesDialogService service) {
		this.service = service;
	}

	public Menu getMenuFromImHub() {
		
		// Get a copy of the imhub menu ...
		// Have to do some hack-ish stuff that keeps a copy of the menu 
    	// manager from imhub without modifying anything in the imhub
    	MenuManager current = getImHubMenuManager();
    	
    	return createMenuByCopyingMenuManager(current);
	}

	private MenuManager getImHubMenuManager() {
		// Assumes at least one workbench window exists and that the first one holds the menu bar
		// to copy.
		WorkbenchWindow ww = (WorkbenchWindow)PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return (MenuManager)ww.getMenuBarManager();
	}
	
	private Menu createMenuByCopyingMenuManager(MenuManager manager) {
		// Get the copy of the menu 
		MenuManager copiedMenuManager = copyMenuManager(manager);
	
		// Within the copy, find the File menu and add a Close item to it
		MenuManager fileMenu = (MenuManager)copiedMenuManager.find(FILE_MENU_ID);
		if (fileMenu != null)
		{
			Action closeAction = new Action(Messages.closeBtn) {
				public void run() {
					FilteredBuddiesMenuManager.this.service.getShell().close();
				}
			};
			fileMenu.add(closeAction);
		}

		// This is reached while the service is still inside getShell. _singleShell is already
		// assigned at that point, so getShell returns the shell under construction without
		// recursing.
		Menu fromCopyMenu = copiedMenuManager.createMenuBar(service.getShell());
	
		return fromCopyMenu;
	}
	

	private MenuManager copyMenuManager(MenuManager mm) {
		// A menu with a null id, such as the root bar, is always copied. A named menu must be in
		// visible_menu_ids, and returning null drops it from the parent copy.
		if (mm.getId() != null && !FilteredBuddiesUtil.getInstance().isInVisibleList(mm.getId(),visible_menu_ids))
		{
			// No point in copying a menu that isn't one of the ones we think is interesting
			return null;
		}
		
		if (mm.getId() != null && mm.getId().equals(EXPAND_COLLAPSE_MENU_ID))
		{
			// No point in copying the expand/collapse menu unless in Classic view, where
			// it might mean something.
			if (!FilteredBuddiesPlugin.getDefault().getResourceString("classicview").equals(FilteredBuddiesPlugin.getDefault().getPref(MultiView.SELECTED_VIEW))) {
				return null;
			}
		}
		
		MenuManager newMm = new MenuManager(mm.getMenuText(), mm.getId());
		
		// for the tools menu, add a listener to enable invite action
		if (mm.getId() != null && mm.getId().equals(TOOLS_MENU_ID)) {
			newMm.addMenuListener(getToolsMenuListener());
		}
		
		// for the imhub send menu, we need to add a listener to enable the Send User items on the 
		// three submenus
		if (mm.getId() != null && mm.getId().equals(SEND_MENU_ID)) {
			newMm.addMenuListener(ImHubActionBarAdvisor.getSendMenuListener());
		}

		for (IContributionItem i : mm.getItems()) {
			// An item wrapping the embedded "sametime" menu is flattened: its children go straight
			// into this menu rather than into a submenu.
			MenuManager mme = getEmbeddedSametimeMenu(i);
			if (mme != null) {
				for (IContributionItem f : mme.getItems()) {
					IContributionItem actualItem = copyContributionItem(f);
					if (actualItem != null) {
						newMm.add(actualItem);
					}
				}
			}
			else {
				IContributionItem actualItem = copyContributionItem(i);
				if (actualItem != null) {
					newMm.add(actualItem);
				}
			}
		}		
		
		return newMm;
	}
	
	/**
	 * Finds the Sametime menu that might be contained within this item.
	 * For example, NOTES_TOOLS_MENU -> NOTES_SAMETIME_MENU
	 * @return menu manager for sametime within notes menuultimate tools menu.
	 */
	private MenuManager getEmbeddedSametimeMenu(IContributionItem item)
	{
		// Look through the inner item of a SubContributionItem for the Sametime menu
		if(item instanceof SubContributionItem) {
			SubContributionItem sci = (SubContributionItem)item;
			if(sci.getInnerItem() instanceof MenuManager) {
				MenuManager nuChild = (MenuManager)sci.getInnerItem();
				if (NOTES_SAMETIME_MENU_ID.equals(nuChild.getId())) {
					return nuChild;
				}
			}
		}
		return null;
	}
	
	private IContributionItem copyContributionItem(IContributionItem item)
	{
		IContributionItem newItem = null;
		// Any item type not handled below yields null and is dropped, and so are group markers and
		// separators without a name.
		if(item instanceof MenuManager) {
			newItem = copyMenuManager((MenuManager)item);
		}
		else if(item instanceof GroupMarker) {
			GroupMarker sep = (GroupMarker)item;
			if(sep.getGroupName() != null) {
				newItem = new GroupMarker(sep.getGroupName());
			}
		}
		else if(item instanceof Separator) {
			Separator sap = (Separator)item;
			if(sap.getGroupName() != null) {
				newItem = new Separator(sap.getGroupName());
			}
		}
		// SubContributionItem - copy its inner item instead.
		else if(item instanceof SubContributionItem) {
			SubContributionItem sci = (SubContributionItem)item;
			if(sci.getInnerItem() != null) {
				newItem = copyContributionItem(sci.getInnerItem());
			}
		} else if(item instanceof ActionContributionItem) {
			// Lookup the real action for this name ...
			// Hack to try and allow actions to be properly disabled/enabled
			ActionContributionItem aci = (ActionContributionItem)item;
    		// The original action is hooked to the dialog view's selection provider so its
    		// enablement follows the dialog's selection. The copy wraps the action from getAction
    		// and is dropped if that is null.
    		if(aci.getAction() instanceof ISelectionChangedListener)
    		{
    			ISelectionProvider currentProvider = service.getCurrentView().getSelectionProvider();
    			if (currentProvider != null)
    			{
    				currentProvider.addSelectionChangedListener((ISelectionChangedListener)aci.getAction());
    			}
    		}
			IAction teal = FilteredBuddiesUtil.getInstance().getAction(aci.getAction());
			if(teal != null) {
				newItem = new ActionContributionItem(teal);
			}				
		}
        else if(item instanceof ActionSetSeparator) {
        	ActionSetSeparator sap = (ActionSetSeparator)item;
        	newItem = new ActionSetSeparator(sap.getId(), sap.getActionSetId());
        }
        // Sub menu managers are recreated around their parent
		else if(item instanceof SubMenuManager) {
			SubMenuManager smm = (SubMenuManager)item;
			// The new SubMenuManager wraps the same parent but carries none of the original's
			// items.
			newItem = new SubMenuManager((IMenuManager)smm.getParent());
		}		
		
		return newItem;		
	}	
	
	private IMenuListener getToolsMenuListener() {
		return new IMenuListener() {
			// Listens for changes to the tools menu of the group window.
			// This is used to enable the invite to chat menu item
			public void menuAboutToShow(IMenuManager manager) {
				ActionContributionItem inviteItem = null;
				ActionContributionItem refreshItem = null;

				for (IContributionItem item : manager.getItems()) {
					if (item instanceof ActionContributionItem) {
						if(Messages.inviteToChatMenuItem.equals(((ActionContributionItem)item).getAction().getText())) {
							inviteItem = (ActionContributionItem)item;
						}
						if(Messages.refreshPersonMenuItem.equals(((ActionContributionItem)item).getAction().getText())) {
							refreshItem = (ActionContributionItem)item;
						}
					}
				}
				
				if (inviteItem != null) {
					if (inviteItem.getAction() instanceof GroupAction) {
						GroupAction a = (GroupAction)inviteItem.getAction();
						a.setPersons(BuddyListUtil.getSelectedPersons());
						a.setGroups(BuddyListUtil.getSelectedGroups());
						inviteItem.update(IAction.ENABLED);
					}
				}
				
				if (refreshItem != null) {
					if(BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.people.actions.RefreshPersonAction") != null) {
						BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.people.actions.RefreshPersonAction").setPersons(BuddyListUtil.getSelectedPersons());
						refreshItem.update(IAction.ENABLED);
					}
				}
			}
		};
	}
}
