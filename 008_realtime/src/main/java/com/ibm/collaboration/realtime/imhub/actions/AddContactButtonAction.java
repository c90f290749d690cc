/*
 * Makes the IMHub toolbar's "Add Contact" button into a drop-down action. Pressing the button runs
 * the shared add-contact group action. The arrow opens a menu with three items: new contact, new
 * group and new community. displayToolItemMenu needs setToolBarManager to have been called first.
 * It finds this action's tool item by walking the manager's contribution items and pops the menu
 * up below that item. The menu creator is built lazily and disposes its previous menu each time it
 * builds a new one.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.AddDialogManager;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/*
 * The "Add Contact" toolbar button on the IMHub.
 */
public class AddContactButtonAction extends Action {
	/**
	 * Set only through setToolBarManager; while it is null, displayToolItemMenu does nothing.
	 */
	private SToolBarManager 	toolBarMgr;
	private IMenuCreator 		menuCreator;

	public AddContactButtonAction() {
		// No text is passed, so the button shows the image and tooltip; the drop-down style makes
		// JFace ask getMenuCreator for the arrow's menu.
		super(null, IAction.AS_DROP_DOWN_MENU);
	}

	@Override
	public String getId() {
		return AddContactButtonAction.class.getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {

		// High-contrast mode returns a scaled descriptor of the same toolbar image; otherwise the
		// cached descriptor is returned as is.
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(ImageCache.getImageDescriptor(ImHub.getDefault(), 
					"images" + File.separator + "toolbar" + File.separator + "ST_Add_User.png"));
		} else {
			return ImageCache.getImageDescriptor(ImHub.getDefault(), 
					"images" + File.separator + "toolbar" + File.separator + "ST_Add_User.png");
		}
	}

	public String getToolTipText() {
		return Messages.newNoDots;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public IMenuCreator getMenuCreator() {
		if (menuCreator == null) {
			// Created once and reused, so every request for the menu goes through the same creator
			// and its single menu field.
			menuCreator = new MenuCreator();
		}
		return menuCreator;
	}

	@Override
	public void run() {
		// Looks up the shared add-contact action by its id and runs it; the cast assumes a
		// PersonAction is registered under that id.
		PersonAction action = (PersonAction) BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.AddContactAction");
		action.run();
	}

	protected void displayToolItemMenu() {
		IMenuCreator menuCreator = getMenuCreator();
		// Quietly skips the popup when no toolbar manager has been set.
		if (menuCreator == null || toolBarMgr == null)
			return;

		SToolBar sToolBar = (SToolBar) toolBarMgr.getControl2();
		int index = getToolItemIndex();
		// A negative index means this action has no visible tool item, so there is nothing to
		// anchor the menu to.
		if (index < 0)
			return;
		Menu menu = menuCreator.getMenu(sToolBar);
		// getToolItemIndex is 0-based among the contribution items that create a tool item. For
		// example, items [A, separator, this] give 2, which maps to getItem(2).
		Rectangle bounds = sToolBar.getItem(index).getBounds();
		// Places the menu at the bottom-left corner of the tool item, converting toolbar
		// coordinates to display coordinates.
		menu.setLocation(sToolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height)));
		menu.setVisible(true);
	}

	public int getIndex() {
		// Counts only ActionContributionItem entries and returns a 1-based position, so [A,
		// separator, this] gives 2. If no id matches, it returns the total number of action items.
		int index = 0;
		IContributionItem[] items = toolBarMgr.getItems();
		for (int i=0; i < items.length; i++) {
			IContributionItem iItem = items[i];
			if (iItem instanceof ActionContributionItem) {
				index++;
				String nextId = iItem.getId();
				// Ids are compared ignoring case against this class's fully qualified name from
				// getId.
				if ( (nextId != null) && (nextId.equalsIgnoreCase(getId())) ) {
					return index;
				}
			}
		}
		return index;
	}
	
	public void setToolBarManager(SToolBarManager toolBarMgr) {
		this.toolBarMgr = toolBarMgr;
	}

	/**
	 * 0-based position of this action's tool item, counting the visible action items and
	 * separators, the items that make a tool item; -1 if this action is not found.
	 */
	private int getToolItemIndex() {
		int index = 0;
		IContributionItem[] items = toolBarMgr.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem iItem = items[i];
			// Hidden items make no tool item, and neither do items that are neither actions nor
			// separators, so both are skipped without counting. For example, [A, hidden B,
			// separator, this] gives index 2.
			if (!iItem.isVisible() || !(iItem instanceof ActionContributionItem || iItem.isSeparator())) {
				continue;
			}
			if (iItem instanceof ActionContributionItem) {
				String nextId = iItem.getId();
				if ((nextId != null) && (nextId.equalsIgnoreCase(getId()))) {
					return index;
				}
			}
			// Counts each item that does make a tool item, including separators and non-matching
			// actions.
			index++;
		}
		return -1;
	}

	private class MenuCreator implements IMenuCreator {
		/**
		 * Holds the last built menu so that the next getMenu call or dispose can release it, which
		 * keeps at most one menu alive per creator.
		 */
		Menu menu = null;

		public MenuCreator() {
		}

		public void dispose() {
			if (menu != null) {
				menu.dispose();
			}
		}                                                                                                                                                                                                                                                                                                                                        

		public Menu getMenu(Control parent) {
			if (menu != null) {
				menu.dispose();
			}

			// Parented on the control's shell so the menu can pop up over the toolbar.
			menu = new Menu(parent.getShell());

			fillMenu(menu);

			return menu;
		}

		public Menu getMenu(Menu parent) {
			if (menu != null) {
				menu.dispose();
			}

			menu = new Menu(parent);

			fillMenu(menu);

			return menu;
		}

		private void fillMenu(Menu parent) {
			// Create menu items 
			MenuItem addContactItem = new MenuItem(parent, SWT.NONE);
			addContactItem.setText(Messages.newContactMenuItem);	
			addContactItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Uses the same id lookup and run as the button press, so choosing the menu
					// item behaves like clicking the button.
					PersonAction action = (PersonAction) BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.AddContactAction");
					action.run();
				}
			});
			
			MenuItem addGroupItem = new MenuItem(parent, SWT.NONE);
			addGroupItem.setText(Messages.newGroupMenuItem);
			addGroupItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					
					// Checked when the item is selected, not when the menu is built, so the
					// current login state decides.
					if (!CommunityUtil.isAnyCommunityLoggedIn()) {
						// do not allow creation of group if not logged in
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								Messages.addWindowTitle,
								Messages.addcontact_dialog_not_logged_in);
						return;
					} 
					
					// Opens the dialog with no parent group, so the group is created at top level;
					// the shell comes from the menu the item belongs to.
					AddDialogManager.getInstance().openAddGroupDialog(parent.getShell(), null, false);
				}
			});		
			
			MenuItem addCommunityItem = new MenuItem(parent, SWT.NONE);
			addCommunityItem.setText(Messages.newCommunityMenuItem);
			// Enabled state is fixed when the menu is built; each getMenu call rebuilds the menu,
			// so it reflects the setting at that moment.
			addCommunityItem.setEnabled(ImHub.getDefault().allowMultipleCommunities());
			addCommunityItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					ImHubUtil.openAddCommunityDialog(parent.getShell());
				}
			});		
		}
	}
}
