package com.ibm.collaboration.realtime.telephony.tcspi.event;

import java.util.EventListener;

/**
 * Hears a conference controller: the conference's configuration, readiness and connection, its
 * users and their properties, the place being left, dial responses and errors.
 */
public interface ConferenceControllerListener extends EventListener {

	void config(ConferenceControllerEvent cce);

	void conferenceReady(ConferenceControllerEvent cce);

	void connected(ConferenceControllerEvent cce);

	void disconnected(ConferenceControllerEvent cce);

	void userEntered(ConferenceControllerEvent cce);

	void userLeft(ConferenceControllerEvent cce);

	void userPropertyChange(ConferenceControllerEvent cce);

	void conferencePropertyChange(ConferenceControllerEvent cce);

	void userRenamed(ConferenceControllerEvent cce);

	void placeLeft(ConferenceControllerEvent cce);

	void dialMeResponse(ConferenceControllerEvent cce);

	void dialUserResponse(ConferenceControllerEvent cce);

	void serviceError(ConferenceControllerEvent cce);

	void errorMessage(ConferenceControllerEvent cce);
}
