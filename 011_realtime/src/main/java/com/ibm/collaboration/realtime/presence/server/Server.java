package com.ibm.collaboration.realtime.presence.server;

import java.util.Vector;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.ServerDocument;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * The community server of a session, whose published attributes are watched once subscribed.
 * Its document is the protocol's own, made through the service hub by the base document type.
 */
public class Server {

	private final RtcSession session;
	private ServerDocument document;
	private final Vector listeners = new Vector();

	public Server(RtcSession session) {
		this.session = session;
	}

	public RtcSession getSession() {
		return session;
	}

	public synchronized void subscribe() {
		if (document != null) {
			return;
		}
		try {
			document = (ServerDocument) ServiceHub.getService(ServerDocument.class.getName());
		} catch (Exception e) {
			throw new IllegalStateException(ServerDocument.class.getName(), e);
		}
		document.init(new PresentityKey(session.getSigninInfo().getHostName()), session, this);
		document.subscribe();
	}

	public synchronized void unsubscribe() {
		if (document != null) {
			document.unsubscribe();
			document = null;
		}
	}

	public synchronized boolean isSubscribed() {
		return document != null;
	}

	/**
	 * @return the attribute last published under the name, or null
	 */
	public synchronized ServerAttribute getAttribute(String name) {
		return document == null ? null : document.getAttribute(name);
	}

	public synchronized void addAttributeListener(ServerAttributeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeAttributeListener(ServerAttributeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Called by the document when an attribute changed.
	 */
	public void attributeChanged(ServerAttribute attribute) {
		Object[] l;
		synchronized (this) {
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++) {
			((ServerAttributeListener) l[i]).attributeChanged(this, attribute);
		}
	}
}
