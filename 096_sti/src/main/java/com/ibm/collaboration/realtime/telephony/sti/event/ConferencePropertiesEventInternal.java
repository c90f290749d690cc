/*
 * Setters for filling a conference properties event: the conference id, the call-in numbers, the
 * conference PIN and a list of further properties, on top of STIEventInternal's stream methods.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

public interface ConferencePropertiesEventInternal extends ConferencePropertiesEvent, STIEventInternal {

	void setConferenceId(String conferenceId);

	void setCallInNumberAux(String callInNumberAux);

	void setCallInNumberToll(String callInNumberToll);

	void setCallInNumberTollFree(String callInNumberTollFree);

	void setConferencePIN(String conferencePIN);

	void setConferenceProperties(List conferenceProperties);
}
