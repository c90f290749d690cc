/*
 * Names the retrieveCall command; the inherited call id picks the call.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface RetrieveCallCommandInternal extends CallCommandInternal {

	String TYPE = "retrieveCall";
}
