// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STEvent;

/** A sign-in or sign-out; a sign-out carries its reason and whether the toolkit is reconnecting. */
public class LoginEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int LOGGED_IN = 1;
	public static final int LOGGED_OUT = 2;

	private final Login login;
	private final int reason;
	private final boolean reconnecting;
	private final String host;

	public LoginEvent(Object source, int id, Login login, String host, int reason, boolean reconnecting) {
		super(source, id);
		this.login = login;
		this.host = host;
		this.reason = reason;
		this.reconnecting = reconnecting;
	}

	public Login getLogin() {
		return login;
	}

	public int getReason() {
		return reason;
	}

	public boolean isReconnecting() {
		return reconnecting;
	}

	public String getHost() {
		return host;
	}
}
