package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * A command sent to the STI service; its type names it on the wire.
 */
public interface STICommand {

	String getType();
}
