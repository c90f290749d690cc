/*
 * Names the dropAllCalls command, which adds no fields to the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface DropAllCallsCommandInternal extends CommCommandInternal {

	String TYPE = "dropAllCalls";
}
