// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.token;

import com.lotus.sametime.core.comparch.STEvent;

/** A token made, all tokens made, or why making failed. */
public class TokenEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final Token token;
	private final Token[] tokens;
	private final int reason;

	public TokenEvent(Object source, int id, Token token, Token[] tokens, int reason) {
		super(source, id);
		this.token = token;
		this.tokens = tokens;
		this.reason = reason;
	}

	public Token getToken() {
		return token;
	}

	public Token[] getTokens() {
		return tokens;
	}

	public int getReason() {
		return reason;
	}
}
