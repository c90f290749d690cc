/*
 * Sets the target id; the wire type is setDefaultDevice, not setDefaultTarget.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface SetDefaultTargetCommandInternal extends CommCommandInternal {

	String TYPE = "setDefaultDevice";

	void setTargetId(String targetId);
}
