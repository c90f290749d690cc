package com.ibm.collaboration.realtime.webkit.http.session.internal;

import java.util.Properties;

/** The session of one HTTP session, named by its id. */
public class SametimeSessionImpl extends AbstractSametimeSession {

	public SametimeSessionImpl(String id, Properties classNames) {
		super(id, classNames);
	}
}
