/*
 * Names the clearJoinConference command, which has no setters beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface ClearJoinConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "clearJoinConference";
}
