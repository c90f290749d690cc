package com.ibm.collaboration.realtime.telephony.internal.provider;

/**
 * Told when the call-in information kept by the meeting conference settings manager changes.
 */
public interface MeetingConferenceSettingsListener {

	public void handleCallInInfoCreated(MeetingCallInInfo callInInfo);

	public void handleCallInInfoUpdated(MeetingCallInInfo callInInfo);

	public void handleCallInInfoDeleted(String callInInfoId);
}
