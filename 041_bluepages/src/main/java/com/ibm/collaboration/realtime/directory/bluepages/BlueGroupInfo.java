package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupInfoImpl;

/**
 * A group of the corporate groups directory (an external group to the people service), with its
 * owner; its subgroups are among its members.
 */
public class BlueGroupInfo extends GroupInfoImpl {

	public static final String GROUP_TYPE = "external"; //$NON-NLS-1$

	private String ownerDN;

	public BlueGroupInfo(String groupId) {
		super(groupId, groupId, null, GROUP_TYPE, false);
	}

	public String getOwnerDN() {
		return ownerDN;
	}

	public void setOwnerDN(String ownerDN) {
		this.ownerDN = ownerDN;
	}

	public void addSubgroup(GroupInfo subgroup) {
		addMember(subgroup);
	}
}
