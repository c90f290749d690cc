package com.ibm.collaboration.realtime.webkit.http.server.service;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

/** Keeps the web session a service works for. */
public abstract class AbstractSametimeService implements SametimeService {

	protected SametimeSession sametimeSession;

	public void setSametimeSession(SametimeSession session) {
		this.sametimeSession = session;
	}
}
