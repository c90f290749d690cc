package com.ibm.collaboration.realtime.telephony.mfw.dto;

import com.ibm.collaboration.realtime.telephony.mfw.jni.MFWVideoRefreshEventMonitor;

import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Canvas;

/**
 * holds all the details of an individual call leg.
 * 
 * 
 */
public class MFWCallDTO {

	private String callHandle;
	/**
	 * Zero until setCallMode is called.
	 */
	private int callMode;
	private boolean mediaChangeRequest;
	private String srtpKey;
	private String cryptoSuite;
	private String token;
	private boolean callConnected;
	private boolean isVideoCallActive=false;
	/**
	 * The remote canvas and its control listener stay null until set, so callers must check before
	 * use.
	 */
	private Canvas remoteCanvas=null;
	private ControlListener contorlListner=null;
	private boolean videoPaused=false;
	private MFWVideoRefreshEventMonitor refreshMonitor=null;
	private boolean isCallPaused=false;
	
	/**
	 * Creates the DTO populating the pointer to MFW call and starts the
	 * video refresh monitor.
	 * 
	 * @param callHandle
	 */
	public MFWCallDTO(String callHandle) {
		this.callHandle = callHandle;
		// Each DTO creates and starts its own refresh monitor as soon as it is built. There is no
		// setter for it, so this is the only monitor this DTO ever holds.
		refreshMonitor=new MFWVideoRefreshEventMonitor();
		refreshMonitor.start();
		
	}

	/**
	 * @return mfw pointer for the call
	 */
	public String getCallHandle() {
		return callHandle;
	}

	/**
	 * @param callHandle
	 *            mfw pointer for the call
	 */
	public void setCallHandle(String callHandle) {
		// Replacing the handle leaves the running refresh monitor and all other state unchanged.
		this.callHandle = callHandle;
	}

	/**
	 * @return call mode.audio or video
	 */
	public int getCallMode() {
		return callMode;
	}

	/**
	 * @param callMode
	 *            audio or video
	 */
	public void setCallMode(int callMode) {
		this.callMode = callMode;
	}

	/**
	 * Tells if the remove party has initiated any type of media change.
	 * upgrade/modify verify {@link this#getCallMode()}
	 * 
	 * @return true if remote side has requested media change.
	 */
	public boolean isMediaChangeRequest() {
		return mediaChangeRequest;
	}

	/**
	 * Flags a new media change request.
	 * 
	 * @param mediaChangeRequest
	 */
	public void setMediaChangeRequest(boolean mediaChangeRequest) {
		// Nothing here clears the flag; it stays true until this is called with false.
		this.mediaChangeRequest = mediaChangeRequest;
	}

	/**
	 * @return srtp key for the call
	 */
	public String getSrtpKey() {
		return srtpKey;
	}

	/**
	 * @param crypto
	 *            srtp key for the call
	 */
	public void setSrtpKey(String crypto) {
		this.srtpKey = crypto;
	}

	/**
	 * 
	 * @return crypto suite
	 */
	public String getCryptoSuite() {
		return cryptoSuite;
	}

	/**
	 * @param cryptoSuite
	 *            crypto suite of the call
	 */
	public void setCryptoSuite(String cryptoSuite) {
		this.cryptoSuite = cryptoSuite;
	}

	/**
	 * @return token of the call
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            token of the call
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return whether the call is established on the remote end.
	 */
	public boolean isCallConnected() {
		return callConnected;
	}

	/**
	 * @param callConnected
	 *            whether the call is connected.
	 */
	public void setCallConnected(boolean callConnected) {
		this.callConnected = callConnected;
	}

	/**
	 * Describes the call handle and its call state.
	 */
	public String toString() {
		// Lists only the fields up to callConnected, except the srtp key and token; video, canvas,
		// listener and pause state are not included.
		StringBuilder sb = new StringBuilder("callHandle=").append(callHandle)
				.append(" callMode=").append(callMode)
				.append(" mediaChangeRequest=").append(mediaChangeRequest)
				.append(" cryptoSuite=")
				.append(cryptoSuite)
				.append(" callConnected=").append(callConnected);
		return sb.toString();
	}

	public boolean isVideoCallActive() {
		return isVideoCallActive;
	}

	public void setVideoCallActive(boolean isVideoCallActive) {
		// Independent of callMode; changing one does not update the other.
		this.isVideoCallActive = isVideoCallActive;
	}

	public Canvas getRemoteCanvas() {
		return remoteCanvas;
	}

	public void setRemoteCanvas(Canvas remoteCanvas) {
		this.remoteCanvas = remoteCanvas;
	}

	public ControlListener getContorlListner() {
		return contorlListner;
	}

	public void setContorlListner(ControlListener contorlListner) {
		this.contorlListner = contorlListner;
	}

	public boolean isVideoPaused() {
		return videoPaused;
	}

	public void setVideoPaused(boolean videoPaused) {
		this.videoPaused = videoPaused;
	}

	/**
	 * Never null, because the constructor always creates and starts the monitor.
	 */
	public MFWVideoRefreshEventMonitor getRefreshMonitor() {
		return refreshMonitor;
	}

	public boolean isCallPaused() {
		return isCallPaused;
	}

	public void setCallPaused(boolean isCallPaused) {
		this.isCallPaused = isCallPaused;
	}
	
	
}
