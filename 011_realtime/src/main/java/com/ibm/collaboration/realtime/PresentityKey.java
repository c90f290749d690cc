package com.ibm.collaboration.realtime;

/**
 * Identifies a user (or a server group) on a community server: the user id, the community name
 * ("" for the server's own community) and whether the user is external. Two keys are equal when
 * id, community name and the external flag are equal.
 */
public class PresentityKey {

	private final String id;

	private final String communityName;

	private final boolean externalUser;

	private final boolean anonymousUser;

	public PresentityKey(String id) {
		this(id, "", false, false); //$NON-NLS-1$
	}

	public PresentityKey(String id, boolean externalUser) {
		this(id, "", externalUser, false); //$NON-NLS-1$
	}

	public PresentityKey(String id, String communityName, boolean externalUser) {
		this(id, communityName, externalUser, false);
	}

	public PresentityKey(String id, String communityName, boolean externalUser, boolean anonymousUser) {
		this.id = id;
		this.communityName = communityName == null ? "" : communityName; //$NON-NLS-1$
		this.externalUser = externalUser;
		this.anonymousUser = anonymousUser;
	}

	public String getId() {
		return id;
	}

	public String getCommunityName() {
		return communityName;
	}

	public boolean isExternalUser() {
		return externalUser;
	}

	public boolean isAnonymousUser() {
		return anonymousUser;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PresentityKey)) {
			return false;
		}
		PresentityKey other = (PresentityKey) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& communityName.equals(other.communityName)
				&& externalUser == other.externalUser;
	}

	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + communityName.hashCode() + (externalUser ? 1 : 0);
	}

	public String toString() {
		return communityName.length() == 0 ? String.valueOf(id) : id + "@" + communityName; //$NON-NLS-1$
	}
}
