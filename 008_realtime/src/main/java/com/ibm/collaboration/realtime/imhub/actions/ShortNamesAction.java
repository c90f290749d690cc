/*
 * Keeps a check-box action in step with the boolean "showShortNames" preference in both
 * directions. The constructor sets the check mark and enablement from the preference store and
 * registers a listener on that store. run writes the check state back and saves, and the listener
 * copies any later change of the stored value onto the check mark. dispose removes that listener
 * from the store.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ShortNamesAction extends BuddyListAction {
    public static final String ACTION_ID = ShortNamesAction.class.getName();

    private final PreferenceAdapter prefAdapter;

    public ShortNamesAction() {
        super(Messages.shortNamesMenuItem, IAction.AS_CHECK_BOX);

        // Editability is read here once for the initial state; isEnabled below re-reads it on
        // every call, so that override decides what callers see.
        setChecked(ImHub.getDefault().getPrefAsBoolean("showShortNames"));
        setEnabled(ImHub.getDefault().isEditable("showShortNames"));

        prefAdapter = new PreferenceAdapter();
        ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#getId()
     */
    @Override
    public String getId() {
        return ACTION_ID;
    }

    @Override
    public void run() {
        // For a check-box action the check state has already flipped when run is called, so
        // isChecked is the value the user just chose.
        ImHub.getDefault().storePref("showShortNames", isChecked());
        ImHub.getDefault().savePluginPreferences();
    }

    public void dispose() {
        ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }


    @Override
    public boolean isEnabled() {
        return ImHub.getDefault().isEditable("showShortNames");
    }

    /**
     * Uses preference adapter to make sure that actions are kept in sync when the preferences
     * change.
     */
    private class PreferenceAdapter implements IPropertyChangeListener {

        /* (non-Javadoc)
         * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
         */
        public void propertyChange(final PropertyChangeEvent event) {
            if (event.getProperty().equals("showShortNames")) {
                // The new value is read back from the store, which has already been updated.
                final boolean newValue = ImHub.getDefault().getPrefAsBoolean("showShortNames");
                // setChecked is called only when the stored value differs from the check mark, so
                // a value that run itself just stored leaves the action untouched.
                if (newValue && !isChecked()) {
                    setChecked(true);
                } else if (!newValue && isChecked()) {
                    setChecked(false);
                }
            }
        }
    }
}
