package com.ibm.collaboration.realtime.directory.ldap;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo2;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;

import java.util.Hashtable;

/**
 * A person found in an LDAP directory: the id is the mail address, the directory information
 * holds the attributes read.
 */
public class LdapContactInfo implements ContactInfo2 {

	private String id;
	private String name;
	private String displayName;
	private final DirectoryInfo directoryInfo;

	public LdapContactInfo(Hashtable attributes) {
		directoryInfo = new DirectoryInfoImpl(attributes);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return null;
	}

	/** Directory people belong to no community of their own. */
	public String getCommunityId() {
		return null;
	}

	public DirectoryInfo getDirectoryInfo() {
		return directoryInfo;
	}

	public String toString() {
		return displayName + " <" + id + ">"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
