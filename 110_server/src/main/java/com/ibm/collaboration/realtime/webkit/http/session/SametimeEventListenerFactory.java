package com.ibm.collaboration.realtime.webkit.http.session;

import java.util.Properties;

/**
 * Gives the event listeners of one session by name (for example "connect.eventlistener"), creating
 * each from its class in the table on first use.
 */
public class SametimeEventListenerFactory extends NamedObjectFactory<SametimeEventListener> {

	public SametimeEventListenerFactory(Properties classNames, SametimeSession session) {
		super(classNames, session);
	}

	public SametimeEventListener getSametimeEventListener(String name, boolean create)
			throws InvalidEventListenerException {
		try {
			return get(name, create, SametimeEventListener.class);
		} catch (ReflectiveOperationException e) {
			throw new InvalidEventListenerException("No event listener named " + name, e);
		} catch (ClassCastException e) {
			throw new InvalidEventListenerException("Not an event listener: " + name, e);
		}
	}

	void bind(SametimeEventListener listener) {
		listener.setSametimeSession(session);
	}
}
