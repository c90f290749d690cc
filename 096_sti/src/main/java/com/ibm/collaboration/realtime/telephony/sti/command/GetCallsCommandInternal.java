/*
 * Names the getCalls request, which is sent with no fields beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetCallsCommandInternal extends CommCommandInternal {

	String TYPE = "getCalls";
}
