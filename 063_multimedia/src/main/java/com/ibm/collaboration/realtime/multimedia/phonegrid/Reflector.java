/*
 * Holds one reflector's address, port, login id and the path ids assigned for audio, video RTP and
 * video RTCP.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.lotus.sametime.core.types.STLoginId;

public class Reflector {
	private String ipAddress;
	private int port;
	/**
	 * Every path id starts at -1, which stays until the matching setter is called.
	 */
	private int audioPathId = -1;
	private int videoRTPPathId = -1;
	private int videoRTCPPathId = -1;
	private STLoginId id;
	
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * The constructor sets only address and port; the login id stays null until setReflectorId.
	 */
	public Reflector(String ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = port;
	}
	public int getAudioPathId() {
		return audioPathId;
	}
	public void setAudioPathId(int audoPathId) {
		this.audioPathId = audoPathId;
	}
	public void setReflectorId(STLoginId id) {
		this.id = id;
	}
	public STLoginId getReflectorId() {
		return this.id;
	}
	public int getVideoRTCPPathId() {
		return videoRTCPPathId;
	}
	public void setVideoRTCPPathId(int videoPathId) {
		this.videoRTCPPathId = videoPathId;
	}
	public int getVideoRTPPathId() {
		return videoRTPPathId;
	}
	public void setVideoRTPPathId(int videoRtpPathId) {
		this.videoRTPPathId = videoRtpPathId;
	}
}
