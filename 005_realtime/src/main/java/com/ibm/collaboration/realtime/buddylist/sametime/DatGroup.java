package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Internal representation of the groups in the Sametime.dat file.
 * 
 */
class DatGroup extends DatItem {
	/**
	 * Set by either constructor. It stays null when the parsed line has fewer than three tokens.
	 */
	private GroupInternal group;
	/**
	 * Name of the parent group when the line describes a nested group.
	 */
	private String parentGroupName;

	/**
	 * Create an instance of this class for an existing group.
	 * 
	 * @param group
	 */
	protected DatGroup(Group group) {
		this.group = (GroupInternal) group;
	}

	/**
	 * Create an instance of this class from a line in the Sametime.dat file.
	 * 
	 * @param groupLine
	 */
	protected DatGroup(String groupLine, String communityId) {
		parseGroupLine(groupLine, communityId);
	}

	/**
	 * Parse the line of the Sametime.dat file that describes a group and its
	 * attributes and set the values accordingly.
	 * 
	 * @param groupLine
	 */
	protected void parseGroupLine(String groupLine, String communityId) {
		// Line format is "G <id><type digit> <name> [O|C]". Fields are separated by single spaces,
		// and spaces inside a field are stored as ';'.
		StringTokenizer tok = new StringTokenizer(groupLine, " ");
		// Lines with fewer than three tokens are left unparsed, so the group and the parent name
		// stay null.
		if(tok.countTokens() < 3) {
			// if this happens the .dat file is corrupt
			return;
		}

		tok.nextToken(); // G
		String groupId = tok.nextToken().replace(';',' ');
		// The last character of the id field is the type digit. Example: "Friends;List2" gives id
		// "Friends List" and type '2'.
		char groupType = groupId.charAt(groupId.length() - 1);
		groupId = groupId.substring(0, groupId.length() - 1);
		
		String groupName = tok.nextToken().replace(';',' ');
		// nested groups carry the full path in the id
		if (groupId.indexOf("$ICTNESTED$") > -1) {
			// Example: id "Work$ICTNESTED$Team" becomes "Work::Team", and the name is taken from
			// it, so the name field is ignored.
			groupId = groupId.replaceAll("\\$ICTNESTED\\$", "::");
			groupName = groupId;
		}
		boolean groupExpanded = true; // if not specified assume true
		if (tok.hasMoreTokens()) {
			// Only "O", in any case, means expanded; any other value means collapsed.
			groupExpanded = "O".equalsIgnoreCase(tok.nextToken().trim());
		}  

		// type 3 is a public group, $ICTDYN$ marks an external group
		if (groupType == '3') {
			group = GroupUtil.getGroup("public", groupId, communityId);
		} else  {
			if (groupId.startsWith("$ICTDYN$")) {
				group = GroupUtil.getGroup("external", groupId.substring("$ICTDYN$".length()), communityId);
			}
			else {
				// Any other type gives a new private group, and the parsed id is not kept.
				group = (GroupInternal)GroupUtil.getNewPrivateGroup();
			}
		}
		
		// Only the last two path segments are used. Example: "A::B::C" gives name "C" and parent
		// "B". A single segment leaves the parent null.
		if (groupName.indexOf("::") > -1) {
			String[] token = groupName.split("::");
			String parent = null;
			if (token.length >= 2) {
				parent = token[token.length-2];
				groupName = token[token.length-1];
			}
			
			this.parentGroupName = parent;
		} 
		
		group.setName(groupName);
		group.setExpanded(groupExpanded);
	}

	protected String getParentGroupName() {
		return this.parentGroupName;
	}

	protected Group getGroup() {
		return group;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.ibm.collaboration.realtime.buddylist.sametime.DatItem#
	 * getFileEntry()
	 */
	@Override
	protected String getFileEntry() {
		String groupName = getName();
		StringBuffer buf = new StringBuffer();
		buf.append("G ");
		// The type digit follows the id with no space, because parseGroupLine strips the last
		// character of the id field.
		buf.append(getId());

		// add the group type
		if ((!GroupUtil.isPrivateGroup(group)) && (!GroupUtil.isExternalGroup(group))) {
			buf.append('3');
		} else {
			buf.append('2');
		}

		buf.append(' ');
		buf.append(groupName);
		buf.append(' ');
		if (group.isExpanded()) {
			buf.append('O');
		} else {
			buf.append('C');
		}
		return buf.toString();
	}

	/**
	 * Builds the path from the root down, tokenizing each segment. Example: parent "My Team" with
	 * child "Dev" gives "My;Team::Dev".
	 */
	private String getName(Group group) {
		StringBuffer buf = new StringBuffer();
		Group parentGroup = ((GroupInternal)group).getParentGroup();
		if (parentGroup != null) {
			buf.append(getName(parentGroup));
			buf.append("::");
		}
		buf.append(super.tokenize(group.getName()));
		return buf.toString();
	}
	
	/**
	 * @return The tokenized group name, prefixed by the names of its parent
	 * groups separated by "::".
	 */
	private String getName() {
		return getName(group);
	}

	private String getId() {
		String groupId = null;
		// Public groups keep their server id; all others use their path name as the id.
		if (GroupUtil.isPublicGroup(group)) {
			groupId = ((PublicGroup)group).getPublicGroupId();
		} else {
			groupId = this.getName(group);
		}
		return super.tokenize(groupId);
	}

	/**
	 * @return List of subgroups, empty if group does not contain subgroups
	 */
	protected List<DatGroup> getSubGroups() {
		List<DatGroup> subGroups = new ArrayList<DatGroup>();
		// Only private groups can hold subgroups; any other group returns an empty list.
		if (!GroupUtil.isPrivateGroup(group))
			return subGroups;

		Group[] groups = ((PrivateGroup) group).getSubGroups();
		for (int i = 0; i < groups.length; i++)
			subGroups.add(new DatGroup(groups[i]));

		return subGroups;
	}

	/**
	 * @return Collection of users
	 */
	protected List<DatUser> getMembers() {
		// One entry per person, in the order getPersons returns them.
		Person[] persons = group.getPersons();
		List<DatUser> users = new ArrayList<DatUser>(persons.length);
		for (Person p : persons) {
			users.add(new DatUser(p));
		}
		return users;
	}

}
