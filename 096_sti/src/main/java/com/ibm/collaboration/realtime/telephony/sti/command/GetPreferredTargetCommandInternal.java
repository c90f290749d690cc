/*
 * Names the getPreferredTarget request, which has no setters of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetPreferredTargetCommandInternal extends CommCommandInternal {

	String TYPE = "getPreferredTarget";
}
