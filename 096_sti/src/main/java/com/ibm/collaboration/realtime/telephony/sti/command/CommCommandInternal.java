/*
 * Lets the sender set the user id that a community command carries and that getCommUserId returns.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface CommCommandInternal extends CommCommand, STICommandInternal {

	void setCommUserId(String commUserId);
}
