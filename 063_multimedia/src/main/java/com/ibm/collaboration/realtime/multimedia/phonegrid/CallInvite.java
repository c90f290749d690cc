package com.ibm.collaboration.realtime.multimedia.phonegrid;

/**
 * An invitation to a call, received from another user or a SIP caller.
 */
public interface CallInvite {

	public String getUID();

	public String getConfID();

	public String getPlaceId();

	public String getCommunityId();

	public String getInviter();

	public String getCallOwner();

	public String getInvitationMessage();

	public boolean is1on1Call();

	public boolean isSIPCall();

	public boolean isAudioCall();

	public boolean isVideoCall();

	public boolean isValid();

	public boolean isAccepted();

	public boolean isAnswered();

	public ConferenceCall accept(ConferenceCallListener[] coi) throws PhoneGridException;

	public void reject();
}
