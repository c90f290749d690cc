/*
 * A check-box buddy-list action tied to the "sortGroups" preference. The constructor sets the
 * check and enabled state from the preference and registers a PreferenceAdapter that tracks later
 * changes to that key. run stores the check state, saves preferences and reapplies the sorter from
 * ViewSorterFactory to the tree controller without rebuilding the list. dispose unregisters the
 * listener.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.ViewSorterFactory;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ViewerSorter;

public class SortGroupsAction extends BuddyListAction {

    private final PreferenceAdapter prefAdapter;
    /**
     * The logger is named after the package, so Logger.getLogger returns the same instance to any
     * code using that name.
     */
    private static final Logger logger = Logger.getLogger(SortGroupsAction.class.getPackage()
            .getName());

    public SortGroupsAction() {
        super(Messages.groupsAZMenuItem, AS_CHECK_BOX);

        setChecked(ImHub.getDefault().getPrefAsBoolean("sortGroups"));
        setEnabled(ImHub.getDefault().isEditable("sortGroups"));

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
        // The current check state is stored as is, so the preference follows the action and not
        // the tree.
        ImHub.getDefault().storePref("sortGroups", isChecked());
        ImHub.getDefault().savePluginPreferences();
        // do not fully initialize the list again - sorting is done locally
        Object controller = BuddyListMgr.getInstance().getImHubTreeMgr()
                .getController();
        // setSorter is found reflectively on the controller's runtime class. A failure is logged
        // at warning level, and the previous order stays.
        try {
            controller.getClass().getMethod("setSorter", new Class[] { ViewerSorter.class })
                    .invoke(controller, new Object[] { ViewSorterFactory.getInstance().getViewSorter() });
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void dispose() {
        ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }

    /**
     * Editability is read on each call instead of relying on the value set in the constructor.
     */
    public boolean isEnabled() {
        return ImHub.getDefault().isEditable("sortGroups");
    }

    private class PreferenceAdapter implements IPropertyChangeListener {

        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("sortGroups")) {
                // Assumes the new value is a Boolean. Only keys equal to "sortGroups" are handled,
                // and the check mark changes only when it differs.
                boolean sortGroups = (Boolean) event.getNewValue();
                if (sortGroups && !isChecked()) {
                    setChecked(true);
                } else if (!sortGroups && isChecked()) {
                    setChecked(false);
                }
            }
        }
    }
}
