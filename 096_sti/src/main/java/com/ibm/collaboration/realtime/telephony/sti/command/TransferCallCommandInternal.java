/*
 * Sets the address URI and the isONS flag sent when one call is transferred.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface TransferCallCommandInternal extends CallCommandInternal {

	String TYPE = "transfer";

	void setIsONS(boolean isONS);

	void setAddressUri(String addressUri);
}
