// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

/** One field of a user's details. */
public class UserInfoField {

	private final String name;

	public UserInfoField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
