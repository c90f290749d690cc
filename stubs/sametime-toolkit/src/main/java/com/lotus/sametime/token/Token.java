// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.token;

/** A sign-in token: who it is for, its text and its type (1 the server's own kind). */
public class Token {

	private final String loginName;
	private final String tokenString;
	private final int tokenType;

	public Token(String loginName, String tokenString, int tokenType) {
		this.loginName = loginName;
		this.tokenString = tokenString;
		this.tokenType = tokenType;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getTokenString() {
		return tokenString;
	}

	public int getTokenType() {
		return tokenType;
	}
}
