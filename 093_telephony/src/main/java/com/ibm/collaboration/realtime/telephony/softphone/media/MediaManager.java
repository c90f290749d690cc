package com.ibm.collaboration.realtime.telephony.softphone.media;

import com.ibm.collaboration.realtime.telephony.media.MediaEventManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.widgets.Canvas;

/**
 * Each key constant is a property name read from the Properties passed to init. A new key also has
 * to be added to CONFIGURATION_PROPERTIES, or it will not appear in that set. The list comes from
 * Arrays.asList, so it has a fixed size: add and remove throw UnsupportedOperationException, while
 * set replaces an entry in place. MEDIA_SESSION_CONFERENCE_ID has the value
 * "media.session.placeid", so code and files must use that string, not one built from the
 * constant's name. Every session operation is keyed by the same String session id, and failures
 * surface as MediaException.
 */
public interface MediaManager extends MediaEventManager
{
    /**
     * Key for mediamanager
     */
    public static final String  MEDIA_MANAGER           = "media.manager";
    /**
     * Key for media session id
     */
    public static final String  MEDIA_SESSION_ID        = "media.session.id";
    /**
     * Key for address
     */
    public static final String  MEDIA_SESSION_ADDRESS   = "media.session.address";
    /**
     * Key for audio port
     */
    public static final String  MEDIA_SESSION_AUDIO_PORT = "media.session.audio.port";
    /**
     * Key for video port
     */
    public static final String  MEDIA_SESSION_VIDEO_PORT = "media.session.video.port";
    /**
     * Key for port range
     */
    public static final String  MEDIA_SESSION_PORT_RANGE = "media.session.port.range";
    /**
     * Key for origin
     */
    public static final String  MEDIA_SESSION_ORIGIN    = "media.session.origin";
    /**
     * Key for name
     */
    public static final String  MEDIA_SESSION_NAME      = "media.session.name";
    /**
     * Key for quality of service
     */
    public static final String  MEDIA_SESSION_QOS       = "media.session.qos";
    /**
     * Key for SDP solicitation increments origin
     */
    public static final String  MEDIA_SESSION_SOLICIT_INCREMENT_ORIGIN = "media.session.solicit.increment.origin";
    /**
     * Key for SDP bandwidth
     */
    public static final String  MEDIA_SESSION_BANDWIDTH = "media.session.bandwidth";
    /**
     * Key for audio media
     */
    public static final String  MEDIA_SESSION_AUDIO     = "media.session.audio";
    /**
     * Key for audio auto muting
     */
    public static final String  MEDIA_SESSION_AUDIO_AUTOMUTE = "media.session.audio.automute";
    /**
     * Key for audio muted state
     */
    public static final String  MEDIA_SESSION_AUDIO_MUTED = "media.session.audio.muted";
    /**
     * Key for audio state
     */
    public static final String  MEDIA_SESSION_AUDIO_STATE = "media.session.audio.state";
    /**
     * Key for audio codecs
     */
    public static final String  MEDIA_SESSION_AUDIO_CODECS = "media.session.audio.codecs";
    /**
     * Key for audio stats
     */
    public static final String  MEDIA_SESSION_AUDIO_STATS = "media.session.audio.stats";
    /**
     * Key for traffic class
     */
    public static final String  MEDIA_SESSION_AUDIO_TRAFFIC_CLASS = "media.session.audio.traffic.class";
    /**
     * Key for audio SRTP crypto suite
     */
    public static final String  MEDIA_SESSION_AUDIO_CRYPTO_SUITE = "media.session.audio.crypto.suite";
    /**
     * Key for audio SRTP parameters
     */
    public static final String  MEDIA_SESSION_AUDIO_CRYPTO_PARAMS = "media.session.audio.crypto.params";
    /**
     * Key for audio crypto value
     */
    public static final String  MEDIA_SESSION_AUDIO_CRYPTO_VALUE = "media.session.audio.crypto.value";
    /**
     * Automatically mute/unmute the recording based on events from a signal/monitor
     */
    public static final String  MEDIA_SESSION_AUDIO_SIGNAL_MUTE = "media.session.audio.signal.mute";
    /**
     * Key for video media
     */
    public static final String  MEDIA_SESSION_VIDEO     = "media.session.video";
    /**
     * Key for video auto muting
     */
    public static final String  MEDIA_SESSION_VIDEO_AUTOMUTE = "media.session.video.automute";
    /**
     * Key for video muted state
     */
    public static final String  MEDIA_SESSION_VIDEO_MUTED = "media.session.video.muted";
    /**
     * Key for video state
     */
    public static final String  MEDIA_SESSION_VIDEO_STATE = "media.session.video.state";
    /**
     * Key for video codecs
     */
    public static final String  MEDIA_SESSION_VIDEO_CODECS = "media.session.video.codecs";
    /**
     * Key for video stats
     */
    public static final String  MEDIA_SESSION_VIDEO_STATS = "media.session.video.stats";
    /**
     * Key for traffic class
     */
    public static final String  MEDIA_SESSION_VIDEO_TRAFFIC_CLASS = "media.session.video.traffic.class";
    /**
     * Key for video SRTP crypto suite
     */
    public static final String  MEDIA_SESSION_VIDEO_CRYPTO_SUITE = "media.session.video.crypto.suite";
    /**
     * Key for video SRTP parameters
     */
    public static final String  MEDIA_SESSION_VIDEO_CRYPTO_PARAMS = "media.session.video.crypto.params";
    /**
     * Key for video crypto value
     */
    public static final String  MEDIA_SESSION_VIDEO_CRYPTO_VALUE = "media.session.video.crypto.value";
    /**
     * Key for video resolution
     */
    public static final String  MEDIA_SESSION_VIDEO_RESOLUTION = "media.session.video.resolution";
    /**
     * Key for video max bitrate
     */
    public static final String  MEDIA_SESSION_VIDEO_MAX_BITRATE = "media.session.video.max.bitrate";
    /**
     * Key for video minimum frame rate
     */
    public static final String  MEDIA_SESSION_VIDEO_MIN_FRAME_RATE = "media.session.video.min.frame.rate";
    /**
     * Automatically respond to packet loss signal/monitor events with VideoPacketLossEvents with
     * specified parameters
     */
    public static final String  MEDIA_SESSION_VIDEO_SIGNAL_PACKET_LOSS = "media.session.video.signal.packet.loss";
    /**
     * Automatically mute/unmute the recording based on events from a signal/monitor
     */
    public static final String  MEDIA_SESSION_VIDEO_SIGNAL_MUTE = "media.session.video.signal.mute";
    /**
     * Key for disengaging source due to video stream detection being inactive
     */
    public static final String  MEDIA_SESSION_VIDEO_INACTIVE_STOP = "media.session.video.inactive.stop";
    /**
     * Key for synchronizing different sessions together (such as audio with video)
     */
    public static final String  MEDIA_SESSION_CONFERENCE_ID  = "media.session.placeid";
    /**
     * Key for udp turn host
     */
    public static final String  MEDIA_SESSION_TURN_UDP_HOST = "media.session.turn.udp.host";
    /**
     * Key for udp turn port
     */
    public static final String  MEDIA_SESSION_TURN_UDP_PORT = "media.session.turn.udp.port";
    /**
     * Key for tcp turn host
     */
    public static final String  MEDIA_SESSION_TURN_TCP_HOST = "media.session.turn.tcp.host";
    /**
     * Key for tcp turn port
     */
    public static final String  MEDIA_SESSION_TURN_TCP_PORT = "media.session.turn.tcp.port";
    /**
     * Key for tcp turn enablement
     */
    public static final String  MEDIA_SESSION_TURN_TCP_ENABLED = "media.session.turn.tcp.enabled";
    /**
     * Key for url to reach proxy
     */
    public static final String  MEDIA_SESSION_TURN_PROXY_URL = "media.session.turn.proxy.url";
    /**
     * Key for url of proxy auto configuration file
     */
    public static final String  MEDIA_SESSION_TURN_PAC_URL  = "media.session.turn.pac.url";
    /**
     * ICE retransmission timeout
     */
    public static final String  MEDIA_SESSION_ICE_RTO   = "media.session.ice.rto";
    /**
     * ICE retransmission count
     */
    public static final String  MEDIA_SESSION_ICE_RC    = "media.session.ice.rc";
    /**
     * ICE maximum retransmissions
     */
    public static final String  MEDIA_SESSION_ICE_RM    = "media.session.ice.rm";
    /**
     * Key for ICE capability
     */
    public static final String  MEDIA_SESSION_ICE_ENABLED = "media.session.ice.enabled";

    /**
     * Set of keys used for defining media sessions
     */
    public static final List<String>    CONFIGURATION_PROPERTIES   = Arrays.asList(MEDIA_MANAGER,
        MEDIA_SESSION_ID, MEDIA_SESSION_ADDRESS, MEDIA_SESSION_AUDIO_PORT, MEDIA_SESSION_VIDEO_PORT,
        MEDIA_SESSION_PORT_RANGE, MEDIA_SESSION_ORIGIN, MEDIA_SESSION_NAME, MEDIA_SESSION_QOS,
        MEDIA_SESSION_SOLICIT_INCREMENT_ORIGIN, MEDIA_SESSION_BANDWIDTH, MEDIA_SESSION_AUDIO, MEDIA_SESSION_AUDIO_AUTOMUTE,
            MEDIA_SESSION_AUDIO_MUTED, MEDIA_SESSION_AUDIO_STATE, MEDIA_SESSION_AUDIO_CODECS,
            MEDIA_SESSION_AUDIO_STATS, MEDIA_SESSION_AUDIO_TRAFFIC_CLASS, MEDIA_SESSION_AUDIO_CRYPTO_SUITE,
            MEDIA_SESSION_AUDIO_CRYPTO_PARAMS, MEDIA_SESSION_AUDIO_CRYPTO_VALUE, MEDIA_SESSION_AUDIO_SIGNAL_MUTE,
        MEDIA_SESSION_VIDEO, MEDIA_SESSION_VIDEO_AUTOMUTE, MEDIA_SESSION_VIDEO_MUTED, MEDIA_SESSION_VIDEO_STATE, MEDIA_SESSION_VIDEO_CODECS,
        MEDIA_SESSION_VIDEO_STATS, MEDIA_SESSION_VIDEO_TRAFFIC_CLASS, MEDIA_SESSION_VIDEO_CRYPTO_SUITE,
        MEDIA_SESSION_VIDEO_CRYPTO_PARAMS, MEDIA_SESSION_VIDEO_CRYPTO_VALUE, MEDIA_SESSION_VIDEO_RESOLUTION,
        MEDIA_SESSION_VIDEO_MAX_BITRATE, MEDIA_SESSION_VIDEO_MIN_FRAME_RATE, MEDIA_SESSION_VIDEO_SIGNAL_PACKET_LOSS,
        MEDIA_SESSION_VIDEO_SIGNAL_MUTE, MEDIA_SESSION_VIDEO_INACTIVE_STOP, MEDIA_SESSION_CONFERENCE_ID, MEDIA_SESSION_TURN_UDP_HOST,
        MEDIA_SESSION_TURN_UDP_PORT, MEDIA_SESSION_TURN_TCP_HOST, MEDIA_SESSION_TURN_TCP_PORT,
        MEDIA_SESSION_TURN_TCP_ENABLED, MEDIA_SESSION_TURN_PROXY_URL, MEDIA_SESSION_TURN_PAC_URL,
        MEDIA_SESSION_ICE_RTO, MEDIA_SESSION_ICE_RC, MEDIA_SESSION_ICE_RM, MEDIA_SESSION_ICE_ENABLED);

    /**
     * Initialize the media manager with a set of configuration properties
     * 
     * @param properties
     *            Set of configuration properties
     * 
     * @throws MediaException
     *             Error in the initialization function
     */
    void init(Properties properties) throws MediaException;

    /**
     * Uninitialize the media manager
     * 
     * @throws MediaException
     *             Error in the uninitialization function
     */
    void uninit() throws MediaException;

    /**
     * @return Newly constructed MediaEvent
     */
    public MediaEvent createMediaEvent(int orderId, String orderMethod, String orderStatus, final Object source, int id);

    /**
     * Receive driver audio for the given session
     * 
     * @param sessionId
     *            Session id
     * @param audio
     *            Audio data
     * @param offset
     *            Offset into audio data
     * @param length
     *            Length of audio data
     * @param time
     *            Time of audio packet
     * 
     * @throws MediaException Error in media
     */
    void processAudio(final String sessionId, byte[] audio, int offset, int length, int time) throws MediaException;

    /**
     * Set sending media to true and receiving media to true
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void startReceiving(String sessionId) throws MediaException;

    /**
     * Set sending media to false and receiving media to false
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void stopReceiving(String sessionId) throws MediaException;

    /**
     * Set sending media to true and receiving media to false
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void startSending(String sessionId) throws MediaException;

    /**
     * Set sending media to false and receiving media to false
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void stopSending(String sessionId) throws MediaException;

    /**
     * Set sending media to false and receiving media to true
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void startListening(String sessionId) throws MediaException;

    /**
     * Set receiving media to false
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void stopListening(String sessionId) throws MediaException;

    /**
     * Create and initialize media recording
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void startRecording(String sessionId, String mixingMethod, OutputStream out, boolean recordMirrored) throws MediaException;

    /**
     * Stop recording for the session
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void stopRecording(String sessionId) throws MediaException;

    /**
     * Create and initialize media talking (enable talking)
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void startTalking(String sessionId) throws MediaException;

    /**
     * Stop transmitting for the session
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void stopTalking(String sessionId) throws MediaException;

    /**
     * Start playback for the session
     * 
     * @param sessionId
     *            Session id
     * @param source
     * @param gain
     * @param duration
     * 
     * @throws MediaException Error in media
     */
    void startPlayback(String sessionId, Object source, float gain, long duration, long loop) throws MediaException;

    /**
     * Stop playback for the session
     * 
     * @param sessionId
     *            Session id
     * 
     * @throws MediaException Error in media
     */
    void stopPlayback(String sessionId, Object source) throws MediaException;

    /**
     * Send a DTMF sent across the session
     * 
     * @param sessionId
     *            Session id
     * @param event
     *            DTMF digit
     * 
     * @throws MediaException Error in media
     */
    void sendDTMF(String sessionId, int event) throws MediaException;

    /**
     * Mute or unmute audio
     * 
     * @param sessionId
     *            Session id
     * @param mute
     *            <code>true</code> for mute
     * 
     * @throws MediaException Error in media
     */
    void muteAudio(String sessionId, boolean mute) throws MediaException;

    /**
     * Mute or unmute video
     * 
     * @param sessionId
     *            Session id
     * @param mute
     *            <code>true</code> for mute
     * 
     * @throws MediaException Error in media
     */
    void muteVideo(String sessionId, boolean mute) throws MediaException;

    /**
     * Pause or unpause audio and video
     * 
     * @param sessionId
     *            Session id
     * @param pause
     *            <code>true</code> for pause
     * 
     * @throws MediaException Error in media
     */
    void pause(String sessionId, boolean pause) throws MediaException;

    /**
     * Pause or unpause audio
     * 
     * @param sessionId
     *            Session id
     * @param pause Pause audio state
     * @param hold  Hold state for pause
     * 
     * @throws MediaException Error in media
     */
    void pauseAudio(String sessionId, boolean pause, boolean hold) throws MediaException;

    /**
     * Pause or unpause video
     * 
     * @param sessionId
     *            Session id
     * @param pause
     *            <code>true</code> for pause
     * 
     * @throws MediaException Error in media
     */
    void pauseVideo(String sessionId, boolean pause, boolean hold) throws MediaException;

    /**
     * @param sessionId
     * @param sdp
     * @return Returns the SDP answer for the SDP offer
     * @throws MediaException Error in media
     */
    byte[] negotiateMedia(String sessionId, byte[] sdp, boolean offer) throws MediaException;

    /**
     * Get local session descriptor for this sessionId
     * 
     * @param sessionId Id of the session for which local session description is needed
     * @return byte array containing session description
     * @throws MediaException Error in media
     */
    byte[] getLocalSessionDescription(String sessionId, boolean preferredDirection) throws MediaException;

    /**
     * @return the hasAudioSession
     */
    boolean hasAudio(String sessionId) throws MediaException;

    /**
     * @return the hasVideoSession
     */
    boolean hasVideo(String sessionId) throws MediaException;

    /**
     * @param sessionId
     * @return <code>true</code> if DTMF is supported
     * @throws MediaException Error in media
     */
    boolean hasDTMF(String sessionId) throws MediaException;

    /**
     * Start the audio stack for a session
     * 
     * @param sessionId
     *            Session ID to identify the audio session
     * 
     * @throws MediaException Error in media
     */
    void startAudio(String sessionId) throws MediaException;

    /**
     * Stop the audio stack for a session
     * 
     * @param sessionId
     *            Session ID to identify the audio session
     * 
     * @throws MediaException Error in media
     */
    void stopAudio(String sessionId) throws MediaException;

    /**
     * Start the video stack for a session
     * 
     * @param sessionId
     *            Session ID to identify the video session
     * @param localWindow
     *            Local window
     * @param remoteWindow
     *            Remote window
     * 
     * @throws MediaException Error in media
     */
    void startVideo(String sessionId, Canvas localWindow, Canvas remoteWindow) throws MediaException;

    /**
     * Stop the video stack for a session
     * 
     * @param sessionId
     *            Session ID to identify the video session
     * 
     * @throws MediaException Error in media
     */
    void stopVideo(String sessionId) throws MediaException;

    /**
     * Process a media event
     * 
     * @param event
     *            Media event
     * 
     * @throws MediaException Error in media
     */
    void processMediaEvent(MediaEvent event) throws MediaException;

    /**
     * @param sessionId
     * @throws MediaException Error in media
     */
    void releaseSession(String sessionId) throws MediaException;

    /**
     * Write summary key/value pairs to the given writer
     */
    void writeSummary(final PrintWriter writer);
}
