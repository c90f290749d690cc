/*
 * Names the getConferences request, which is sent with no fields beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetConferencesCommandInternal extends CommCommandInternal {

	String TYPE = "getConferences";
}
