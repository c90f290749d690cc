/*
 * Check-box action for the "showShortNames" preference. init loads the checked and enabled state
 * from the preference and whether it is editable, then registers a store listener. run stores and
 * saves the checked state. The listener keeps the check mark in step when the preference changes
 * elsewhere. dispose removes that listener, so it expects init to have run.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShortNamesActionDelegate implements
		IActionDelegate2, IWorkbenchWindowActionDelegate {

	/**
	 * The fully qualified class name, used as a constant identifier for this action.
	 */
	public static final String ACTION_ID = ShortNamesActionDelegate.class.getName();

	private IAction proxyAction;
	private PreferenceAdapter prefAdapter;

	public ShortNamesActionDelegate() {
		super();
	}

	public void init(IAction action) {
		proxyAction = action;
		proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("showShortNames"));
		proxyAction.setEnabled(ImHub.getDefault().isEditable("showShortNames"));
		prefAdapter = new PreferenceAdapter();
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
	}

	public void init(IWorkbenchWindow window) {
	}
	
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	/**
	 * Only the preference is written and saved; nothing in the view is updated here.
	 */
	public void run(IAction action) {
		ImHub.getDefault().storePref("showShortNames", proxyAction.isChecked());
		ImHub.getDefault().savePluginPreferences();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
		ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
	}
	
	/**
	 * An inner class, so it can reach the outer proxyAction that it checks and unchecks.
	 */
	private class PreferenceAdapter implements IPropertyChangeListener {

		/**
		 * Only this key is handled; its value is read back from the store, which has already been
		 * updated. The checkbox is updated only when it differs from the preference.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("showShortNames")) {
				boolean preferenceVal = ImHub.getDefault().getPrefAsBoolean("showShortNames");
				if (preferenceVal && !proxyAction.isChecked()) {
					proxyAction.setChecked(true);
				} else if (!preferenceVal && proxyAction.isChecked()) {
					proxyAction.setChecked(false);
				}
			}
		}
		
	}

}
