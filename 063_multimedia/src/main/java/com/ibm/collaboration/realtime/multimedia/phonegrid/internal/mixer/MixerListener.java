/*
 * Callback interface through which conference events reach an implementer. Events include callers
 * joining, being added, leaving or denied; moderator and mute changes; pauses and resumes;
 * recording; invite responses; SIP events; topic and private-mode changes; termination; and video
 * state. An implementer must supply every method.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

public interface MixerListener {
	/**
	 * The only callback that returns a value.
	 */
	public boolean callerLeft(String id, boolean suppress);
	public void callerJoined(String id, String name, int duplexId);
	public void conferenceTopicChanged(String topic);
	public void privateModeChanged(boolean privateMode);
	public void conferenceTerminated(String reason);
	public void callerDenied(String id);
	public void sipEvent(String virtualUserID, int event);
	public void moderatorAdded(String moderatorID);
	public void moderatorRemoved(String moderatorID);
	public void userMuted(String userID, boolean suppress);
	public void userUnMuted(String userID, boolean suppress);
	public void callPaused(String callerID);
	public void callResumed(String callerID);
	public void recordingCall(String userID, boolean suppress);
	public void inviteResponse(String dnis, int duplexId);
	public void callerAdded(String dnis, String displayName);
	public void videoEnabled(boolean suppress);
	public void userVideoMuted(String mutedUserID);
	public void userVideoUnMuted(String unMutedUserID);
	public void videoStatus(boolean suppress);
}
