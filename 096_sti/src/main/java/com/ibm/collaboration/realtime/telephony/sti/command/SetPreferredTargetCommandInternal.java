/*
 * Sets the id and the type of the target named by setPreferredTarget.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface SetPreferredTargetCommandInternal extends CommCommandInternal {

	String TYPE = "setPreferredTarget";

	void setTargetId(String targetId);

	void setTargetType(String targetType);
}
