package com.ibm.collaboration.realtime.internal.presence;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.group.PersonGroupDocument;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.presence.PresenceService;
import com.ibm.collaboration.realtime.presence.person.PersonListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * The presence service of one session. It keeps the document of each watched person and group
 * (their listener) by key; the protocol driver extends it, subscribes on its server and feeds the
 * documents. Documents are made through the service hub, by the type of the base document, so
 * the protocol's own document class is used.
 */
public abstract class PresenceServiceImpl implements PresenceService {

	private static final Logger _logger = Logger.getLogger(PresenceServiceImpl.class.getName());

	protected RtcSession _rtcSession;
	/** PresentityKey of a person to the document that listens to it */
	protected Hashtable _presentityListeners = new Hashtable();
	/** PresentityKey of a group to the group document that listens to it */
	protected Hashtable _groupListeners = new Hashtable();
	/** set id to the Vector of PersonListeners of that set */
	protected Hashtable _setListeners = new Hashtable();

	protected PresenceServiceImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public RtcSession getSession() {
		return _rtcSession;
	}

	public abstract void subscribe(PresentityKey key);

	public abstract void unsubscribe(PresentityKey key);

	public abstract void subscribeOnGroup(PresentityKey groupKey);

	public abstract void unsubscribeGroup(PresentityKey groupKey);

	public abstract void subscribeSet(String setId, PresentityKey[] persons, PresentityKey[] groups);

	public abstract void unsubscribeSet(String setId);

	public abstract void removeFromSet(String setId, PresentityKey[] persons, PresentityKey[] groups);

	/**
	 * @return the document of the person, made on first use
	 */
	public synchronized PersonDocument getPersonDocument(PresentityKey key) {
		PersonDocument doc = (PersonDocument) _presentityListeners.get(key);
		if (doc == null) {
			doc = (PersonDocument) createDocument(PersonDocument.class.getName());
			doc.init(key, _rtcSession);
			_presentityListeners.put(key, doc);
		}
		return doc;
	}

	/**
	 * @return the document of the group, made on first use
	 */
	public synchronized PersonGroupDocument getGroupDocument(PresentityKey key) {
		PersonGroupDocument doc = (PersonGroupDocument) _groupListeners.get(key);
		if (doc == null) {
			doc = (PersonGroupDocument) createDocument(PersonGroupDocument.class.getName());
			doc.init(key, _rtcSession);
			_groupListeners.put(key, doc);
		}
		return doc;
	}

	protected Object createDocument(String type) {
		try {
			return ServiceHub.getService(type);
		} catch (Exception e) {
			throw new IllegalStateException(type, e);
		}
	}

	public synchronized void removePresentityListener(PresentityKey key) {
		_presentityListeners.remove(key);
	}

	public synchronized void removeGroupListener(PresentityKey groupKey) {
		_groupListeners.remove(groupKey);
	}

	public synchronized void addSetListener(String setId, PersonListener listener) {
		Vector v = (Vector) _setListeners.get(setId);
		if (v == null) {
			v = new Vector();
			_setListeners.put(setId, v);
		}
		v.add(listener);
	}

	public synchronized void removeSetListener(String setId, PersonListener listener) {
		Vector v = (Vector) _setListeners.get(setId);
		if (v != null) {
			v.remove(listener);
		}
	}

	/**
	 * The service went down: every document goes back to offline.
	 */
	public synchronized void serviceDown() {
		for (Enumeration e = _presentityListeners.elements(); e.hasMoreElements();) {
			((PersonDocument) e.nextElement()).serviceDown();
		}
	}

	protected void sendSubscribedPresentity(PresentityKey key) {
		PersonDocument doc = (PersonDocument) _presentityListeners.get(key);
		if (doc != null) {
			doc.notifySubscribed();
		}
	}

	protected void sendSubscribedGroup(PresentityKey groupKey) {
		PersonGroupDocument doc = (PersonGroupDocument) _groupListeners.get(groupKey);
		if (doc != null) {
			doc.notifySubscribed();
		}
	}

	protected void sendSubscribedSet(String setId) {
		Vector v = (Vector) _setListeners.get(setId);
		if (v == null) {
			return;
		}
		Object[] l = v.toArray();
		for (int i = 0; i < l.length; i++) {
			((PersonListener) l[i]).subscribed(
					new com.ibm.collaboration.realtime.presence.SubscribeEvent(this, new PresentityKey(setId), 0));
		}
	}

	protected void sendRemovedFromSet(String setId) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("removed from set " + setId); //$NON-NLS-1$
		}
	}
}
