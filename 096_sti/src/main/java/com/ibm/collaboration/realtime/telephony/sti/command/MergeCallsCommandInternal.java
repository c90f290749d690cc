/*
 * Adds the id of the call merged from to the call id of a mergeCalls command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface MergeCallsCommandInternal extends CallCommandInternal {

	String TYPE = "mergeCalls";

	void setMergeFromCallId(String mergeFromCallId);
}
