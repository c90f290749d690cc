/*
 * Names the dropCall command; the call id from CallCommandInternal picks the call.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface DropCallCommandInternal extends CallCommandInternal {

	String TYPE = "dropCall";
}
