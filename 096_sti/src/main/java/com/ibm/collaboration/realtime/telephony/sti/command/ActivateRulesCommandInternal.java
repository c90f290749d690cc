/*
 * Sets the fields of the activateRules command; ActivateRulesCommandStub writes the flag before
 * the location.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface ActivateRulesCommandInternal extends CommCommandInternal {

	String TYPE = "activateRules";

	void setIsActive(boolean isActive);

	void setLocation(String location);
}
