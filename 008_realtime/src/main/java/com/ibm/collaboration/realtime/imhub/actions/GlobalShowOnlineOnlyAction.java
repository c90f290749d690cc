/*
 * Keeps a check-box action and the showOnlineOnly preference in step and, when run, applies the
 * setting to the buddy-list tree. The constructor takes the initial check state from the
 * preference and registers a listener on the plug-in's preference store. That listener mirrors
 * later preference changes into the check state, and dispose unregisters it. Running the action
 * stores the global and per-group preferences, saves them, adds or removes the shared online-only
 * node filter, and refreshes the tree model.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.OnlineOnlyNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.PartnerListFilter;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A global action for the entire Buddy List view to filter off-line persons
 */
public class GlobalShowOnlineOnlyAction extends BuddyListAction implements
   ActionFactory.IWorkbenchAction {
    
    /**
     * Held in a field so dispose can remove the same listener instance that the constructor
     * registered.
     */
    private final PreferenceAdapter prefAdapter;

    /**
     * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#getId()
     */
    public String getId() {
        // The fully qualified class name serves as the workbench action ID, so every instance
        // reports the same ID.
        return getClass().getName();
    }
    
    /**
     * Constructor
     */
    public GlobalShowOnlineOnlyAction() {
        super(Messages.onlineOnlyMenuItem, AS_CHECK_BOX);

        setChecked(ImHub.getDefault().getPrefAsBoolean("showOnlineOnly"));
        setEnabled(ImHub.getDefault().isEditable("showOnlineOnly"));

        prefAdapter = new PreferenceAdapter();
        ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
    }

    /**
     * @see Action#run
     */
    public void run() {
        // The current check state is taken as the requested setting.
        boolean showOnlineOnly = isChecked();

        // The global value and all per-group values are stored before a single save.
        ImHub.getDefault().storePref("showOnlineOnly", showOnlineOnly);
        applyChange2GroupNode(BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode(), showOnlineOnly);
        ImHub.getDefault().savePluginPreferences();

        if (showOnlineOnly) {
            PartnerListFilter.getInstance().addNodeFilter(OnlineOnlyNodeFilter.getInstance());
        } else {
            PartnerListFilter.getInstance().removeNodeFilter(OnlineOnlyNodeFilter.getInstance());
        }
        // The model is refreshed only after the filter set has changed, so the refresh sees the
        // new filter.
        BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
    }

    /**
     * Walks the tree from the given node and writes a preference whose key is the prefix plus each
     * group's name, for example showOnlineOnlyFriends for a group named Friends. It descends only
     * into children that are group nodes. A null node or a null child array ends that branch.
     */
    private void applyChange2GroupNode(Node rootNode, boolean showOnlineOnly) {
        if (rootNode == null) {
            return;
        }
        if (rootNode instanceof GroupNode) {
            ImHub.getDefault().storePref("showOnlineOnly"+((GroupNode)rootNode).getGroup().getName(), showOnlineOnly);
        }
        Node[] nodeList = rootNode.getChildren();
        if (nodeList == null) {
            return;
        }
        for (int i = 0; i < nodeList.length; i++) {
            Node node = nodeList[i];
            if (node instanceof GroupNode) {
                applyChange2GroupNode(node, showOnlineOnly);
            }
        }
    }
    /**
     * Dispose the action
     */
    public void dispose() {
        ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
    }
    
    /**
     * The action is enabled only while the preference is editable
     */
    public boolean isEnabled() {
        // Enablement is recomputed from the preference's editability on every query.
        return ImHub.getDefault().isEditable("showOnlineOnly");
    }
    
    /**
     * Inner class to listen to preference changes
     */
    private class PreferenceAdapter implements IPropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // Only the global key is watched, because the per-group keys written by run have a
            // group name appended and never match.
            if (event.getProperty().equals("showOnlineOnly")) {
                // The new value is cast to Boolean, and setChecked is called only when the state
                // actually differs.
                boolean newValue = ((Boolean)event.getNewValue()).booleanValue();
                if (newValue && !GlobalShowOnlineOnlyAction.this.isChecked())  {
                    GlobalShowOnlineOnlyAction.this.setChecked(true);
                } else if (!newValue && GlobalShowOnlineOnlyAction.this.isChecked()) {
                    GlobalShowOnlineOnlyAction.this.setChecked(false);
                }
            }
        }
    }
}
