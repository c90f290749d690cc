/*
 * Mirrors one group as a tree node. The constructor adds a PartnerNode for each person in the
 * group and, for private groups, a nested GroupNode for each subgroup, which builds the whole
 * subtree recursively. It then listens to the group. Property changes are moved to the display
 * thread. There, "persons" and "subGroups" events reconcile the children against the new lists
 * while tree-manager updates are paused. Each node keeps its own INodeFilter list, which addFilter
 * and removeFilter can also apply down the subtree. Partner children are also registered in a
 * per-community partner node cache when added and unregistered when removed.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.IContactListSelection;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;

/**
 * The GroupNode class represents a group node in the buddy
 * list tree. Public, private, subscribeable and external groups
 * all result in a GroupNode object being created. A GroupNode
 * object can contain other GroupNode objects or PartnerNode
 * objects.
 */


public class GroupNode extends Node implements GroupSelection, IContactListSelection {
	
	/**
	 * This node's filters. It is created in the constructor before init runs, because init may add
	 * the online-only filter. addFilter never stores null or a duplicate.
	 */
	private ArrayList<INodeFilter> filters = null;
	/**
	 * The constructor casts the given Group to GroupInternal, so any other Group implementation
	 * fails with ClassCastException.
	 */
	private final GroupInternal group;

	public static final String KEY_ID = "GroupNodeId";
	/**
	 * Key of a group property that updateSubGroupNodes reads; when set, it must hold an
	 * INodeFilter[] to copy onto a newly created node.
	 */
	public static final String KEY_NODE_FILTERS = "NodeFilters";
	
	private static final String MESSAGING = "messaging.ibm.com";
	private static final String BLUE_DIRECTORY_NAME = "BluePagesDirectoryFactory";


	/**
	 * The id gets a "GRP_ND" prefix plus a generated unique id. The filter list must exist before
	 * init, which may add to it and builds the children.
	 */
	public GroupNode(Group group) {
		// calls Node constructor
		this.group = (GroupInternal) group;
		this.id = "GRP_ND" + MessageProcessor.generateUniqueID(); 
		this.filters = new ArrayList<INodeFilter>();
		init(group);
	}

	private void init(Group group) {
		// The group name is the default text; for external groups that are not public, a non-null
		// display name replaces it further down.
		setText(group.getName());

		// Children are built before the listener is added, so events fired during construction do
		// not reach this node.
		processGroup(group);

		// listen for Group property changes
		group.addPropertyChangeListener(this);

		if (GroupUtil.isExternalGroup(group) && !GroupUtil.isPublicGroup(group)) {
			IExternalGroup eg = (IExternalGroup)group;
			if (eg.getDisplayName() != null) {
				setText(eg.getDisplayName());
			}
		}
		
		if (GroupUtil.isPublicGroup(group)) {
			boolean onlinePresence = false;
			String communityId = ((PublicGroup) group).getCommunityId();
			if (communityId != null) {
				Community community = CommunityUtil.getCommunity(communityId);			
				// Presence counts as online only when both case-insensitive checks pass: the
				// community host must match MESSAGING, and the simple class name of its directory
				// service must match BLUE_DIRECTORY_NAME.
				onlinePresence = (MESSAGING.equalsIgnoreCase(community.getHost())
					&& BLUE_DIRECTORY_NAME.equalsIgnoreCase(
						community.getService(
							DirectoryServiceFactory.SERVICE_TYPE).getClass().getSimpleName()));
			}

			if (!onlinePresence) {
				// This adds to the list directly instead of calling addFilter, so only this node
				// gets the filter; processGroup gives public groups no subgroup nodes anyway.
				filters.add(OnlineOnlyNodeFilter.getInstance());
			}
		}
	}

	/**
	 * Persons are added before subgroups. Each subgroup becomes a new GroupNode, whose constructor
	 * recurses into its own members and registers its own listener.
	 */
	private void processGroup(Group group) {
		// iterate through all group people, create and add leaf nodes
		Person[] persons = group.getPersons();
		for (int i = 0; i < persons.length; i++) {
			Person p = persons[i];
			PartnerNode node = new PartnerNode(p);
			addChild(node);
		}

		// iterate through all group subgroups, create and recurse
		// into GroupNode for each subgroup
		if (GroupUtil.isPrivateGroup(group)) {
			Group[] subGroups = ((PrivateGroup)group).getSubGroups();
			for (int i = 0; i < subGroups.length; i++) {
				Group g = subGroups[i];
				GroupNode node = new GroupNode(g);
				addChild(node);
			}
		}
	}


	public Group getGroup() {
		return group;
	}

	/**
	 * Only IActionFilter is supported; it returns the live-name service's group action filter for
	 * "ContactList". Any other adapter type gives null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IActionFilter.class)) {							
			LiveNameServiceImpl lns = (LiveNameServiceImpl)LiveNameServiceUtil.getLiveNameService();
			return lns.getGroupActionFilter("ContactList"); //$NON-NLS-1$
		}
		else return null;
	}

	public boolean isPrivateGroup() {
		return GroupUtil.isPrivateGroup(group);
	}

	public boolean isPublicGroup() {
		return GroupUtil.isPublicGroup(group);
	}


	private void setGroupImage() {
		Image image  = group.getImage();
		setImage(image);
	}


	public boolean isExpanded() {
		return group.isExpanded();
	}

	/**
	 * Returns null when this is a root node or when its parent is not a group node.
	 */
	public Group getParentGroup() {
		Group g = null;
		if (getParent() instanceof GroupNode) {
			g = ((GroupNode)getParent()).getGroup();
		}
		return g;
	}

	public void setExpanded(boolean expanded) {
		group.setExpanded(expanded);
	}

	public INodeFilter[] getFilters() {
		// Returns a fresh array, so callers cannot change this node's list through it.
		return filters.toArray(new INodeFilter[filters.size()]);
	}

	public void addFilter(INodeFilter filter) {
		// default to recursive
		addFilter(filter, true);
	}

	/**
	 * A null or already present filter is not added here, but recursion still runs. Recursion
	 * reaches only GroupNode children, so partner nodes never hold filters.
	 */
	public void addFilter(INodeFilter filter, boolean recursive) {
		// Add if necessary
		if (filter != null && !filters.contains(filter)) {
			filters.add(filter);
		}

		// Recurse
		if (recursive) {
			Node[] children = getChildren();
			if (null != children) {
				for (int i = 0; i < children.length; i++) {
					Node node = children[i];
					if (node instanceof GroupNode) {
						GroupNode group = (GroupNode) node;
						group.addFilter(filter, recursive);
					}
				}
			}
		}
	}

	public void removeFilter(INodeFilter filter) {
		// Default to recursive
		removeFilter(filter, true);
	}

	/**
	 * Removes one matching entry if present, and does nothing when the filter is absent; the
	 * recursion follows the same path as addFilter.
	 */
	public void removeFilter(INodeFilter filter, boolean recursive) {
		// Remove if necessary
		filters.remove(filter);
		
		// Recurse
		if (recursive) {
			Node[] children = getChildren();
			if (null != children) {
				for (int i = 0; i < children.length; i++) {
					Node node = children[i];
					if (node instanceof GroupNode) {
						GroupNode group = (GroupNode) node;
						group.removeFilter(filter, recursive);
					}
				}
			}
		}
	}

	public boolean containsFilter(INodeFilter filter) {
		return filters.contains(filter);
	}

	/**
	 * Counts online partners across the whole subtree; group nodes themselves are never counted.
	 * With all false, hidden partners are skipped. Example: two online partners here, one hidden,
	 * plus a subgroup with one visible online partner, gives 3 with all and 2 without.
	 */
	public int getOnlineChildrenCount(boolean all) {
		int retval = 0;

		Node[] children = getChildren();
		for (int i=0; i<children.length; ++i) {
			if (children[i] instanceof PartnerNode) {
				PartnerNode node = (PartnerNode) children[i];
				if (PeopleUtil.isOnline(node.getPerson())
						&& (all || node.isVisible())) {
					++retval;
				}
			}
			else if (children[i] instanceof GroupNode) {
				GroupNode node = (GroupNode)children[i];
				retval += node.getOnlineChildrenCount(all);
			}
		}

		return retval;
	}

	/**
	 * A size of -1 from a subscribable group means unknown. A known size is returned directly
	 * without looking at the child nodes.
	 */
	public int getTotalChildrenCount() {
		int retval = 0;

		// check to see if this group is a lazy loading group
		if (getGroup() instanceof SubscribableGroup) {
			SubscribableGroup sg = (SubscribableGroup)getGroup();
			int size = sg.getSize();
			if (size > -1) {
				return size;	
			}
		}

		// size unknown or not a lazy loading group, count the children
		Node[] children = getChildren();


		// Each partner counts 1. A subscribable subgroup adds its known size or its group's person
		// count. Any other subgroup recurses. Example: 3 partners, a subscribable child of size 10
		// and a private child holding 2 partners give 15.
		for (int i=0; i<children.length; ++i) {
			if (children[i] instanceof PartnerNode) {
				++retval;
			}
			else if (children[i] instanceof GroupNode) {
				Group child = ((GroupNode)children[i]).getGroup();

				// check to see if this group is a lazy loading group
				if (child instanceof SubscribableGroup) {
					SubscribableGroup sg = (SubscribableGroup)child;
					int size = sg.getSize();
					if (size > -1) {
						retval += size;
					} else {
						// size unknown, fall back to the group's person count
						retval+= child.getPersonCount();
					}
				} else {
					retval += ((GroupNode)children[i]).getTotalChildrenCount();
				}


			}
		}		

		return retval;
	}

	/**
	 * Collects partner nodes at every depth. The HashSet drops entries equal to one already
	 * collected, and the array comes back in no defined order.
	 */
	public PartnerNode[] getPartnerChildrenRecursive() {
		Set set = new HashSet();
		Node[] children = getChildren();
		for (int i=0; i<children.length; i++) {

			// if child is a partner add to set
			if (children[i] instanceof PartnerNode) {
				set.add(children[i]);
			}

			if (children[i] instanceof GroupNode) {
				PartnerNode[] pn = ((GroupNode)children[i]).getPartnerChildrenRecursive();
				if (pn != null) {
					for (int j=0; j<pn.length; j++) {
						set.add(pn[j]);
					}
				}
			}
		}
		return (PartnerNode[])set.toArray(new PartnerNode[set.size()]);
	}

	/**
	 * Like getPartnerChildrenRecursive, but it also includes every descendant group node. Child
	 * nodes of any other type are left out.
	 */
	public Node[] getChildrenRecursive() {
		Set set = new HashSet();
		Node[] children = getChildren();
		for (int i=0; i<children.length; i++) {

			// if child is a partner add to set
			if (children[i] instanceof PartnerNode) {
				set.add(children[i]);
			}

			if (children[i] instanceof GroupNode) {
				set.add(children[i]);
				Node[] pn = ((GroupNode)children[i]).getChildrenRecursive();
				if (pn != null) {
					for (int j=0; j<pn.length; j++) {
						set.add(pn[j]);
					}
				}
			}
		}
		return (Node[])set.toArray(new Node[set.size()]);
	}

	 
	
	/**
	 * Tears down depth first: each child is removed, then this node stops listening to its group,
	 * then it detaches from its parent.
	 */
	public void remove() {
		Node children[] = getChildren();
		for (int i = 0; children != null && i < children.length; i++) {
			Node node = children[i];
			if (node != null) {
				if (node instanceof GroupNode) {
					((GroupNode)node).remove();
				} else if (node instanceof PartnerNode) {
					((PartnerNode)node).remove();
				}
			}
		}
		group.removePropertyChangeListener(this);
		try {
			getParent().removeChild(this);
		}
		catch (NullPointerException e) {
			//this must be a root group
			BuddyListMgr.getInstance().getImHubTreeMgr().removeRootGroup(this);
		}

	}

	@Override
	public Image getImage() {
		// The image is loaded from the group lazily on first request, while refreshIcon reloads it
		// every time.
		if (super.getImage() == null) {
			setGroupImage();
		}
		return super.getImage();
	}

	@Override
	public void refreshIcon() {
		setGroupImage();
	}

	public String getHoverText() {
		String hoverText = null;
		// External is tested before public, so a group that is both never reaches the public
		// branch. With subscription limiting on, external groups get the public-group text or
		// their subscription status.
		if (GroupUtil.isExternalGroup(group)) {
			if (ImHub.getDefault().limitPublicGroupSubscriptions()) {
				hoverText = getSubscribableGroupHoverText(NLS.bind(
						Messages.isAPublicGroup, group.getName()));
			} else {
				hoverText = NLS.bind(Messages.isAnExternalGroup, group.getName());
			}
		} else if (GroupUtil.isPublicGroup(group)) {
			hoverText = getSubscribableGroupHoverText(NLS.bind(
					Messages.isAPublicGroup, group.getName()));
		} else {
			hoverText = NLS
					.bind(Messages.isAPersonalGroup, group.getName());
		}

		return hoverText;
	}

	/**
	 * Returns the group's subscription status message only when the group is subscribable,
	 * limiting is on and the message is non-empty; otherwise it returns the given fallback text.
	 */
	private String getSubscribableGroupHoverText(String publicGroupHoverText) {
		String hoverText = null;
		if (group instanceof SubscribableGroup && ImHub.getDefault().limitPublicGroupSubscriptions()) {
			SubscribableGroup sg = (SubscribableGroup)group;
			String groupStatus = sg.getSubscriptionStatusMessage();
			if (groupStatus != null && groupStatus.length() > 0) {
				hoverText = groupStatus;
			}
		}
		if (hoverText == null) {
			hoverText = publicGroupHoverText;
		}
		return hoverText;
	}

	@Override
	protected void addChild(Node child) {
		// Routes through the indexed form with -1, so partner nodes still reach the partner node
		// cache.
		addChild(child, -1);
	}

	@Override
	protected void addChild(Node child, int index) {
		// PartnerNode children are also registered in the partner node cache
		if (child instanceof PartnerNode) {
			// Partner nodes are added to the tree and also registered in the cache for their
			// person's community.
			addPartneNode((PartnerNode) child, index);
		} else {
			super.addChild(child, index);
		}
	}

	@Override
	protected void removeChild(Node child) {
		if (child instanceof PartnerNode) {
			removePartnerNode((PartnerNode) child);
		} else {
			super.removeChild(child);
		}
	}

	private void addPartneNode(PartnerNode partnerNode, int placement) {
		// Added to the tree first; if no cache exists for the community, the node is only in the
		// tree.
		super.addChild(partnerNode, placement);

		Person partner = partnerNode.getPerson();
		PartnerNodeCache cache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(partner.getCommunityId());
		if (cache != null) {
			cache.addPartner(partnerNode);
		}
	}
	

	private void removePartnerNode(PartnerNode oldChild) {
		// Undoes addPartneNode in the same order. It also removes the node as a listener on its
		// person, so a removed node receives no further person updates.
		super.removeChild(oldChild);

		Person partner = oldChild.getPerson();
		PartnerNodeCache cache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(partner.getCommunityId());
		if (cache != null) {
			cache.removePartner(oldChild);
		}
		partner.removePropertyChangeListener(oldChild); 
	}

	/**
	 * Receive JavaBean property change notifications from Group objects to which the 
	 * GroupNode is listening.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		// Events already on the display thread are handled at once. Events from other threads are
		// queued with asyncExec, so the sender returns before the tree changes.
		if (SwtUtils.isCurrentThreadDisplayThread()) {
			doPropertyChange(event);
		} else {
			final Display disp = Display.getDefault();
			disp.asyncExec(new Runnable() {
				public void run() {
					doPropertyChange(event);
				}
			});
		}
	}

	public void doPropertyChange(PropertyChangeEvent event) {
		boolean refreshTreeNode = false;

		// Events are dispatched by property name, and any name not listed here goes to
		// Node.propertyChange. The new value must be a List of Person.
		if (event.getPropertyName().equals("persons")) { 
			updatePartnerNodes((List<Person>)event.getNewValue());
		} else if (event.getPropertyName().equals("subGroups")) { 
			updateSubGroupNodes((List<GroupInternal>)event.getNewValue());
		} else if (event.getPropertyName().equals("expanded")) {
			Boolean oldValue = (Boolean)event.getOldValue();
			Boolean newValue = (Boolean)event.getNewValue();
			// Both values must be non-null to unbox. The icon is refreshed only on a real change,
			// after the viewer's own expand or collapse listeners (it ignores updates from them).
			if ((oldValue.booleanValue() != newValue.booleanValue())) {
				refreshIcon();
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						updateNode(GroupNode.this);
					}
				});
			}
		} else if (event.getPropertyName().equals("pubGroupSubscriptionStatus")) {
			// Both Integers must be non-null to unbox. On a real change, the node is updated now
			// and then refreshed once more through the flag below.
			Integer oldValue = (Integer)event.getOldValue();
			Integer newValue = (Integer)event.getNewValue();
			if ((oldValue.intValue() != newValue.intValue())) {
				refreshIcon();
				updateNode(this);
				refreshTreeNode = true;
			}
		} else {
			super.propertyChange(event);
		}

		// Only the subscription status branch sets this flag.
		if (refreshTreeNode) {
			this.refreshNode(this, true);
		}
	}
	
	/*
	 * Pause the tree manager while child nodes are added and removed in bulk,
	 * then resume updates afterwards.
	 */
	private void pauseTreeMgr() {
		BuddyListMgr.getInstance().getImHubTreeMgr().setPauseUpdates(true);
	}
	
	private void unpauseTreeMgr() {
		BuddyListMgr.getInstance().getImHubTreeMgr().setPauseUpdates(false, false);
	}
	

	/**
	 * Works in three passes. It first notes each existing partner and marks those missing from the
	 * list as stale, then adds nodes for new persons at their list index, and finally removes the
	 * stale nodes. Null entries are skipped and matching uses Person.equals. Example: children for
	 * A and B with the list [B, C] add C at index 1, then remove A.
	 */
	private void updatePartnerNodes(List<? extends Person> list) {
		pauseTreeMgr();

		Node[] children = getChildren();		
		List<Person> partners = new ArrayList<Person>(children.length);
		List<PartnerNode> staleChildren = new ArrayList<PartnerNode>(children.length);

		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			if (child instanceof PartnerNode) {
				Person partner = ((PartnerNode) child).getPerson();
				partners.add(partner);
				if (!list.contains(partner)) {
					staleChildren.add((PartnerNode) child);
				}
			}
		}

		for (int i = 0; i < list.size(); i++) {
			Person newPartner = list.get(i);
			if (newPartner != null && !partners.contains(newPartner)) {
				addChild(new PartnerNode(newPartner), i);
			}
		}

		for (PartnerNode oldChild : staleChildren) {
			oldChild.remove();
		}
		
		// keep the tree's expanded state in line with the group's after the partner nodes change
		BuddyListMgr.getInstance().getImHubTreeMgr().setExpandedState(this, this.isExpanded());
		
		unpauseTreeMgr();
	}

	/*
	 * Brings the sub group nodes in line with the given list of groups,
	 * adding nodes for new groups and removing nodes for groups no longer listed.
	 */
	private void updateSubGroupNodes(List<? extends GroupInternal> list) {
		// Uses the same passes as updatePartnerNodes. A new subgroup node gets only the filters
		// stored in its group's KEY_NODE_FILTERS property, applied recursively before it is
		// attached, and does not take this node's filters.
		pauseTreeMgr();

		Node[] children = getChildren();		
		List<Group> groups = new ArrayList<Group>(children.length);
		List<GroupNode> staleChildren = new ArrayList<GroupNode>(children.length);

		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			if (child instanceof GroupNode) {
				Group group = ((GroupNode) child).getGroup();
				groups.add(group);
				if (!list.contains(group)) {
					staleChildren.add((GroupNode) child);
				}
			}
		}

		for (int i = 0; i < list.size(); i++) {
			GroupInternal newGroup = (GroupInternal)list.get(i);
			if (!groups.contains(newGroup)) {				
				GroupNode newGroupNode = new GroupNode(newGroup);

				Object obj = newGroup.getProperty(KEY_NODE_FILTERS);
				if (obj != null) {
					INodeFilter list1[] = (INodeFilter[])obj; 
					if (list1 != null && list1.length > 0) {
						for (int index = 0; index < list1.length; index++) {
							newGroupNode.addFilter(list1[index]);
						}
					}
				}
				addChild(newGroupNode, i);
			}
		}

		for (GroupNode oldChild : staleChildren) {
			oldChild.remove();
		}
		
		unpauseTreeMgr();
	}

	public String toString() {
		// Produces the node id, " :: " and the group name; for example a group named Friends ends
		// in " :: Friends".
		StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(" :: "); //$NON-NLS-1$
        sb.append(group.getName());
        return sb.toString();
	}

}
