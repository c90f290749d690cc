package com.ibm.collaboration.realtime.filteredbuddies;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * 
 * Actions that select views
 * 
 * 
 */
public class BuddyViewAction extends Action implements ActionFactory.IWorkbenchAction{
    // id of the action - this is the viewer extension id
    private final String viewKey; 

    public BuddyViewAction(String menuText, int style, String id) {
        super(menuText, style);
        viewKey = id;
        // checked if this is the currently selected view
        setChecked(FilteredBuddiesPlugin.getDefault().getPref(MultiView.SELECTED_VIEW).equals(viewKey));
    }

    public void run() {
        // Only the checked action acts, so a run on an unchecked action changes nothing.
        if (isChecked()){
            // write selected view to preferences
            FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue(
                    MultiView.SELECTED_VIEW, viewKey);
            // The choice is saved before the view switches.
            FilteredBuddiesPlugin.getDefault().savePluginPreferences();
            
            // ask the filtered buddy list to refresh to affect the new view 
            FilteredBuddiesPlugin.getDefault().getMultiView().setView(viewKey);
        }
    }
    
    public void dispose() {
    }
}
