/*
 * Connects a workbench proxy action to the registered ShowOnlineOnlyAction group action and keeps
 * a "showOnlineOnly" preference per group name. run stores the proxy's check state for the single
 * selected group, and for a private group also for its nested subgroups, then lets the group
 * action change the filters. init and the PreferenceAdapter keep the check mark in line with the
 * preferences. selectionChanged re-reads the check mark from the group action. The listener added
 * in init is removed in dispose, so init must run first.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

public class ShowOnlineOnlyActionDelegate extends LiveNameActionDelegate implements IActionDelegate2 {

    /**
     * Listener registered on the ImHub preference store in init and removed in dispose.
     */
    private PreferenceAdapter prefAdapter;
    /**
     * Set in init. selectionChanged and the PreferenceAdapter dereference it, so both rely on init
     * having run.
     */
    private IAction proxyAction;

    public void run(IAction action) {
        Group selectedGroup = getSelectedGroup();

        // The check state is read before the group action runs, so the stored preferences record
        // the state the user chose.
        boolean checked = action.isChecked();
        if (selectedGroup != null) {
            if (selectedGroup instanceof PrivateGroup) {
                // Subgroups are saved only for private groups, because saveSubGroups casts the
                // group and its children to PrivateGroup.
                saveSubGroups(selectedGroup, checked);
            }

            // The key is "showOnlineOnly" followed by the group name, so a group named Team uses
            // "showOnlineOnlyTeam". Groups with the same name share one key.
            ImHub.getDefault().storePref("showOnlineOnly" + (getSelectedGroup().getName()),
                    checked);
            ImHub.getDefault().savePluginPreferences();
        }

        // The group action runs even when no single group is selected. In that case nothing is
        // stored, and it works on whatever groups it holds.
        getGroupAction().run();
    }

  
    /**
     * Walks the subgroups depth-first, storing each nested level before the subgroup's own key and
     * saving after every store. Each subgroup is cast to PrivateGroup. A null or empty subgroup
     * array stores nothing.
     */
    private void saveSubGroups(Group group, boolean actionChecked) {
        Group[] subGroups = null;

        if (((PrivateGroup) group).getSubGroups() != null) {
            subGroups = ((PrivateGroup) group).getSubGroups();

            if (subGroups != null) {
                if (subGroups.length != 0) {
                    for (int i = 0; i < subGroups.length; i++) {
                        if (((PrivateGroup) subGroups[i]).getSubGroups() != null) {
                            saveSubGroups(subGroups[i], actionChecked);
                        }
                        ImHub.getDefault().storePref("showOnlineOnly" + (subGroups[i].getName()),
                                actionChecked);
                        ImHub.getDefault().savePluginPreferences();
                    }
                }
            }
        }
    }

    private GroupAction getGroupAction() {
        return BuddyListUtil.getGroupAction(
                "com.ibm.collaboration.realtime.imhub.actions.ShowOnlineOnlyAction", true);
    }

    private Group getSelectedGroup() {
        // Returns the only selected group, or null when zero or several groups are selected. The
        // group action is looked up again through BuddyListUtil on each call.
        return (getGroupAction().getGroups().length == 1) ? getGroupAction().getGroups()[0] : null;
    }

    // -- IActionDelegate2 --

    public void init(IAction action) {
        this.proxyAction = action;
        this.prefAdapter = new PreferenceAdapter();
        ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);

        // Falls back to the global key. When a single group is selected, its own key overrides
        // this value.
        boolean showOnlineOnly = ImHub.getDefault()
                .getPrefAsBoolean("showOnlineOnly");
        if (getSelectedGroup() != null) {
            // Use the preference stored for the selected group
            showOnlineOnly = ImHub.getDefault().getPrefAsBoolean(
                    "showOnlineOnly" + (getSelectedGroup().getName()));
        }
        proxyAction.setChecked(showOnlineOnly);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The check mark follows the group action's isChecked, which is true when any selected
        // node is filtered, not the stored per-group preference.
        proxyAction.setChecked(getGroupAction().isChecked());
        // Enablement depends only on whether the global key is editable, whatever group is
        // selected.
        proxyAction.setEnabled(ImHub.getDefault().isEditable("showOnlineOnly"));
    }

    public void dispose() {
        ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }

    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    /**
     * Responds only to the global "showOnlineOnly" key; per-group keys are not watched. It assumes
     * the new value is a Boolean and changes the check mark only when it differs from the
     * preference.
     */
    private class PreferenceAdapter implements IPropertyChangeListener {

        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("showOnlineOnly")) {
                boolean showOnlineOnly = (Boolean) event.getNewValue();
                if (showOnlineOnly && !proxyAction.isChecked()) {
                    proxyAction.setChecked(true);
                } else if (!showOnlineOnly && proxyAction.isChecked()) {
                    proxyAction.setChecked(false);
                }
            }
        }
    }
}
