/*
 * Declares operations only, with no behaviour. Implementations take requests through these methods
 * and report to listeners added with addConferenceControllerListener, as
 * ConferenceControllerEvents whose deliver method picks the listener method. The list forms of
 * setUserProperty and hangupUsers take raw Lists of user names.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import java.util.List;

import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;

/**
 * Controls one conference on the conferencing server: joining and binding it, its users, their
 * properties and the dial-out and hang-up requests.
 */
public interface ConferenceController {

	void addConferenceControllerListener(ConferenceControllerListener listener);

	void removeConferenceControllerListener(ConferenceControllerListener listener);

	void joinConference(String id);

	void startConference(String owner, String clientId, String password, String conferenceDocument);

	void leaveConference();

	void setUserProperty(String userName, String key, String value, String operation);

	void setUserProperty(List userNames, String key, String value, String operation);

	void setConferenceProperty(String key, String value, String operation);

	boolean isUserExternal(String userName);

	void rename(String fromDisplayName, String toDisplayName);

	void dial(String userName, String displayName, String cid, String role, String dialMode);

	void hangupUser(String userName);

	void hangupUsers(List names);
}
