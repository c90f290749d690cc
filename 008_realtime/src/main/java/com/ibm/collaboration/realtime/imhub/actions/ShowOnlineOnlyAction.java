/*
 * A check-box group action that toggles the single shared OnlineOnlyNodeFilter on the tree nodes
 * of the selected groups. run maps each selected group to its node, checks whether every non-null
 * node already carries the filter, then removes it from all of them or adds it to all of them and
 * refreshes the tree model. isChecked reports the filter as on when any node carries it. isVisible
 * offers the action only for a single selected group of an accepted type.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.OnlineOnlyNodeFilter;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

public class ShowOnlineOnlyAction extends GroupAction {

    public ShowOnlineOnlyAction() {
        // With a null label the action has no text of its own. AS_CHECK_BOX makes it a toggle, and
        // the overridden isChecked supplies its state.
        super(null, // REVIST: should this have a different label depending on
                    // whether user turns filter on/off?
                AS_CHECK_BOX);
    }

    public void run() {
        final Object[] groupNodes = getSelectedGroupNode();
        if (groupNodes != null) {
            // Starts true and drops to false at the first non-null node without the filter. Null
            // nodes are ignored, so a selection whose nodes are all null leaves it true.
            boolean containsOnlineFilter = true;
            final OnlineOnlyNodeFilter onlyOnlineFilter = OnlineOnlyNodeFilter.getInstance();
            for (int x = 0; x < groupNodes.length; x++) {
                GroupNode node = (GroupNode) groupNodes[x];
                if (node != null && !node.containsFilter(onlyOnlineFilter)) {
                    containsOnlineFilter = false;
                }
            }

            // A mixed selection converges rather than each node flipping. For example, with one
            // filtered and one unfiltered group, containsOnlineFilter is false, so both end up
            // filtered.
            for (int y = 0; y < groupNodes.length; y++) {
                GroupNode node = (GroupNode) groupNodes[y];
                // Action is in check state; current state desired to be
                // unchecked (in other words, are showing online only contacts),
                // so remove filter.
                if (node != null && containsOnlineFilter) {
                    node.removeFilter(onlyOnlineFilter);
                } else if (node != null) {
                    node.addFilter(onlyOnlineFilter);
                }
                // The model is refreshed on every pass of the loop, so the tree redraws with the
                // changed filters.
                BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
            }
        }
    }

    /**
     * Returns one entry per selected group, in the same order as getGroups. The callers skip null
     * entries.
     */
    private Object[] getSelectedGroupNode() {
        Group[] group = getGroups();
        Object[] node = new Object[group.length];

        // Look up the tree node of each selected group
        for (int i = 0; i < group.length; i++) {
            node[i] = ActionUtil.getGroupNode(group[i]);
        }
        return node;
    }

    public boolean isVisible() {
        // Visible only when exactly one group is selected and showForThisGroup accepts it.
        if (isSingleGroupSelected() && showForThisGroup(getGroups()[0])) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Private and external groups always qualify. A public group qualifies only when its
     * community's directory factory is the named class, compared by class name. Any other type,
     * including a null type, returns false.
     */
    private static boolean showForThisGroup(Group theSelectedGroup) {
        String type = theSelectedGroup.getType();
        if ("private".equals(type) || "external".equals(type)) {
            return true;
        } else if ("public".equals(type)) {
            // The cast relies on the type "public" meaning the group is a PublicGroup.
            PublicGroup publicGroup = (PublicGroup) theSelectedGroup;
            DirectoryServiceFactory dsf = DirectoryUtil.getDirectoryServiceFactory(
                    CommunityUtil.getCommunity(publicGroup.getCommunityId()));
            // A null factory, or a factory of any other class, hides the action.
            if (dsf != null
                    && dsf.getClass().getName().equals(
                            "com.ibm.collaboration.realtime.directory.bluepages.BluePagesDirectoryFactory")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isChecked() {
        // True if any node carries the filter, whereas run treats the selection as filtered only
        // when every node does. With one filtered and one unfiltered node, this shows checked, yet
        // run adds the filter to both.
        boolean checked = false;
        Object[] groupNodes = getSelectedGroupNode();
        if (groupNodes != null) {
            OnlineOnlyNodeFilter onlyOnlineFilter = OnlineOnlyNodeFilter.getInstance();
            for (int i = 0; i < groupNodes.length; i++) {
                GroupNode groupNode = (GroupNode) groupNodes[i];
                if (groupNode != null && groupNode.containsFilter(onlyOnlineFilter)) {
                    checked = true;
                }
            }
        }
        return checked;
    }
}
