/*
 * Sets the id of the conference that the destroyConferenceCall command names.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface DestroyConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "destroyConferenceCall";

	void setConferenceId(String conferenceId);
}
