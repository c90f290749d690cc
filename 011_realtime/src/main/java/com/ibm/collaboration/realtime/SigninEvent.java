package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * Sign-in or sign-out of an RtcSession. The source is the session; the reason is the server's
 * code (0 on a successful sign-in).
 */
public class SigninEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int reason;

	private final boolean reconnecting;

	public SigninEvent(RtcSession session, int reason) {
		this(session, reason, false);
	}

	public SigninEvent(RtcSession session, int reason, boolean reconnecting) {
		super(session);
		this.reason = reason;
		this.reconnecting = reconnecting;
	}

	public RtcSession getSession() {
		return (RtcSession) getSource();
	}

	public int getReason() {
		return reason;
	}

	/**
	 * @return true when the session is signing in again by itself after this sign-out
	 */
	public boolean isReconnecting() {
		return reconnecting;
	}
}
