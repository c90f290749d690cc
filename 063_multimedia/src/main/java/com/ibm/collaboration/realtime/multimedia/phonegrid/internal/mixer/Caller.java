/*
 * Holds the state of one conference participant: user id and display label, audio and video
 * channels, SIP, recording and hosting flags, pick-up time and video codec settings. Apart from
 * pick-up tracking it is plain accessors, and no setter changes any other field.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;

public class Caller {
	private boolean hostingMixer = false;
	private String userID;
	private boolean videoStarted = false;
	private GIPSChannel channel;
	private GIPSVideoChannel videoChannel;
	private boolean selfMuted;
	/**
	 * -1 means not yet picked up; otherwise this holds the System.currentTimeMillis value at
	 * pick-up.
	 */
	private long pickUpTimeMs = -1;
	private boolean isRecordingCall = false;
	private boolean sipCall = false;
	private String label;
	private int voiceActivity = 0;
	/**
	 * Used as the DTMF payload type until setDtmfPayload changes it.
	 */
	private int dtmfPayload = 99;
	private String videoCodec;
	private int videoPort;
	private int videoCodecWidth;
	private int videoCodecHeight;
	/**
	 * Both reflector ids stay 0 until set.
	 */
	private int sendingReflectorVideoRTPId;
	private int sendingReflectorVideoRTCPId;
	
	/**
	 * Protected, so callers are created within this package or by subclasses; the label starts as
	 * the id.
	 */
	protected Caller(String id, boolean sipCall) {
		this.userID = id;
		this.sipCall = sipCall;
		this.label = id;
		// non-SIP callers count as picked up right away
		if (!sipCall)
			this.pickUpTimeMs = System.currentTimeMillis();
	}
	
	public String getUserID() {
		return userID;
	}
	
	/**
	 * Does not touch the label, which keeps the id given at construction unless setLabel is
	 * called.
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public GIPSChannel getChannel() {
		return channel; 
	}
	
	/**
	 * Protected, so only this package or subclasses attach the audio channel.
	 */
	protected void setChannel(GIPSChannel channel) {
		this.channel = channel; 
	}

	public boolean isHostingMixer() {
		return hostingMixer;
	}

	public void setHostingMixer(boolean hostingMixer) {
		this.hostingMixer = hostingMixer;
	}
	
	public boolean isRecordingCall() {
		return isRecordingCall;
	}

	public void setRecordingCall(boolean isRecordingCall) {
		this.isRecordingCall = isRecordingCall;
	}

	public boolean isSipCall() {
		return sipCall;
	}

	/**
	 * Changing the flag later leaves pickUpTimeMs as it is, so a caller created as non-SIP still
	 * counts as picked up.
	 */
	public void setSipCall(boolean sipCall) {
		this.sipCall = sipCall;
	}
	
	/**
	 * True as soon as any pick-up time is recorded, whether by the constructor or by setPickedUp.
	 */
	public boolean hasPickedUp() {
		if (pickUpTimeMs != -1)
			return true;
		else 
			return false;
	}
	
	/**
	 * Overwrites any earlier time, so a second call moves the pick-up time forward.
	 */
	public void setPickedUp() {
		this.pickUpTimeMs = System.currentTimeMillis();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getVoiceActivity() {
		return voiceActivity;
	}

	public void setVoiceActivity(int voiceActivity) {
		this.voiceActivity = voiceActivity;
	}
	
	public long getPickUpTimeMs() {
		return pickUpTimeMs;
	}

	public int getDtmfPayload() {
		return dtmfPayload;
	}

	public void setDtmfPayload(int dtmfPayload) {
		this.dtmfPayload = dtmfPayload;
	}

	public GIPSVideoChannel getVideoChannel() {
		return videoChannel;
	}

	public void setVideoChannel(GIPSVideoChannel videoChannel) {
		this.videoChannel = videoChannel;
	}

	public boolean isVideoStarted() {
		return videoStarted;
	}

	public void setVideoStarted(boolean videoStarted) {
		this.videoStarted = videoStarted;
	}

	public boolean isSelfMuted() {
		return selfMuted;
	}

	public void setSelfMuted(boolean selfMuted) {
		this.selfMuted = selfMuted;
	}

	public int getSendingReflectorVideoRTCPId() {
		return sendingReflectorVideoRTCPId;
	}

	public void setSendingReflectorVideoRTCPId(int sendingReflectorVideoRTCPId) {
		this.sendingReflectorVideoRTCPId = sendingReflectorVideoRTCPId;
	}

	public int getSendingReflectorVideoRTPId() {
		return sendingReflectorVideoRTPId;
	}

	public void setSendingReflectorVideoRTPId(int sendingReflectorVideoRTPId) {
		this.sendingReflectorVideoRTPId = sendingReflectorVideoRTPId;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	public int getVideoCodecHeight() {
		return videoCodecHeight;
	}

	public void setVideoCodecHeight(int videoCodecHeight) {
		this.videoCodecHeight = videoCodecHeight;
	}

	public int getVideoCodecWidth() {
		return videoCodecWidth;
	}

	public void setVideoCodecWidth(int videoCodecWidth) {
		this.videoCodecWidth = videoCodecWidth;
	}

	public int getVideoPort() {
		return videoPort;
	}

	public void setVideoPort(int videoPort) {
		this.videoPort = videoPort;
	}
}
