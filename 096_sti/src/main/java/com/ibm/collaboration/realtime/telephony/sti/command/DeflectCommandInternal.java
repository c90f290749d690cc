/*
 * Sets the address URI and the isONS flag sent with the deflect of one call.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface DeflectCommandInternal extends CallCommandInternal {

	String TYPE = "deflect";

	void setAddressUri(String addressUri);

	void setIsONS(boolean isONS);
}
