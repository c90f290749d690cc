/*
 * Holds the signed-in user's state for one session and passes protocol reports on to
 * SelfListeners. A protocol subclass calls the protected my... and ...Failed methods when its
 * server answers; the capability changes and removals update the stored list before notifying,
 * while the status, location and failure methods only pass an event on. Before each notification
 * the listeners are copied to an array under the lock, so a listener may add or remove listeners
 * during a callback without disturbing the loop.
 */
package com.ibm.collaboration.realtime.internal;

import java.util.Vector;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SelfCapabilityEvent;
import com.ibm.collaboration.realtime.SelfListener;
import com.ibm.collaboration.realtime.SelfLocationEvent;
import com.ibm.collaboration.realtime.SelfStatusEvent;

/**
 * The signed-in user of one session: holds my key, name, status, capabilities and location, and
 * tells the self listeners when the protocol reports a change. A protocol driver extends it and
 * sends the changes to its server.
 */
public abstract class SelfImpl implements Self {

	protected RtcSession _rtcSession;
	protected PresentityKey _key;
	protected String _contactId;
	protected String _displayName = ""; //$NON-NLS-1$
	protected String _status;
	protected String _statusDescription = ""; //$NON-NLS-1$
	/**
	 * Changed in this class only by myCapabilityChanged and myCapabilityRemoved; getCapabilities
	 * hands out copies of it.
	 */
	protected CapabilitiesList _capabilities = new CapabilitiesList();
	protected Location _location;
	/**
	 * Guarded by this object's lock in addSelfListener, removeSelfListener and listeners.
	 */
	private final Vector _listeners = new Vector();

	protected SelfImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public PresentityKey getKey() {
		return _key;
	}

	public String getContactId() {
		return _contactId;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public String getStatus() {
		return _status;
	}

	public String getStatusDescription() {
		return _statusDescription;
	}

	/**
	 * A copy: callers change it and hand it back through setCapabilities, which sends what differs
	 * from the capabilities held here.
	 */
	public CapabilitiesList getCapabilities() {
		CapabilitiesList copy = new CapabilitiesList();
		// The entries are put into a new list, so the caller owns a CapabilitiesList separate from
		// the one held here.
		for (java.util.Map.Entry<String, String> e : _capabilities.getCapabilities().entrySet()) {
			try {
				copy.put(e.getKey(), e.getValue());
			} catch (Exception ex) {
				// the list holds no null values
			}
		}
		return copy;
	}

	public Location getLocation() {
		return _location;
	}

	public RtcSession getSession() {
		return _rtcSession;
	}

	public synchronized void addSelfListener(SelfListener listener) {
		// Adding the same listener again is ignored, so it is never notified twice for one event.
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public synchronized void removeSelfListener(SelfListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * The snapshot is taken under the lock, but the notify loops run outside it, so a callback
	 * that adds or removes listeners neither changes the running loop nor waits on it.
	 */
	private synchronized SelfListener[] listeners() {
		return (SelfListener[]) _listeners.toArray(new SelfListener[_listeners.size()]);
	}

	protected void myStatusChanged(SelfStatusEvent event) {
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].myStatusChanged(event);
		}
	}

	protected void myCapabilityChanged(String key, String value) {
		try {
			_capabilities.put(key, value);
		} catch (Exception e) {
			// a null value is not stored; listeners still hear of the change
		}
		// Reason 0 marks success; both the event's source and its Self are this object.
		SelfCapabilityEvent event = new SelfCapabilityEvent(this, this, key, value, 0);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].myCapabilityChanged(event);
		}
	}

	protected void myCapabilityRemoved(String key) {
		_capabilities.remove(key);
		// Removal events carry a null value and reason 0.
		SelfCapabilityEvent event = new SelfCapabilityEvent(this, this, key, null, 0);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].myCapabilityRemoved(event);
		}
	}

	/**
	 * The rejected value is not stored; the list keeps whatever it held before.
	 */
	protected void setCapabilityFailed(String key, String value, int reason) {
		SelfCapabilityEvent event = new SelfCapabilityEvent(this, this, key, value, reason);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].setCapabilityFailed(event);
		}
	}

	protected void removeCapabilityFailed(String key, int reason) {
		SelfCapabilityEvent event = new SelfCapabilityEvent(this, this, key, null, reason);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].removeCapabilityFailed(event);
		}
	}

	protected void myLocationChanged(SelfLocationEvent event) {
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].myLocationChanged(event);
		}
	}

	protected void setLocationFailed(int reason) {
		// The event carries only the Self and the server's reason code, no location.
		SelfLocationEvent event = new SelfLocationEvent(this, this, reason);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].setLocationFailed(event);
		}
	}

	protected void myLocationRemoved(int reason) {
		// Passes the reason code through unchanged; _location is not touched here.
		SelfLocationEvent event = new SelfLocationEvent(this, this, reason);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].myLocationRemoved(event);
		}
	}

	protected void myLocationRemoveFailed(int reason) {
		SelfLocationEvent event = new SelfLocationEvent(this, this, reason);
		SelfListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].myLocationRemoveFailed(event);
		}
	}
}
