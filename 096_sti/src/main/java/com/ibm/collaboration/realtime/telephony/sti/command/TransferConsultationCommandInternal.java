/*
 * Adds the consultation call's id to the call id of a transferConsultation command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface TransferConsultationCommandInternal extends CallCommandInternal {

	String TYPE = "transferConsultation";

	void setConsultationCallId(String consultationCallId);
}
