/*
 * Declares the attach-comm command kind, named by the string constant TYPE.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

 public interface AttachCommCommand extends CommCommand {

	String TYPE = "attachComm";
}
