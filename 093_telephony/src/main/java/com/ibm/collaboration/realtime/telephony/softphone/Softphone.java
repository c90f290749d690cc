/*
 * Contract of a SIP softphone whose settings use the sip.* names in CONFIGURATION_PROPERTIES. That
 * list comes from Arrays.asList, so it is fixed-size and add or remove throws
 * UnsupportedOperationException. Calls are named by String ids, but decline and the session form
 * of message take a session id, and connect and subscribe take a registration id. Call control
 * reports failure with SoftphoneException, while playback and recording use MediaException, so
 * callers must catch the two separately. Events go to SoftphoneListener instances, which can also
 * be asked for Properties by key.
 */
package com.ibm.collaboration.realtime.telephony.softphone;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.ibm.collaboration.realtime.telephony.softphone.media.MediaException;

/**
 * A SIP softphone: registers with a proxy, places and answers calls and reports them to its
 * listeners.
 */
public interface Softphone
{
	/**
	 * Names of the softphone's settings, read from the preferences.
	 */
	public static final List<String> CONFIGURATION_PROPERTIES = Arrays.asList("sip.enabled", "sip.user.name", //$NON-NLS-1$ //$NON-NLS-2$
			"sip.user.agent", "sip.auth.id", "sip.auth.password", "sip.auth.tokens", "sip.auth.type", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"sip.proxy.address", "sip.proxy.url", "sip.proxy.cert", "sip.proxy.cert.hash", "sip.pac.url", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"sip.listening.address", "sip.listening.port", "sip.listening.port.range", "sip.listening.transports", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"sip.keystore.filename", "sip.keystore.password", "sip.security.allow.peer.certs", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"sip.register.callid", "sip.register.dynamic.callid", "sip.register.expires", "sip.register.instance.id", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"sip.register.keep.alive", "sip.register.remove.bindings", "sip.register.retry.delay", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"sip.event.queue.size", "sip.message.queue.size", "sip.request.queue.size", "sip.mtu.length", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"sip.signal.mute.audio", "sip.signal.mute.video", "sip.validate.message.path", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"sip.validate.response.received"); //$NON-NLS-1$

	public void init(Properties config) throws SoftphoneException;

	public void uninit() throws SoftphoneException;

	/**
	 * Eight of the ten positional arguments are strings, five of them side by side, so a swapped
	 * pair still compiles; expires and qValue are the only ints.
	 */
	public void registerProxy(String authUserId, String authenticationToken, String authTokens, String userId, String serverAddress,
			int expires, int qValue, String cookie, String community, String listeningAddress) throws SoftphoneException;

	/**
	 * Returns a String, unlike answer, disconnect and the other call actions, which return
	 * boolean.
	 */
	public String connect(String regId, String to, String contact, String media) throws SoftphoneException;

	public boolean answer(String callId) throws SoftphoneException;

	public boolean decline(String sessionId) throws SoftphoneException;

	public boolean disconnect(String callId) throws SoftphoneException;

	public boolean cancel(String callId) throws SoftphoneException;

	public boolean pause(String callId, boolean hold) throws SoftphoneException;

	public boolean muteAudio(String callId, boolean mute) throws SoftphoneException;

	public boolean muteVideo(String callId, boolean mute) throws SoftphoneException;

	public boolean hasAudio(String callId) throws SoftphoneException;

	public boolean hasVideo(String callId) throws SoftphoneException;

	public boolean hasDTMF(String callId) throws SoftphoneException;

	public boolean isValid(String callId);

	public boolean isEstablished(String callId) throws SoftphoneException;

	public void sendDTMF(String callId, int dtmf) throws SoftphoneException;

	/**
	 * offset and length choose the part of data to send; format is a plain int, and no constant
	 * for it is defined here.
	 */
	public void sendAudio(String callId, byte[] data, int offset, int length, int format) throws SoftphoneException;

	public void startPlayback(String callId, String fileName) throws MediaException;

	public void startRecording(String callId, String fileName, OutputStream outStream, boolean mixed) throws MediaException;

	public void stopRecording(String callId) throws MediaException;

	public boolean subscribe(String regId, String to, String event) throws SoftphoneException;

	/**
	 * The two message forms differ in addressing: this one names a session and a remote URI as
	 * well as the call, and the next names only the call.
	 */
	public String message(String sessionId, String remoteUri, String callId, String formatID, String message) throws SoftphoneException;

	public String message(String callId, String formatID, String message) throws SoftphoneException;

	public String info(String callId, String formatID, String info) throws SoftphoneException;

	public void addSoftphoneListener(SoftphoneListener listener);

	public void removeSoftphoneListener(SoftphoneListener listener);
}
