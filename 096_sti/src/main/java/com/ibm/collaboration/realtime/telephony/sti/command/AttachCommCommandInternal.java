/*
 * Joins the public attach-comm command contract with the internal comm-command interface.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

 public interface AttachCommCommandInternal extends AttachCommCommand,
		CommCommandInternal {
}
