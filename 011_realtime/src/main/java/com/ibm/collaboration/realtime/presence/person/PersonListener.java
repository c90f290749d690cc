/*
 * Receives the presence changes of a person. Person.dispatch, also used by
 * PersonGroup.memberChanged, calls these methods, each with a new event whose source is the person
 * concerned.
 */
package com.ibm.collaboration.realtime.presence.person;

import com.ibm.collaboration.realtime.presence.SubscribeEvent;

/**
 * Hears of the presence changes of a person.
 */
public interface PersonListener {

	public void turnedOnline(PersonEvent event);

	public void turnedOffline(PersonEvent event);

	public void contactAdded(ContactEvent event);

	public void contactRemoved(ContactRemovedEvent event);

	public void statusChanged(ContactStatusEvent event);

	public void locationChanged(ContactLocationEvent event);

	public void locationRemoved(ContactLocationEvent event);

	public void contactChanged(ContactChangedEvent event);

	public void capabilityChanged(ContactCapabilityEvent event);

	/**
	 * Removal events from dispatch carry the empty string as value, while attributeRemoved events
	 * carry null.
	 */
	public void capabilityRemoved(ContactCapabilityEvent event);

	public void attributeChanged(PersonAttributeEvent event);

	public void attributeRemoved(PersonAttributeEvent event);

	/**
	 * Events reaching this method from Person.dispatch carry reason 0.
	 */
	public void subscribed(SubscribeEvent event);

	public void subscribeFailed(SubscribeEvent event);
}
