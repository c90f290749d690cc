package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

/**
 * Keeps the manual call-in information used for meetings and sends conference settings to the
 * meeting servers.
 */
public interface MeetingConferenceSettingsManager {

	/**
	 * Creates the call-in information, or updates it when one with the id exists. A null id gets a
	 * new numeric id.
	 */
	public MeetingCallInInfo createCallInInfo(String id, String title, String text);

	public MeetingCallInInfo getCallInInfoById(String id);

	public List getCallInInfos();

	public boolean deleteCallInInfo(String callInInfoId);

	public void addConferenceSettingsListener(MeetingConferenceSettingsListener listener);

	public void removeConferenceSettingsListener(MeetingConferenceSettingsListener listener);

	public void requestCallInInfo() throws TelephonyServiceException;

	public void updateMeetingServers(ConferenceSettings conferenceSettings) throws TelephonyServiceException;

	public void updateMeetingServers(MeetingCallInInfo callInInfo) throws TelephonyServiceException;
}
