/*
 * Hidden group action that splits a private group by community. It sorts the group's people by
 * community ID and makes one new private group per community, named after that community's alias.
 * It then removes the persons from the original group and adds the new groups as its subgroups.
 * For example, a group holding A and B from one community and C from another ends with no direct
 * persons and two subgroups, one with A and B and one with C.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartitionGroupByCommunityAction extends GroupAction {

	public void run() {

		// Only the first selected group is used; if that group is not private, the action does
		// nothing.
		Group selectedGroup = getGroups()[0];
		if (!GroupUtil.isPrivateGroup(selectedGroup))
			return;

		PrivateGroup group = (PrivateGroup) selectedGroup;
		// Subgroups are built before clearPersons because building them reads the group's persons.
		List newCommunitySubgroups = createCommunityGroups(group);

		//get the new subgroups and remove the persons from the group
		group.clearPersons();
		Group[] newSubgroups = new Group[newCommunitySubgroups.size()];
		newCommunitySubgroups.toArray(newSubgroups);
		group.addSubGroups(newSubgroups);
	}

	/* Creates a new private group for each community the persons in the group belong to */
	private List createCommunityGroups(PrivateGroup group) {

		List subgroups = new ArrayList();
		Person[] persons = group.getPersons();
		Map personsByCommunity = PeopleUtil.getPersonsByCommunity(persons);

		Set communityIds = personsByCommunity.keySet();
		Iterator iter = communityIds.iterator();
		while (iter.hasNext()) {
			String community = (String) iter.next();
			CommunityInternal comm = CommunityUtil.getCommunity(community);
			List personsInComm = (List) personsByCommunity.get(community);
			PrivateGroup privateGroup = GroupUtil.getNewPrivateGroup();
			privateGroup.setName(comm.getAlias());
			for (Person person : (List<Person>) personsInComm)
				privateGroup.addPerson(person);
			subgroups.add(privateGroup);
		}
		return subgroups;

	}

	public boolean isVisible() {

		// the action is always hidden
		return false;
	}
}
