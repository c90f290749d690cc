/*
 * A check-box buddy-list action tied to the "sortContacts" preference. The constructor sets the
 * check and enabled state from the preference and registers a PreferenceAdapter that keeps the
 * check mark in step with later changes. run stores the check state and reapplies the sorter from
 * ViewSorterFactory to the tree controller. dispose removes the listener.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.ViewSorterFactory;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ViewerSorter;

public class SortContactsAction extends BuddyListAction {

    private final PreferenceAdapter prefAdapter;

    public SortContactsAction() {
        super(Messages.contactsAZMenuItem, AS_CHECK_BOX);

        setChecked(ImHub.getDefault().getPrefAsBoolean("sortContacts"));
        setEnabled(ImHub.getDefault().isEditable("sortContacts"));

        prefAdapter = new PreferenceAdapter();
        ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
    }

    /**
     * The fully qualified class name serves as the action id.
     */
    public String getId() {
        return getClass().getName();
    }

    public void run() {
        // The current check state is stored, so the preference records whatever state the action
        // holds when run is called.
        ImHub.getDefault().storePref("sortContacts", isChecked());
        ImHub.getDefault().savePluginPreferences();
        // do not fully initialize the list again - sorting is done locally
        Object controller = BuddyListMgr.getInstance().getImHubTreeMgr()
                .getController();
        // setSorter is looked up on the controller's runtime class because the controller is typed
        // as Object. Any failure, including a missing method, is silently ignored and leaves the
        // old order.
        try {
            controller.getClass().getMethod("setSorter", new Class[] { ViewerSorter.class })
                    .invoke(controller, new Object[] { ViewSorterFactory.getInstance().getViewSorter() });
        } catch (Exception e) {
            // ignore
        }
    }

    public void dispose() {
        ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }

    /**
     * Queried on each call, so a later change in editability takes effect, unlike the value set in
     * the constructor.
     */
    public boolean isEnabled() {
        return ImHub.getDefault().isEditable("sortContacts");
    }

    private class PreferenceAdapter implements IPropertyChangeListener {

        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("sortContacts")) {
                // Assumes the new value is a Boolean. The check mark changes only when it differs
                // from the preference.
                boolean sortContacts = (Boolean) event.getNewValue();
                if (sortContacts && !isChecked()) {
                    setChecked(true);
                } else if (!sortContacts && isChecked()) {
                    setChecked(false);
                }
            }
        }
    }
    
}
