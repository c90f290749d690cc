/*
 * Sets the rule name carried by the getRule command, one name per command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetRuleCommandInternal extends CommCommandInternal {

	String TYPE = "getRule";

	void setName(String name);
}
