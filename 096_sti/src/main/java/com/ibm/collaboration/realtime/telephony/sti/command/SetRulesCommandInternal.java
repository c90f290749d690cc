/*
 * Sets the rule names, the location and the request id sent with the setRules command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface SetRulesCommandInternal extends CommCommandInternal {

	String TYPE = "setRules";

	void setRuleNames(String[] ruleNames);

	void setLocation(String location);

	void setRequestId(Integer requestId);
}
