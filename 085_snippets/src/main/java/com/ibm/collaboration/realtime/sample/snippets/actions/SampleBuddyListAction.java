package com.ibm.collaboration.realtime.sample.snippets.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Example buddy list action with selection-based enable/disable.
 * 
 * Count the number of Persons selected in the BuddyList viewer.
 * 
 * Have it enabled only when there are two Persons selected
 *
 */
public class SampleBuddyListAction extends BuddyListAction {

	/**
	 * Inject this action class with no delegate
	 */
	public SampleBuddyListAction() {
		// No delegate, so the run method below supplies the behavior.
		super(null);
	}
	
	/**
	 * Determine whether the action should be enabled (have two Person objects selected in the Buddy List).
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		// The cast requires the viewer to report a StructuredSelection; any other type throws
		// ClassCastException.
		StructuredSelection selectedPeople = (StructuredSelection) event.getSelection();		
		if (selectedPeople.size() == 2) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}			
		// Old and new values are null, so listeners must re-read the enabled state.
		firePropertyChange("enabled", null, null);
	}
		
	/**
	 * Count and display the number of buddies selected.
	 */
	public void run() {
		Shell shell = Display.getCurrent().getActiveShell();
		MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION);
		box.setText("STIG: "+this.getClass().getName());
		// A null current selection is reported as no people.
		if (getCurrentSelection() == null) { //nothing selected or twisties pressed
			box.setMessage("You selected no people");
		} else {
			box.setMessage("You selected "+((StructuredSelection) getCurrentSelection()).size()+" people");
		}
		box.open();
	}
}
