/*
 * Declares the operations on one conference call. These cover its identity and community, a
 * property map keyed by string, connecting and destroying, inviting and moderating callers, muting
 * audio and video for oneself or for others, pausing, recording, bit rate and per-caller playback
 * volume. Operations on other callers, starting and stopping video, pause, resume and starting a
 * recording can throw PhoneGridException, while local muting, volume and bit rate cannot.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * A conference call of the phone grid: its callers, moderation, audio and video.
 */
public interface ConferenceCall {

	public String getUID();

	public CommunityInternal getCommunity();

	public Object getProperty(String key);

	public void setProperty(String key, Object value);

	public boolean connect() throws PhoneGridException;

	public void destroy(boolean playSound);

	public String[] getCallers();

	/**
	 * A community user is invited by user id, community host and community id, and an int comes
	 * back, whereas a SIP invitation returns a String.
	 */
	public int inviteUser(String userID, String communityHost, String communityId, String msg) throws PhoneGridException;

	public String inviteSIP(String sipAddress, String callerID, String displayName) throws PhoneGridException;

	public boolean kickUser(String userID) throws PhoneGridException;

	public boolean setModerator(String userID, boolean enable) throws PhoneGridException;

	public boolean muteUser(String userID) throws PhoneGridException;

	public boolean unmuteUser(String userID) throws PhoneGridException;

	public boolean muteUserVideo(String userID) throws PhoneGridException;

	public boolean unmuteUserVideo(String userID) throws PhoneGridException;

	public void muteMicrophone();

	public void unmuteMicrophone();

	public void muteVideo(boolean localVideoSelfMuted);

	public void unmuteVideo(boolean localVideoSelfMuted);

	public boolean isVideoCall();

	public void setVideoCall(boolean isVideoCall);

	/**
	 * Starting video takes the video properties, two SWT canvases named local and remote, and an
	 * untyped list of codecs.
	 */
	public void startVideo(VideoProperties videoProperties, Canvas localCanvas, Canvas remoteCanvas, List supportedVideoCodecsSorted) throws PhoneGridException;

	public void stopVideo() throws PhoneGridException;

	public boolean pause() throws PhoneGridException;

	public boolean resume() throws PhoneGridException;

	public void startRecordingCall(String filename, boolean compress) throws PhoneGridException;

	public void stopRecordingCall();

	public void setMaximumBitRate(int maxBitRate);

	/**
	 * Volume is read as a float but set as a double, in both cases per user id.
	 */
	public float getChannelOutputVolume(String userId);

	public void setChannelOutputVolume(String userId, double volume);
}
