package com.ibm.collaboration.realtime.bcs;

/**
 * The data of one broadcast session, kept under its session id, with the one listener (its
 * window) told of changes.
 */
public class SessionData {

	protected String sessionID;
	private SessionDataListener listener;

	public SessionData(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public SessionDataListener getSessionDataListner() {
		return listener;
	}

	public void setSessionDataListner(SessionDataListener listener) {
		this.listener = listener;
	}

	public void removeSessionDataListner() {
		listener = null;
	}

	protected void fireSessionDataChanged() {
		SessionDataListener l = listener;
		if (l != null) {
			l.sessionDataChanged();
		}
	}
}
