/*
 * Names the clearRules command, which has no setters beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface ClearRulesCommandInternal extends CommCommandInternal {

	String TYPE = "clearRules";
}
