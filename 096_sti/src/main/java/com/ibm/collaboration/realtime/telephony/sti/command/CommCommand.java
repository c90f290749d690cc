package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * A command made for one user of the community.
 */
public interface CommCommand extends STICommand {

	String getCommUserId();
}
