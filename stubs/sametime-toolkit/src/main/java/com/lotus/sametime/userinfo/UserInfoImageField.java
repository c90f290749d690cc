// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

/** A picture of a user's details, with its MIME type. */
public class UserInfoImageField extends UserInfoField {

	private final String type;
	private final byte[] content;

	public UserInfoImageField(String name, String type, byte[] content) {
		super(name);
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public byte[] getContentAsByteArray() {
		return content;
	}
}
