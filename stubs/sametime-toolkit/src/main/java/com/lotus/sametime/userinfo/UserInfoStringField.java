// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

/** A text field of a user's details. */
public class UserInfoStringField extends UserInfoField {

	private final String content;

	public UserInfoStringField(String name, String content) {
		super(name);
		this.content = content;
	}

	public String getContentAsString() {
		return content;
	}
}
