/*
 * Wraps one native video-engine channel, identified by the audio channel id passed to init, and
 * adds RTP/RTCP packet handling around it. Most native wrappers call checkAndInitThread on the
 * shared engine, make a static native call keyed by that id, and pass the result to evalResult,
 * which turns a negative value into a GIPSVideoException carrying the engine's last error.
 * Incoming packets come through listeners installed by setRtpSocket and setRtcpSocket, are dropped
 * unless the channel is rendering and not terminated, lose two trailing bytes when a receive path
 * id is set, and RTP is decrypted before it reaches the engine. Outgoing packets pass through
 * getRTPDatagramPacket and getRTCPDatagramPacket, which need the sending state and encrypt RTP
 * once setEncryptionKey has installed ciphers. init must succeed first, and after deleteChannel or
 * stopAllChannelOperations the state and packet methods only log.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.STRC2Cipher;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.ChannelPacketHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Video channel backed by the native GIPS video engine
 */
public abstract class GIPSVideoChannelImpl implements GIPSVideoChannel {

    /**
     * Holds this class's fully qualified name as a constant.
     */
    public static final String VIDEO_CHANNEL_SERVICE_TYPE = "com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl";

    /** Video channel */
    private int channel = 0;
    /** State of rendering flag */
    private boolean rendering = false;
    /** State of sending flag */
    private boolean sending = false;
    /** Video channel terminated flag */
    private boolean terminated = false;

    /**
     * Installed together with cipherDecrypt by setEncryptionKey; while it is null, outgoing RTP is
     * handed on unencrypted.
     */
    private STRC2Cipher cipherEncrypt;
    /**
     * While null, incoming RTP reaches the engine unchanged; once set, each RTP packet is
     * decrypted in place before the native call.
     */
    private STRC2Cipher cipherDecrypt;

    /**
     * Created only by init when monitoring is enabled, otherwise it stays null; setSendCodec tells
     * it about each codec the engine accepts.
     */
    private VideoChannelMonitor videoChannelMonitor = null;

    /**
     * Default CPU cut-off handed to the monitor when init receives a maximumCPU of zero or less.
     */
    private static final int CPU_LOAD_CUT_OFF_PERCENT = 95;
    /**
     * Default monitoring period in milliseconds, used both as the initial delay and as the period
     * when init receives zero or less.
     */
    private static final int CPU_MONITORING_FREQUENCY = 3000;

    private static final int IV_BLOCK_SIZE = 8;
    /**
     * Number of leading bytes kept in clear by the encryption and decryption helpers; the IV
     * follows directly after them and the cipher covers the rest.
     */
    private static final int RTP_HEADER_LENGTH = 12;

    /**
     * Scratch buffer reused by getEncyptedData; it is reset at the start of each call, and
     * toByteArray hands each caller its own copy.
     */
    private ByteArrayOutputStream cipherOutput = new ByteArrayOutputStream();

    /** Logging handle */
    public static final Logger logger = Logger.getLogger(GIPSVideoChannelImpl.class.getPackage().getName());

    /**
     * Shared engine handle; its checkAndInitThread runs before the native calls in this class.
     */
    protected GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
    /**
     * Synchronized so registering and removing can happen while a notification runs, since
     * notification iterates over a copy.
     */
    private List codecChangeListeners = Collections.synchronizedList(new ArrayList());

    /**
     * Holds the RTP socket, destination address and relay path ids; deleteChannel destroys it and
     * sets it to null, so the socket, address and path-id methods need a channel that has not been
     * deleted.
     */
    private ChannelPacketHandler _rtpHandler = new ChannelPacketHandler("videoRTP");
    /**
     * Same role for RTCP; setSendingSocket derives its destination from the RTP address when no
     * RTP send path id is set.
     */
    private ChannelPacketHandler _rtcpHandler = new ChannelPacketHandler("videoRTCP");

    /**
     * Initializes a video channel object
     * 
     * @param audioChannel
     * @param supportedVideoCodecsSorted
     * @param maximumCPU
     * @param monitoringEnabled
     * @param monitoringFrequencyinMillis
     * @throws GIPSVideoException
     */
    public void init(int audioChannel, List supportedVideoCodecsSorted, int maximumCPU, boolean monitoringEnabled,
            int monitoringFrequencyinMillis) throws GIPSVideoException {
        // Other native wrappers pass getChannel(), which stays 0 until this method stores the id,
        // and setChannel runs only after GIPSVideo_CreateChannel returns a non-negative result
        // because evalResult throws first.
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_CreateChannel(audioChannel);
        evalResult(result);
        setChannel(audioChannel);
        if (monitoringEnabled) {
            if (maximumCPU <= 0) {
                maximumCPU = CPU_LOAD_CUT_OFF_PERCENT;
            }
            if (monitoringFrequencyinMillis <= 0) {
                monitoringFrequencyinMillis = CPU_MONITORING_FREQUENCY;
            }
            videoChannelMonitor = new VideoChannelMonitor(this, maximumCPU, supportedVideoCodecsSorted);
            // Non-positive limits fall back to the defaults, so init(4, codecs, 0, true, 0)
            // monitors against a 95 percent cut-off and runs every 3000 ms, first after 3000 ms.
            GIPSVideoFactory.getGipsVideoTimer().scheduleAtFixedRate(videoChannelMonitor, monitoringFrequencyinMillis,
                    monitoringFrequencyinMillis);
        }
    }

    /**
     * Deletes a video channel
     * 
     * Wraps the native GIPSVideo_DeleteChannel
     * 
     * @throws GIPSVideoException
     */
    public synchronized void deleteChannel() throws GIPSVideoException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("delete video channel " + getChannel());

        gipsVideo.checkAndInitThread();

        // A second call only logs, so deletion is idempotent. terminated is set only after the
        // native delete succeeds; when evalResult throws, the flag stays false and both handlers
        // remain, so a later call can retry.
        if (isTerminated()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("invalid state; video channel terminated");
        } else {
            int result = GIPSVideoChannelNative.GIPSVideo_DeleteChannel(getChannel());
            evalResult(result);
            terminated = true;

            // Each handler is destroyed once and then dropped, which is why the null checks guard
            // against a handler already cleared.
            if (_rtpHandler != null) {
                _rtpHandler.destroy();
                _rtpHandler = null;
            }

            if (_rtcpHandler != null) {
                _rtcpHandler.destroy();
                _rtcpHandler = null;
            }
        }
    }

    /**
     * Becomes true only after a successful deleteChannel and is never reset in this class, so a
     * deleted channel object cannot be brought back with init.
     */
    public boolean isTerminated() {
        return terminated;
    }

    /**
     * Duplicates are kept: a listener registered twice is notified twice, and each remove call
     * drops only one occurrence.
     */
    public void registerVideoCodecChangeListener(GIPSVideoCodecChangeListener videoCodecChangeListener) {
        codecChangeListeners.add(videoCodecChangeListener);
    }

    public void removeVideoCodecChangeListener(GIPSVideoCodecChangeListener videoCodecChangeListener) {
        codecChangeListeners.remove(videoCodecChangeListener);
    }

    private void notifySendCodecChange(GIPSVideoCodec videoCodec) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info("channel " + getChannel() + " codec changed to: " + videoCodec);
        }

        // Iterates over a snapshot, so listeners added or removed during a callback take effect
        // from the next notification. A listener that throws stops delivery to those after it, and
        // the exception reaches the setSendCodec caller after the engine has already applied the
        // codec.
        for (Iterator listIterator = new ArrayList(codecChangeListeners).iterator(); listIterator.hasNext();) {
            GIPSVideoCodecChangeListener gipsVideoCodecChangeListener = (GIPSVideoCodecChangeListener) listIterator
                    .next();
            gipsVideoCodecChangeListener.sendVideoCodecChanged(videoCodec);
        }
    }

    /**
     * Sets the send codec
     * 
     * Wraps the native GIPSVideo_SetSendCodec
     * 
     * @param gipsVideoCodec
     * @param defaultForAllChannels
     * @throws GIPSVideoException
     */
    public void setSendCodec(GIPSVideoCodec gipsVideoCodec, boolean defaultForAllChannels) throws GIPSVideoException {

        gipsVideo.checkAndInitThread();

        // Do native setSendCodec
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "Before setting the codec");

        if (logger.isLoggable(Level.INFO)) {
            logger.info("set channel " + getChannel() + " tx codec to: " + gipsVideoCodec);
        }

        // Mutates the caller's codec object: the codec-specific parameter sent to the engine is
        // always 0, and the same object is then handed to the monitor and listeners.
        gipsVideoCodec.setCodecSpecificParameter(0);

        int result = GIPSVideoChannelNative.GIPSVideo_SetSendCodec(getChannel(), gipsVideoCodec, defaultForAllChannels);

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "After setting the codec result = " + result);

        // The monitor and listeners hear of the codec only when the native call succeeds; a
        // negative result throws here before either is told.
        evalResult(result);

        // if ok, notify the monitoring service
        if (videoChannelMonitor != null)
            videoChannelMonitor.setSendCodec(gipsVideoCodec);

        notifySendCodecChange(gipsVideoCodec);
    }

    /**
     * Gets the send codec of the channel
     * 
     * Wraps the native GIPSVideo_GetSendCodec
     * 
     * @throws GIPSVideoException
     */
    public GIPSVideoCodec getSendCodec() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        // The engine fills a fresh codec object, and a failure throws before that object is
        // returned.
        GIPSVideoCodec gipsVideoCodec = new GIPSVideoCodec();
        int result = GIPSVideoChannelNative.GIPSVideo_GetSendCodec(getChannel(), gipsVideoCodec);
        evalResult(result);
        return gipsVideoCodec;
    }

    /**
     * Sets the receive codec
     * 
     * Wraps the native GIPSVideo_SetReceiveCodec
     * 
     * @param gipsVideoCodec
     * @throws GIPSVideoException
     */
    public void setReceiveCodec(GIPSVideoCodec gipsVideoCodec) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();

        if (logger.isLoggable(Level.INFO)) {
            logger.info("set channel " + getChannel() + " rx codec to: " + gipsVideoCodec);
        }

        int result = GIPSVideoChannelNative.GIPSVideo_SetReceiveCodec(getChannel(), gipsVideoCodec);
        evalResult(result);
    }

    /**
     * Gets the receive codec
     * 
     * Wraps the native GIPSVideo_GetReceiveCodec
     * 
     * @return
     * @throws GIPSVideoException
     */
    public GIPSVideoCodec getReceiveCodec() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        GIPSVideoCodec gipsVideoCodec = new GIPSVideoCodec();
        // Same fill-then-check pattern as getSendCodec, for the receive side.
        int result = GIPSVideoChannelNative.GIPSVideo_GetReceiveCodec(getChannel(), gipsVideoCodec);
        evalResult(result);
        return gipsVideoCodec;
    }

    /**
     * Enables packetization mode for the video channel
     * 
     * @throws GIPSVideoException
     */
    public void enablePacketizationMode() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        // As with the other setters, only the sign of the result is checked; zero or any positive
        // value counts as success.
        int result = GIPSVideoChannelNative.GIPSVideo_EnablePacketizationMode(getChannel());
        evalResult(result);
    }

    /**
     * Sets the local receiver
     * 
     * Wraps the native GIPSVideo_SetLocalReceiver
     * 
     * @param port
     * @param ipAddress
     * @param rtcpPortNumber
     * @param multiCastAddr
     * @throws GIPSVideoException
     */
    public void setLocalReceiver(int port, String ipAddress, int rtcpPortNumber, String multiCastAddr)
            throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetLocalReceiver(getChannel(), port, ipAddress, rtcpPortNumber,
                multiCastAddr);
        evalResult(result);
    }

    /**
     * Gets the local receiver port of the channel
     * 
     * @return
     * @throws GIPSVideoException
     */
    public int getLocalReceiverPort() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        // The native value doubles as result and status: a negative number throws, and any other
        // number, including 0, is returned as the port.
        int port = GIPSVideoChannelNative.GIPSVideo_GetLocalReceiverPort(getChannel());
        evalResult(port);
        return port;
    }

    /**
     * Gets the local receiver ip address of the channel
     * 
     * @return
     * @throws GIPSVideoException
     */
    public String getLocalReceiverIP() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        String ip = GIPSVideoChannelNative.GIPSVideo_GetLocalReceiverIP(getChannel());

        // String getters signal failure with null instead of a negative number;
        // throwVideoException then reads the engine's last error code.
        if (ip == null) {
            throwVideoException();
        }

        return ip;
    }

    /**
     * Sets the remote IP and port
     * 
     * Wraps the native GIPSVideo_SetSendDestination
     * 
     * @param port
     * @param ipaddr
     * @throws GIPSVideoException
     */
    public void setSendDestination(int port, String ipaddr) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetSendDestination(getChannel(), port, ipaddr);
        evalResult(result);
    }

    /**
     * Gets the send destination port
     * 
     * @return
     * @throws GIPSVideoException
     */
    public int getSendDestinationPort() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int port = GIPSVideoChannelNative.GIPSVideo_GetSendDestinationPort(getChannel());
        // Same value-or-error convention as getLocalReceiverPort.
        evalResult(port);
        return port;
    }

    /**
     * Gets the send destination ip of the video channel
     * 
     * @return
     * @throws GIPSVideoException
     */
    public String getSendDestinationIP() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        String ip = GIPSVideoChannelNative.GIPSVideo_GetSendDestinationIP(getChannel());

        if (ip == null) {
            throwVideoException();
        }

        return ip;
    }

    /**
     * Sets the source port of the channel
     * 
     * Wraps the native GIPSVideo_SetSrcPort
     * 
     * @param port
     * @throws GIPSVideoException
     */
    public void setSourcePort(int port) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetSrcPort(getChannel(), port);
        evalResult(result);
    }

    /**
     * Gets the from port of the channel
     * 
     * Wraps the native GIPSVideo_GetFromPort
     * 
     * @return
     * @throws GIPSVideoException
     */
    public int getFromPort() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int port = GIPSVideoChannelNative.GIPSVideo_GetFromPort(getChannel());
        evalResult(port);
        return port;
    }

    /**
     * Sets the send TOS value
     * 
     * Wraps the native GIPSVideo_SetSendTOS
     * 
     * @param tos
     * @throws GIPSVideoException
     */
    public void setSendTOS(int tos) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetSendTOS(getChannel(), tos);
        evalResult(result);
    }

    /**
     * Gets the send TOS value
     * 
     * Wraps the native GIPSVideo_GetSendTOS
     * 
     * @return
     * @throws GIPSVideoException
     */
    public int getSendTOS() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int tos = GIPSVideoChannelNative.GIPSVideo_GetSendTOS(getChannel());
        // Same convention: a negative TOS value is treated as an error rather than returned.
        evalResult(tos);
        return tos;
    }

    /**
     * Sets the send GQOS
     * 
     * Wraps the native GIPSVideo_SetSendGQOS
     * 
     * @param enable
     * @param servicetype
     * @throws GIPSVideoException
     */
    public void setSendGQOS(boolean enable, int servicetype) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetSendGQOS(getChannel(), enable, servicetype);
        evalResult(result);
    }

    /**
     * Get the send GQOS
     * 
     * Wraps the native GIPSVideo_GetSendGQOS
     * 
     * @return
     * @throws GIPSVideoException
     */
    public int getSendGQOS() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int qgos = GIPSVideoChannelNative.GIPSVideo_GetSendGQOS(getChannel());
        evalResult(qgos);
        return qgos;
    }

    /**
     * Sets the send transport
     * 
     * Wraps the native GIPSVideo_SetSendTransport
     * 
     * @param gipsVideoTransport
     * @throws GIPSVideoException
     */
    public void setTransport(GIPSVideoTransport gipsVideoTransport) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();

        int result = GIPSVideoChannelNative.GIPSVideo_SetSendTransport(getChannel(), gipsVideoTransport);
        evalResult(result);
    }

    private int getDecryptedData(byte[] data, int length) {

        int len = length;

        // A null or empty buffer, or a missing decrypt cipher, returns the length unchanged, so
        // the packet passes through as it came.
        if ((data != null) && (length != 0)) {

            if (cipherDecrypt == null) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("cipher not initialized for video channel " + getChannel());
            } else if (length < RTP_HEADER_LENGTH + cipherDecrypt.getBlockSize()) {
                // Too short to hold the clear header plus a full IV, so the result is 0 and
                // receivedRtpPacket drops the packet; with a block size of 8, anything under 20
                // bytes is refused.
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("invalid decryption buffer length for video channel " + getChannel() + "; " + length);
                len = 0;
            } else {
                // The IV sits right after the clear header. For a 100-byte packet and 8-byte
                // blocks, bytes 12 to 19 are the IV and bytes 20 to 99 (80 bytes) are decrypted.
                byte[] iv = new byte[cipherDecrypt.getBlockSize()];

                System.arraycopy(data, RTP_HEADER_LENGTH, iv, 0, iv.length);
                cipherDecrypt.setIV(iv);

                int offset = RTP_HEADER_LENGTH + iv.length;
                byte[] tmp = cipherDecrypt.doFinal(data, offset, length - offset);

                // The plaintext overwrites the caller's array from the IV position onward, so the
                // header stays in place and the new length is 12 plus the plaintext length; bytes
                // beyond it are left as they were.
                System.arraycopy(tmp, 0, data, RTP_HEADER_LENGTH, tmp.length);
                len = RTP_HEADER_LENGTH + tmp.length;
            }

        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("invalid decryption buffer for video channel " + getChannel());
        }

        return len;
    }

    /**
     * Passes a received RTP packet to the native GIPSVideo_ReceivedRTPPacket after checking its validity
     * 
     * @param data
     * @param length
     * @throws GIPSVideoException
     */
    public void receivedRtpPacket(byte[] data, int length) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();

        // Packets are dropped with only a log entry when null or empty, after termination, or
        // while not rendering; none of these cases throws.
        if ((data != null) && (length >= 1)) {
            if (isTerminated()) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("video channel " + getChannel() + " terminated; RTP packet ignored");
            } else if (!isRendering()) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("video channel " + getChannel() + " NOT rendering; RTP packet ignored");
            } else {
                // remove path id from message packet
                if (getReceivingRTPPathId() > 0) {
                    // A receive path id above 0 means two trailing bytes are cut by shortening the
                    // length, so a 200-byte packet with path id 3 goes on as 198 bytes. This
                    // happens before decryption, so those bytes are never fed to the cipher.
                    length -= 2;
                }

                if (cipherDecrypt != null) {
                    // Decryption rewrites data in place and may shorten the length, or return 0
                    // for a packet too short to hold header and IV.
                    length = getDecryptedData(data, length);
                }

                // A length of 0 or less, from path-id stripping or a refused decryption, skips the
                // native call.
                if (length > 0) {
                    int result = GIPSVideoChannelNative.GIPSVideo_ReceivedRTPPacket(getChannel(), data, length);
                    evalResult(result);
                } else {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("video channel " + getChannel() + " invalid RTP packet length; " + length);
                }
            }
        } else {
            if (logger.isLoggable(Level.FINE))
                logger.fine("video channel " + getChannel() + " received invalid RTP packet");
        }
    }

    /**
     * Passes a received RTCP packet to the native GIPSVideo_ReceivedRTCPPacket after checking its validity
     * 
     * @param data
     * @param length
     * @throws GIPSVideoException
     */
    public void receivedRtcpPacket(byte[] data, int length) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();

        // Same checks as receivedRtpPacket, but RTCP is never decrypted here; only the path-id
        // bytes are stripped.
        if ((data != null) && (length >= 1)) {
            if (isTerminated()) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("video channel " + getChannel() + " terminated; RTCP packet ignored");
            } else if (!isRendering()) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("video channel " + getChannel() + " NOT rendering; RTCP packet ignored");
            } else {

                // remove path id from message packet
                if (getReceivingRTCPPathId() > 0) {
                    length -= 2;
                }

                // With a path id set, a 2-byte packet ends at 0 and a 1-byte packet at -1, and
                // both are dropped here.
                if (length > 0) {
                    int result = GIPSVideoChannelNative.GIPSVideo_ReceivedRTCPPacket(getChannel(), data, length);
                    evalResult(result);
                } else {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("video channel " + getChannel() + " invalid RTCP packet length; " + length);
                }
            }
        } else {
            if (logger.isLoggable(Level.FINE))
                logger.fine("video channel " + getChannel() + " received invalid RTCP packet");
        }
    }

    /**
     * Starts rendering; wraps the native GIPSVideo_StartRender
     * 
     * @throws GIPSVideoException
     */
    public void startRender() throws GIPSVideoException {
        // Delegates to setRendering, which skips the native call when the channel is already
        // rendering or is terminated.
        setRendering(true);
    }

    /**
     * Stops rendering; wraps the native GIPSVideo_StopRender
     * 
     * @throws GIPSVideoException
     */
    public void stopRender() throws GIPSVideoException {
        setRendering(false);
    }

    /**
     * Rendering gates incoming traffic: both receive methods drop packets while this is false.
     */
    public boolean isRendering() {
        return rendering;
    }

    private synchronized void setRendering(boolean render) throws GIPSVideoException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("set video channel " + getChannel() + " render state to " + render);

        gipsVideo.checkAndInitThread();

        // Synchronized on the same object as setSending, deleteChannel and
        // stopAllChannelOperations, so a render change cannot interleave with deletion. A
        // terminated channel or a repeated start or stop only logs.
        if (isTerminated()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("video channel " + getChannel() + " terminated");
        } else if ((render == true) && isRendering()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("invalid state; video channel " + getChannel() + " rendering");
        } else if ((render == false) && !isRendering()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("invalid state; video channel " + getChannel() + " NOT rendering");
        } else {
            int result;
            if (render) {
                result = GIPSVideoChannelNative.GIPSVideo_StartRender(getChannel());
            } else {
                result = GIPSVideoChannelNative.GIPSVideo_StopRender(getChannel());
            }

            evalResult(result);
            // The flag changes only after the engine accepts the call, so a failed start leaves
            // rendering false and a later startRender tries again.
            rendering = render;

            if (logger.isLoggable(Level.FINE))
                logger.fine("video channel " + getChannel() + " rendering state is " + rendering);
        }
    }

    /**
     * Starts sending; wraps the native GIPSVideo_StartSend
     * 
     * @throws GIPSVideoException
     */
    public void startSend() throws GIPSVideoException {
        setSending(true);
    }

    /**
     * Stops sending; wraps the native GIPSVideo_StopSend
     * 
     * @throws GIPSVideoException
     */
    public void stopSend() throws GIPSVideoException {
        setSending(false);
    }

    /**
     * Sending gates outgoing traffic: getRTPDatagramPacket and getRTCPDatagramPacket return null
     * while this is false.
     */
    public boolean isSending() {
        return sending;
    }

    private synchronized void setSending(boolean send) throws GIPSVideoException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("set video channel " + getChannel() + " send state to " + send);

        gipsVideo.checkAndInitThread();

        // Follows the same rules as setRendering: terminated or repeated requests only log, and
        // the flag moves only after the native call succeeds.
        if (isTerminated()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("video channel " + getChannel() + " terminiated");
        } else if ((send == true) && isSending()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("invalid state; video channel " + getChannel() + " sending");
        } else if ((send == false) && !isSending()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("invalid state; video channel " + getChannel() + " NOT sending");
        } else {
            int result;
            if (send) {
                result = GIPSVideoChannelNative.GIPSVideo_StartSend(getChannel());
            } else {
                result = GIPSVideoChannelNative.GIPSVideo_StopSend(getChannel());
            }

            evalResult(result);
            sending = send;

            if (logger.isLoggable(Level.FINE))
                logger.fine("video channel " + getChannel() + " sending state is " + sending);
        }
    }

    /**
     * Configures the mixer; wraps the native GIPSVideo_ConfigureMixer
     * 
     * @param streamId
     * @param windowsHandle
     * @param zOrder
     * @param alpha
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @throws GIPSVideoException
     */
    public void configureMixer(int streamId, int windowsHandle, int zOrder, float alpha, float left, float top,
            float right, float bottom) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();

        // Placement and blending values reach the engine unchecked; only a negative result is
        // reported.
        int result = GIPSVideoChannelNative.GIPSVideo_ConfigureMixer(getChannel(), streamId, windowsHandle, zOrder,
                alpha, left, top, right, bottom);

        evalResult(result);
    }

    /**
     * Starts playing a file; wraps the native GIPSVideo_StartPlayFile
     * 
     * @param fileName
     * @param loop
     * @param file_format
     * @throws GIPSVideoException
     */
    public void startPlayFile(String fileName, boolean loop, int file_format) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_StartPlayFile(getChannel(), fileName, loop, file_format);
        evalResult(result);
    }

    /**
     * Wraps the native GIPSVideo_IsPlayingFile
     * 
     * @return
     * @throws GIPSVideoException
     */
    public boolean isPlayingFile() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        // The engine's boolean is returned as is, with no status check.
        return GIPSVideoChannelNative.GIPSVideo_IsPlayingFile(getChannel());
    }

    /**
     * Wraps the native GIPSVideo_StopPlayingFile
     * 
     * @throws GIPSVideoException
     */
    public void stopPlayingFile() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_StopPlayingFile(getChannel());
        evalResult(result);
    }

    /**
     * Starts recording to a file; wraps the native GIPSVideo_StartRecording
     * 
     * @param fileName
     * @param gipsVideoCodec
     * @throws GIPSVideoException
     */
    public void startRecording(String fileName, GIPSVideoCodec gipsVideoCodec) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_StartRecording(getChannel(), fileName, gipsVideoCodec);
        evalResult(result);
    }

    /**
     * Stops recording; wraps the native GIPSVideo_StopRecording
     * 
     * @throws GIPSVideoException
     */
    public void stopRecording() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_StopRecording(getChannel());
        evalResult(result);
    }

    public void setConferencingEnabled(boolean isEnabled) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_Conferencing(getChannel(), isEnabled);
        evalResult(result);
    }

    public void setConferenceDemuxing(boolean isEnabled) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_ConferenceDemuxing(getChannel(), isEnabled);
        evalResult(result);
    }

    public void registerRenderer(GIPSRenderFilter gipsRenderFilter) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_RegisterRenderCallback(getChannel(), gipsRenderFilter);
        evalResult(result);
    }

    public void setRTCPEnabled(boolean isEnabled) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_EnableRTCP(getChannel(), isEnabled);
        evalResult(result);
    }

    public void setRTCPName(String rtcpname) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetRTCPCNAME(getChannel(), rtcpname);
        evalResult(result);
    }

    public String getRTCPName() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        String rtcpName = GIPSVideoChannelNative.GIPSVideo_GetRemoteRTCPCNAME(getChannel());

        if (rtcpName == null) {
            throwVideoException();
        }

        return rtcpName;
    }

    public void enableSRTPSend(int cipher_type, int cipher_key_len, int auth_type, int auth_key_len, int auth_tag_len,
            int security, String key) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_EnableSRTPSend(getChannel(), cipher_type, cipher_key_len,
                auth_type, auth_key_len, auth_tag_len, security, key);
        evalResult(result);
    }

    public void disableSRTPSend() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_DisableSRTPSend(getChannel());
        evalResult(result);
    }

    public void enableSRTCPReceive(int cipher_type, int cipher_key_len, int auth_type, int auth_key_len,
            int auth_tag_len, int security, String key) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_EnableSRTPReceive(getChannel(), cipher_type, cipher_key_len,
                auth_type, auth_key_len, auth_tag_len, security, key);
        evalResult(result);
    }

    public void disableSRTPReceive() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_DisableSRTPReceive(getChannel());
        evalResult(result);
    }

    /**
     * Engine-side encryption is separate from the Java-side ciphers of setEncryptionKey, which act
     * on packets in getRTPDatagramPacket and receivedRtpPacket.
     */
    public void enableEncryption() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_EnableEncryption(getChannel());
        evalResult(result);
    }

    public void disableEncryption() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_DisableEncryption(getChannel());
        evalResult(result);
    }

    public void setChannelCallback(GIPSChannelCallback channelCallback) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_SetChannelCallback(getChannel(), channelCallback);
        evalResult(result);
    }

    public void changeWindowsHandle(int newWindowsHandle, int oldWindowsHandle) throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        int result = GIPSVideoChannelNative.GIPSVideo_ChangeHWND(getChannel(), newWindowsHandle, oldWindowsHandle);
        evalResult(result);
    }

    /**
     * Calls the native method to get the call statistics
     * 
     * @return
     * @throws GIPSVideoException
     */
    public GIPSVideoCallStatistics getVideoCallStatistics() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        GIPSVideoCallStatistics videoStatistics = new GIPSVideoCallStatistics();
        // No status is read from this native call, so the statistics object is returned in
        // whatever state the engine left it.
        GIPSVideoChannelNative.GIPSVideo_GetVideoStatistics(getChannel(), videoStatistics);
        return videoStatistics;
    }

    /**
     * Stops and deletes a video call
     */
    public synchronized void stopAllChannelOperations() {
        if (logger.isLoggable(Level.FINE))
            logger.fine("stop all operations on video channel " + getChannel());

        // The finally block runs deletion even when a stop fails. If stopRender throws, stopSend
        // is skipped; if deleteChannel throws as well, its exception replaces the earlier one.
        // Every GIPSVideoException ends up logged as a warning and is never rethrown, and the
        // nested synchronized calls re-enter this object's lock.
        try {
            try {
                stopRender(); // render = false
                stopSend(); // send = false
            } finally {
                deleteChannel();
            }

            if (logger.isLoggable(Level.FINE))
                logger.fine("all operations stopped on video channel " + getChannel());
        } catch (GIPSVideoException e) {

            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void setEncryptionKey(byte[] key) {

        if (logger.isLoggable(Level.FINE))
            logger.fine("setting encryption key for video channel " + getChannel());

        // A null key or one shorter than 128 bytes is only logged and leaves any ciphers installed
        // earlier in place.
        if (key == null) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("null encryption key for video channel " + getChannel());
        } else if (key.length < 128) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("invalid encryption key length for video channel " + getChannel() + "; " + key.length);
        } else {

            // Each valid key creates both ciphers anew, so outgoing encryption and incoming
            // decryption always share the same key.
            cipherEncrypt = new STRC2Cipher();
            cipherDecrypt = new STRC2Cipher();

            // 0 = encrypt, 1 = decrypt
            cipherEncrypt.init(0, key);
            cipherDecrypt.init(1, key);

            if (logger.isLoggable(Level.FINE))
                logger.fine("encryption key set for video channel " + getChannel());
        }
    }

    public void setSendingSocket(InetSocketAddress sendingSocket) {
        // RTP always goes to the given address. The RTCP destination depends on the RTP send path
        // id at the moment of this call: when it is negative, RTCP uses the next port, so RTP port
        // 5004 gives RTCP port 5005; otherwise RTCP uses the same address as RTP.
        _rtpHandler.setAddress(sendingSocket);

        if (_rtpHandler.getTxRelay() < 0) {
            _rtcpHandler.setAddress(new InetSocketAddress(sendingSocket.getAddress(), sendingSocket.getPort() + 1));
        } else {
            _rtcpHandler.setAddress(sendingSocket);
        }
    }

    private byte[] getEncyptedData(byte[] data, int length) {

        byte[] buffer = data;

        // Null or empty data, or a missing encrypt cipher, returns the input array unchanged.
        if ((data != null) && (length != 0)) {

            if (cipherEncrypt == null) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("cipher not initialized for video channel " + getChannel());
            } else {
                // The buffer is shared between calls, so without this reset each packet would be
                // appended to the previous one.
                cipherOutput.reset();

                try {
                    // The output is the clear header, the cipher's current IV, and the encrypted
                    // rest; for a 100-byte packet with an 8-byte IV that is 12 bytes, 8 bytes,
                    // then the cipher's output for 88 bytes.
                    cipherOutput.write(data, 0, RTP_HEADER_LENGTH);
                    cipherOutput.write(cipherEncrypt.getIV());
                    cipherOutput.write(cipherEncrypt.doFinal(data, RTP_HEADER_LENGTH, length - RTP_HEADER_LENGTH));
                    cipherOutput.flush();
                } catch (IOException e) {
                }

                // toByteArray returns a copy, so the next call may reset the shared buffer without
                // changing this result.
                buffer = cipherOutput.toByteArray();
            }

        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("invalid encryption buffer for video channel " + getChannel());
        }

        return buffer;
    }

    public DatagramPacket getRTPDatagramPacket(byte[] data, int length) {
        DatagramPacket packet = null;

        if (logger.isLoggable(Level.FINEST))
            logger.finest("create " + length + " byte RTP packet for video channel " + channel);
        // Returns null when terminated or not sending, so callers must check before sending.
        if (isTerminated()) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("invalid state; video channel " + getChannel() + " terminated");
        } else if (!isSending()) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("invalid state; video channel " + getChannel() + " NOT sending");
        } else {
            byte[] buf = data;
            int len = length;

            if (cipherEncrypt != null) {
                // Encryption produces a new array, so the length becomes that array's length and
                // the caller's data array is left untouched.
                buf = getEncyptedData(buf, len);
                len = buf.length;
            }
            packet = _rtpHandler.getDatagramPacket(buf, len);
        }

        return packet;
    }

    public DatagramPacket getRTCPDatagramPacket(byte[] data, int length) {

        DatagramPacket packet = null;

        if (logger.isLoggable(Level.FINEST))
            logger.finest("create " + length + " byte RTCP packet for video channel " + channel);

        // RTCP goes to its handler unencrypted, under the same terminated and sending checks as
        // RTP.
        if (isTerminated()) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("invalid state; video channel " + getChannel() + " terminated");
        } else if (!isSending()) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("invalid state; video channel " + getChannel() + " NOT sending");
        } else {
            packet = _rtcpHandler.getDatagramPacket(data, length);
        }

        return packet;
    }

    /** Gets the channel id (the audio channel it was created with) */
    protected int getChannel() {
        return channel;
    }

    /**
     * Equals the audio channel id given to init, or 0 until init has succeeded.
     */
    public int getChannelId() {
        return getChannel();
    }

    private void setChannel(int channel) {
        this.channel = channel;
    }

    protected void evalResult(int result) throws GIPSVideoException {
        // Only negative values are errors; 0 and positive values, such as ports or TOS values
        // returned through the same int, pass.
        if (result < 0)
            throwVideoException();
    }

    private void throwVideoException() throws GIPSVideoException {
        gipsVideo.checkAndInitThread();
        // Reads the engine's last error code after the thread check, logs it at INFO and throws it
        // inside a GIPSVideoException, so this method never returns normally.
        int error = GIPSVideoGeneralNative.GIPSVideo_GetLastError();
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "Error = " + error);
        }
        throw new GIPSVideoException(error);
    }

    public void setSendingRTCPPathId(int pathId) {

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "Setting setSendingRTCPPathId " + pathId);

        // Stored in the RTCP handler; unlike the RTP send path id, it does not affect the
        // destination chosen by setSendingSocket.
        _rtcpHandler.setTxRelay(pathId);
    }

    public void setSendingRTPPathId(int pathId) {

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "Setting setSendingRTPPathId " + pathId);

        // Set this before setSendingSocket, which reads the RTP send path id to choose the RTCP
        // destination port.
        _rtpHandler.setTxRelay(pathId);
    }

    public int getSendingRTCPPathId() {
        return _rtcpHandler.getTxRelay();
    }

    public int getSendingRTPPathId() {
        return _rtpHandler.getTxRelay();
    }

    public int getReceivingRTCPPathId() {
        return _rtcpHandler.getRxRelay();
    }

    public void setReceivingRTCPPathId(int receivingRTCPPathId) {

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "Setting setReceivingRTCPPathId " + receivingRTCPPathId);

        // A value above 0 makes receivedRtcpPacket strip two bytes from each packet.
        _rtcpHandler.setRxRelay(receivingRTCPPathId);
    }

    public int getReceivingRTPPathId() {
        return _rtpHandler.getRxRelay();
    }

    public void setReceivingRTPPathId(int receivingRTPPathId) {

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "Setting setReceivingRTPPathId " + receivingRTPPathId);

        // A value above 0 makes receivedRtpPacket strip two bytes from each packet, before any
        // decryption.
        _rtpHandler.setRxRelay(receivingRTPPathId);
    }

    private void logFine(String text) {
        // Checks the FINE level itself, so callers need not.
        if (logger.isLoggable(Level.FINE))
            logger.fine(text);
    }

    public void setRtpSocket(DatagramSocket socket) {
        if (logger.isLoggable(Level.FINE))
            logFine("set video channel to use external RTP socket " + socket.getLocalSocketAddress() + " "
                    + socket.getRemoteSocketAddress());

        // The listener feeds each datagram into receivedRtpPacket with the packet's backing array
        // and length, so decryption rewrites that array in place.
        DatagramPacketListener listener = new DatagramPacketListener() {

            public void receive(DatagramPacket packet) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(packet.getLength() + " byte video RTP packet received from on "
                            + _rtpHandler.getSocket().getLocalSocketAddress());
                try {
                    // A GIPSVideoException from the engine is caught here and not passed back to
                    // the socket handler.
                    receivedRtpPacket(packet.getData(), packet.getLength());
                } catch (GIPSVideoException e) {
                }
            }
        };

        _rtpHandler.setSocket(socket, listener);
    }

    public DatagramSocket getRtpSocket() {
        return _rtpHandler.getSocket();
    }

    public void setRtcpSocket(DatagramSocket socket) {
        if (logger.isLoggable(Level.FINE))
            logFine("set video channel to use external RTCP socket " + socket.getLocalSocketAddress() + " "
                    + socket.getRemoteSocketAddress());

        // Same wiring for RTCP: each datagram goes through receivedRtcpPacket, which does no
        // decryption.
        DatagramPacketListener listener = new DatagramPacketListener() {

            public void receive(DatagramPacket packet) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(packet.getLength() + " byte video RTCP packet received from on "
                            + _rtcpHandler.getSocket().getLocalSocketAddress());
                try {
                    // A GIPSVideoException from the engine is caught here, as on the RTP side.
                    receivedRtcpPacket(packet.getData(), packet.getLength());
                } catch (GIPSVideoException e) {
                }
            }
        };

        _rtcpHandler.setSocket(socket, listener);
    }

    public DatagramSocket getRtcpSocket() {
        return _rtcpHandler.getSocket();
    }
};
