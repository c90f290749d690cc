package com.ibm.collaboration.realtime.sample.snippets.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Example drop-down buddy list action with menu that reflects current enablement.
 * 
 * Demonstrate drop-down toolbar behavior
 *
 */
public class SampleBuddyListDropDownAction extends BuddyListAction {

	// Single menu creator shared by run() and the drop-down
	private MyMenuCreator menuCreator = new MyMenuCreator();
	
	public SampleBuddyListDropDownAction() {
		super(null);
		// The same creator builds the menu for the drop-down arrow and for run.
		this.setMenuCreator(menuCreator);
	}
	
	/**
	 * Pass selection changes on to the base action.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
	}

	/**
	 * Populate menu and display it below the tool-item.
	 */
	public void run() {
		// Without tool-item bounds, the menu is shown with no explicit location.
		Rectangle rec = getToolItemBounds();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();		
		// Each call disposes the previous menu and builds a new one, so only one menu is alive at
		// a time.
		Menu menu = menuCreator.getMenu(shell);
		if (rec != null) {
			// Puts the menu's top-left at the tool item's bottom-left, e.g. bounds x=10, y=5,
			// height=22 give (10, 27).
			menu.setLocation(rec.x, rec.y + rec.height);
		}
		menu.setVisible(true);
	}
		
	/**
	 * Enable the drop-down if a single Person is selected.
	 */
	public boolean isEnabled() {
		// Ignores the stored enabled state and checks the current selection on each call. True
		// only for exactly one element, which need not be a Person.
		boolean result = false;		
		IStructuredSelection s = (IStructuredSelection) this.getCurrentSelection();
		if (s != null && s.size() == 1) {
			result = true;
		}		
		return result;
	}
	
	/**
	 * Get the selected person
	 * NB: make sure that the selection is known before calling this.
	 */
	private Person getSelectedPerson() {
		// Needs a current selection, since a null one throws below. A first element that is not a
		// Person gives null.
		Person person = null;
		Object obj = ((IStructuredSelection) getCurrentSelection()).getFirstElement();
		if (obj instanceof Person) {			
			person = (Person) obj;
		}		
		return person;
	}
	
	/**
	 * Internal class to get menu contribution.
	 *
	 */
	private class MyMenuCreator implements IMenuCreator {
		Menu menu = null;
		
		/**
		 * Disposes only the most recently built menu.
		 */
		public void dispose() {
			if (menu != null) {
				menu.dispose();
			}
		}

		public Menu getMenu(Control parent) {
			if (menu != null) {
				menu.dispose();
			}
			// Parented to the control's shell so the pop-up menu belongs to that window.
			menu = new Menu(parent.getShell());
			fillMenu(menu);
			return menu;
		}

		public Menu getMenu(Menu parent) {
			if (menu != null) {
				menu.dispose();
			}
			// Cascade form, built under the given parent menu.
			menu = new Menu(parent);
			fillMenu(menu);
			return menu;
		}

		/**
		 * Fill in the menu actions
		 */
		private void fillMenu(final Menu parent) {
	         MenuItem item1 = new MenuItem(parent, SWT.NONE);
	         item1.setText("Item 1");
	         item1.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	// The text is computed when the item is chosen, so it reflects the selection
	            	// at that moment, not when the menu was built.
	            	String message = getSelectedPersonText();
	                MessageDialog.openInformation(parent.getShell(), "Item 1", message);
	            }
	         });
	         
	         MenuItem item2 = new MenuItem(parent, SWT.NONE);
	         item2.setText("Item 2");
	         item2.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	String message = getSelectedPersonText();
	                MessageDialog.openInformation(parent.getShell(), "Item 2", message);
	            }
	         });
		}
		
		/**
		 * Compute the text shown when a menu item is selected.
		 */
		private String getSelectedPersonText() {
			String message = "No person selected.";
            // Show our selection.  Regardless of any selection, run is always called
            // so a selection might not be present.  Our enablement, however, depends uniquely on selection.
            Person person = getSelectedPerson();
            if (person != null) {
            	message = person.getDisplayName()+" rocks.";
            }
            return message;
		}		
	}	
}
