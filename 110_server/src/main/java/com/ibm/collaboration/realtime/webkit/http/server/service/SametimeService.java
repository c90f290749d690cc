package com.ibm.collaboration.realtime.webkit.http.server.service;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

/** A service of one web session, bound to that session's Sametime connection. */
public interface SametimeService {
	public void setSametimeSession(SametimeSession session);
}
