/*
 * Adds one preference page per community under the Communities preference node and keeps those
 * pages in step as communities are created or deleted. initCommunityPreferencePages fills the tree
 * once and marks the shared singleton initialized; creation events are ignored until then. Both
 * lifecycle handlers run their changes later on the UI thread and then refresh the preference
 * dialog tree. Each community node's id is the community id, which is how existing nodes are
 * found.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.application.prefs.SametimePreferencePage;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class CommunityPreferenceHelper
{

    /**
     * Created eagerly; the private constructor means this is the only instance, so initialized is
     * shared by all callers.
     */
    private static final CommunityPreferenceHelper commPrefHelper = new CommunityPreferenceHelper();
    /**
     * Set only after the Communities node was found and filled. Creation events check it so they
     * do not add nodes before the initial fill.
     */
    private boolean                                initialized   = false;

    private CommunityPreferenceHelper()
    {

    }

    public static CommunityPreferenceHelper getInstance()
    {
        return commPrefHelper;
    }

    /**
     * Standalone builds find the Communities page at the top level. Otherwise it is nested under
     * the Sametime page, joined by the workbench's category separator.
     */
    private String getCommunitiesNodePath()
    {
        String commPrefsNodePath = null;
        if (!PlatformUtil.isStandalone())
        {
            char pageSep = WorkbenchPlugin.PREFERENCE_PAGE_CATEGORY_SEPARATOR;
            commPrefsNodePath = SametimePreferencePage.PREF_PAGE_ID + pageSep + CommunitiesPreferencePage.PREF_PAGE_ID;
        }
        else
        {
            commPrefsNodePath = CommunitiesPreferencePage.PREF_PAGE_ID;
        }
        return commPrefsNodePath;
    }

    IPreferenceNode getCommunitiesNode()
    {
        PreferenceManager pm = WorkbenchAdapter.getInstance().getPreferenceManager();
        return pm.find(getCommunitiesNodePath());
    }

    public void initCommunityPreferencePages()
    {
        // Repeated calls do nothing once initialized, which prevents adding a duplicate node per
        // community.
        if (initialized)
        {
            return;
        }
        IPreferenceNode commNode = getCommunitiesNode();
        // If the Communities node is not registered yet, initialized stays false so a later call
        // can try again.
        if (commNode == null)
        {
            return;
        }

        PreferenceManager pm = WorkbenchAdapter.getInstance().getPreferenceManager();
        List<CommunityInternal> comms = CommunityUtil.getAllCommunities();
        for (CommunityInternal comm : comms)
        {
            createCommunityPreferenceNode(pm, commNode, comm);
        }

        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    private void createCommunityPreferenceNode(PreferenceManager pm, IPreferenceNode commNode, CommunityInternal comm)
    {
        Image commIcon = CommunityUtil.getCommunityProvider(comm.getId()).getIcon();
        // No provider icon gives a null descriptor, so the page and node are built without an
        // image.
        ImageDescriptor imgDesc = (commIcon != null) ? ImageDescriptor.createFromImage(commIcon) : null;
        String title = comm.getHost();
        // A missing or empty host falls back to the community id for the page title. The node's
        // label applies the same rule.
        if (title == null || title.length() == 0)
        {
            title = comm.getId();
        }
        CommunityPreferencePage commPage = new CommunityPreferencePage(comm, title, imgDesc);
        CommunityPreferenceNode commPrefNode = new CommunityPreferenceNode(comm, commPage, imgDesc);
        // Adds by path rather than under commNode directly, so the node lands under whatever page
        // getCommunitiesNodePath resolves to.
        pm.addTo(getCommunitiesNodePath(), commPrefNode);
    }

    /**
     * Not gated on initialized. The lookup and removal are deferred to the UI thread.
     */
    void handleCommunityDeletedEvent(final CommunityLifecycleEvent event)
    {
        DisplayLoop.getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
                IPreferenceNode commNode = getCommunitiesNode();
                if (commNode != null)
                {
                    // Remove the deleted community preference node.
                    IPreferenceNode node = getCommunityPreferenceNode(commNode, event.getCommunityId());
                    commNode.remove(node);
                }
                WorkbenchAdapter.refreshPreferenceDialogTree();
            }
        });
    }

    void handleCommunityCreatedEvent(final CommunityLifecycleEvent event)
    {
        if (!initialized)
        {
            return;
        }

        DisplayLoop.getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
                PreferenceManager pm = WorkbenchAdapter.getInstance().getPreferenceManager();
                IPreferenceNode commNode = getCommunitiesNode();
                if (commNode != null)
                {
                    String commId = event.getCommunityId();
                    // Checking for an existing node with this id keeps a community already added
                    // by initialization from getting a second page.
                    IPreferenceNode node = getCommunityPreferenceNode(commNode, commId);
                    if (node == null)
                    {
                        // The community preference node does not exist. We have a new community.
                        CommunityInternal comm = CommunityUtil.getCommunity(commId);
                        createCommunityPreferenceNode(pm, commNode, comm);
                    }
                }
                WorkbenchAdapter.refreshPreferenceDialogTree();
            }
        });
    }

    /**
     * Linear search of the direct children by node id, which equals the community id. Returns null
     * when none matches; commId must be non-null.
     */
    private IPreferenceNode getCommunityPreferenceNode(IPreferenceNode commNode, String commId)
    {
        for (IPreferenceNode node : commNode.getSubNodes())
        {
            if (commId.equals(node.getId()))
            {
                // We found an existing community preference node
                return node;
            }
        }
        return null;
    }

    /**
     * A preference node whose id is the community id and whose label is computed from the
     * community each time it is asked for.
     */
    private static class CommunityPreferenceNode extends PreferenceNode
    {

        private final CommunityInternal community;
        private final ImageDescriptor   imgDesc;

        public CommunityPreferenceNode(CommunityInternal comm, IPreferencePage commPrefPage, ImageDescriptor imgDesc)
        {
            super(comm.getId(), commPrefPage);
            this.community = comm;
            this.imgDesc = imgDesc;
        }

        /**
         * Reads the host on every call, so a changed host shows up on the next refresh; it falls
         * back to the id when the host is null or empty.
         */
        public String getLabelText()
        {
            String text = community.getHost();
            if (text == null || text.length() == 0)
            {
                return community.getId();
            }
            return text;
        }

        /**
         * Replaces the page with a fresh one, titled with the current label and reusing the image
         * descriptor given at construction.
         */
        public void createPage()
        {
            setPage(new CommunityPreferencePage(community, getLabelText(), imgDesc));
        }
    }
}
