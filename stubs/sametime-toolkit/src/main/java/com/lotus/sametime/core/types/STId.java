// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** The id of a community object: the id string and the name of its community. */
public class STId {

	private final String id;
	private final String communityName;

	public STId(String id, String communityName) {
		this.id = id == null ? "" : id;
		this.communityName = communityName == null ? "" : communityName;
	}

	public String getId() {
		return id;
	}

	public String getCommunityName() {
		return communityName;
	}

	/** Writes the id and the community name. */
	public void dump(com.lotus.sametime.core.util.NdrOutputStream out) throws java.io.IOException {
		out.writeUTF(id);
		out.writeUTF(communityName);
	}

	public boolean equals(Object o) {
		if (!(o instanceof STId))
			return false;
		STId other = (STId) o;
		return id.equals(other.id) && communityName.equals(other.communityName);
	}

	public int hashCode() {
		return id.hashCode() * 31 + communityName.hashCode();
	}

	public String toString() {
		return id;
	}
}
