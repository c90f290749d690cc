/*
 * Menu action that turns one contact filter on or off. Its checked state is stored as a boolean
 * preference named "contactFilter_" plus the given key. Running the action saves the preference
 * and adds or removes the filter in the multi-view. A preference-store listener keeps the check
 * mark in step when the preference changes elsewhere. Call dispose to remove that listener.
 */
package com.ibm.collaboration.realtime.filter;

import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.ActionFactory;

public class FilterAction extends BuddyListAction implements ActionFactory.IWorkbenchAction
{
    public static String PREF_PREFIX = "contactFilter_"; //$NON-NLS-1$

    private final PreferenceAdapter prefAdapter;
    private final String filterPref;
    private final String filterKey;
    
    /**
     * filterKey names the filter for the multi-view; key only builds the preference name, so key
     * "x" gives "contactFilter_x". The initial check state is read from that preference.
     */
    public FilterAction(String filterKey, int style, String text, String key) {
        super(text, style);
        
        this.filterKey = filterKey;
        
        filterPref = PREF_PREFIX + key;
        setChecked(FilteredBuddiesPlugin.getDefault().getPrefAsBoolean(filterPref));
        
        prefAdapter = new PreferenceAdapter();
        FilteredBuddiesPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
    }

    public boolean isEnabled() {
        return true;
    }

    public void dispose() {
        FilteredBuddiesPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }

    /**
     * Reads isChecked as already toggled by the time run is called. The preference is saved to
     * disk before the filter is added or removed.
     */
    public void run() {    	  	  
    	boolean isChecked = isChecked();
        FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue(filterPref, isChecked);
        FilteredBuddiesPlugin.getDefault().savePluginPreferences();
        
        if (isChecked) {
        	FilteredBuddiesPlugin.getDefault().getMultiView().addFilter(filterKey);
        }
        else {
        	FilteredBuddiesPlugin.getDefault().getMultiView().removeFilter(filterKey);
        }    	
    }
    
    /**
     * Only acts on this action's own preference, and calls setChecked only when the new value
     * differs from the current state.
     */
    private class PreferenceAdapter implements IPropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals(filterPref)) {
                // Assumes the new value is a Boolean object; any other type throws
                // ClassCastException here.
                boolean preference = ((Boolean) event.getNewValue()).booleanValue();
                if (preference && !isChecked()) {
                    setChecked(true);
                }
                else if (!preference && isChecked()) {
                    setChecked(false);
                }
            }
        }
    }
}
