/*
 * Static helpers that map people and groups back to buddy-list tree nodes and flatten selections
 * into people for actions. getPartnerNode and getGroupNode find a node through an id stored on the
 * person or group under "PartnerNodeId" or "GroupNodeId"; TreeViewerMouseAdapter.mouseDown stores
 * these ids before it builds a context menu. getAllPersons turns a selection into a list of
 * persons with no duplicates, in the order they were first seen. filterOnline, getChattablePersons
 * and areAllOnlineState each build on that list.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCache;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCacheMgr;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.BaseGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ActionUtil  
{	

	/**
	 * Looks up the node in the partner node cache of the person's community, using the id stored
	 * on the person under "PartnerNodeId". Returns null when that community has no cache. The cast
	 * means p must be a PersonInternal.
	 */
	static public PartnerNode getPartnerNode(Person p) {
		// Get the PartnerNodeCache from the Manager
		PartnerNodeCache partnerNodeCache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(p.getCommunityId());
		if (partnerNodeCache == null) {
			return null;
		}
		String id = (String)((PersonInternal)p).getData("PartnerNodeId");
		return partnerNodeCache.getPartner(id);
	}
	
	/**
	 * Resolves the node through the tree manager from the id stored under "GroupNodeId"; g must be
	 * a GroupInternal.
	 */
	static public GroupNode getGroupNode(Group g) {

    	return BuddyListMgr.getInstance().getImHubTreeMgr().getGroupNode( (String)((GroupInternal)g).getProperty("GroupNodeId"));
	}
	
	/**
	 * Stops at the first person whose partner node has a public parent group. Persons without a
	 * node are skipped, so an empty array or one with no nodes gives false.
	 */
	static public boolean isPublicGroupMemberSelected(Person[] persons) {
		boolean isPublicGroupMemberSelected = false;
		for (int i = 0 ; i < persons.length ; i++) {
			com.ibm.collaboration.realtime.imhub.model.PartnerNode partnerNode = getPartnerNode(persons[i]);
			if ( partnerNode != null && GroupUtil.isPublicGroup(partnerNode.getParentGroup())) {
				isPublicGroupMemberSelected = true;
				break;
			}
		}
		return isPublicGroupMemberSelected;
	}
	
	/**
	 * Same scan as isPublicGroupMemberSelected, but it tests for an external parent group.
	 */
	static public boolean isExternalGroupMemberSelected(Person[] persons) {
		boolean isExternalGroupMemberSelected = false;
		for (int i = 0 ; i < persons.length; i++) {
			com.ibm.collaboration.realtime.imhub.model.PartnerNode partnerNode = getPartnerNode(persons[i]);
			if ( partnerNode != null && GroupUtil.isExternalGroup(partnerNode.getParentGroup())) {
				isExternalGroupMemberSelected = true;
				break;
			}
		}
		return isExternalGroupMemberSelected;
	}

	/**
	 * A null or non-structured selection gives an empty set, because getAllPersons returns an
	 * empty list for it. The HashSet drops duplicates but does not keep the selection order.
	 */
	public static HashSet <? extends Person> filterOnline(ISelection selection, boolean excludeExternal) {
		HashSet <Person> onlinePersons = new HashSet <Person> ();
		ArrayList <Person> personList = getAllPersons(selection);
		Iterator <Person> personIter = personList.iterator();
		while (personIter.hasNext()) {
			Person p = personIter.next();
			// external people are left out when excludeExternal is set
			if( excludeExternal ){
				if (PeopleUtil.isOnline(p) && !p.isExternal())
					onlinePersons.add(p);
			} else {
				if (PeopleUtil.isOnline(p))
					onlinePersons.add(p);
			}
		}
		return onlinePersons;
	}

	/**
	 * Keeps only persons that PeopleUtil.isInternallyChattable accepts. A null or empty selection
	 * returns an empty set before getAllPersons is called.
	 */
	public static HashSet <Person> getChattablePersons( ISelection selection ) {
		HashSet <Person> chattablePersons = new HashSet <Person> ();
		if( selection == null || selection.isEmpty() ) 
			return chattablePersons;
		
		ArrayList <Person> personList = getAllPersons(selection);
		Iterator <Person> personIter = personList.iterator();		
		while (personIter.hasNext()) {
			Person p = personIter.next();
			if (PeopleUtil.isInternallyChattable(p))
				chattablePersons.add(p);
		}
		return chattablePersons;
	}

	/**
	 * Array form of the selection version, with the same early return for null or empty input.
	 */
	public static HashSet <Person> getChattablePersons( Person[] selectedPersons ) {
		HashSet <Person> chattablePersons = new HashSet <Person> ();
		if( selectedPersons==null || selectedPersons.length==0 ) 
			return chattablePersons;
		
		for (Person p : selectedPersons){
			if (PeopleUtil.isInternallyChattable(p))
				chattablePersons.add(p);
		}
		return chattablePersons;
	}

	
	
	/**
	 * True only when every person has the given online state, and the loop stops at the first
	 * mismatch. For example, with two online persons and one offline and selectedOnlineState true,
	 * the result is false. A selection with no persons gives true.
	 */
	public static boolean areAllOnlineState(ISelection selection, boolean selectedOnlineState) {
		boolean ans = true;
		ArrayList <Person> persons = getAllPersons(selection);
		for( Person p : persons ){
			if( PeopleUtil.isOnline(p) != selectedOnlineState ) {
				ans = false;
				break;
			}
		}
		return ans;
	}


	/**
	 * Person, PartnerNode and PersonSelection elements add one person each. A GroupNode adds the
	 * person of each partner node among its recursive children. NestableGroup, BaseGroup and
	 * GroupSelection elements fill ps, which is then merged. Each add is guarded by contains, so
	 * duplicates are skipped and the cost grows with the square of the list size. Anything that is
	 * not a StructuredSelection gives an empty list.
	 */
	public static ArrayList<Person> getAllPersons(ISelection selection) {
		ArrayList<Person> persons = new ArrayList<Person>();
		Person[] ps = null;
		if (selection instanceof StructuredSelection) {
			List<?> selectionArray = ((StructuredSelection) selection).toList();
			for (Object obj : selectionArray) {
				if (obj instanceof Person ) { 
					Person person = (Person) obj; 				
					if (!persons.contains(person)) 				
						persons.add(person);					
				} else if (obj instanceof PartnerNode) {
					Person person = ((PartnerNode) obj).getPerson();
					if (!persons.contains(person))    					
						persons.add(person);
				} else if (obj instanceof GroupNode) {
					GroupNode gpn = (GroupNode) obj;
                    Node[] childNodes = gpn.getChildrenRecursive();
                    for (Node node : childNodes) {
                        // Don't include sub-groups
                        if (node instanceof PartnerNode) {
                        	PartnerNode pn = (PartnerNode) node;
                        	if (!persons.contains(pn.getPerson()))
                        		persons.add(pn.getPerson());
                        }
                    }
			 	} else if (obj instanceof NestableGroup) {
					// NestableGroup is tested before BaseGroup, so an object that matches both is
					// read with getAllPersons rather than getPersons.
					NestableGroup pGroup = (NestableGroup) obj;
					ps = pGroup.getAllPersons();
				} else if (obj instanceof BaseGroup) {
					Group g = (Group) obj; 
					ps = g.getPersons();
				} else if( obj instanceof PersonSelection ) {
					PersonSelection ps2 = (PersonSelection) obj;
					Person person = ps2.getPerson();
					if (!persons.contains(person)) 				
						persons.add(person);	
				} else if( obj instanceof GroupSelection ) {
					GroupSelection gs = (GroupSelection) obj;
					ps = gs.getGroup().getPersons();
				}
				
				if (ps != null) {
					for (Person person : ps) { 
						if (!persons.contains(person)) 				
							persons.add(person);
					}
				}
							
			} 
		}		
		return persons;
	}
	
}
