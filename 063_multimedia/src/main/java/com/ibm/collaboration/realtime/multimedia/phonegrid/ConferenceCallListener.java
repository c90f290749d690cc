/*
 * Declares the callbacks a conference call sends to an observer. They cover callers joining and
 * leaving, invitations and their outcomes, moderator, mute and pause state, video, recording and
 * private mode, talking indications, and the conference's own life from ready to terminated.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

/**
 * Told of everything that happens in a conference call.
 */
public interface ConferenceCallListener {

	/**
	 * Only this callback hands over the ConferenceCall object itself. The others carry user IDs,
	 * flags or codes, so a listener that needs the call object keeps it from here.
	 */
	public void observing(ConferenceCall call);

	public void topicChanged(String topic);

	public void outdatedVersion(String version);

	public void callerAdded(String userID, String displayName);

	public void callerJoined(String userID, String displayName);

	public void callerLeft(String userID);

	public void callerInvited(String userID);

	public void callerInviteAccepted(String userID);

	public void callerInviteDeclined(String userID);

	public void callerInviteNoResponse(String userID);

	public void callerInviteError(String userID);

	public void callerInviteCancelled(String userID);

	public void callerModeratorSet(String userID);

	public void callerModeratorUnset(String userID);

	public void callerMuted(String userID, boolean selfMute);

	public void callerUnmuted(String userID, boolean selfUnmute);

	public void callerPaused(String userID);

	public void callerResumed(String userID);

	public void callPaused();

	public void callResumed();

	public void userVideoMuted(String userID);

	public void userVideoUnMuted(String userID);

	public void userRecordingCall(String userID, boolean recording);

	public void videoEnabled(boolean videoEnabled);

	public void privateModeChanged(boolean mode);

	public void talking(String userID, boolean talking);

	public void conferenceReady();

	public void conferenceTerminated(int code, String msg);

	/**
	 * statusCode is the SIP response code for the call named by callUID.
	 */
	public void sipEventStatus(String callUID, int statusCode);
}
