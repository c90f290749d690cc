package com.ibm.collaboration.realtime.webkit.http.session;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueue;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;

/**
 * One web user's session: its attributes, the local person once logged in, the caches of people
 * and groups, the queue of messages waiting for the next poll, and the factories of its command
 * handlers and event listeners.
 */
public interface SametimeSession {
	public String getId();

	public Object getAttribute(String name);

	public void setAttribute(String name, Object value);

	public Person getLocalPerson();

	public void setLocalPerson(Person person);

	public PersonCache getPersonCache();

	public GroupCache getGroupCache();

	public PollMessageQueue getQueue();

	public SametimeEventListenerFactory getSametimeEventListenerFactory();

	public CommandHandlerFactory getCommandHandlerFactory();
}
