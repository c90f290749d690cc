/*
 * Names this command adaptersReady on the wire; it adds no fields of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface CommunityLoggedInStatusInternal extends CommCommandInternal {

	String TYPE = "adaptersReady";
}
