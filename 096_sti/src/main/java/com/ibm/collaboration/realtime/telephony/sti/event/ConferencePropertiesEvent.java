package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

/**
 * A conference properties event sent from telephony provider to telephony
 * widget. The call-in information is sent as part of this event
 */
public interface ConferencePropertiesEvent extends STIEvent {

	/**
	 * Event type name; ConferencePropertiesEventStub passes it to its superclass, and
	 * STIEventFactoryImpl registers that stub.
	 */
	String TYPE = "conferenceProperties";

	/**
	 * The conference id
	 */
	String getConferenceId();

	/**
	 * The auxiliary call-in number, if present
	 */
	String getCallInNumberAux();

	/**
	 * The number of toll call-in number
	 */
	String getCallInNumberToll();

	/**
	 * The number of toll free call-in number
	 */
	String getCallInNumberTollFree();

	/**
	 * The conference PIN
	 */
	String getConferencePIN();

	/**
	 * Extended call-in properties (list of string representing the tuple of
	 * call-in name, number)
	 */
	List getConferenceProperties();

}
