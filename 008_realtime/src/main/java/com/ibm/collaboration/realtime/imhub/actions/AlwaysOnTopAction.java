/*
 * Binds an "Always on top" check-box action to the IMHub preference "alwaysOnTop". The constructor
 * reads the preference into the check state and registers a preference listener. run stores and
 * saves the new state and applies it to the IMHub view. The listener keeps the check mark in step
 * when the preference changes elsewhere, and dispose removes that listener.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class AlwaysOnTopAction extends Action {
	/**
	 * Kept so that dispose can remove the same listener instance it added.
	 */
	private final PreferenceAdapter prefAdapter;

	/**
	 * Constructs an "Always on top" action
	 */
	public AlwaysOnTopAction() {
		super(Messages.alwaysOnTopMenuItem, IAction.AS_CHECK_BOX);
		boolean alwaysOnTop = ImHub.getDefault().getPrefAsBoolean("alwaysOnTop");
		setChecked(alwaysOnTop);
		boolean enabled = ImHub.getDefault().isEditable("alwaysOnTop");
		// isEnabled is overridden below and queries editability on each call, so this call only
		// sets the stored flag.
		setEnabled(enabled);
		
		this.prefAdapter = new PreferenceAdapter();
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
	}
	
	@Override
	public String getId() {
	    return getClass().getName();
	}
	
	@Override
	public void run() {
		// isChecked() holds the state the check box has just been toggled to. The preference is
		// stored and saved before the view is updated.
		ImHub.getDefault().storePref("alwaysOnTop", isChecked());
		ImHub.getDefault().savePluginPreferences();
		// set property of alwaysOnTop
		ImHub.getDefault().getImHubView().setAlwaysOnTop(isChecked());
	}
	
    public void dispose() {
	    ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }
    
    @Override
    public boolean isEnabled() {
    	// Reads the editability of the preference each time it is queried, so it follows changes
    	// to it.
    	return ImHub.getDefault().isEditable("alwaysOnTop");
    }

    private class PreferenceAdapter implements IPropertyChangeListener {
    	public void propertyChange(PropertyChangeEvent event) {
    		// Only the "alwaysOnTop" property is handled, and its new value is cast to Boolean.
    		if (event.getProperty().equals("alwaysOnTop")) {
    			boolean prefAlwaysOnTop = ((Boolean) event.getNewValue()).booleanValue();
    			// setChecked is called only when the state differs, so no redundant change is
    			// fired. For example, the preference turning true while unchecked makes the action
    			// checked.
    			if (prefAlwaysOnTop && !isChecked()) {
    				setChecked(true);
    			} else if (!prefAlwaysOnTop && isChecked()) {
    				setChecked(false);
    			}
    		}
    	}
    }
}
