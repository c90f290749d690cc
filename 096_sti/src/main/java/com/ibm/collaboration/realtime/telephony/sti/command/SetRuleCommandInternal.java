/*
 * Sets one whole Rule object carried by the setRule command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

public interface SetRuleCommandInternal extends CommCommandInternal {

	String TYPE = "setRule";

	void setRule(Rule rule);
}
