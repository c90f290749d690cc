/*
 * Static helpers over the buddy-list node tree: building a root node from a buddy list, adding or
 * removing a filter on every GroupNode below a node, testing whether any group still holds a
 * filter, and moving or copying person and group nodes. Moves into a group change the underlying
 * PrivateGroup, then find the resulting node among the target group node's children by matching
 * Person or Group. When a move stays inside the same parent, the old position is recorded before
 * removal so the drop index can be shifted down by one afterwards.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.BaseNestableGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

public class NodeUtil {
	
	/**
	 * Builds a new, unparented Node holding one GroupNode per root group in buddy-list order; a
	 * null buddy list gives an empty root.
	 */
	public static Node getRootNode(BuddyList buddyList){
		Node rootNode = new Node();
		if(buddyList != null){
			Group[] groups = buddyList.getRootGroups();
			Group group;
			for(int i = 0; i < groups.length; i++){
				group = groups[i]; 
				rootNode.addToRoot(new GroupNode(group));
			}
		}
		return rootNode;
	}
	
	public static void applyGroupFilter(final INodeFilter filter) {
		applyGroupFilter(filter, BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode());
	}

	public static void applyGroupFilter(final INodeFilter filter, final Node node) {
		applyOrRemoveGroupFilter(filter, node, true);
	}
	
	public static void removeGroupFilter(final INodeFilter filter) {
		applyOrRemoveGroupFilter(filter, BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode(), false);
	}
	
	/**
	 * Only the direct children of node are visited, with GroupNode children recursing into their
	 * subgroups, so node itself never gains or loses the filter.
	 */
	public static void applyOrRemoveGroupFilter(final INodeFilter filter, final Node node, final boolean apply) {
		Node[] nonFilteredCopy = node.getChildren();
		
		if(nonFilteredCopy == null){
			return;
		}
		
		Node nodeClone = null;
		for(int i = 0; i < nonFilteredCopy.length; i++){
			nodeClone = nonFilteredCopy[i];
			if(nodeClone instanceof GroupNode){
				applyOrRemoveGroupFilter(filter, (GroupNode)nodeClone, apply);
			}
		}
	}
	
	/**
	 * Changes this group first, then descends depth-first into each GroupNode child; PartnerNode
	 * children are skipped.
	 */
	private static void applyOrRemoveGroupFilter(INodeFilter filter, GroupNode node, boolean apply) {
		if(apply){
			node.addFilter(filter);
		}else{
			node.removeFilter(filter);
		}
		final Node[] nodes = node.getChildren();
		Node nodeClone = null;
		for(int i = 0; i < nodes.length; i++){
			nodeClone = nodes[i];
			if(nodeClone instanceof GroupNode){
				applyOrRemoveGroupFilter(filter, (GroupNode)nodeClone, apply);
			}
		}
	}
	
	public static boolean isGroupFilterInUse(final INodeFilter filter) {
		return isGroupFilterInUse(filter, BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode());
	}
	
	/**
	 * Returns true at the first group below node that holds the filter, without scanning the rest
	 * of the tree.
	 */
	public static boolean isGroupFilterInUse(final INodeFilter filter, final Node node) {
		boolean isInUse = false;
		Node[] nonFilteredCopy = node.getChildren();
		
		if(nonFilteredCopy == null){
			return isInUse;
		}
		
		Node nodeClone = null;
		for(int i = 0; i < nonFilteredCopy.length; i++){
			nodeClone = nonFilteredCopy[i];
			if(nodeClone instanceof GroupNode){
				isInUse = isGroupFilterInUse(filter, (GroupNode)nodeClone);
				if(isInUse){
					return isInUse;
				}
			}
		}
		return isInUse;
	}
	
	private static boolean isGroupFilterInUse(INodeFilter filter, GroupNode node) {
		boolean isInUse = node.containsFilter(filter);
		if(!isInUse){
			final Node[] nodes = node.getChildren();
			Node nodeClone = null;
			for(int i = 0; i < nodes.length; i++){
				nodeClone = nodes[i];
				if(nodeClone instanceof GroupNode){
					isInUse = isGroupFilterInUse(filter, (GroupNode)nodeClone);
					if(isInUse){
						return isInUse;
					}
				}
			}
		}
		return isInUse;
	}
	
	public static PartnerNode movePartnerNode(PartnerNode node, Node target, int index) {
		return doMovePartnerNode(node, target, index, true);
	}
	
	public static PartnerNode copyPartnerNode(PartnerNode node, Node target, int index) {
		return doMovePartnerNode(node, target, index, false);
	}
	
	/**
	 * Returns null when there is no target, the target is the node itself, or the target's group
	 * (the group node itself, or a target partner's parent group) is not private. For a move, the
	 * person is first removed from a private parent group, and if that parent is the target group
	 * the old position is kept. Example: moving a person from position 1 to drop index 3 in the
	 * same group leaves the list one shorter, so index becomes 2. Dropping on a group appends;
	 * dropping on a partner inserts at index.
	 */
	private static PartnerNode doMovePartnerNode(PartnerNode node, Node target, int index, boolean isMove) {
		if(target == null){
			return null;
		}
		
		if(target == node){
			return null;
		}
		
		Group targetGroup = getTargetGroup(target);
		if(!GroupUtil.isPrivateGroup(targetGroup)){
			return null;
		}
		
		Person person = node.getPerson();
	
		boolean added = false;
		
		int originalIndex = -1;
		if(isMove){
			Group parent = node.getParentGroupNode().getGroup();
			if(parent != null){
				if(GroupUtil.isPrivateGroup(parent)){
					if(targetGroup.equals(parent)){
						originalIndex = getIndexOfPartnerNode(person, targetGroup);
					}
					((PrivateGroup)parent).removePerson(person);
				}
			}
		}
		if(target instanceof PartnerNode){
			if(originalIndex != -1 && originalIndex < index){
				index--;
			}
			added = ((PrivateGroup)targetGroup).addPerson(person, index);
		}else{
			added = ((PrivateGroup)targetGroup).addPerson(person);
		}
		// The new node is found by Person among the target group node's children; null if the add
		// failed or no matching child exists.
		if(added){
			GroupNode targetGroupNode = getTargetGroupNode(target);
			return getSubPersonNode(targetGroupNode, person);
		}
		return null;
	}
	
	public static GroupNode moveGroupNode(GroupNode node, Node target, int index) {
		return doMoveGroupNode(node, target, index, true);
	}
	
	public static GroupNode copyGroupNode(GroupNode node, Node target, int index) {
		return doMoveGroupNode(node, target, index, false);
	}

	/**
	 * Returns null when dropping a group on itself, on one of its own partner nodes, or into a
	 * non-private group. A null targetGroup means the target is neither a group nor a partner
	 * node, and the group goes to the root.
	 */
	private static GroupNode doMoveGroupNode(GroupNode node, Node target, int index, boolean isMove) {
		
		if(node == target){
			return null;
		}
		
		if(target instanceof PartnerNode){
			if(target.getParent() == node){
				return null;
			}
		}
		Group targetGroup = getTargetGroup(target);
		if(targetGroup != null && !GroupUtil.isPrivateGroup(targetGroup)) {
			return null;
		}
		
		Node parentNode = node.getParent();
		if(parentNode.equals(node)){
		}
				
		GroupNode returnGroup = null;

		try {
			// The group is cloned, and the clone is what gets removed from the old private parent
			// and added at the target; a CloneNotSupportedException ends the call with null.
			Group group = (Group)((BaseNestableGroup)node.getGroup()).clone();

			int originalIndex = -1;
			if(isMove){
				if(parentNode instanceof GroupNode){
					Group parent = ((GroupNode)parentNode).getGroup();
					if(parent instanceof PrivateGroup){
						if(parentNode.equals(target)){
							originalIndex = getIndexOfGroupNode(node, parentNode);
						}
						((PrivateGroup)parent).removeSubGroup(group);
					}
				}else{
					if(parentNode.equals(target)){
						originalIndex = getIndexOfGroupNode(node, parentNode);
					}
					parentNode.removeFromRoot(node);
				}
			}
			if(targetGroup == null){
				//moving into root
				if(isMove){
					// For a root move, a new GroupNode is built on the clone carrying over the old
					// node's filters; for a copy, the existing node itself is added to the root.
					INodeFilter[] nodeFilters = node.getFilters();
					node = new GroupNode(group);
					for (int i = 0; i < nodeFilters.length; i++) {
						node.addFilter(nodeFilters[i]);
					}
				}
				if(originalIndex != -1 && originalIndex < index){
					index--;
				}
				BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode().addToRoot(node, index);
				returnGroup = getSubGroupNode(BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode(), group);
			}else{
				// The node's filters are stored on the cloned group under the NodeFilters
				// property.
				group.setProperty("NodeFilters", node.getFilters());
				PrivateGroup pg = (PrivateGroup)targetGroup;

				boolean added = false;
				// Persons are removed so the subgroup is inserted by a group-only index, then
				// re-added in their original order. Example: with 3 persons and drop index 5 the
				// subgroup goes at 5 - 3 = 2; any index of 3 or less puts it first, at 0.
				Person[] persons = targetGroup.getPersons();
				if(persons != null && persons.length > 0){
					for(int i = 0; i < persons.length; i++){
						pg.removePerson(persons[i]);
					}
					if(index > persons.length){
						added = addSubGroup(group, index - persons.length, pg, originalIndex);
						
					}else{
						added = addSubGroup(group, 0, pg, originalIndex);
					}
					for(int i = 0; i < persons.length; i++){
						pg.addPerson(persons[i]);
					}
				}else{
					added = addSubGroup(group, index, pg, originalIndex);
				}
				if(added){
					GroupNode targetGroupNode = getTargetGroupNode(target);
					returnGroup = getSubGroupNode(targetGroupNode, group);
				}
			}
		} catch (CloneNotSupportedException e) {
			//ignore
			return null;
		}
		return returnGroup;
	}

	private static Group getTargetGroup(Node target){
		Group targetGroup = null;
		GroupNode targetGroupNode = null;
		if(target instanceof PartnerNode){
			targetGroupNode = ((PartnerNode)target).getParentGroupNode();
		}else if(target instanceof GroupNode){
			targetGroupNode = (GroupNode)target;
		}
		if(targetGroupNode != null){
			targetGroup = targetGroupNode.getGroup();
		}
		return targetGroup;
	}
	
	private static GroupNode getTargetGroupNode(Node target){
		GroupNode targetGroupNode = null;
		if(target instanceof PartnerNode){
			targetGroupNode = ((PartnerNode)target).getParentGroupNode();
		}else if(target instanceof GroupNode){
			targetGroupNode = (GroupNode)target;
		}
		return targetGroupNode;
	}
	
	/**
	 * Climbs parent links from first; true once second is found as an ancestor, false when the
	 * chain reaches null.
	 */
	public static boolean isFirstSubgroupOfSecond(Node first, Node second) {
		boolean isFirstSubgroupOfSecond = false;
		if(first != null && second != null){
			Node parent = first.getParent();
			if(second.equals(parent)){
				isFirstSubgroupOfSecond = true;
			}else{
				isFirstSubgroupOfSecond = isFirstSubgroupOfSecond(parent, second);
			}
		}
		return isFirstSubgroupOfSecond;
	} 
	
	private static int getIndexOfPartnerNode(Person p, Group targetGroup) {
		int index = -1;
		Person[] persons = targetGroup.getPersons();
		if(persons != null && persons.length > 0){
			for(int i = 0; i < persons.length; i++){
				if(persons[i].equals(p)){
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Uses the group behind targetNode and returns the person's position among its persons, or -1
	 * if absent.
	 */
	public static int getIndexOfPartnerNode(PartnerNode node, Node targetNode) {
		Person p = node.getPerson();
		Group targetGroup = getTargetGroup(targetNode);
		return getIndexOfPartnerNode(p, targetGroup);
	}
	
	/**
	 * Gives the position among GroupNode children only, by subtracting the partner nodes seen
	 * before it. Example: children [partner, partner, group A, group B] give B 3 - 2 = 1. Returns
	 * -1 when not found.
	 */
	public static int getIndexOfGroupNode(GroupNode groupNode, Node parent) {
		int index = -1;
		Node[] targetGroups = parent.getChildren();
		if(targetGroups != null && targetGroups.length > 0){
			int numPersonNodes = 0;
			for(int i = 0; i < targetGroups.length; i++){
				if(targetGroups[i] instanceof PartnerNode){
					numPersonNodes++;
				}
				if(targetGroups[i] instanceof GroupNode){
					if(targetGroups[i].equals(groupNode)){
						index = i - numPersonNodes;
						break;
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Shifts index down by one when the group was removed earlier in the same parent at a lower
	 * position, since the removal closed that gap.
	 */
	private static boolean addSubGroup(Group group, int index, PrivateGroup pg, int originalIndex){
		if(originalIndex != -1 && originalIndex < index){
			index--;
		}
		return pg.addSubGroup(group, index);

	}
	
	/**
	 * Matches only private GroupNodes whose Group equals the given group; the first match wins,
	 * otherwise null.
	 */
	private static GroupNode getSubGroupNode(Node parent, Group group) {
		GroupNode groupNode = null;
		Node[] children = parent.getChildren();
		Node child = null;
		for(int i = 0; i < children.length; i++){
			child = children[i];
			if(child instanceof GroupNode){
				groupNode = (GroupNode)child;
				if(groupNode.isPrivateGroup()){
					if(groupNode.getGroup().equals(group)){
						return groupNode;
					}
				}
			}
		}
		return null;
	}
	
	private static PartnerNode getSubPersonNode(Node parent, Person person) {
		PartnerNode personNode = null;
		Node[] children = parent.getChildren();
		Node child = null;
		for(int i = 0; i < children.length; i++){
			child = children[i];
			if(child instanceof PartnerNode){
				personNode = (PartnerNode)child;
				if(personNode.getPerson().equals(person)){
					return personNode;
				}
			}
		}
		return null;
	}
}
