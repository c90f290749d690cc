package com.ibm.collaboration.realtime.presence.server;

/**
 * Told when an attribute of the community server changes.
 */
public interface ServerAttributeListener {

	public void attributeChanged(Server server, ServerAttribute attribute);
}
