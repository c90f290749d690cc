// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** A user of the community. */
public class STUser extends STObject {

	private boolean externalUser;

	public STUser(STId id, String name, String description) {
		super(id, name, description);
	}

	public String getDisplayName() {
		return name.length() > 0 ? name : id.getId();
	}

	/** The short name the user goes by. */
	public String getNickName() {
		return description;
	}

	public void setExternalUser() {
		externalUser = true;
	}

	public boolean isExternalUser() {
		return externalUser;
	}
}
