/*
 * Names the holdCall command; the inherited call id alone picks the call.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface HoldCallCommandInternal extends CallCommandInternal {

	String TYPE = "holdCall";
}
