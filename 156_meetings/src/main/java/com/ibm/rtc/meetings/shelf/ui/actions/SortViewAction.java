/*
 * Drop-down action whose sub-menu offers three radio sort orders, each passing a fixed code to
 * MeetingsShelf.displaySort. The menu creator is built lazily once, and it makes a new Menu under
 * the given parent menu on each getMenu(Menu) call. getMenu(Control) returns null, so this creator
 * supplies no menu for a bare control. Both isEnabled and isVisible are decided only by the cloud
 * policy, replacing the base class behaviour.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SortViewAction extends AbstractMeetingShelfAction implements IMenuListener {
	private IMenuCreator menuCreator;

	public SortViewAction() {
		
		super(Messages.menuSortOrders, Action.AS_DROP_DOWN_MENU);
		
		setText(Messages.menuSortOrders);

	}

	public String getText() {
		return Messages.menuSortOrders;
	}


	public void menuAboutToShow(IMenuManager manager) {
	}

	public IMenuCreator getMenuCreator() {		
		
		// The creator is made once and reused; it holds no state, so each getMenu call builds its
		// own Menu.
		if (menuCreator == null) {

			menuCreator = new SortMenuCreator();
		}
		return menuCreator;
	}
	
	private class SortMenuCreator implements IMenuCreator {

		/**
		 * Construct a MenuCreator for this action
		 */
		public SortMenuCreator() {
		}

		/**
		 * Disposes of any resources the MenuCreator allocated
		 * 
		 * @see org.eclipse.jface.action.IMenuCreator#dispose()
		 */
		public void dispose() {
		}

		/**
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
		 */
		public Menu getMenu(Control parent) {
			// No menu is built for a control parent, only for a parent menu.
			return null;
		}

		/**
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
		 */
		public Menu getMenu(Menu parent) {			
				
				// A new Menu is made on each call, and the creator's dispose releases nothing.
				Menu menu = new Menu(parent);				
				populateMenu(menu);
				return menu;			
		}

		/**
		 * Populates the menu with the sort order items
		 * 
		 * @param parentMenu Parent menu which this is being populated to
		 */
		private void populateMenu(Menu parentMenu) {
					  
			  	MenuItem sortByName = new MenuItem(parentMenu, SWT.RADIO);
			  	sortByName.setText(Messages.menuSortByName);
			  	sortByName.addSelectionListener(new SelectionAdapter() {
			  		public void widgetSelected(SelectionEvent e) {
						// The sort codes follow menu order: 0 for name, 1 for active participants,
						// 2 for last accessed.
						MeetingsShelf.getInstance().displaySort(0);		
			  		}
			  	});
			  	
			  	// Name is marked selected each time the menu is built, whatever sort order the
			  	// shelf is currently using.
			  	sortByName.setSelection(true);
			  	
			  	MenuItem sortByActive = new MenuItem(parentMenu, SWT.RADIO);
			  	sortByActive.setText(Messages.MenuSortActiveParticipants); 
			  	sortByActive.addSelectionListener(new SelectionAdapter() {
			  		public void widgetSelected(SelectionEvent e) {
						MeetingsShelf.getInstance().displaySort(1);		
			  		}
			  	});
			  
			  	MenuItem sortByVisited = new MenuItem(parentMenu, SWT.RADIO);
			  	sortByVisited.setText(Messages.menuSortLastAccessed);
			  	sortByVisited.addSelectionListener(new SelectionAdapter() {
			  		public void widgetSelected(SelectionEvent e) {
						MeetingsShelf.getInstance().displaySort(2);		
			  		}
			  	});
			  
		}
	}
	
	/**
	 * Ignores the isEnabled field that shelfLoggedIn sets, so the login state has no effect here.
	 */
	public boolean isEnabled() {
		// don't show this if we're on the cloud
		if (PolicyController.getDefault().isCloud()) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces the base isVisible without calling it, so the action is not registered with
	 * MeetingsShelf here and is shown even before the shelf exists.
	 */
	@Override
	public boolean isVisible() {
		// don't show this if we're on the cloud
		if (PolicyController.getDefault().isCloud()) {
			return false;
		}
		return true;
	}

}
