/*
 * Sets the conference id that the dropConferenceCall command carries.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface DropConferenceCallCommandInternal extends CommCommandInternal {

	String TYPE = "dropConferenceCall";

	void setConferenceId(String conferenceId);
}
