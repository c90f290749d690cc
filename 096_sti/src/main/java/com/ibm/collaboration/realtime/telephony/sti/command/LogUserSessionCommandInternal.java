/*
 * Names the logUserSession command, which has no setters beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface LogUserSessionCommandInternal extends CommCommandInternal {

	String TYPE = "logUserSession";
}
