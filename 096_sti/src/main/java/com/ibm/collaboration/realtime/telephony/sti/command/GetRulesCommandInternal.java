/*
 * Sets the location carried by the getRules command, alongside the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetRulesCommandInternal extends CommCommandInternal {

	String TYPE = "getRules";

	void setLocation(String location);
}
