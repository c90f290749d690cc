/*
 * Wraps one native voice-engine channel per instance and keeps static registries of all live
 * channels, keyed by the channel number as a decimal string. createChannel initialises the engine,
 * checks capacity, creates and configures the native channel, and only then registers it in
 * channels and activeChannels. Incoming datagrams are routed to a channel by getChannel(ip, port,
 * packet), using the routing maps that startListening fills. receivedRTPPacket strips any relay
 * suffix, decrypts, handles voice-activity bits and feeds the engine; outgoing packets are
 * encrypted and wrapped by getRtpDatagramPacket. setReceivingSocket must run before
 * startListening, and destroy tears a channel down under channelLock in a fixed order.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.STCipher;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.ChannelPacketHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class GIPSChannel {

	/**
	 * Passed unchanged as the aggressiveness argument of both VAD calls in this class,
	 * setTempVADStatus and setVADStatus.
	 */
	private static final int VAD_AGGRESSIVENESS = 2;

	// GIPS JNI channel binding:
	static native int deleteRefInputStream(long idx);

	/**
	 * Native bindings follow. Callers here mostly treat a nonzero result (for a few calls, -1 or a
	 * negative value) as failure, then read the cause from GIPSGeneral.getLastError and either
	 * throw through error() or only log through errorIgnore.
	 */
	static native int GIPSVE_ReceivedRTPPacket(int channel, byte[] data,
			int length);

	static native int GIPSVE_ReceivedRTCPPacket(int channel, byte[] data,
			int length);

	/**
	 * Returns the new native channel number, or -1 on failure, which createChannel checks.
	 */
	static native int GIPSVE_CreateChannel();

	static native int GIPSVE_DeleteChannel(int channel);

	/**
	 * createChannel compares this capacity with numChannelsActive before creating a channel.
	 */
	static native int GIPSVE_GetNoOfChannels();

	/**
	 * Registers the Java transport object for the channel's outgoing data; enableExternalTransport
	 * is the only caller here.
	 */
	static native int GIPSVE_SetSendTransport(int channel,
			GIPSTransport gipsTransport);

	static native int GIPSVE_GetCurrentSendCodec(int channel,
			GIPSCodec gipsCodec);

	static native int GIPSVE_GetRecCodec(int channel, GIPSCodec gipsCodec);

	static native int GIPSVE_SetSendCodec(int channel, GIPSCodec gipsCodec);

	static native int GIPSVE_SetSendCNPayloadType(int channel, int type);

	static native int GIPSVE_SetSendCNPayloadType(int channel, int type,
			int frequency); // wide band

	static native int GIPSVE_SetRecPayloadType(int channel, GIPSCodec gipsCodec);

	static native int GIPSVE_SetRecPort(int channel, int port,
			String filterIpFromClient, String firewallFromClient);

	static native int GIPSVE_GetRecPort(int channel);

	static native int GIPSVE_SetSendPort(int channel, int port);

	static native int GIPSVE_GetSendPort(int channel);

	static native int GIPSVE_SetSendIP(int channel, String FQN);

	static native String GIPSVE_GetSendIP(int channel);

	/**
	 * mode and disableDTX are passed as 1 or 0, converted from booleans by the callers.
	 */
	static native int GIPSVE_SetVADStatus(int channel, int mode,
			int aggressiveness, int disableDTX);

	static native int GIPSVE_GetVADStatus(int channel);

	static native int GIPSVE_SetSrcPort(int channel, int srcPort);

	static native int GIPSVE_SetFilterPort(int channel, short firewall);

	static native short GIPSVE_GetFilterPort(int channel);

	static native int GIPSVE_StartListen(int channel);

	static native int GIPSVE_StopListen(int channel);

	static native int GIPSVE_StartPlayout(int channel);

	static native int GIPSVE_StopPlayout(int channel);

	static native int GIPSVE_StartSend(int channel);

	static native int GIPSVE_StopSend(int channel);

	/**
	 * ext_mix is 1 from addToConference and 0 from removeFromConference.
	 */
	static native int GIPSVE_AddToConference(int channel, int ext_mix);

	static native int GIPSVE_SetChannelOutputVolumeScale(int channel,
			float scale);

	static native float GIPSVE_GetChannelOutputVolumeScale(int channel);

	/**
	 * muted is 1 or 0; createChannel passes 1 in mixer server mode.
	 */
	static native int GIPSVE_MuteMic(int channel, int muted);

	/**
	 * Used by the playFile(InputStream, ...) overloads, which wrap the Java stream in a
	 * GIPSInputStream.
	 */
	static native int GIPSVE_Play(int channel, GIPSInputStream is, int format,
			float volume_scaling);
	static native int GIPSVE_Play(int channel, GIPSInputStream is, int format,
			float volume_scaling, int startInMillis, int stopInMillis);
	static native int GIPSVE_Play(int channel, String filename, boolean loop,
			float volume_scaling, int format, int startInMillis, int stopInMillis);

	/**
	 * Called from this class with channel -1, not with the instance's id.
	 */
	static native int GIPSVE_PlayFileAsMicrophone(int channel,
			GIPSInputStream is, boolean mixWithMicrphone, int format,
			float volume_scaling);
	
	static native int GIPSVE_PlayFileAsMicrophone(int channel,
			String filename, boolean loop,
			boolean mixWithMicrphone, int format, float volume_scaling);

	static native int GIPSVE_PlayWAVAsMicrophone(int channel,
			GIPSInputStream is, boolean mixWithMicrophone, float volume_scaling);
	
	static native int GIPSVE_GetPlaybackPosition(int channel);

	static native int GIPSVE_SetFilePlayoutScaling(int channel, float new_volume_scaling);	
	
	static native int GIPSVE_PlayPCM(int channel, String filename, boolean loop,
			float volume_scaling);

	static native int GIPSVE_PlayWAV(int channel, String filename, boolean loop,
			float volume_scaling);

	static native int GIPSVE_PlayILBC(int channel, String filename,
			boolean loop, float volume_scaling);

	static native int GIPSVE_PlayPCMAsMicrophone(int channel, String filename,
			boolean loop, boolean mixWithMicrphone, float volume_scaling);

	static native int GIPSVE_PlayWAVAsMicrophone(int channel, String filename,
			boolean loop, boolean mixWithMicrophone, float volume_scaling);

	static native int GIPSVE_PlayILBCAsMicrophone(int channel, String filename,
			boolean loop, boolean mixWithMicrphone, float volume_scaling);

	static native int GIPSVE_StopPlayingFileAsMicrophone(int channel);

	static native int GIPSVE_IsPlayingFileAsMicrophone(int channel);

	static native int GIPSVE_IsPlayingFile(int channel);

	static native int GIPSVE_StopPlayingFile(int channel);

	static native int GIPSVE_StartRecording(int channel, String filename,
			GIPSCodec codec);

	static native int GIPSVE_StopRecording(int channel);

	/**
	 * Takes no channel argument; startRecording uses it, so the recording is not tied to one
	 * native channel.
	 */
	static native int GIPSVE_StartRecordingCall(String filename, GIPSCodec codec);

	static native int GIPSVE_StopRecordingCall();

	static native int GIPSVE_PauseRecordingCall(boolean pause);

	/**
	 * Fills the passed GIPSCallStats object; getCallStats returns it even when this call fails.
	 */
	static native int GIPSVE_RTCPStat(int channel, GIPSCallStats gipsCallStats);

	static native int GIPSVE_EnableRTCP(int channel, int enabled);

	static native int GIPSVE_SetRTCPCNAME(int channel, String cname);

	/**
	 * getRTCPName passes a 255-character string here and returns that same String object.
	 */
	static native int GIPSVE_getRemoteRTCPCNAME(int channel, String cname);

	static native int GIPSVE_EnableSRTPSend(int channel, int cipher_type,
			int cipher_key_len, int auth_type, int auth_key_len,
			int auth_tag_len, int level, String key);

	static native int GIPSVE_DisableSRTPSend(int channel);

	static native int GIPSVE_DisableSRTPReceive(int channel);

	static native int GIPSVE_EnableEncryption(int channel);

	static native int GIPSVE_DisableEncryption(int channel);

	static native int GIPSVE_PutOnHold(int channel, int OnHold);

	static native int GIPSVE_EnableSRTPReceive(int channel, int cipher_type,
			int cipher_key_len, int auth_type, int auth_key_len,
			int auth_tag_len, int level, String key);

	static native int GIPSVE_GetOutputLevel(int channel);

	/**
	 * sendDTMF calls setDTMFPayloadType right before this call, so the payload type is set on
	 * every send.
	 */
	static native int GIPSVE_SendDTMF(int channel, int eventnr, int inBand);
	static native int GIPSVE_SetDTMFPayloadType(int channel, int PayloadType);
	static native int GIPSVE_PlayDTMFTone(int eventnr);
	
	/**
	 * VoiceActivityIndicator
	 * 
	 * @param channel
	 * @return - 0 if the shown person is not active 1 if the shown person is active
	 */
	public static native int GIPSVE_GetVoiceActivityIndicator(int channel);

	/**
	 * The logger is named after the package, not the class.
	 */
	public static final Logger logger = Logger.getLogger(GIPSChannel.class
			.getPackage().getName());
	/**
	 * createChannel creates a channel only while this count is below the engine's channel count.
	 */
	private static int numChannelsActive = 0;
	/**
	 * Native channel number: the first argument of each per-channel native call and, as a decimal
	 * string, the key in channels and activeChannels.
	 */
	protected int id;
	/**
	 * Maps the decimal id string to its GIPSChannel; read by getChannel(int), destroyAllChannels,
	 * stopChannelsActivity and playSoundCalleeRing.
	 */
	private static Hashtable channels = new Hashtable();
	/**
	 * Direct routing table: keys are "ip:port" strings, values the receiving channel;
	 * startListening fills it and stopListening removes the channel's entries.
	 */
	private static Hashtable receivingIPs = new Hashtable();
	/**
	 * Reflector routing table: keys are the receive path id as a decimal string, values the
	 * channel; getChannel looks up the path id taken from the packet's last two bytes.
	 */
	private static Hashtable receivingReflectorPathIds = new Hashtable();
	/**
	 * Source IPs that send through a reflector; getChannel checks this set only after the
	 * "ip:port" lookup misses. stopListening leaves this set unchanged.
	 */
	private static HashSet receivingReflectorIPs = new HashSet();
	/**
	 * This method creates a new GIPS channel. This method is a convenience
	 * method, equivalent to the following:
	 * 
	 * GIPS Channel = GIPSChannel.createChannel(isNonSendingChannel, GIPSCodec.getDefaultCodec(),
	 * false, GIPSTransport.getDefault());
	 * 
	 * 
	 * @param isNonSendingChannel
	 *            true or false.
	 * @throws PhoneGridException
	 *             if the audio device is not successfully initialized
	 */
	public static GIPSChannel createChannel(boolean isNonSendingChannel)
			throws PhoneGridException {
		return createChannel(isNonSendingChannel, GIPSCodec.getDefaultCodec(),
				false, GIPSTransport.getDefault());
	}
	
	/**
 	 * This method creates a new GIPS channel. This method is a convenience
 	 * method, equivalent to the following:
 	 * 
 	 * GIPS Channel = GIPSChannel.createChannel(isNonSendingChannel, GIPSCodec.getDefaultCodec(),
 	 * false, gipsTransport);
 	 * 
 	 * 
 	 * @param isNonSendingChannel
 	 *            true or false.
 	 * @param gipsTransport External Transport Instance
 	 * @throws PhoneGridException
 	 *             if the audio device is not successfully initialized
 	 */
 
	public static GIPSChannel createChannel(boolean isNonSendingChannel, GIPSTransport gipsTransport)
	        throws PhoneGridException {
	    return createChannel(isNonSendingChannel, GIPSCodec.getDefaultCodec(),
	             false, gipsTransport);
	}
	
	
	/**
	 * This method creates a new GIPS channel. This method is a convenience
	 * method, equivalent to the following:
	 * 
	 * GIPS Channel = GIPSChannel.createChannel(isNonSendingChannel, codec,
	 * ringChannel, GIPSTransport.getDefault());
	 * 
	 * 
	 * @param codec
	 *            the codec
	 * @param isNonSendingChannel
	 *            true or false.
	 * @param ringChannel
	 *            true or false.
	 * @throws PhoneGridException
	 *             if the audio device is not successfully initialized
	 */
	public static GIPSChannel createChannel(boolean isNonSendingChannel,
			GIPSCodec codec, boolean ringChannel) throws PhoneGridException {
		return createChannel(isNonSendingChannel, codec, ringChannel, GIPSTransport.getDefault());
	}

	/**
	 * This method creates a new GIPS channel.
	 * 
	 * @param codec
	 *            the codec
	 * @param isNonSendingChannel
	 *            true or false.
	 * @param gipsTransport
	 *            External Transport Instance
	 * @param ringChannel
	 *            true or false.
	 * @throws PhoneGridException
	 *             if the audio device is not successfully initialized
	 */
	public static GIPSChannel createChannel(boolean isNonSendingChannel,
		GIPSCodec codec, boolean ringChannel, GIPSTransport gipsTransport)
			throws PhoneGridException {
			
		// Both engine setup calls run on every creation, before the capacity check.
		GIPSGeneral.loadAndInit();
		GIPSGeneral.configureSoundDevices();

		int res = -1;

		// Create channel in GIPS
		if (numChannelsActive < GIPSVE_GetNoOfChannels()) {

			// Reached only while numChannelsActive is below the engine's capacity; otherwise the
			// method falls through to TOO_MANY_CALLERS.
			res = GIPSVE_CreateChannel();
			if (res == -1) {
				GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
			}

			if (logger.isLoggable(Level.FINE))
				logger.log(
						Level.FINE,
						NLS.bind(
								LogMessages.GIPSChannel_0,
								new Object[] { new Integer(res), codec, new Boolean(isNonSendingChannel)}));


			// nonSendingChannel is set right after construction; it makes startListening return
			// early and makes enableSendRcvVad start the voice-activity monitor.
			GIPSChannel channel = new GIPSChannel(res, ringChannel);
			channel.nonSendingChannel = isNonSendingChannel;

			// Configure VAD, codecs and transport of the channel
			channel.setVADStatus(vadGlobal, false);
			// VAD was set just above from the static vadGlobal flag, so setVADAllChannels affects
			// only channels created later. The same codec sets both receive payload mapping and
			// send codec; failures in these setters are only logged and creation continues.
			channel.setRecPayloadType(codec);
			channel.setSendCodec(codec);
			// The returned status is not checked here; enableExternalTransport converts a -1
			// result to an exception and discards it, so creation continues.
			enableExternalTransport(res, gipsTransport);

			// In mixer server mode the microphone is muted at creation. If that fails the native
			// channel is deleted before throwing, and because registration happens below, the
			// failed channel never appears in the registries.
			if (mixerServerMode && GIPSVE_MuteMic(channel.id, 1) != 0) {
				int lastError = GIPSGeneral.getLastError();
				GIPSVE_DeleteChannel(res);
				GIPSErrorObserver.throwPGException(lastError);
			}

			// Register channel in class objects
			activeChannels.add(Integer.toString(res));
			// Registration is the last step, so any failure above leaves channels and
			// activeChannels untouched.
			channels.put(Integer.toString(res), channel);

			return channel;

		}

		// Init error
		throw new PhoneGridException(PhoneGridException.TOO_MANY_CALLERS);
	}

	/**
	 * Returns null for an unknown number; talking() relies on that to ignore unknown channels.
	 */
	protected static GIPSChannel getChannel(int num) {
		return (GIPSChannel) channels.get(Integer.toString(num));
	}

	/**
	 * Routes an incoming datagram: an exact "ip:port" match wins; otherwise, for a known reflector
	 * IP, the path id in the packet's last two bytes selects the channel. Returns null when
	 * neither matches or the packet is too short.
	 */
	protected static GIPSChannel getChannel(String ip, int port,
			DatagramPacket packet) {

		GIPSChannel channel = null;

		if (receivingIPs.containsKey(ip + ":" + port)) {
			channel = (GIPSChannel) receivingIPs.get(ip + ":" + port);
		} else if (receivingReflectorIPs.contains(ip)) {
			byte[] data = packet.getData();
			int len = packet.getLength();
			if (len >= 2 && len <= data.length) {
				// Big-endian 16-bit path id: trailing bytes 0x01 0x2C give 1*256 + 44 = 300,
				// looked up as "300". The length check above keeps len-2 and len-1 inside the
				// buffer.
				int pathId = ((data[len - 2] & 0xFF) * 256 + (data[len - 1] & 0xFF));
				channel = (GIPSChannel) receivingReflectorPathIds.get(pathId + "");
			}
		}
		return channel;
	}

	/**
	 * Channels registered by startSend; startSend and stopSend test membership in this list, not
	 * the sending flag.
	 */
	private static Vector sendingChannels = new Vector();
	/**
	 * Decimal id strings of created, not yet destroyed channels; destroy returns early for a
	 * channel whose id is not here.
	 */
	public static Vector activeChannels = new Vector();
	protected boolean nonSendingChannel = false;
	/**
	 * When true, createChannel mutes the microphone and playFile(String, ...) returns without
	 * playing.
	 */
	private static boolean mixerServerMode = false;
	private static boolean adaptiveCodecEnabled = false;

	/**
	 * Resolved receive addresses; null until the first setReceivingSocket, and set back to null by
	 * setRtpSocket.
	 */
	private String[] filterIP = null;
	private byte[] key = null;

	/**
	 * Handles for the stream objects used by file playback and by microphone-file playback; 0
	 * means none held. They are read and released under jniRefLock and zeroed after release so
	 * each handle is released once.
	 */
	private long inputStreamJNIRef = 0;
	private long inputStreamMicJNIRef = 0;
	private boolean isRecordingCall = false;
	private boolean switchBackDevicesOnDestroy = false;
	/**
	 * Set when a stop was requested as temporary; resumeChannelsActivity restarts such channels
	 * and clears the flags.
	 */
	private volatile boolean tempPlayoutStop = false;
	private volatile boolean tempSendStop = false;
	private volatile boolean playingOut = false;
	private volatile boolean sending = false;
	/**
	 * True after a successful setVADStatus(true, ...); while true, setTempVADStatus leaves VAD
	 * untouched on mute and unmute.
	 */
	private boolean vadEnabled = false;
	/**
	 * Default VAD state applied in createChannel to each new channel.
	 */
	private static boolean vadGlobal = false;
	/**
	 * Length of the fixed RTP header, which new-style encryption leaves in clear. Bytes 8 to 11 of
	 * this header (the SSRC field in RTP) carry the voice-activity bit mask when sendRcvVad is on.
	 */
	private static final int RTP_HEADER_LENGTH = 12;
	private STCipher cipherEncrypt;
	private STCipher cipherDecrypt;
	/**
	 * Port paired with each filterIP entry in the "ip:port" routing keys; -1 until set.
	 */
	private int filterPort = -1;
	/**
	 * Guards inputStreamJNIRef and inputStreamMicJNIRef, which the setters and the release paths
	 * read and write.
	 */
	private final Object jniRefLock = new Object();
	private int bytesReceived = 0;
	private int bytesSent = 0;
	private int packetsReceived = 0;
	private int packetsSent = 0;
	/**
	 * Random per-channel value written into bytes 8 to 11 of received packets after the
	 * voice-activity mask is read from them.
	 */
	private final int ssrc = Tools.getRandomInt();
	private GIPSCodec codec;
    private boolean sendRcvVad = false;
    /**
     * Last voice-activity mask received, one bit per participant index 0 to 31; receivedRTPPacket
     * compares new masks against it.
     */
    private int confVoiceActivity = 0;
    protected MixerController mixer;
    private boolean clientUsesOldStyleEncryption = false;
    /**
     * Reused by getEncyptedData: reset at the start of each call, and each call returns a new
     * array from toByteArray.
     */
    private final ByteArrayOutputStream cipherOutput = new ByteArrayOutputStream();
    /**
     * Set at the end of destroy; guards later playout, send, mute and listen calls and ends the
     * voice-activity monitor loop.
     */
    private boolean destroyed = false;

    /**
     * Accumulated speaking time in milliseconds; getTalkTime reports whole seconds.
     */
    private int talkTime = 0;
    private long lastTimeSpeaking = System.currentTimeMillis();

	/**
	 * Each handler holds the destination address, relay path ids and socket for its stream;
	 * destroy calls destroy on both and sets them to null.
	 */
	private ChannelPacketHandler _rtpHandler = new ChannelPacketHandler("audioRTP");
   private ChannelPacketHandler _rtcpHandler = new ChannelPacketHandler("audioRTCP");



	/**
	 * Object used for synchronizing the channel details during destroy all.
	 * This lock prevents manipulation of channels during channel destruction
	 * process or in other words, during destroy all.
	 */
	protected static Object channelLock = new Object();

	/**
	 * Marks channels created for ringing; playSoundCalleeRing checks it to decide whether to
	 * switch to ring devices.
	 */
	private boolean ringChannel = false;

	/**
	 * Private: instances are created only through createChannel, which then sets nonSendingChannel
	 * and registers the instance.
	 */
	private GIPSChannel(int id, boolean ringChannel) {
		// Set the default channel id to new one
		this.id = id;
		this.ringChannel = ringChannel;
	}

	/**
	 * Releases both native stream handles; destroy calls it from a finally block so the handles
	 * are released even if teardown throws.
	 */
	private void releaseSystemResources() {
		synchronized (jniRefLock) {
			if (inputStreamJNIRef != 0) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, new StringBuilder(
							LogMessages.GIPSChannel_6).append(id).toString());
				deleteRefInputStream(inputStreamJNIRef); // decrement Java
				// reference
				inputStreamJNIRef = 0;
			}
			if (inputStreamMicJNIRef != 0) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, new StringBuilder(
							LogMessages.GIPSChannel_7).append(id).toString());
				deleteRefInputStream(inputStreamMicJNIRef); // decrement Java
				// reference
				inputStreamMicJNIRef = 0;
			}
		}
	}

	/**
	 * Destroy the channel in GIPS.
	 */
	public synchronized void destroy() {


		if (logger.isLoggable(Level.FINE))
			logger.fine("destroy audio channel " +id);
		// The destroyed flag and the activeChannels check make repeated calls return early; the
		// method is synchronized, so concurrent destroys of one channel run one after the other.
		if (destroyed) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("audio channel " +id + " already destroyed");
			return;
		}
		if (!activeChannels.contains(Integer.toString(id))) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("audio channel " +id + " not found!");
			return;
		}

		try {


			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, new StringBuilder(
						LogMessages.GIPSChannel_8).append(id).toString());

			// Teardown order under channelLock: routing entries go first so no more packets reach
			// this channel, then recording, list membership and sending stop before the native
			// channel is deleted. stopSend still works because destroyed is not set yet.
			synchronized (channelLock) {

				stopListening();

				stopRecording();

				activeChannels.remove(Integer.toString(id));

				// Remove the channel from sending
				stopSend(false);

				sendingChannels.remove(this);

				// A failed native delete is only logged; the channel is still removed from the
				// registries below.
				int result = GIPSVE_DeleteChannel(id);
				if (result != 0) {
					errorIgnore("GIPSVE_DeleteChannel",
							GIPSGeneral.getLastError());
				}

				// Set by playSoundCalleeRing when it switched audio to the ring devices; switching
				// back here undoes that.
				if (switchBackDevicesOnDestroy) {
					try {
						GIPSGeneral.switchFromRingDevices();
					} catch (PhoneGridException e) {
						logger.log(Level.WARNING,
								"Unable to switch back from the ring device", e);
					}
				}

				channels.remove(Integer.toString(id));

			}

	        // destroy packet handlers
	        if (_rtpHandler != null) {
	            _rtpHandler.destroy();
	            _rtpHandler = null;
	        }

	        if (_rtcpHandler != null) {
	            _rtcpHandler.destroy();
	            _rtcpHandler = null;
	        }

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_10,
						new Integer(id)));

		} finally {
			// release resources in a finally block to avoid leaks.
			releaseSystemResources();
		}

		// Reached only if the try block completes; if teardown throws, the handles are still
		// released but destroyed stays false.
		destroyed = true;

		if (logger.isLoggable(Level.FINE))
			logger.fine("audio channel " +id + " destroyed");

	}

	/**
	 * Destroy all channels in GIPS.
	 */
	public static void destroyAllChannels() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_12,
					new Integer(activeChannels.size())));

		
		Object[] ids;
		synchronized (channelLock) {
			// iterate over a copy, destroy() removes the channel from activeChannels
			ids = activeChannels.toArray();
		}
		// Each id is looked up again, and a missing channel is skipped, so ids destroyed by
		// another thread since the copy are harmless.
		for (int i = 0; i < ids.length; i++) {
			String id = (String) ids[i];
			// An id can already be gone if another thread destroyed that channel meanwhile.
			GIPSChannel st = (GIPSChannel) channels.get(id);
			if (st != null)
				st.destroy();
		}

	}

	/**
	 * The stops are not temporary, so resumeChannelsActivity will not restart these channels.
	 */
	public static void stopAllChannelPlayout() {

		synchronized (channelLock) {

			for (int i = 0; i < activeChannels.size(); i++) {

				String id = (String)activeChannels.get(i);
				GIPSChannel st = (GIPSChannel) channels.get(id);
				st.stopPlayout();

			}
		}
	}


	/**
	 * Runs under channelLock; the first startPlayout failure propagates and the channels after it
	 * are not started.
	 */
	public static void startAllChannelPlayout() throws PhoneGridException {

		synchronized (channelLock) {
			for (int i = 0; i < activeChannels.size(); i++) {

				String id = (String)activeChannels.get(i);
				GIPSChannel st = (GIPSChannel) channels.get(id);
				st.startPlayout();

			}
		}

	}

	/***************************************************************************
	 * Sets the parameters of the GIPS Channel
	 **************************************************************************/

	
	public GIPSCodec getSendCodec() {
		// The native call fills the passed codec object; on failure the error is only logged and
		// the unfilled object is returned.
		GIPSCodec gipsCodec = new GIPSCodec(-1);
		int res = GIPSVE_GetCurrentSendCodec(id, gipsCodec);
		if (res != 0) {
			errorIgnore("GIPSVE_GetCurrentSendCodec", GIPSGeneral
					.getLastError());
		}
		return gipsCodec;
	}

	
	/**
	 * On failure the error is logged and the empty statistics object is returned.
	 */
	public GIPSCallStats getCallStats() {
		GIPSCallStats gcs = new GIPSCallStats();
		int res = GIPSVE_RTCPStat(id, gcs);
		if (res != 0) {
			errorIgnore("GIPSVE_RTCPStat", GIPSGeneral.getLastError());

		}
		return gcs;
	}

	
	/**
	 * Returns -1 only for a null codec; a native failure is logged and the method still returns 0.
	 */
	public int setRecPayloadType(GIPSCodec gc) {
		if (gc == null)
			return -1;
		int res = GIPSVE_SetRecPayloadType(id, gc);
		if (res != 0) {
			errorIgnore("GIPSVE_SetRecPayloadType", GIPSGeneral.getLastError());
		}
		return 0;		
	}


	/**
	 * setting the payload type and the frequency. Wide band codecs get a
	 * separate CN payload type.
	 */
	
	public int setSendCodec(GIPSCodec gc) {
		if (gc == null)
			return -1;

		// Stored before the native call, so getCodec returns the requested codec even if the
		// engine rejected it.
		codec = gc;

		int res = GIPSVE_SetSendCodec(id, gc);
		if (res != 0) {
			errorIgnore("GIPSVE_SetSendCodec", GIPSGeneral.getLastError());
		} else {
			/* Check if codec is a wide band codec */
			if (gc.getFrequency() == GIPSCodec.WIDEBAND_CODEC_FREQUENCY) {

				/* This is a wide band codec. Use Wide band CN */
				if (logger.isLoggable(Level.FINE)) {
					logger
							.fine("setting the payload type for CN - Wide band codec = "
									+ gc.getName()
									+ " Payload type = "
									+ GIPSCodec.CN.getPayloadType()); //$NON-NLS-1$
				}

				// Only wideband codecs get this call, with the CN payload type and frequency; for
				// narrowband codecs the comfort-noise setting is left as it is.
				res = GIPSVE_SetSendCNPayloadType(id, GIPSCodec.CN
						.getPayloadType(), GIPSCodec.CN.getFrequency()); //$NON-NLS-1$
				if (res != 0) {
					errorIgnore("GIPSVE_SetSendCNPayloadType", GIPSGeneral
							.getLastError());
				}

			}
		}
		return 0;
	}

	/*************************************************************************
	 * Functions handlings media streaming through the GIPS channel
	 **************************************************************************/
	
	public void setReceivingSocket(String[] fqn, int core,
			int receivingReflectorPathId) {

		// The receive relay id is set first so that a later startListening registers the channel
		// under that path id instead of "ip:port" keys.
		_rtpHandler.setRxRelay(receivingReflectorPathId);

		// Each name is resolved to a numeric address; an unresolvable name is kept as given and
		// only logged.
		String[] localInternalIP = new String[fqn.length];
		for (int i = 0; i < fqn.length; i++) {
			String InternalIP = fqn[i];
			try {
				InternalIP = InetAddress.getByName(fqn[i]).getHostAddress();
			} catch (UnknownHostException e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.GIPSChannel_20
							+ fqn[i]);
			}
			localInternalIP[i] = InternalIP;
		}

		// The first call only stores the filter. Later calls re-register by stopListening then
		// startListening; that pauses and resumes the packet handlers, and for a non-sending
		// channel startListening returns before resuming them.
		if (filterIP == null) {
			// the filter port and filter IPs haven't been set yet, this call has to be done before startlisten in any case!
			filterIP = localInternalIP;
			filterPort = core;
			return;
		}

		// this can only be used to update the filter after start/listen began. Usually used to add reflector path ID info.
		this.stopListening();
		
		filterIP = localInternalIP;
		filterPort = core;
		
		this.startListening();
		
	}

	

	/**
	 * Returns the engine's receive port, or -1 after logging a failure.
	 */
	public int getReceivingPort() {
		int res = GIPSVE_GetRecPort(id);
		if (res == -1) {
			errorIgnore("GIPSVE_GetRecPort", GIPSGeneral.getLastError());
		}
		return res;
	}

	
	/**
	 * The destination is kept in the RTP handler and used by getRtpDatagramPacket; a path id of -1
	 * means no relay, which is why the log line is skipped then.
	 */
	public void setSendingSocket(String ip, int port, int sendingReflectorPathId) {

		if (sendingReflectorPathId!=-1 && logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_22,new Object[] {ip, new Integer(port), new Integer(sendingReflectorPathId)}));			
		}
	    _rtpHandler.setAddress(new InetSocketAddress(ip, port));
		_rtpHandler.setTxRelay(sendingReflectorPathId);
	}

	
    /**
     * RTCP counterpart of setSendingSocket, stored in the RTCP handler.
     */
    public void setRtcpSendingSocket(String ip, int port, int sendingReflectorPathId)
    {
        if (sendingReflectorPathId!=-1 && logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_22,new Object[] {ip, new Integer(port), new Integer(sendingReflectorPathId)}));            
        }
        _rtcpHandler.setAddress(new InetSocketAddress(ip, port));
        _rtcpHandler.setTxRelay(sendingReflectorPathId);
    }

	/**
	 * Builds header + IV + ciphertext: the 12 header bytes stay in clear, the IV follows, then the
	 * encrypted payload. For a 172-byte packet the payload is bytes 12 to 171 (160 bytes).
	 * getDecryptedData undoes this layout. Needs length of at least 12.
	 */
	private byte[] getEncyptedData(byte[] data, int length) {
		cipherOutput.reset();
		try {
			cipherOutput.write(data, 0, RTP_HEADER_LENGTH);
			cipherOutput.write(cipherEncrypt.getIV());
			cipherOutput.write(cipherEncrypt.doFinal(data, RTP_HEADER_LENGTH,
					length - RTP_HEADER_LENGTH));
			cipherOutput.flush();
			return cipherOutput.toByteArray();
		} catch (IOException e) {
			// ignored, whatever was written so far is returned
		}
		return cipherOutput.toByteArray();

	}

    /**
     * Builds each outgoing RTP datagram. With a mixer and sendRcvVad, the SSRC bytes of the
     * caller's array are overwritten with the current voice-activity mask, then the packet is
     * encrypted if a key was set. Byte and packet counters count the final packet.
     */
    public DatagramPacket getRtpDatagramPacket(byte[] data, int length)
    {
        if (logger.isLoggable(Level.FINEST))
            logger.finest(new StringBuilder("create ").append(length).append(" byte audio RTP packet for channel ").append(id).toString());

        if ((mixer!=null) && sendRcvVad) {
            // insert voiceCallbackActivity data into packet
            int voiceActivity = GIPSVadCallback.getInstance().getVoiceActivity();
            // Little-endian: mask 0x00000005 (participants 0 and 2 speaking) gives data[8] = 5 and
            // data[9..11] = 0; receivedRTPPacket rebuilds it in the same order.
            data[8] =  (byte)(0xff & voiceActivity);
            data[9] =  (byte)(0xff & (voiceActivity >> 8));
            data[10] = (byte)(0xff & (voiceActivity >> 16));
            data[11] = (byte)(0xff & (voiceActivity >> 24));
        }

        byte[] buf = data;
        int len = length;
        if (cipherEncrypt != null) {
            // Old-style encryption covers the whole packet including the header; new-style keeps
            // the header readable and adds the IV.
            if (clientUsesOldStyleEncryption) {
                // OLD CODE
                buf = cipherEncrypt.doFinal(buf, 0, len);
                len = buf.length;
            } else {
                // NEW CODE
                buf = getEncyptedData(buf, len);
                len = buf.length;
            }
        }

        DatagramPacket packet = _rtpHandler.getDatagramPacket(buf, len);

        bytesSent += packet.getLength();
        packetsSent++;
        return packet;
    }

    /**
     * RTCP packets are not encrypted or counted here.
     */
    public DatagramPacket getRtcpDatagramPacket(byte[] data, int length) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest(new StringBuilder("create ").append(length).append(" byte audio RTCP packet for channel ").append(id).toString());

        return _rtcpHandler.getDatagramPacket(data, length);
    }

    public InetSocketAddress getSendingSocket() {
        return _rtpHandler.getAddress();
    }

	
	/**
	 * Asks the engine, which is separate from the address held by the RTP handler that
	 * getSendingSocket returns.
	 */
	public String getSendingIP() {
		return GIPSVE_GetSendIP(id);
	}

	
	public short getFilterPort() {
		return GIPSVE_GetFilterPort(id);
	}

	
	public void setFilterPort(short port) {
		int res = GIPSVE_SetFilterPort(id, port);
		if (res != 0) {
			errorIgnore("GIPSVE_SetFilterPort", GIPSGeneral.getLastError());
		}
	}

	
	/**
	 * A non-sending channel returns here without registering routes or resuming its handlers. With
	 * a receive relay id above 0, each filter IP joins the reflector set and the path id maps to
	 * this channel; otherwise each IP is registered as "ip:port" with filterPort.
	 */
	public void startListening() {
		if (nonSendingChannel) {
			return;
		}

		// set the receiving adapter
		if (filterIP != null) {

			for (int i = 0; i < filterIP.length; i++) {
				if (_rtpHandler.getRxRelay() > 0) {
				    if (logger.isLoggable(Level.FINE)) logger.fine(NLS.bind(LogMessages.GIPSChannel_26,
							filterIP[i], new Integer(_rtpHandler.getRxRelay())));
					receivingReflectorIPs.add(filterIP[i]);
					receivingReflectorPathIds.put(_rtpHandler.getRxRelay() + "",
							this);

				} else {
                    if (logger.isLoggable(Level.FINE)) logger.fine(NLS.bind(LogMessages.GIPSChannel_29,
							new Object[] { filterIP[i], new Integer(filterPort), new Integer(id) }));
					receivingIPs.put((filterIP[i] + ":" + filterPort), this);
				}
			}

		}else{
			if (logger.isLoggable(Level.FINE)) logger.fine("no filter IP");
		}


        // Handlers resume even when no filter IP is set.
        _rtpHandler.resume();
        _rtcpHandler.resume();

	}

	
	/**
	 * Removes every routing entry that points at this instance, compared by identity. Hashtable
	 * key enumerations are not fail-fast, so removing during the loop does not throw. After
	 * destroy it only logs.
	 */
	public void stopListening() {
		if (logger.isLoggable(Level.FINE)) logger.fine("stop listening on audio channel " +id);
		if (!destroyed) {

			Enumeration e = receivingIPs.keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				if (receivingIPs.get(key) == this) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, NLS.bind(
								LogMessages.GIPSChannel_33, key, new Integer(
										id)));
					receivingIPs.remove(key);
				}
			}
			e = receivingReflectorPathIds.keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				if (receivingReflectorPathIds.get(key) == this) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, NLS.bind(
								LogMessages.GIPSChannel_35, key, new Integer(
										id)));
					receivingReflectorPathIds.remove(key);
				}
			}

            _rtpHandler.pause();
            _rtcpHandler.pause();
		} else {
            if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " + id + " was already destroyed");
		}
	}

	
	/**
	 * Returns without doing anything if the channel is destroyed or already playing. A native
	 * failure throws and leaves playingOut false.
	 */
	public void startPlayout() throws PhoneGridException {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, new StringBuilder(
					LogMessages.GIPSChannel_37).append(id).toString());
		if (destroyed) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("audio channel " +id + " was already destroyed");
			return;
		}
		if (playingOut) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("audio channel " +id + " already playing");
			return;
		}

		int res = GIPSVE_StartPlayout(id);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		} else {
			playingOut = true;
		}

		if (logger.isLoggable(Level.FINE))
			logger.fine("audio channel " +id + " playout started? " + playingOut);
	}
	
	
 	/**
 	 * A permanent stop: tempPlayoutStop is set to false on success.
 	 */
 	public void stopPlayout() {
 		stopPlayout(false);
 	}

	/**
	 * Stops the playout if the channel is playing.
	 * 
	 * @param tempSetting
	 *            marks the stop as temporary, so it is resumed later
	 */

	public void stopPlayout(boolean tempSetting) {
        if (logger.isLoggable(Level.FINE)) logger.fine(new StringBuilder(LogMessages.GIPSChannel_38).append(id).toString());
      if (destroyed) {
          if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " was already destroyed");
          return;
      }
		// playingOut and tempPlayoutStop change only when the native stop succeeds; with
		// tempSetting true, resumeChannelsActivity later restarts playout.
		if (!playingOut) {
            if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " not playing");
			return;
		}

		int res = GIPSVE_StopPlayout(id);
		if (res != 0) {
			errorIgnore("GIPSVE_StopPlayout", GIPSGeneral.getLastError());
		} else {
			playingOut = false;
			tempPlayoutStop = tempSetting;
		}
        if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " playing? " + playingOut);
	}

	
	/**
	 * The channel is added to sendingChannels before the native start, so it stays in the list
	 * even if the start fails and sending stays false. A failure throws.
	 */
	public void startSend() throws PhoneGridException {
        if (logger.isLoggable(Level.FINE)) logger.fine("start sending on audio channel " +id);
		if (destroyed) {
            if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " was already destroyed");
			return;
		}
		if (sendingChannels.contains(this)) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("audio channel " +id + " already sending");
			return;
		}
		sendingChannels.add(this);

		if (logger.isLoggable(Level.FINE)) {
            InetSocketAddress address = _rtpHandler.getAddress();
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_40,
					address.getAddress().getHostAddress(),
					new Integer(address.getPort())));
		}

		int res = GIPSVE_StartSend(id);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		} else {
			sending = true;
		}
		if (logger.isLoggable(Level.FINE))
			logger.fine("audio channel " +id + " sending? " + sending);
	}
	
	

	/**
	 * Stops sending if the channel is sending.
	 * 
	 * @param tempSetting
	 *            marks the stop as temporary, so it is resumed later
	 */

	public void stopSend(boolean tempSetting) {
		stopSend(tempSetting, true);
	}
	
	/**
	 * The early return when the channel is not in sendingChannels also leaves tempSendStop
	 * unchanged. With stopSendNative false only the Java-side bookkeeping changes and the engine
	 * keeps sending.
	 */
	public void stopSend(boolean tempSetting, boolean stopSendNative) {
        if (logger.isLoggable(Level.FINE)) logger.fine("stop sending on audio channel " +id);
		if (destroyed) {
            if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " was already destroyed");
			return;
		}


		if (!sendingChannels.remove(this)) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("audio channel " +id + " was not in sending list");
			return;
		}
		int res = 0;

		if (stopSendNative == true) {
			res = GIPSVE_StopSend(id);
			if (res != 0) {
				errorIgnore("GIPSVE_StopSend", GIPSGeneral.getLastError());
			}
		}
		sending = false;
		tempSendStop = tempSetting;

        if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " sending? " + sending);
	}

	
	/**
	 * Throws on failure, while removeFromConference only logs.
	 */
	public void addToConference() throws PhoneGridException {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, new StringBuilder(
					LogMessages.GIPSChannel_43).append(id).toString());

		int res = GIPSVE_AddToConference(id, 1);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		}
	}
	
	
	public void removeFromConference() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, new StringBuilder(
					LogMessages.GIPSChannel_44).append(id).toString());

		int res = GIPSVE_AddToConference(id, 0);
		if (res != 0) {
			errorIgnore("GIPSVE_AddToConference", GIPSGeneral.getLastError());
		}
	}

	
	/**
	 * Any microphone-file playback is stopped first, then the microphone is muted or unmuted. VAD
	 * then follows the mute state, on when muted and off when unmuted, unless VAD was switched on
	 * explicitly through setVADStatus.
	 */
	public void muteMicrophone(boolean mute) {
		if (logger.isLoggable(Level.FINE))
			logger.fine((mute ? "mute" : "unmute") + " audio channel " +id);
		if (destroyed) {
            if (logger.isLoggable(Level.FINE)) logger.fine("audio channel " +id + " was already destroyed");
			return;
		}

		// We need to stop the played file as microphone from GIPS
		if (isPlayingFileAsMicrophone()) {
			stopPlayingFileAsMicrophone();
		}

		int res = GIPSVE_MuteMic(id, mute ? 1 : 0);
		if (res != 0) {
			errorIgnore("GIPSVE_MuteMic", GIPSGeneral.getLastError());
		}

		/*
		 * Let VAD follow the mute state, unless VAD is enabled for the
		 * channel anyway.
		 */
		this.setTempVADStatus(mute, false);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("audio channel " +id + (mute ? " muted" : "unmuted"));
		}
	}

	
	public float getChannelOutputVolumeScale() {
		float level = GIPSVE_GetChannelOutputVolumeScale(id);
		// A negative value means failure; it is logged and still returned.
		if (level < 0) {
			errorIgnore("GIPSVE_SetSendCodec", GIPSGeneral.getLastError());
		}
		return level;
	}

	
	public void setChannelOutputVolumeScale(float level) {
		int res = GIPSVE_SetChannelOutputVolumeScale(id, level);
		if (res < 0) {
			errorIgnore("GIPSVE_SetSendCodec", GIPSGeneral.getLastError());
		}
	}

	/**
	 * Changes the engine's VAD state without touching vadEnabled, so an explicit setting is not
	 * overwritten by mute handling.
	 */
	private void setTempVADStatus(boolean enabled, boolean disableDTX) {
		if (!vadEnabled) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,
						new StringBuilder(LogMessages.GIPSChannel_47).append(
								disableDTX).toString());
			int res = GIPSVE_SetVADStatus(id, enabled ? 1 : 0,
					VAD_AGGRESSIVENESS, disableDTX ? 1 : 0);
			if (res != 0) {
				errorIgnore("GIPSVE_SetVADStatus", GIPSGeneral.getLastError());
			}
		}
	}

	
	/**
	 * Only an exact 1 counts as enabled; an error result also reads as false.
	 */
	public boolean isVADEnabled() {
		int res = GIPSVE_GetVADStatus(id);
		if (res == 1)
			return true;
		else
			return false;
	}
	
	
	/**
	 * vadEnabled is updated only when the native call succeeds.
	 */
	public void setVADStatus(boolean enabled, boolean disableDTX) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,NLS.bind(LogMessages.GIPSChannel_49, new Boolean(enabled), new Boolean(disableDTX)));
		int res = GIPSVE_SetVADStatus(id, enabled ? 1 : 0, VAD_AGGRESSIVENESS,
				disableDTX ? 1 : 0);
		if (res != 0) {
			errorIgnore("GIPSVE_SetVADStatus", GIPSGeneral.getLastError());
		} else {
			vadEnabled = enabled;
		}
	}

	
	public void setRTCPEnabled(boolean enabled) throws PhoneGridException {
		int res = GIPSVE_EnableRTCP(id, enabled ? 1 : 0);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		}
	}


	public void setRTCPName(String RTCPName) throws PhoneGridException {
		int res = GIPSVE_SetRTCPCNAME(id, RTCPName);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		}
	}

	/**
	 * Passes a string of 255 NUL characters to the native call and returns that same String
	 * object; a failure throws.
	 */
	public String getRTCPName() throws PhoneGridException {
		String remoteRTCPName=new String((new char[255]));
			int res = GIPSVE_getRemoteRTCPCNAME(id, remoteRTCPName);
			if (res != 0) {
				error(GIPSGeneral.getLastError());
			}
			return remoteRTCPName;
	}

	
	/**
	 * Sets only the default for later createChannel calls; existing channels keep their VAD state.
	 */
	public static void setVADAllChannels(boolean enabled) {
		vadGlobal = enabled;
	}

	
	public static boolean isVADEnabledAllChannels() {
		return vadGlobal;
	}

	
	/**
	 * Stops are marked temporary so resumeChannelsActivity restarts exactly these channels;
	 * iterates channels, not activeChannels.
	 */
	public static void stopChannelsActivity() {
		synchronized (channelLock) {
			Enumeration e = channels.elements();
			while (e.hasMoreElements()) {
				GIPSChannel c = (GIPSChannel) e.nextElement();
				if (c.playingOut)
					c.stopPlayout(true);
				if (c.sending)
					c.stopSend(true);
			}
		}
	}

	
	public static void resumeChannelsActivity() throws PhoneGridException {

			synchronized (channelLock) {
				Enumeration e = channels.elements();
				PhoneGridException sendError = null;

				while (e.hasMoreElements()) {

					GIPSChannel c = (GIPSChannel) e.nextElement();

					if (c.tempPlayoutStop) {

						// A startPlayout failure propagates out and leaves the remaining channels
						// unresumed. A startSend failure below is rethrown once all channels ran.
						c.startPlayout();
						c.tempPlayoutStop = false;

					}

					// tempSendStop is cleared even when startSend fails. Example: if A and B were
					// both stopped and A fails, B still starts and A's exception is thrown after
					// the loop.
					if (c.tempSendStop) {

						try {
							c.startSend();
						} catch (PhoneGridException ex) {
							if (sendError == null)
								sendError = ex;
						}
						c.tempSendStop = false;
					}

				}

				if (sendError != null)
					throw sendError;
		}
	}

	
	public int getOutputLevel() {
		return GIPSVE_GetOutputLevel(id);
	}


	/**
	 * Turns an engine error code into a PhoneGridException through GIPSErrorObserver.
	 */
	private static void error(int gipsCode) throws PhoneGridException {
	    GIPSErrorObserver.throwPGException(gipsCode);
	}

	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			// nothing more can be done
		}
	}

	/**
	 * Logs the failed call name and its error message at SEVERE; the caller then continues.
	 */
	private static void errorIgnore(String gipsApi, int gipsCode) {
		logger.log(Level.SEVERE, NLS.bind(LogMessages.err_gips_error,Integer.toString(gipsCode), gipsApi+":"+GIPSErrorObserver.getMsg(gipsCode)));
	}

	/**
	 * Returns the native result; a -1 result is converted to an exception and discarded, so the
	 * caller sees only the -1.
	 */
	private static int enableExternalTransport(int channelID, GIPSTransport gipsTransport)
	{
        int res = GIPSVE_SetSendTransport(channelID, gipsTransport);

		if (res == -1) {
            try {
                error(GIPSGeneral.getLastError());
            } catch (PhoneGridException e) {
            }
        }
		
		return res;
	}
	
	/**
	 * Inverse of getEncyptedData: takes the IV from right after the header, decrypts the rest, and
	 * writes the plaintext back over data from byte 12. With a 16-byte block, IV is bytes 12 to 27
	 * and ciphertext starts at 28. Returns 12 + plaintext length, or -1 if data is shorter than
	 * header + IV.
	 */
	private int getDecryptedData(byte[] data, int length) {
		byte[] iv = new byte[cipherDecrypt.getBlockSize()];
		if (length < RTP_HEADER_LENGTH + iv.length) {
			return -1;
		}
		System.arraycopy(data, RTP_HEADER_LENGTH, iv, 0, iv.length);
		cipherDecrypt.setIV(iv);
		int offset = RTP_HEADER_LENGTH + iv.length;
		byte[] tmp = cipherDecrypt.doFinal(data, offset, length - offset);
		System.arraycopy(tmp, 0, data, RTP_HEADER_LENGTH, tmp.length);
		return RTP_HEADER_LENGTH + tmp.length;
	}

	/**
	 * Counters include any relay suffix because they run before it is stripped. A relay id above 0
	 * means the last two bytes hold the path id read by getChannel, so they are dropped. Lengths
	 * shorter than the header or longer than the buffer are rejected with -1.
	 */
	public int receivedRTPPacket(byte[] data, int len) {

		bytesReceived += len;
		packetsReceived++;

		if (_rtpHandler.getRxRelay() > 0) {
			len = len - 2;
		}

		if (len < RTP_HEADER_LENGTH || len > data.length) {
			return -1;
		}

		// Old-style decryption returns a new array that replaces data. New-style decrypts in place
		// and returns -1 on short input, which the header check below rejects.
		if (cipherDecrypt != null) {
			if (clientUsesOldStyleEncryption) {
				data = cipherDecrypt.doFinal(data, 0, len);
				len = data.length;
			} else {
				len = getDecryptedData(data, len);
			}
			if (len < RTP_HEADER_LENGTH) {
				return -1;
			}
		}

		/* Support for Voice activity indication while mixing */
		if ((mixer==null) && sendRcvVad) {

			int rcvVoiceActivity = 0;
			rcvVoiceActivity |= (data[11] & 0xff);
			rcvVoiceActivity = (rcvVoiceActivity << 8) | (data[10] & 0xff);
			rcvVoiceActivity = (rcvVoiceActivity << 8) | (data[9] & 0xff);
			rcvVoiceActivity = (rcvVoiceActivity << 8) | (data[8] & 0xff);

			// Each changed bit fires one listener call. Example: old mask 0b0101, new 0b0110 gives
			// participant 0 silent and participant 1 speaking; bit 2 is unchanged and fires
			// nothing.
			if (confVoiceActivity != rcvVoiceActivity) {
				for (int i = 0; i < 32; i++) {

					// Check if the ith bit has changed
					if ((this.confVoiceActivity & (1 << i)) != (rcvVoiceActivity & (1 << i))) {

						// Check if the user represented by i speaks or
					// silent
						if ((rcvVoiceActivity & (1 << i)) != 0) {
							// i user speaks
							GIPSVadCallback.getInstance().notifyListeners(i, true);

						} else {
							// i user silent
							GIPSVadCallback.getInstance().notifyListeners(i, false);

						}
					}
				}
				this.confVoiceActivity = rcvVoiceActivity;
			}

			// After the mask is read, the SSRC bytes are set to this channel's own random value,
			// so the engine receives this value in place of the mask.
			data[8] = (byte) (0xff & ssrc);
			data[9] = (byte) (0xff & (ssrc >> 8));
			data[10] = (byte) (0xff & (ssrc >> 16));
			data[11] = (byte) (0xff & (ssrc >> 24));
		}
  

		int res = GIPSVE_ReceivedRTPPacket(id, data, len);
		if (res != 0) {
			errorIgnore("GIPSVE_ReceivedRTPPacket", GIPSGeneral.getLastError());
		}

		// Logs the receive codec once, when the counter reaches exactly 100.
		if (packetsReceived == 100) {
			GIPSCodec gipsCodec = new GIPSCodec(-1);
			if (GIPSVE_GetRecCodec(id, gipsCodec) != 0) {
				errorIgnore("GIPSVE_GetRecCodec", GIPSGeneral.getLastError());				
			}
			
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_55, 
										new Object[] { new Integer(id), gipsCodec,
                                         cipherDecrypt != null ? "enabled" : "disabled" }));  //$NON-NLS-1$
		}
		return res;
	}

	/**
	 * Here the suffix is stripped whenever the RTCP receive relay id is not -1, unlike the RTP
	 * path, which tests for a value above 0. Negative or oversized lengths return -1.
	 */
	public int receivedRTCPPacket(byte[] data, int len) {
		// if it is a reflection, strip 2
		if (_rtcpHandler.getRxRelay() != -1) {
			len = len - 2;
		}
		if (len < 0 || len > data.length) {
			return -1;
		}
		int res = GIPSVE_ReceivedRTCPPacket(id, data, len);

		if (res != 0) {
			errorIgnore("GIPSVE_ReceivedRTCPPacket", GIPSGeneral.getLastError());
		}
		return res;
	}

	
	public boolean isPlayingFile() {
		if (GIPSVE_IsPlayingFile(id) == 1)
			return true;
		else
			return false;
	}

	
	/**
	 * Queries channel -1, the same channel the microphone-file calls use, so the answer does not
	 * depend on this instance.
	 */
	public boolean isPlayingFileAsMicrophone() {
		if (GIPSVE_IsPlayingFileAsMicrophone(-1) == 1)
			return true;
		else
			return false;
	}

	
	/**
	 * Returns 0 when nothing is playing. The playback stream handle is released either way.
	 */
	public int stopPlayingFile() {
		int res = -1;

		if (isPlayingFile()) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, new StringBuilder(
						LogMessages.GIPSChannel_60).append(id).toString());
			res = GIPSVE_StopPlayingFile(id);
		} else {
			res = 0;
		}

		if (res != 0) {
			errorIgnore("GIPSVE_StopPlayingFile", GIPSGeneral.getLastError());
		}

		synchronized (jniRefLock) {
			// Now release the deleted Stream as a Java Reference
			if (inputStreamJNIRef != 0) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.GIPSChannel_62);
				deleteRefInputStream(inputStreamJNIRef); // decrement Java
				// reference
				inputStreamJNIRef = 0;
			}
		}

		return res;
	}
	/**
	 * The stop time comes from GIPSGeneral.getPlaybackFileDuration for the file and format.
	 */
	public void playFile(String filename, boolean loop, float volume_scaling,
			int format) throws PhoneGridException {
		playFile(filename, loop, volume_scaling, format, 0, GIPSGeneral.getPlaybackFileDuration(filename, format));
	}

	
	/**
	 * Does nothing in mixer server mode or for a null name. Native file playback is tried first;
	 * on failure the file is streamed through playFile(InputStream, ...). The FileInputStream is
	 * closed here only if that call throws; on success it is handed on to the engine.
	 */
	public void playFile(String filename, boolean loop, float volume_scaling,
			int format, long startInMillis, long stopInMillis) throws PhoneGridException
	{
		if (mixerServerMode){
			return;
		}
		
		if (filename == null) {
			return;
		}

		// have to stop any file playing, before a new one!
		stopPlayingFile();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_63, new Object[]{filename, new Integer(format), new Integer(id)}));
		}

		int res = -1;
		
		res = GIPSVE_Play(id, filename, loop, volume_scaling, format, (int)startInMillis, (int) stopInMillis);

		// if native playback fails, play the file through a Java stream
		if (res != 0) {

			FileInputStream fis;
			try {
				fis = new FileInputStream(filename);
				boolean started = false;
				try {
					res = playFile(fis, null, format, volume_scaling);
					started = true;
				} finally {
					if (!started)
						closeQuietly(fis);
				}

			} catch (FileNotFoundException e) {
				// A missing file leaves res nonzero, so the check below throws with the engine's
				// last error.
				e.printStackTrace();
			}
		}
		if (res != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}

	}
	

	public int getPlaybackPosition() throws PhoneGridException{
		int res = GIPSVE_GetPlaybackPosition(id);
		if (res < 0)
		{
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
		return res;
	}
	
	public void setFilePlayoutScaling(float volume_scaling) throws PhoneGridException{
		int res = GIPSVE_SetFilePlayoutScaling(id, volume_scaling);
		if (res != 0)
		{
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}
	
	/**
	 * Stops current playback first. The last GIPSInputStream argument is false here and true in
	 * playFileAsMicrophone.
	 */
	public int playFile(InputStream is, byte[] wavHeader, int fileFormat, float volume_scaling) throws PhoneGridException {

		stopPlayingFile();

		int res = GIPSVE_Play(id, new GIPSInputStream(is, wavHeader, this, false), fileFormat, volume_scaling);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		}

		return res;
	}
	
	public int playFile(InputStream is, byte[] wavHeader, int fileFormat,
			float volume_scaling, int startInMillis, int stopInMillis) throws PhoneGridException {

		stopPlayingFile();

		int res = GIPSVE_Play(id, new GIPSInputStream(is, wavHeader, this, false), fileFormat, volume_scaling, startInMillis, stopInMillis);
		if (res != 0) {
			error(GIPSGeneral.getLastError());
		}

		return res;
	}
	
	/**
	 * Injects the stream as microphone input on channel -1 after stopping any earlier microphone
	 * file.
	 */
	public int playFileAsMicrophone(InputStream is, byte[] wavHeader,
			boolean mixMic, int fileFormat, float volume_scaling) throws PhoneGridException {

		stopPlayingFileAsMicrophone();

		int res = 0;

		int _playAsMicChannel = -1;
				
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, new StringBuilder(
					LogMessages.GIPSChannel_66).append(_playAsMicChannel).toString());
		res = GIPSVE_PlayFileAsMicrophone(_playAsMicChannel,
				new GIPSInputStream(is, wavHeader, this, true), mixMic,
				fileFormat, volume_scaling);
		if (res != 0) {
					error(GIPSGeneral.getLastError());
		}

		return res;
	}

	/**
	 * Only formats 0, 1 and 2 are accepted; other formats throw UNSUPPORTED_FORMAT after the
	 * current microphone file was already stopped. Native playback is tried without looping,
	 * falling back to a stream on failure. Only a -1 result throws at the end.
	 */
	public int playFileAsMicrophone(String filename, boolean mixMic,
			float volume_scaling, int format) throws PhoneGridException {
		int res = 0;

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_67,
					filename, new Integer(format)));

		// have to stop any file playing, before a new one!
		stopPlayingFileAsMicrophone();

		// if native playback fails, play the file through a Java stream
		switch (format) {

		case 0:
		case 1:
		case 2:
			res = GIPSVE_PlayFileAsMicrophone(-1, filename, false, mixMic, format,
							volume_scaling);
			if (res != 0) {

				FileInputStream fis;
				try {
					fis = new FileInputStream(filename);
					boolean started = false;
					try {
						res = playFileAsMicrophone(fis, null, mixMic, format, volume_scaling);
						started = true;
					} finally {
						if (!started)
							closeQuietly(fis);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}	
			}

			break;

		default:
			throw new PhoneGridException(PhoneGridException.UNSUPPORTED_FORMAT);
		}
		
		if (res == -1) {
			error(GIPSGeneral.getLastError());
		}

		return res;

	}
	
	
	/**
	 * Returns 0 when no microphone file is playing; the microphone stream handle is released
	 * either way.
	 */
	public int stopPlayingFileAsMicrophone() {
		int res = -1;

		if (isPlayingFileAsMicrophone()) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, new StringBuilder(
						LogMessages.GIPSChannel_70).append(id).toString());
			res = GIPSVE_StopPlayingFileAsMicrophone(-1);
		} else {
			res = 0;
		}

		if (res != 0) {
			errorIgnore("GIPSVE_StopPlayingFileAsMicrophone", GIPSGeneral
					.getLastError());
		}

		synchronized (jniRefLock) {
			// Now release the deleted Stream as a Java Reference
			if (inputStreamMicJNIRef != 0) {
				deleteRefInputStream(inputStreamMicJNIRef); // decrement Java
				// reference
				inputStreamMicJNIRef = 0;
			}
		}
		return res;
	}
	
	
	public void playSoundCalleeRing() {
		File file = GIPSGeneral.getSoundCalleeRing();
		if (file == null || !GIPSGeneral.isSoundAlertsEnabled()) {
			return;
		}

		// Switches audio to the ring devices only when every registered channel is a ring channel,
		// this one included since it is already registered. A failed switch is logged and the ring
		// still plays.
		if (ringChannel) {
			synchronized (channelLock) {
				boolean onlyChannelCreatedIsForRing = true;
				Enumeration e = channels.elements();
				while (e.hasMoreElements()) {
					GIPSChannel c = (GIPSChannel) e.nextElement();
					if (!c.ringChannel) {
						onlyChannelCreatedIsForRing = false;
						break;
					}
				}
				if (onlyChannelCreatedIsForRing) {
					try {
						GIPSGeneral.switchToRingDevices();
						switchBackDevicesOnDestroy = true;
					} catch (PhoneGridException e1) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE,
									LogMessages.err_switch_ring_device, e1);
					}
				}
			}
		}

		try {
			// The callee and caller rings loop until stopped; the busy, hang-up, pause and resume
			// tones below play once. All use format 1.
			playFile(file.getAbsolutePath(), true, 1.0f,
					1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public void playSoundCallerRing() {
		File file = GIPSGeneral.getSoundCallerRing();

		if (file == null) {
			return;
		}

		if (!GIPSGeneral.isSoundAlertsEnabled()) {
			return;
		}

		try {
			playFile(file.getAbsolutePath(), true, 1.0f, 1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
	public void playSoundBusyTone() {
		File file = GIPSGeneral.getSoundBusyCall();

		if (file == null) {
			return;
		}

		if (!GIPSGeneral.isSoundAlertsEnabled()) {
			return;
		}

		try {
			playFile(file.getAbsolutePath(), false, 1.0f, 1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
	public void playSoundHangUp() {
		File file = GIPSGeneral.getSoundHangUpCall();

		if (file == null) {
			return;
		}

		if (!GIPSGeneral.isSoundAlertsEnabled()) {
			return;
		}

		try {
			playFile(file.getAbsolutePath(), false, 1.0f, 1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
	public void playSoundJoinCall() {
		File file = GIPSGeneral.getSoundJoinCall();

		if (file == null) {
			return;
		}

		// Plays locally and also as microphone input. Join and leave sounds are not gated by
		// isSoundAlertsEnabled, unlike the other sounds.
		try {
			playFile(file.getAbsolutePath(), false, 1.0f, 1);
			playFileAsMicrophone(file.getAbsolutePath(), false, 1.0f,
					1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
	public void playSoundLeaveCall() {
		File file = GIPSGeneral.getSoundLeaveCall();

		if (file == null) {
			return;
		}

		try {
			playFile(file.getAbsolutePath(), false, 1.0f, 1);
			playFileAsMicrophone(file.getAbsolutePath(), false, 1.0f,
					1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
	public void playSoundPauseCall() {
		File file = GIPSGeneral.getSoundPauseCall();

		if (file == null) {
			return;
		}

		if (!GIPSGeneral.isSoundAlertsEnabled()) {
			return;
		}

		try {
			playFile(file.getAbsolutePath(), false, 1.0f, 1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
	public void playSoundResumeCall() {
		File file = GIPSGeneral.getSoundResumeCall();

		if (file == null) {
			return;
		}

		if (!GIPSGeneral.isSoundAlertsEnabled()) {
			return;
		}

		try {
			playFile(file.getAbsolutePath(), false, 1.0f, 1);
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Starts a recording of the call through the native call, which takes no channel;
	 * isRecordingCall marks this instance so that its stopRecording, including the one in destroy,
	 * stops it.
	 */
	public int startRecording(String fileName, GIPSCodec codec)
			throws PhoneGridException {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_72, codec,
					fileName));

		int res = GIPSVE_StartRecordingCall(fileName, codec);

		if (res != 0) {
			error(GIPSGeneral.getLastError());
		} else {
			isRecordingCall = true;
		}

		return res;
	}

	public int stopRecording() {

		// Returns 0 without a native call if this instance did not start a recording.
		if (!isRecordingCall) {
			return 0;
		}

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.GIPSChannel_74);

		int res = GIPSVE_StopRecordingCall();
		if (res != 0) {
			errorIgnore("GIPSVE_StopRecordingCall", GIPSGeneral.getLastError());
		}

		isRecordingCall = false;
		return res;
	}

	public int setDTMFPayloadType(int payloadNumber) {
		int res = GIPSVE_SetDTMFPayloadType(id, payloadNumber);	
		
		if (res == -1) {
			errorIgnore("GIPSVE_SetDTMFPayloadType", GIPSGeneral.getLastError());
		}
		
		return res;
	}

	/**
	 * The payload type is set on every send; a failure there is only logged and the send is still
	 * attempted.
	 */
	public int sendDTMF(int eventnr, int inBand, int payload) {		
		setDTMFPayloadType(payload);
		
		int res = GIPSVE_SendDTMF(id, eventnr, inBand);

		if (res == -1) {
			errorIgnore("GIPSVE_SendDTMF", GIPSGeneral.getLastError());
		}

		if (logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE,
					NLS.bind(
							LogMessages.GIPSChannel_78,
							new Object[] { new Integer(id),
									new Integer(eventnr),
									new Integer(payload), new Integer(res) }));
		}

		return res;
	}
	
	/**
	 * Plays the tone through the engine's channel-less DTMF call.
	 */
	public int playDTMF(int event) {
		return GIPSVE_PlayDTMFTone(event);
	}
	
	public static boolean isMixerServerMode() {
		return mixerServerMode;
	}

	public static void setMixerServerMode(boolean isMixerServerMode) {
		mixerServerMode = isMixerServerMode;
	}

	public static boolean isAdaptiveCodecEnabled() {
		return adaptiveCodecEnabled;
	}

	public static void setAdaptiveCodecEnabled(boolean enableAdaptiveCodec) {
		adaptiveCodecEnabled = enableAdaptiveCodec;
	}

	public String[] getFilterIP() {
		return filterIP;
	}


	/**
	 * Stores the handle under jniRefLock; stopPlayingFile, releaseSystemResources or destroy
	 * release it later.
	 */
	public void setInputStreamRef(long ref) {
		synchronized (jniRefLock) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_82,
						new Long(ref), new Integer(id)));
			inputStreamJNIRef = ref;
		}
	}

	public void setInputStreamMicRef(long ref) {
		synchronized (jniRefLock) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_84,
						new Long(ref), new Integer(id)));
			inputStreamMicJNIRef = ref;
		}
	}

	/**
	 * A null key or one shorter than 128 bytes is ignored and the existing ciphers stay in place.
	 * Otherwise separate cipher objects are built for each direction, so both getRtpDatagramPacket
	 * and receivedRTPPacket start encrypting and decrypting.
	 */
	public void setEncryptionKey(byte[] key,
			boolean clientUsesOldStyleEncryption, boolean enableFipsEncryption) {
		if (key == null || key.length < 128) {
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_86, new Integer(id),
					new Integer(key.length)));
			logger.fine("clientUsesOldEncryption = "
					+ clientUsesOldStyleEncryption);
		}
		this.clientUsesOldStyleEncryption = clientUsesOldStyleEncryption;

		cipherEncrypt = STCipher.getInstance(enableFipsEncryption);
		cipherDecrypt = STCipher.getInstance(enableFipsEncryption);

		// 0 = encrypt, 1 = decrypt
		cipherEncrypt.init(0, key);
		cipherDecrypt.init(1, key);
		this.key = key;
	}

	public byte[] getEncryptionKey() {
		return key;
	}

	/**
	 * Changes only the RTP handler; routing maps pick up the new path id at the next
	 * startListening.
	 */
	public void setReceivingReflectorPathId(int receivingReflectorPathId) {
		_rtpHandler.setRxRelay(receivingReflectorPathId);
	}

	
	public GIPSCodec getCodec() {
		return codec;
	}

	
	public int getPacketsReceived() {
		return packetsReceived;
	}

	
	public int getPacketsSent() {
		return packetsSent;
	}

	
	public int getBytesReceived() {
		return bytesReceived;
	}

	
	public int getBytesSent() {
		return bytesSent;
	}

    
    /**
     * With a mixer, outgoing packets carry the local voice-activity mask; without one, received
     * masks are decoded. A null mc keeps any earlier mixer. A non-sending channel given a mixer
     * also starts the voice-activity monitor.
     */
    public void enableSendRcvVad(boolean enable, MixerController mc) {
        this.sendRcvVad = enable;
        if (mc!=null) {
        	mixer = mc;
            if (nonSendingChannel) {
                monitorVoiceActivity(mc);
            }
        }
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, NLS.bind(LogMessages.GIPSChannel_88, new Boolean(sendRcvVad), new Integer(id)));
    }

    public int getId() {
        return id;
    }

    /**
     * Polls the engine every 100 ms until the channel is destroyed. On each change the state flips
     * between 0 and 1 and listeners are told. Speaking from 1000 ms to 3500 ms adds 2500 to
     * talkTime, so getTalkTime reports 2. The job keeps its own start time but adds to the shared
     * talkTime.
     */
    private void monitorVoiceActivity(final MixerController mixer) {
        new Job("MonitorVoiceActivity") {
            int oldActivity = 0;
			private long lastTimeSpeaking = System.currentTimeMillis();

            protected IStatus run(IProgressMonitor monitor) {
                try {
                    while (!destroyed) {
                        Thread.sleep(100);
                        // check the value
                        int vad = GIPSChannel.GIPSVE_GetVoiceActivityIndicator(id);
                        if (vad!=oldActivity) {
                            oldActivity = (oldActivity + 1) % 2;
                            if (oldActivity == 1) {
								lastTimeSpeaking = System.currentTimeMillis();
							} else {
								talkTime += (System.currentTimeMillis() - lastTimeSpeaking);
							}
                            GIPSVadCallback.getInstance().notifyLocalHostTalking(id,oldActivity == 1);
                        }
                    }
                } catch (InterruptedException e) {
                    // ignored
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Integer division truncates: 2999 ms reports 2 seconds.
     */
    public int getTalkTime() {
        return talkTime/1000;
    }

    /**
     * Static callback keyed by channel number; unknown channels are ignored, and the start time
     * and talkTime follow the same arithmetic as monitorVoiceActivity.
     */
    public static void talking(int channel, boolean state)
    {
        GIPSChannel c = GIPSChannel.getChannel(channel);
        if (c!=null) {
            if (state) {
            	c.lastTimeSpeaking = System.currentTimeMillis();
			} else {
				c.talkTime += (System.currentTimeMillis() - c.lastTimeSpeaking);
			}
        }
    }

    /**
     * Throws on failure, like the other SRTP, encryption and hold calls below.
     */
    public void enableSRTPSend(int cipher_type, int cipher_key_len,
			int auth_type, int auth_key_len, int auth_tag_len, int security,
			String key) throws PhoneGridException {
		int res = GIPSVE_EnableSRTPSend(id, cipher_type, cipher_key_len,
				auth_type, auth_key_len, auth_tag_len, security, key);
		if (res != 0) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
		}
	}

	public void disableSRTPSend() throws PhoneGridException {
			int res = GIPSVE_DisableSRTPSend(id);
			if (res != 0) {
				error(GIPSGeneral.getLastError());
			}
	}

	public void enableSRTCPReceive( int cipher_type,
			int cipher_key_len, int auth_type, int auth_key_len,
			int auth_tag_len, int level, String key)
			throws PhoneGridException {
				int res = GIPSVE_EnableSRTPReceive(id, cipher_type, cipher_key_len,
						auth_type, auth_key_len, auth_tag_len, level, key);
				if (res != 0) {
					GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
				}
	}

	public void disableSRTPReceive() throws PhoneGridException {
				int res = GIPSVE_DisableSRTPReceive(id);
				if (res != 0) {
					GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
				}
	}

	public void enableEncryption() throws PhoneGridException {
				int res = GIPSVE_EnableEncryption(id);
				if (res != 0) {
					GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
				}
	}

	public void disableEncryption() throws PhoneGridException {
				int res = GIPSVE_DisableEncryption(id);
				if (res != 0) {
					GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
				}
	}

	public void putOnHold(boolean enable) throws PhoneGridException {
			int res = GIPSVE_PutOnHold(id, enable?1:0);
			if (res != 0) {
				GIPSErrorObserver.throwPGException(GIPSGeneral.getLastError());
			}
	}

    /**
     * Packets from the socket go straight to receivedRTPPacket, without the "ip:port" routing
     * maps. Clearing filterIP makes the next setReceivingSocket take the store-only path.
     */
    public void setRtpSocket(DatagramSocket socket)
    {
        if (logger.isLoggable(Level.INFO))
            logger.info(new StringBuilder("set audio channel to use external RTP socket: ").append(socket.getLocalSocketAddress()).append(" ").append(socket.getRemoteSocketAddress()).toString());

        DatagramPacketListener listener = new DatagramPacketListener() {
            public void receive(DatagramPacket packet) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(new StringBuilder().append(packet.getLength()).append(" byte audio RTP packet received on ").append(_rtpHandler.getSocket().getLocalSocketAddress()).toString());
                receivedRTPPacket(packet.getData(), packet.getLength());
            }
        };

        _rtpHandler.setSocket(socket, listener);
        filterIP = null;
        filterPort = -1;
    }

    /**
     * RTCP counterpart of setRtpSocket; the receive filter is left unchanged.
     */
    public void setRtcpSocket(DatagramSocket socket)
    {
        if (logger.isLoggable(Level.INFO))
            logger.info(new StringBuilder("set audio channel to use external RTCP socket: ").append(socket.getLocalSocketAddress()).append(" ").append(socket.getRemoteSocketAddress()).toString());

        DatagramPacketListener listener = new DatagramPacketListener() {
            public void receive(DatagramPacket packet) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(new StringBuilder().append(packet.getLength()).append(" byte audio RTCP packet received on ").append(_rtcpHandler.getSocket().getLocalSocketAddress()).toString());
                receivedRTCPPacket(packet.getData(), packet.getLength());
            }
        };

        _rtcpHandler.setSocket(socket, listener);
    }

    public DatagramSocket getRtpSocket()
    {
        return _rtpHandler.getSocket();
    }

    public DatagramSocket getRtcpSocket()
    {
        return _rtcpHandler.getSocket();
    }
}
