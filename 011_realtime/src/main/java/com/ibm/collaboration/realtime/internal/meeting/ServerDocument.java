package com.ibm.collaboration.realtime.internal.meeting;

import java.util.Hashtable;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.presence.server.Server;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;

/**
 * The published attributes of a community server (name to ServerAttribute). The protocol
 * driver subscribes on its presence service and stores the attributes it hears of.
 */
public abstract class ServerDocument {

	protected PresentityKey _key;
	protected RtcSession _session;
	/** the presence service of the session */
	protected Service _service;
	/** attribute name to ServerAttribute */
	protected Hashtable _attributes = new Hashtable();
	private Server _server;

	protected ServerDocument() {
	}

	protected ServerDocument(PresentityKey key, RtcSession session) {
		_key = key;
		_session = session;
		_service = session == null ? null : session.getPresenceService();
	}

	public void init(PresentityKey key, RtcSession session, Server server) {
		_key = key;
		_session = session;
		_service = session.getPresenceService();
		_server = server;
	}

	public ServerAttribute getAttribute(String name) {
		return (ServerAttribute) _attributes.get(name);
	}

	public void subscribe() {
		subscribeOnService();
	}

	public void unsubscribe() {
		unsubscribeFromService();
	}

	protected void attributeChanged(ServerAttribute attribute) {
		if (_server != null) {
			_server.attributeChanged(attribute);
		}
	}

	protected abstract void subscribeOnService();

	protected abstract void unsubscribeFromService();
}
