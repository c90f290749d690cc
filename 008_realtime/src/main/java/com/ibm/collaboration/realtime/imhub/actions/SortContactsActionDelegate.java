/*
 * Check-box action for the "sortContacts" preference. init loads the checked and enabled state
 * from the preference and whether it is editable. It also listens to the preference store so the
 * check mark tracks outside changes. run stores and saves the checked state, then installs a
 * sorter from ViewSorterFactory on the contact tree viewer. dispose removes the store listener.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.ViewSorterFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SortContactsActionDelegate implements
		IActionDelegate2, IWorkbenchWindowActionDelegate {

	private IAction proxyAction;
	private PreferenceAdapter prefAdapter;

	public SortContactsActionDelegate() {
		super();
	}

	public void init(IAction action) {
		this.proxyAction = action;
		this.proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("sortContacts"));
		this.proxyAction.setEnabled(ImHub.getDefault().isEditable("sortContacts"));
		this.prefAdapter = new PreferenceAdapter();
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
	}
	
	public void init(IWorkbenchWindow window) {
	}
	
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void run(IAction action) {
		// The preference is stored before the sorter is requested, so the sorter is fetched with
		// the new value already in place.
		ImHub.getDefault().storePref("sortContacts", this.proxyAction.isChecked());
		ImHub.getDefault().savePluginPreferences();

		Object controller = BuddyListMgr.getInstance().getImHubTreeMgr().getController();
		// The controller is typed as Object. Only a TreeViewer gets the new sorter; for any other
		// controller, only the preference changes.
		if (controller instanceof TreeViewer) {
			((TreeViewer)controller).setSorter(ViewSorterFactory.getInstance().getViewSorter());
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	public void dispose() {
		ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
	}

	private class PreferenceAdapter implements IPropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("sortContacts")) {
				// The event's new value must be a Boolean: another type throws ClassCastException,
				// and null throws NullPointerException. The check mark is set only when it differs
				// from the value.
				boolean preferenceVal = ((Boolean)event.getNewValue()).booleanValue();
				if (preferenceVal && !SortContactsActionDelegate.this.proxyAction.isChecked()) {
					SortContactsActionDelegate.this.proxyAction.setChecked(true);
				} else if (!preferenceVal && SortContactsActionDelegate.this.proxyAction.isChecked()) {
					SortContactsActionDelegate.this.proxyAction.setChecked(false);
				}
			}
		}
		
	}
}
