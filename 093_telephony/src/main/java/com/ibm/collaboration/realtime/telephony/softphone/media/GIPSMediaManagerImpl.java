package com.ibm.collaboration.realtime.telephony.softphone.media;

import com.ibm.collaboration.realtime.multimedia.ice.util.IceSessionAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.AudioMonitoringListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.AudioMonitoringManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCallStats;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSOutputStream;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSVadCallback;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSChannelCallback;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCallStatistics;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelManager;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoTransport;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoUtil;
import com.ibm.collaboration.realtime.multimedia.video.gips.KeyFrameRequest;
import com.ibm.collaboration.realtime.multimedia.video.gips.KeyFrameRequestListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoCallStatistics;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoCallStatisticsListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.internal.device.DeviceFactoryInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventAudioStatistics;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventRTPStatistics;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventVideoStatistics;
import com.ibm.collaboration.realtime.telephony.media.LocalMediaEventListener;
import com.ibm.collaboration.realtime.telephony.softphone.net.ProxySelector;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.strings.Messages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.softphone.util.ServiceUtil;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PulseAudioDeviceInfo;
import com.ibm.collaboration.realtime.util.PulseAudioFilePlayer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * Media manager built on the GIPS voice and video engines. It registers itself for voice activity,
 * call, transport, key frame and video statistics callbacks in initialize() and removes the same
 * five in uninitialize(). Each callback is turned into a media event for the media session found
 * by socket address; callbacks whose address maps to no session are dropped.
 */
public class GIPSMediaManagerImpl extends AbstractMediaManager 
	                                 implements VoiceActivityListener, GIPSVideoCodecChangeListener, PhoneGridListener, 
	                                            TransportListener, KeyFrameRequestListener, VideoCallStatisticsListener {
	
	/**
	 * Passed as the source class to every logp call in this file, so log filters can match on it.
	 */
	private static final String CNAME = GIPSMediaManagerImpl.class.getName();
    private static final Logger LOGGER = LoggingUtil.LOGGER;
    /**
     * Ring device name handed to GIPS under PulseAudio when the requested sink is not found.
     * playIncomingRing also treats this name as "use the GIPS ring channel" rather than the
     * PulseAudio file player.
     */
    private static final String PULSE_AUDIO_DEVICE = "pulse";
	
    /**
     * Guarded by synchronizing on the list itself in addListener and removeListener. The shared
     * audio monitoring listener is created when the first entry is added and dropped when the last
     * one goes.
     */
    private List<LocalMediaEventListener> localListeners = null;
    /**
     * Cached probe results for hasAudio and hasVideo. Null means not probed yet, an empty string
     * means probed and unavailable, and any other text means available. Nothing in this class
     * resets them, so the first answer holds for the life of the manager.
     */
    private String audioProps = null;
    private String videoProps = null;
    /**
     * Set only when setRingDevice matched a PulseAudio sink display name. While set, getRingDevice
     * returns it without asking GIPS.
     */
    private String pulseAudioRingDeviceName = null;
    /**
     * At most one general playback channel at a time. Guarded by synchronized(this) in
     * startPlayback and stopPlayback, and startPlayback stops the previous one before creating a
     * new one.
     */
    private GIPSChannel playbackChannel = null;
    /**
     * The incoming ring plays either on this channel or through paPlayer, never both.
     * playIncomingRing does nothing while either is non-null, and stopIncomingRing clears
     * whichever is set.
     */
    private GIPSChannel ringingChannel = null;
    private PulseAudioFilePlayer paPlayer = null;
    /**
     * Non-null exactly while at least one local listener is registered.
     */
    private MediaMgrAudioMonitoringListener audioMonitoringListener = null;
    /**
     * Key under which createICESessionAdapter caches the adapter in the media session.
     * getICESessionAdapter reads it back only when ICE is enabled for that session.
     */
    public static final String MEDIA_SESSION_ICE_ADAPTER = "media.session.ice.adapter";

	
	/**
	 * Registers this instance as the media event manager's delegate at construction, before
	 * initialize() has attached any engine listeners.
	 */
	public GIPSMediaManagerImpl() {
		// When this class's logger is at FINER, the engine's multimedia loggers are raised so
		// their tracing shows up alongside this class's output.
		if (LOGGER.isLoggable(Level.FINER)) {
			List loggerList = new ArrayList(5); 
			loggerList.add("com.ibm.collaboration.realtime.multimedia");
			loggerList.add("com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips");
			loggerList.add("com.ibm.collaboration.realtime.multimedia.video.gips");
			
			for (int i = 0; i < loggerList.size(); i++) {
				Logger logger = Logger.getLogger((String) loggerList.get(i));  
				// Only ever lowers the threshold. A logger already at FINE or finer keeps its
				// level.
				if (!logger.isLoggable(Level.FINE)) {
					logger.setLevel(Level.FINE);
				}
			}
		}
		
		// Initial capacity of 1, since a single local listener is the usual case.
		localListeners = new ArrayList <LocalMediaEventListener>(1);
		
		// The cast requires the factory to return a MediaEventManagerInternal; any other type
		// makes construction fail with ClassCastException.
		MediaEventManagerInternal mediaEvtManager = (MediaEventManagerInternal) CallFactory.getInstance().createMediaEventManager();
		mediaEvtManager.setDelegate(this);
    }
    
    /**
     * Appends the local listener list and the monitoring listener to the base summary.
     */
    public void writeSummary(PrintWriter writer) {
        super.writeSummary( writer );
        
        try{
        	writer.println("Local Media Event Listeners:");
        	writer.println("=============================================");
        	writer.println(localListeners);
        	writer.println();
        	
        	writer.println("Audio Monitoring Listener:");
        	writer.println("=============================================");
        	writer.println(audioMonitoringListener);
        	writer.println();
        }catch (Throwable e) {
            // Any failure while printing is logged at FINER and swallowed, so a diagnostic dump
            // never fails its caller.
            LOGGER.logp(Level.FINER, CNAME, "writeSummary", e.toString(), e);
        }
    }

	/**
	 * The first registration enables engine audio monitoring and attaches one shared monitoring
	 * listener. Later registrations only join the list. The same listener added twice is kept
	 * twice and receives every sample twice.
	 */
	@Override
	public void addListener(LocalMediaEventListener listener) {
		synchronized(localListeners){
			// Checked before the add, so monitoring starts exactly on the transition from zero to
			// one listener.
			if (localListeners.isEmpty()) {
				AudioMonitoringManager.getAudioMonitoringManager().enableMonitoring();
				audioMonitoringListener = new MediaMgrAudioMonitoringListener();
				AudioMonitoringManager.getAudioMonitoringManager().addListener(audioMonitoringListener);
			}
			localListeners.add(listener);
		}	
	}

	
	/**
	 * When one entry remains, monitoring is disabled and the shared monitoring listener is
	 * detached before the entry is removed.
	 */
	@Override
	public void removeListener(LocalMediaEventListener listener) {
		synchronized(localListeners){
			if (localListeners.size() == 1) {
				AudioMonitoringManager.getAudioMonitoringManager().disableMonitoring();
				AudioMonitoringManager.getAudioMonitoringManager().removeListener(audioMonitoringListener);
				audioMonitoringListener = null;
			}
			localListeners.remove(listener);
		}	
	}
	
    /**
     * Returns null when ICE is disabled for the session. Otherwise it makes sure an ICE adapter
     * exists, restarts it if the remote SDP calls for it, and returns a map holding an entry for
     * every ICE media type in the request. The map always has a key for each type, though a value
     * may be null.
     */
    public Map<Integer, Object[]> getICEAttributes(MediaSession mediaSession) {
        Map<Integer, Object[]> iceAttrs     = null;
        
        if (mediaSession.getBoolean("media.session.ice.enabled")) {
            // ld holds the remote SDP. It is null on the offering side, so the adapter is then
            // created and started with null expected attributes.
            SessionDescription ld           = mediaSession.getRemoteSDP();
            String expectedMediaAttributes  = ld != null ? ld.toString() : null;
            IceSessionAdapter msa           = getICESessionAdapter(mediaSession);
            long startTime                  = System.currentTimeMillis();
            int[] iceMediaTypes             = (int[])null;
    
            // The secure SAVP variants are requested only for media whose crypto policy is
            // present, while plain AVP is always requested for both audio and video. The array
            // therefore has 2 to 4 entries, with audio types listed before video types;
            // getICEPorts offsets ports by this index.
            if (mediaSession.getAudioCryptoPolicy() != null && mediaSession.getVideoCryptoPolicy() != null) {
                iceMediaTypes  = new int[] {
                        SessionDescription.ICE_AUDIO_TRANSPORT_RTP_AVP
                      , SessionDescription.ICE_AUDIO_TRANSPORT_RTP_SAVP
                      , SessionDescription.ICE_VIDEO_TRANSPORT_RTP_AVP
                      , SessionDescription.ICE_VIDEO_TRANSPORT_RTP_SAVP
                    };
            } else if (mediaSession.getAudioCryptoPolicy() != null) { // Audio crypto only
                iceMediaTypes  = new int[] {
                        SessionDescription.ICE_AUDIO_TRANSPORT_RTP_AVP
                      , SessionDescription.ICE_AUDIO_TRANSPORT_RTP_SAVP
                      , SessionDescription.ICE_VIDEO_TRANSPORT_RTP_AVP
                    };
                
            } else if (mediaSession.getVideoCryptoPolicy() != null) { // Video crypto only
                iceMediaTypes  = new int[] {
                        SessionDescription.ICE_AUDIO_TRANSPORT_RTP_AVP
                      , SessionDescription.ICE_VIDEO_TRANSPORT_RTP_AVP
                      , SessionDescription.ICE_VIDEO_TRANSPORT_RTP_SAVP
                    };
            } else {
                iceMediaTypes  = new int[] {
                        SessionDescription.ICE_AUDIO_TRANSPORT_RTP_AVP
                      , SessionDescription.ICE_VIDEO_TRANSPORT_RTP_AVP
                    };
            }
            // Local ports are computed before any adapter exists; row i of the result belongs to
            // iceMediaTypes[i].
            int[][] localPorts = getICEPorts( mediaSession, iceMediaTypes );
          
            // Only a newly created adapter yields attributes from createSession. With an adapter
            // already cached, iceAttrs stays null here and every type is fetched in the loop
            // below.
            if (msa == null) {
                msa = createICESessionAdapter(mediaSession);
                if (msa != null && ServiceUtil.getStatus()) {
                	msa.setSIPCall(true);
                }
                iceAttrs = msa.createSession( expectedMediaAttributes, localPorts, iceMediaTypes );
                msa.startSession(expectedMediaAttributes,iceMediaTypes);
            }
            
            // Applied again so that an adapter cached from an earlier call also gets the SIP call
            // flag.
            if (ServiceUtil.getStatus()) {
               msa.setSIPCall(true);
            }
            
            // Check if ICE session must be restarted.
            if (msa.isRestartNeeded(expectedMediaAttributes)) {
                // The old session is closed before its replacement is built.
                // createICESessionAdapter overwrites the cached adapter in the media session, so
                // later lookups see the new one.
                msa.closeSession();
                msa      = createICESessionAdapter(mediaSession);
                iceAttrs = msa.createSession( expectedMediaAttributes, localPorts, iceMediaTypes );
                msa.startSession(expectedMediaAttributes,iceMediaTypes);
    
                if (LOGGER.isLoggable(Level.FINE)) {
                    StringBuffer msg = new StringBuffer();
    
                    msg.append("session id=").append(mediaSession.getId());
                    msg.append(" [ICE] session restarted offeredSDP=").append(expectedMediaAttributes);
                    LOGGER.logp(Level.FINE, CNAME, "getICEAttributes", msg.toString());
                }
            }
            
    
            // Guarantees a non-null map whenever ICE is enabled, even when no createSession call
            // ran.
            if (iceAttrs == null) {
                iceAttrs = new HashMap();
            }
    
            // Request ICE attributes
            Integer iceMediaType;
    
            for (int i = 0; i < iceMediaTypes.length; ++i) {
                iceMediaType = iceMediaTypes[i];
    
                // Entries already produced by createSession are kept; only missing types are asked
                // of the adapter.
                if (!iceAttrs.containsKey(iceMediaType)) {
                    iceAttrs.put(iceMediaType, msa.getICEAttributes(iceMediaType));
                }
            }
            
            // Elapsed time covers adapter creation, any restart, and all attribute requests.
            if (LOGGER.isLoggable(Level.FINE)) {
                StringBuffer msg = new StringBuffer();
                Object[] attrs   = (Object[])null;
    
                msg.append("session id=").append(mediaSession.getId());
                msg.append(" [ICE] elapsed time=").append(System.currentTimeMillis() - startTime);
    
                for (Integer type : iceAttrs.keySet()) {
                    attrs = iceAttrs.get(type);
                    msg.append(" iceAttributes[").append(type).append("]=");
    
                    if (attrs != null) {
                        msg.append(Arrays.asList(attrs));
                    }
                }
    
                msg.append("\nlocalSDP=").append(mediaSession.getLocalSDP());
                msg.append("\nremoteSDP=").append(mediaSession.getRemoteSDP());
                LOGGER.logp(Level.FINE, CNAME, "getICEAttributes", msg.toString());
            }
        }
    
        return iceAttrs;
    }

/**
 * @param mediaSession
 *            the media session for the audio stream to use the specified
 *            audio RTP/RTCP socket address
 * @param audioRTPSocketAddress
 *            the audio RTP/RTCP socket address to which RTP/RTCP is sent and
 *            received for the audio stream
 * @return true if the audio RTP/RTCP socket is successfully created; false
 *         otherwise
 */
    public boolean createAudioSocket(MediaSession mediaSession, InetSocketAddress audioRTPSocketAddress) throws MediaException {
    	// Returns false instead of throwing when no transport is obtained or the transport
    	// recorded an exception; the caller decides what to do about it.
    	boolean rc = true;
        // createAudioStream and releaseSession make the same getInstance call with the session's
        // audio address and traffic class.
        GIPSTransport gipsTransport = GIPSTransport.getInstance(audioRTPSocketAddress, mediaSession.getInteger("media.session.audio.traffic.class"), true);
    
        if (gipsTransport == null || gipsTransport.hasException()) {
        	rc = false;
        }
    
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "createAudioSocket", new StringBuilder("session id=").append(mediaSession.getId()).append(" rc=").append(rc).append(" addr=").append(audioRTPSocketAddress).toString());
            
        return rc;
    }
    
    /**
     * @param mediaSession
     *            the audio media session to use the specified audio stream URI
     *            and audio crypto policies to access the associated audio
     *            stream
     * @param audioStreamURI
     *            the audio stream URI for the audio stream whereby RTP is sent
     * @param sendCryptoPolicy
     *            the crypto policy on the sender
     * @param receiveCryptoPolicy
     *            the crypto policy on the receiver
     * @return the opaque object representing an IMedia Media Plugin audio media
     *         stream from the specified media session, audio stream, and audio
     *         crypto policies
     */
    @Override
    public Object createAudioStream(MediaSession mediaSession, URI audioStreamURI, CryptoPolicy sendCryptoPolicy, CryptoPolicy receiveCryptoPolicy) throws MediaException {
        // An existing live channel for the URI is returned unchanged, and the crypto arguments are
        // then ignored. Any failure is logged and rethrown wrapped in MediaException.
        GIPSChannel gipsChannel  = (GIPSChannel)null;
    
        try {
            // Holding the session lock across lookup and creation keeps two callers for one
            // session from each building a channel for the same URI.
            synchronized (mediaSession) {
                gipsChannel = (GIPSChannel)getAudioStream(mediaSession, audioStreamURI);
    
                if (gipsChannel == null) {
                    String audioSendHost  = audioStreamURI.getHost();
                    int audioSendPort     = audioStreamURI.getPort();
                    GIPSCodec sendCodec   = getSendGIPSCodec(mediaSession, audioStreamURI);
                    gipsChannel           = GIPSChannel.createChannel(false
                                                                    , sendCodec
                                                                    , false
                                                                    , GIPSTransport.getInstance(mediaSession.getAudioRTPSocketAddress(), mediaSession.getInteger("media.session.audio.traffic.class"), true)
                                                                    );
    
                    // Both the receiving and the sending socket point at the host and port carried
                    // by the stream URI.
                    gipsChannel.setReceivingSocket(new String[] { audioSendHost }, audioSendPort, -1);
                    gipsChannel.setSendingSocket(audioSendHost, audioSendPort, -1);
                    
                    // The receive codec is built separately because it takes the receive payload
                    // type from the URI, while the send codec takes the codec payload.
                    GIPSCodec recCodec = getReceiveGIPSCodec( mediaSession, audioStreamURI );
                    gipsChannel.setRecPayloadType( recCodec );
                    
                    // -1 means the URI offers no comfort noise payload; voice activity detection
                    // is then switched off.
                    int cnPayload             = getCNPayload(audioStreamURI);
    
                    // Enable comfort noise
                    if (cnPayload != -1) {
                        gipsChannel.setCNPayloadType(cnPayload);
                        // The second setVADStatus argument comes from "gips.disableDTX" when
                        // comfort noise is negotiated and is always true otherwise.
                        gipsChannel.setVADStatus(true, mediaSession.getBoolean("gips.disableDTX"));
                    } else {
                        gipsChannel.setVADStatus(false, true);
                    }
                    
                    // RTCP needs both QoS on the session and a non-zero RTCP value on the URI;
                    // either one missing disables it.
                    boolean isRTCPEnabled = mediaSession.getQoS() && getRTCP(audioStreamURI) != 0;
                    gipsChannel.setRTCPEnabled(isRTCPEnabled);
    
                    // Encryption is set up only when a receive policy exists. getCryptoSuite must
                    // not return null. On the SRTP branch sendCryptoPolicy is dereferenced, so it
                    // must be present too.
                    if (receiveCryptoPolicy != null) {
                        String suite = receiveCryptoPolicy.getCryptoSuite();

                        // RTP Encryption
                        if (suite.equalsIgnoreCase("ST_FIPS")) {
                            // ST_FIPS and ST_RC2 both use the single key from the receive policy
                            // and differ only in the third argument. Any other suite name is
                            // treated as SRTP with separate send and receive keys.
                            gipsChannel.setEncryptionKey(receiveCryptoPolicy.getKey(), false, true);
                        } else if (suite.equalsIgnoreCase("ST_RC2")) {
                            gipsChannel.setEncryptionKey(receiveCryptoPolicy.getKey(), false, false);
                        } else {
                            // SRTP
                            gipsChannel.enableSRTPSend(sendCryptoPolicy.getCipherType(), sendCryptoPolicy.getCipherKeyLength(), sendCryptoPolicy.getAuthType(),
                                    sendCryptoPolicy.getAuthKeyLength(), sendCryptoPolicy.getAuthTagLength(),
                                    sendCryptoPolicy.getSecurity(), sendCryptoPolicy.getKey());
                            gipsChannel.enableSRTPReceive(receiveCryptoPolicy.getCipherType(), receiveCryptoPolicy.getCipherKeyLength(), receiveCryptoPolicy.getAuthType(),
                                    receiveCryptoPolicy.getAuthKeyLength(), receiveCryptoPolicy.getAuthTagLength(),
                                    receiveCryptoPolicy.getSecurity(), receiveCryptoPolicy.getKey());

                            // Logged only when the two negotiated policies differ.
                            if (LOGGER.isLoggable(Level.FINE)) {
                                String sendPolicyStr = sendCryptoPolicy.toString();
                                String receivePolicyStr = receiveCryptoPolicy.toString();
                                if (!sendPolicyStr.equals(receivePolicyStr)) {
                                    StringBuffer str = new StringBuffer();
                                    str.append("negotiated unique crypto policies");
                                    str.append("\nsendCrypto   =").append(sendPolicyStr);
                                    str.append("\nreceiveCrypto=").append(receivePolicyStr);
                                    LOGGER.logp(Level.FINE, CNAME, "createAudioStream", str.toString());
                                }
                            }
                        }
                    }
    
                    // A session that was muted before this channel existed stays muted on the new
                    // channel.
                    if (mediaSession.getBoolean("media.session.audio.muted")) {
                        gipsChannel.muteMicrophone(true);
                    }
                    
                    // Voice activity monitoring is enabled before ICE starts, so vadDetection
                    // callbacks can arrive as soon as media flows.
                    gipsChannel.monitorVoiceActivity();
                    // ICE listeners are attached before the channel is stored in the session.
                    startICESession(mediaSession, audioStreamURI, gipsChannel);
                    
                    // Stored under the URI's string form, which is the key getAudioStream looks up
                    // first.
                    mediaSession.addMediaStream(audioStreamURI.toString(), gipsChannel);

                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CNAME, "createAudioStream", new StringBuilder("created audio stream session id=").append(mediaSession.getId()).append(" sendStreamURI=").append(audioStreamURI)
                        																				.append(" sendCodec=").append(sendCodec).append(" recvCodec=").append(recCodec).append(" gipsChannel=").append(gipsChannel).toString());
                    }
                }
            }
        
            // Null only if creation threw, in which case the catch below rethrows.
            return gipsChannel;
        } catch (Throwable t) {
            // Logged at WARNING for every failure; the session dump is added only at FINE.
            LOGGER.logp(Level.WARNING, CNAME, "createAudioStream", t.toString(), t);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CNAME, "createAudioStream", new StringBuffer().append("exception creating audio stream id=")
                																		.append(mediaSession.getId()).append(" sendStreamURI=").append(audioStreamURI)
                																		.append(" gipsChannel=").append(gipsChannel).append(" mediaSessions=").append(getMediaSessions()).toString());
            }
            throw new MediaException(t);
        }
    }
    
    /**
     * @param mediaSession
     *            the media session for the video stream to use the specified
     *            video RTP/RTCP socket address
     * @param videoRTPSocketAddress
     *            the video RTP/RTCP socket address to which RTP/RTCP is sent
     *            and received for the video stream
     * @return true if the video RTP/RTCP socket is successfully created; false
     *         otherwise
     */
    public boolean createVideoSocket(MediaSession mediaSession, InetSocketAddress videoRTPSocketAddress) throws MediaException {
    	// Returns false instead of throwing when no transport is obtained or the transport
    	// recorded an exception.
    	boolean rc = true;
        GIPSVideoTransport gipsVideoTransport = GIPSVideoTransport.getInstance(videoRTPSocketAddress, mediaSession.getInteger("media.session.video.traffic.class"));
    
        if (gipsVideoTransport == null || gipsVideoTransport.hasException()) {
        	rc = false;
        }
    
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "createVideoSocket", new StringBuilder("session id=").append(mediaSession.getId()).append(" rc=").append(rc).append(" addr=").append(videoRTPSocketAddress).toString());
            
        return rc;
    }
    
    /**
     * @param mediaSession
     *            the video media session to use the specified video stream URI
     *            and video crypto policies to access the associated video
     *            stream
     * @param videoStreamURI
     *            the video stream URI for the video stream whereby RTP is
     *            sent
     * @param sendCryptoPolicy
     *            the crypto policy on the sender
     * @param receiveCryptoPolicy
     *            the crypto policy on the receiver
     * @return the opaque object representing an IMedia Media Plugin video media
     *         stream from the specified media session, video stream, and video
     *         crypto policies
     */
    @Override
    public Object createVideoStream(MediaSession mediaSession, URI videoStreamURI, CryptoPolicy sendCryptoPolicy, CryptoPolicy receiveCryptoPolicy) throws MediaException {
        // Only "main" content, or a URI with no content, is accepted. The MediaException thrown
        // for any other content is caught below and rethrown wrapped in a new MediaException.
        GIPSVideoChannel gipsVideoChannel  = (GIPSVideoChannel)null;
    
        try {
            String content  = getContent(videoStreamURI);
    
            if (content == null || content.equals("main")) {
                synchronized (mediaSession) {
                    // An existing live video channel for the URI is returned unchanged, and no
                    // new-stream event is raised.
                    gipsVideoChannel = (GIPSVideoChannel)getVideoStream(mediaSession, videoStreamURI);
    
                    if (gipsVideoChannel == null) {
                        // The video channel is tied to the first live audio channel of the
                        // session. When there is none, id 0 is passed and only a FINE message
                        // records it.
                        GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);
                        int audioChannelId         = 0;
    
                        if (gipsChannels.length > 0 && gipsChannels[0] != null) {
                            audioChannelId = gipsChannels[0].getId();
                        } else {
                            if (LOGGER.isLoggable(Level.FINE)) 
                                LOGGER.logp(Level.FINE, CNAME, "createVideoStream", new StringBuilder("unable to find an audio channel for session=").append(mediaSession).toString());
                        }
    
                        
                        GIPSVideoTransport gipsVideoTransport = GIPSVideoTransport.getInstance(mediaSession.getVideoRTPSocketAddress(), mediaSession.getInteger("media.session.video.traffic.class"));
                        // The first codec in the list becomes the send codec. An empty list makes
                        // get(0) throw IndexOutOfBoundsException, which ends as MediaException.
                        List gipsVideoCodecs           = getGIPSVideoCodecs(mediaSession, videoStreamURI);
                        GIPSVideoCodec videoSendCodec      = (GIPSVideoCodec)gipsVideoCodecs.get(0);
                        
                        // The whole codec list is passed so the channel knows every acceptable
                        // codec, not only the send codec.
                        gipsVideoChannel = GIPSVideoChannelManager.createVideoChannel(audioChannelId,
                                                                     gipsVideoTransport,
                                                                     gipsVideoCodecs,
                                                                     videoSendCodec.getCodecSpecificParameter(),
                                                                     false, 0);
                        
                        // RTCP needs both QoS on the session and a non-zero RTCP value on the URI.
                        boolean isRTCPEnabled = mediaSession.getQoS() && getRTCP(videoStreamURI) != 0;
                        gipsVideoChannel.setRTCPEnabled(isRTCPEnabled);

                        gipsVideoChannel.setSignalPacketLoss(mediaSession.getBoolean("media.session.video.signal.packet.loss"));
                        // The method name is spelled as the engine defines it.
                        GIPSVideoChannelManager.assoicateVideoChannel(gipsVideoChannel.getChannelId(), videoStreamURI.getHost(), videoStreamURI.getPort());

                        // Unlike audio, both ST_FIPS and ST_RC2 set the same single key. On the
                        // SRTP branch sendCryptoPolicy must be non-null.
                        if (receiveCryptoPolicy != null) {
                            String suite = receiveCryptoPolicy.getCryptoSuite();

                            // RTP Encryption
                            if (suite.equalsIgnoreCase("ST_FIPS") || suite.equalsIgnoreCase("ST_RC2")) {
                                gipsVideoChannel.setEncryptionKey(receiveCryptoPolicy.getKey());
                            } else {
                                // SRTP
                                gipsVideoChannel.enableSRTPSend(sendCryptoPolicy.getCipherType(), sendCryptoPolicy.getCipherKeyLength(), sendCryptoPolicy.getAuthType(),
                                        sendCryptoPolicy.getAuthKeyLength(), sendCryptoPolicy.getAuthTagLength(),
                                        sendCryptoPolicy.getSecurity(), sendCryptoPolicy.getKey());
                                gipsVideoChannel.enableSRTPReceive(receiveCryptoPolicy.getCipherType(), receiveCryptoPolicy.getCipherKeyLength(), receiveCryptoPolicy.getAuthType(),
                                        receiveCryptoPolicy.getAuthKeyLength(), receiveCryptoPolicy.getAuthTagLength(),
                                        receiveCryptoPolicy.getSecurity(), receiveCryptoPolicy.getKey());

                                if (LOGGER.isLoggable(Level.FINE)) {
                                    String sendPolicyStr = sendCryptoPolicy.toString();
                                    String receivePolicyStr = receiveCryptoPolicy.toString();
                                    if (!sendPolicyStr.equals(receivePolicyStr)) {
                                        StringBuffer str = new StringBuffer();
                                        str.append("negotiated unique crypto policies");
                                        str.append("\nsendCrypto   =").append(sendPolicyStr);
                                        str.append("\nreceiveCrypto=").append(receivePolicyStr);
                                        LOGGER.logp(Level.FINE, CNAME, "createVideoStream", str.toString());
                                    }
                                }
                            }
                        }

                        // ICE listeners for video also include the first audio channel; see
                        // startICESession.
                        startICESession(mediaSession, videoStreamURI, gipsVideoChannel);
                        mediaSession.addMediaStream(videoStreamURI.toString(), gipsVideoChannel);

                        // Event 112 carries the send codec description and is raised only when a
                        // new channel was created here.
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CNAME, "createVideoStream", new StringBuilder("created video stream session id=").append(mediaSession.getId()).append(" sendStreamURI=").append(videoStreamURI)
                        																				.append(" gipsVideoCodec=").append(videoSendCodec).append(" gipsVideoChannel=").append(gipsVideoChannel).toString());
                        }
                
                        // Raise a new video stream media event
                        sendMediaEvent(
                             createMediaEvent(112
                                                            , mediaSession.getId()
                                                            , mediaSession.getProperty("media.session.placeid")
                                                            , videoSendCodec.getDescription()
                                                            , -1
                                 )
                           );
                    }
                }
            } else { // Multiple video content types not supported
                // Only one video content type per session is handled.
                throw new MediaException(new StringBuilder("unsupported content=").append(content).toString());
            }
    
            // Null only if creation threw.
            return gipsVideoChannel;
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "createVideoStream", t.toString(), t);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CNAME, "createVideoStream", new StringBuffer().append("exception creating video stream id=")
                																		.append(mediaSession.getId()).append(" sendStreamURI=").append(videoStreamURI)
                																		.append(" gipsVideoChannel=").append(gipsVideoChannel).append(" mediaSessions=").append(getMediaSessions()).toString());
            }
            throw new MediaException(t);
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified audio stream URI that
     *            must be terminated
     * @param audioStreamURI
     *            the audio stream URI for the audio stream which must be
     *            terminated
     * @param negotiated
     *            if negotiated use the specified audio stream URI that must be
     *            terminated
     */
    public void destroyAudioStream(MediaSession mediaSession, URI audioStreamURI, boolean negotiated) throws MediaException {
        // Failures are logged at SEVERE and never propagated, despite the throws clause.
        try {
            // The lookup may fall back to an ICE or address match, so the stream found can be
            // stored under a key other than the given URI. destroyMediaStream removes only the
            // entry for the given URI.
            Object audioStream  = getAudioStream(mediaSession, audioStreamURI);
    
            // A negotiated value of true leaves the ICE session untouched; see stopICESession.
            stopICESession(mediaSession, audioStreamURI, audioStream, negotiated);
            destroyMediaStream(mediaSession, audioStreamURI, audioStream);
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "destroyAudioStream", t.toString(), t);
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified video stream URI that
     *            must be terminated
     * @param videoStreamURI
     *            the video stream URI for the video stream which must be
     *            terminated
     * @param negotiated
     *            if negotiated use the specified audio stream URI that must be
     *            terminated
     */
    public void destroyVideoStream(MediaSession mediaSession, URI videoStreamURI, boolean negotiated) throws MediaException {
        // Failures are logged at SEVERE and never propagated.
        try {
            Object videoStream  = getVideoStream(mediaSession, videoStreamURI);
    
            stopICESession(mediaSession, videoStreamURI, videoStream, negotiated);
            destroyMediaStream(mediaSession, videoStreamURI, videoStream);
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "destroyVideoStream", t.toString(), t);
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified audio stream URI to
     *            retrieve the associated audio stream
     * @param audioStreamURI
     *            the audio stream URI for which to retrieve the associated
     *            audio stream
     * @return the opaque object representing an IMedia Media Plugin audio media
     *         stream with the specified media session and audio stream URI
     */
    public Object getAudioStream(MediaSession mediaSession, URI audioStreamURI) throws MediaException {
        // Three-stage lookup: the exact URI key, then an ICE match on type, transport and
        // encoding, then a match on host, port, type, transport and encoding. A terminated channel
        // found at any stage is removed from the session and treated as missing. An object of
        // another type under the key fails the cast with ClassCastException.
        Object audioStream = mediaSession.getMediaStream(audioStreamURI.toString());
    
        // Is the audio stream valid ?
        if (audioStream != null) {
            GIPSChannel gipsChannel = (GIPSChannel)audioStream;
    
            // Terminated channels are pruned here so callers never get a channel that can no
            // longer carry media.
            if (gipsChannel.isTerminated()) {
                audioStream = null;
                mediaSession.removeMediaStream(gipsChannel);
            }
        }
    
        // Are we using ICE ?
        if (audioStream == null) {
            IceSessionAdapter iceSessionAdapter = getICESessionAdapter(mediaSession);
    
            // The ICE match is tried only after the adapter has bound a positive audio port.
            if (iceSessionAdapter != null) {
                InetSocketAddress diaFrameworkAddr = iceSessionAdapter.getAudioAddress();
    
                // Did we successfully establish an RTP socket ?
                if (diaFrameworkAddr != null && diaFrameworkAddr.getPort() > 0) {
                    audioStream = getICEMediaStream(mediaSession, audioStreamURI);
                }
            }
        }
    
        // Validate audio stream from ICE
        if (audioStream != null) {
            GIPSChannel gipsChannel = (GIPSChannel)audioStream;
    
            if (gipsChannel.isTerminated()) {
                audioStream = null;
                mediaSession.removeMediaStream(gipsChannel);
            }
        }
    
        // Tried only when both the exact key and the ICE match gave nothing.
        if (audioStream == null) {
            // Last chance to retrieve the audio stream
            audioStream = getMediaStream(mediaSession, audioStreamURI);
        }
    
        // Validate audio stream from fallback
        if (audioStream != null) {
            GIPSChannel gipsChannel = (GIPSChannel)audioStream;
    
            if (gipsChannel.isTerminated()) {
                audioStream = null;
                mediaSession.removeMediaStream(gipsChannel);
            }
        }
    
        // Null when no live channel matched at any stage.
        return audioStream;
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified video stream URI to
     *            retrieve the associated video stream
     * @param videoStreamURI
     *            the video stream URI for which to retrieve the associated
     *            video stream
     * @return the opaque object representing an IMedia Media Plugin video media
     *         stream with the specified media session and video stream URI
     */
    public Object getVideoStream(MediaSession mediaSession, URI videoStreamURI) throws MediaException {
        // Same three-stage lookup as getAudioStream, using the adapter's video address and
        // GIPSVideoChannel.
        Object videoStream  = mediaSession.getMediaStream(videoStreamURI.toString());
    
        // Is the video stream valid ?
        if (videoStream != null) {
            GIPSVideoChannel gipsVideoChannel  = (GIPSVideoChannel)videoStream;
    
            if (gipsVideoChannel.isTerminated()) {
                videoStream = null;
                mediaSession.removeMediaStream(gipsVideoChannel);
            }
        }
    
        // Are we using ICE media ?
        if (videoStream == null) {
            IceSessionAdapter iceSessionAdapter  = getICESessionAdapter(mediaSession);
    
            if (iceSessionAdapter != null) {
                InetSocketAddress diaFrameworkAddr  = iceSessionAdapter.getVideoAddress();
    
                // Did we successfully establish an RTP socket
                if (diaFrameworkAddr != null && diaFrameworkAddr.getPort() > 0) {
                    videoStream = getICEMediaStream(mediaSession, videoStreamURI);
                }
            }
        }
    
        // Validate video stream from ICE
        if (videoStream != null) {
            GIPSVideoChannel gipsVideoChannel  = (GIPSVideoChannel)videoStream;
    
            if (gipsVideoChannel.isTerminated()) {
                videoStream = null;
                mediaSession.removeMediaStream(gipsVideoChannel);
            }
        }
    
        if (videoStream == null) {
            // Last chance - retrieve the video stream
            videoStream = getMediaStream(mediaSession, videoStreamURI);
        }
    
        // Validate video stream from fallback
        if (videoStream != null) {
            GIPSVideoChannel channel = (GIPSVideoChannel)videoStream;
    
            if (channel.isTerminated()) {
                videoStream = null;
                mediaSession.removeMediaStream(channel);
            }
        }

        return videoStream;
    }
    
    /**
     * @param videoEncoding
     *            the video encoding for the selected video codec
     * @param videoResolution
     *            the video resolution for the selected video codec
     * @param videoMaxBitRate
     *            the maximum bit rate (bps) for the selected video codec whose
     *            parameters must be returned
     * @return the selected video codec parameters using the specified video
     *         encoding, resolution, and maximum bit rate
     */
    public int[] getVideoParameters(String videoEncoding, String videoResolution, int videoMaxBitRate) throws MediaException {
        // Ten slots, each left at -1 when unknown. The layout is: 0 payload type, 1 width, 2
        // height, 3 max bit rate, 4 frame rate, 5 max MBPS, 6 profile IDC, 7 profile IOP, 8 level,
        // 9 packetization mode.
        int[] videoParams  = new int[] {
                -1
                , -1
                , -1
                , -1
                , -1
                , -1
                , -1
                , -1
                , -1
                , -1
            };
    
        // Lookup the payload type associated with a specific encoding
        if ("H263".equalsIgnoreCase(videoEncoding)) {
            // 34 is the static RTP payload type assigned to H.263. 126 lies in the dynamic range
            // 96 to 127. Any other encoding leaves slot 0 at -1.
            videoParams[0] = 34;
        } else if ("H264".equalsIgnoreCase(videoEncoding)) {
            videoParams[0] = 126;
        }
    
        // Only the first matching codec is used. With no match, slots 1 to 9 stay -1.
        List gipsVideoCodecs  = GIPSVideoCodec.getGIPSVideoCodecs(videoEncoding, videoResolution, videoMaxBitRate, -1, -1);
    
        // Return selected codec parameters
        if (gipsVideoCodecs.size() > 0) {
            GIPSVideoCodec gipsVideoCodec  = (GIPSVideoCodec)gipsVideoCodecs.get(0);

            // Retrieve selected video codec encoding parameters
            videoParams[1] = gipsVideoCodec.getWidth();
            videoParams[2] = gipsVideoCodec.getHeight();
            videoParams[3] = gipsVideoCodec.getMaxBitRate();
            videoParams[4] = gipsVideoCodec.getFrameRate();

            // Current video properties
            VideoProperties vidProperties = VideoProperties.getVideoProperties();
            // Slots 5, 6, 7 and 9 come from the current video properties and stay -1 if those
            // cannot be loaded; slot 8 comes from the codec itself.
            videoParams[5] = vidProperties != null ? vidProperties.getSelectedMaxMBPS()            : -1;
            videoParams[6] = vidProperties != null ? vidProperties.getSelectedProfileIDC()         : -1;
            videoParams[7] = vidProperties != null ? vidProperties.getSelectedProfileIOP()         : -1;
            videoParams[8] = gipsVideoCodec.getLevel();
            videoParams[9] = vidProperties != null ? vidProperties.getSelectedPacketizationMode() : -1;
        }
    
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "getVideoParameters", new StringBuffer().append("encoding=")
                                                                                .append(videoEncoding).append(" videoResolution=")
                                                                                .append(videoResolution).append(" maxBitRate=")
                                                                                .append(videoMaxBitRate).append(" videoParams=")
                                                                                .append(Arrays.toString(videoParams)).toString());
    
        return videoParams;
    }
    
    /**
     * @param videoEncoding
     *            the video encoding for the selected video codec
     * @param videoWidth
     *            the video resolution width (pixels for the selected video
     *            codec
     * @param videoHeight
     *            the video resolution height (pixels for the selected video
     *            codec
     * @param videoMaxBitRate
     *            the maximum bit rate (bps) for the selected video codec
     * @param videoFramerate
     *            the minimum frame rate (fps) for the selected video codec
     * @param videoLevel
     *            the maximum H.264 level (only used for the H.264 video
     *            encoding)
     * @return the selected video resolution of the first video codec using the
     *         specified video encoding, dimensions, maximum bit rate, minimum
     *         frame rate, and maximum H.264 level
     */
    public String getVideoResolution(String videoEncoding, int videoWidth, int videoHeight, int videoMaxBitRate, int videoFramerate, int videoLevel) throws MediaException {
        // Among codecs matching encoding, width, height and frame rate, picks the one with the
        // largest max bit rate that still has a level at or below videoLevel, a frame rate at or
        // above the request, and a max bit rate within budget. Example: with a 512000 budget and
        // candidates at 256000, 384000 and 768000, the 384000 codec is chosen. Returns null when
        // every lookup fails.
        String videoResolution  = (String)null;
        GIPSVideoCodec gipsVideoCodec  = (GIPSVideoCodec)null;
        List gipsVideoCodecs  = GIPSVideoCodec.getGIPSVideoCodecs(videoEncoding, videoWidth, videoHeight, -1, videoFramerate);
    
        // Look for max video resolution
        for (int i = 0; i < gipsVideoCodecs.size(); ++i) {
            GIPSVideoCodec codec  = (GIPSVideoCodec)gipsVideoCodecs.get(i);
    
            // All three limits must hold; a codec failing any one of them is never chosen here.
            if (videoLevel >= codec.getLevel()
                    && videoFramerate <= codec.getFrameRate()
                    && videoMaxBitRate >= codec.getMaxBitRate()) {
                if (gipsVideoCodec == null) {
                    gipsVideoCodec = codec;
                } else if (gipsVideoCodec.getMaxBitRate() < codec.getMaxBitRate()) {
                    // Strictly greater bit rate only, so of two equal candidates the earlier one
                    // is kept.
                    gipsVideoCodec = codec;
                }
            }
        }
    
        // Fallback lookup that ignores resolution, first at the requested frame rate.
        if (gipsVideoCodec == null) {
            List codecs  = GIPSVideoCodec.getGIPSVideoCodecs(videoEncoding, (String)null, videoMaxBitRate, videoFramerate, videoLevel);
    
            if (codecs.size() > 0) {
                gipsVideoCodec = (GIPSVideoCodec)codecs.get(0);
            } else { // Look for max video resolution
                // Last attempt passes frame rate 0 to the lookup.
                codecs = GIPSVideoCodec.getGIPSVideoCodecs(videoEncoding, (String)null, videoMaxBitRate, 0, videoLevel);
        
                if (codecs.size() >  0) {
                    gipsVideoCodec = (GIPSVideoCodec)codecs.get(0);
                }
            }
        }
    
        // The resolution is reported as the chosen codec's description.
        if (gipsVideoCodec != null) {
            videoResolution = gipsVideoCodec.getDescription();
        }
    
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "getVideoResolution", new StringBuffer().append("encoding=")
                                                                                .append(videoEncoding).append(" width=")
                                                                                .append(videoWidth).append(" height=")
                                                                                .append(videoHeight).append(" maxBitRate=")
                                                                                .append(videoMaxBitRate).append(" minFrameRate=")
                                                                                .append(videoFramerate).append(" maxLevel=")
                                                                                .append(videoLevel).append(" videoResolution=")
                                                                                .append(videoResolution).toString());
    
        return videoResolution;
    }
    
    /**
     * Initialize the media plugin 
     */
    public void initialize() throws MediaException {
        // Engine version lookups run only at FINE, and any failure there is swallowed so that
        // logging cannot block initialization.
        if (LOGGER.isLoggable(Level.FINE)) {
            try {
            
                StringBuffer msg = new StringBuffer();

                msg.append(new StringBuilder("\nvoice engine version=").append(GIPSGeneral.getVersion()).toString());
                
                msg.append("\nvideo engine version=").append(GIPSVideoFactory.getGipsVideo().getVersion());
            
                LOGGER.logp(Level.FINE, CNAME, "initialize", msg.toString());
            } catch (Throwable t) {
                LOGGER.logp(Level.FINE, CNAME, "initialize", t.toString(), t);
            }
        }

        // Registers for five engine callbacks; uninitialize removes the same five.
        GIPSVadCallback.getInstance().addListener(this);
        Client.getInstance().addCallObserver(this);
        TransportManager.addTransportListener(this);
        GIPSChannelCallback.getInstance().addKeyFrameRequestListener(this);
        GIPSChannelCallback.getInstance().addVideoCallStatisticsListener(this);
    }
    
    /**
     * Release the appropriate media resources that are no longer required for
     * the specified media session
     * 
     * @param mediaSession
     *            the SIP session for which the appropriate media resources are
     *            no longer required
     */
    public void releaseSession(MediaSession mediaSession) throws MediaException {
        // Streams are destroyed first, then the ICE session is closed, then the audio and video
        // transports are destroyed. Each later step logs its own failure at FINE and lets the next
        // step run.
        releaseStreams(mediaSession);
    
        // Stop the Ice Session
        IceSessionAdapter iceSessionAdapter = getICESessionAdapter(mediaSession);
    
        // Reached only when ICE is enabled and an adapter is cached.
        if (iceSessionAdapter != null) {
            try {
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "releaseSession", new StringBuilder("session id=").append(mediaSession.getId()).append(" [ICE] closing session").toString());
    
                iceSessionAdapter.closeSession();
            
            } catch (Throwable t) {
                LOGGER.logp(Level.FINE, CNAME, "releaseSession", t.toString(), t);            
            }
        }

        // Close RTP socket established for media call establishment
        try {
            // The audio transport is released without first checking the address; any failure is
            // logged at FINE.
            GIPSTransport gipsTransport = GIPSTransport.getInstance(mediaSession.getAudioRTPSocketAddress(), mediaSession.getInteger("media.session.audio.traffic.class"), true);

            gipsTransport.destroy();
        } catch (Throwable t) {
            LOGGER.logp(Level.FINE, CNAME, "releaseSession", t.toString(), t);            
        }

        // The video transport exists only when a video address was set, so it is released only
        // then.
        if (mediaSession.getVideoRTPSocketAddress() != null) {
            try {
                GIPSVideoTransport gipsVideoTransport = GIPSVideoTransport.getInstance(mediaSession.getVideoRTPSocketAddress(), mediaSession.getInteger("media.session.video.traffic.class"));
                gipsVideoTransport.destroy();
            } catch (Throwable t) {
                LOGGER.logp(Level.FINE, CNAME, "releaseSession", t.toString(), t);            
            }
        }
    
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "releaseSession", new StringBuilder("session id=").append(mediaSession.getId()).append(" session=").append(mediaSession).toString());
    }
    
    /**
     * Release the appropriate media resources that are no longer required for
     * the specified media session, in preparation for re-initiating any new
     * calls
     * 
     * @param mediaSession
     *            the SIP session for which the appropriate media resources are
     *            no longer required
     */
    public void releaseStreams(MediaSession mediaSession) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "releaseStreams", new StringBuilder("session id=").append(mediaSession.getId()).toString());
    
        // Stop and destroy all previously allocated media streams
        List mediaSessionKeys  = mediaSession.getMediaStreamKeys();
    
        for (int i = 0; i < mediaSessionKeys.size(); ++i) {
            String streamURI         = (String)mediaSessionKeys.get(i);
            // Each key is parsed back into a URI; a key that is not a valid URI throws and ends
            // the loop.
            URI sendStreamURI        = URI.create(streamURI);
            Object gipsMediaStream   = mediaSession.getMediaStream(streamURI);
    
            // destroyMediaStream swallows its own failures, so one bad stream does not stop the
            // rest.
            destroyMediaStream(mediaSession, sendStreamURI, gipsMediaStream);            
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified DTMF digit and DTMF
     *            audio stream URI to send and play the DTMF digit
     * @param dtmf
     *            the DTMF digit that must be sent and played
     * @param dtmfURI
     *            the DTMF  audio stream URI of the audio stream that must
     *            send and play the dtmf
     * @param dtmfDurationInMsecs
     *            the duration (ms) of the DTMF tone digit
     */
    public void sendDTMF(MediaSession mediaSession, int dtmf, URI dtmfURI, int dtmfDurationInMsecs) throws MediaException {
        // Needs a GIPSChannel stored under exactly dtmfURI, with none of getAudioStream's
        // fallbacks. A missing stream fails with NullPointerException.
        GIPSChannel gipsChannel = (GIPSChannel)mediaSession.getMediaStream(dtmfURI.toString());
        // A duration of -1 passes 0 as the second argument; any other duration passes 1.
        int rc                  = gipsChannel.sendDTMF(dtmf, dtmfDurationInMsecs == -1 ? 0 : 1, dtmfDurationInMsecs);
    
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "sendDTMF", new StringBuffer().append("session id=").append(mediaSession.getId())
                                                                       .append(" rc=").append(rc)
                                                                       .append(" digit=").append(dtmf).toString());    
        
        // The digit is also played locally whatever rc the send returned.
        gipsChannel.playDTMF(dtmf);
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified video stream URI to
     *            start the video stream
     * @param videoStreamURI
     *            the video stream URI for the video stream which must start
     *            flowing
     * @param localCanvas
     *            the Canvas for rendering the locally captured camera
     *            associated with the specified video stream URI
     * @param remoteCanvas
     *            the Canvas for rendering the remote captured camera
     *            associated with the specified video stream URI
     * @param allowedBitRate
     *            the available bit rate that can be consumed by the video
     *            stream
     */
    public void startVideo(MediaSession mediaSession, URI videoStreamURI, Canvas localCanvas, Canvas remoteCanvas, int allowedBitRate, boolean isHalfCall) throws MediaException {
        // Does nothing when no live video channel exists for the URI. Failures are logged and
        // rethrown as MediaException.
        try {
            synchronized (mediaSession) {
                GIPSVideoChannel gipsVideoChannel  = getGIPSVideoChannel(mediaSession, videoStreamURI);
    
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "startVideo", new StringBuilder("sendVideo=")
                    															.append(isHalfCall).append(" sendStreamURI=").append(videoStreamURI)
                                                                                .append(" gipsVideoChannel=").append(gipsVideoChannel).toString());
                
                // A channel found but already terminated is skipped the same way as a missing one.
                if (gipsVideoChannel != null && !gipsVideoChannel.isTerminated()) {
                    String sendVideoHost                = videoStreamURI.getHost();
                    int sendVideoPort                   = videoStreamURI.getPort();
                    
                    // The first supported codec of the channel is the send codec, as chosen in
                    // createVideoStream.
                    List videoSendCodecs      = gipsVideoChannel.getSupportedVideoCodecs();
                    GIPSVideoCodec videoSendCodec       = (GIPSVideoCodec)videoSendCodecs.get(0);
                    // For H264 the receive codec allows up to 1920x1080 regardless of the send
                    // size; those dimensions are passed as the receive resolution.
                    GIPSVideoCodec videoReceiveCodec    = getReceiveGIPSVideoCodec(mediaSession, videoStreamURI, videoSendCodec);               
                    int videoResolutionWidth            = videoReceiveCodec.getWidth();
                    int videoResolutionHeight           = videoReceiveCodec.getHeight();
                    // No NTP time and -1 bit rate limits are passed, so the engine defaults apply.
                    byte[] sendNTPTime                  = (byte[]) null;
                    int sendMaxBR                       = -1;
                    int sendMinBR                       = -1;
                    int sendInitialBR                   = -1;
                    int sendWidth                       = -1;

                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CNAME, "startVideo", new StringBuilder("session id=").append(mediaSession.getId()).append(" sendStreamURI=").append(videoStreamURI).append(" sendCodec=")
                                															.append(videoSendCodec).append(" receiveCodec=").append(videoReceiveCodec).append(" gipsVideoChannel=").append(gipsVideoChannel).toString());
                    }
                    
                    GIPSVideoUtil.startVideo(gipsVideoChannel, sendVideoHost, remoteCanvas, localCanvas, videoSendCodec, videoReceiveCodec, sendVideoPort, videoResolutionWidth, videoResolutionHeight, sendNTPTime, sendMaxBR, sendMinBR, sendInitialBR, sendWidth, this, isHalfCall);                    
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "startVideo", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified video stream URI that
     *            must be stopped
     * @param videoStreamURI
     *            the video stream URI for the video stream which must stop
     *            flowing
     */
    public void stopVideo(MediaSession mediaSession, URI videoStreamURI) throws MediaException {
        // The channel is looked up before its entry is removed from the session, so the lookup
        // still finds it.
        try {
            synchronized (mediaSession) {
                GIPSVideoChannel gipsVideoChannel = getGIPSVideoChannel(mediaSession, videoStreamURI);
        
                // The entry is removed even when no channel was found.
                mediaSession.removeMediaStream(videoStreamURI.toString());        
        
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "stopVideo", new StringBuilder("sendStreamURI=").append(videoStreamURI).append(" gipsVideoChannel=").append(gipsVideoChannel).toString());
        
                if (gipsVideoChannel != null) {
                    GIPSVideoUtil.stopVideo(gipsVideoChannel);
                }
            }            
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "stopVideo", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * The video stream associated with the specified IMedia media session must
     * send a video key frame (IDR frame) to enable the motion picture to be
     * updated
     * 
     * @param mediaSession
     *            the media session to use the specified video stream URI to
     *            send the video key frame
     */
    public void sendVideoKeyFrame(MediaSession mediaSession) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "sendVideoKeyFrame", new StringBuilder("session id=").append(mediaSession.getId()).toString());
    
        try {
            synchronized (mediaSession) {
                // Every live video channel of the session sends a key frame; terminated ones are
                // pruned by getGIPSVideoChannels.
                GIPSVideoChannel[] gipsVideoChannels   = getGIPSVideoChannels(mediaSession);
        
                for (int i = 0; i < gipsVideoChannels.length; ++i) {
                    gipsVideoChannels[i].sendKeyFrame();
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "sendVideoKeyFrame", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Video layout is not supported by this media manager; the call is ignored.
     * 
     * @param mediaSession
     *            the media session whose video layout would be set
     * @param params
     *            the video layout parameters
     */
    public void setVideoLayout(MediaSession mediaSession, Object[] params) throws MediaException {
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified pause flag to indicate
     *            whether to send video
     * @param pause
     *            the pause flag to indicate whether to send the video
     */
    public void sendVideo(MediaSession mediaSession, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "sendVideo", new StringBuilder("session id=").append(mediaSession.getId()).append(" pause=").append(pause).toString());
    
        try {
            // Holds the session lock so the channel set cannot change while each channel is paused
            // or resumed.
            synchronized (mediaSession) {
                GIPSVideoChannel[] gipsVideoChannels   = getGIPSVideoChannels(mediaSession);
    
                for (int i = 0; i < gipsVideoChannels.length; ++i) {
                    sendVideo(gipsVideoChannels[i], pause);
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "sendVideo", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * @param mediaStream
     *            the opaque object representing an IMedia Media Plugin to use
     *            the specified pause flag to indicate whether to send video
     * @param pause
     *            the pause flag to indicate whether to send the video
     */
    public void sendVideo(Object mediaStream, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "sendVideo", new StringBuilder("mediaStream=").append(mediaStream).append(" pause=").append(pause).toString());
    
        try {
            // Anything other than a GIPSVideoChannel fails the cast and ends as MediaException.
            GIPSVideoChannel gipsVideoChannel = (GIPSVideoChannel)mediaStream;

            GIPSVideoUtil.sendVideo(gipsVideoChannel, pause);
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "sendVideo", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * @param mediaStream
     *            the opaque object representing an IMedia Media Plugin to use
     *            the specified pause flag to indicate whether to receive video
     * @param pause
     *            the pause flag to indicate whether to receive the video
     */
    public void receiveVideo(Object mediaStream, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "receiveVideo", new StringBuilder("mediaStream=").append(mediaStream).append(" pause=").append(pause).toString());
        
        // This isn't applicable for the GIPS media manager.
    }
    
    /**
     * @param mediaStream
     *            the opaque object representing an IMedia Media Plugin to use
     *            the specified pause flag to indicate whether to send audio
     * @param pause
     *            the pause flag to indicate whether to send the audio
     */
    public void sendAudio(Object mediaStream, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "sendAudio", new StringBuilder("mediaStream=").append(mediaStream).append(" pause=").append(pause).toString());
    
        try {
            // Anything other than a GIPSChannel fails the cast and ends as MediaException.
            GIPSChannel gipsChannel = (GIPSChannel)mediaStream;

            // Any playout on the audio stream is stopped before the send state changes
            gipsChannel.stopPlayout();

            // Pausing stops listening before sending; resuming starts sending before listening.
            if (pause) {
            	gipsChannel.stopListening();
                gipsChannel.stopSend(false);
            } else {
                gipsChannel.startSend();
                gipsChannel.startListening();
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "sendAudio", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * @param mediaStream
     *            the opaque object representing an IMedia Media Plugin to use
     *            the specified pause flag to indicate whether to receive audio
     * @param pause
     *            the pause flag to indicate whether to receive the audio
     */
    public void receiveAudio(Object mediaStream, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "receiveAudio", new StringBuilder("mediaStream=").append(mediaStream).append(" pause=").append(pause).toString());
    
        try {
            // Sending is stopped whatever pause says, so this call always leaves the channel
            // receive-only or silent.
            GIPSChannel gipsChannel = (GIPSChannel)mediaStream;
            // Stop sending audio
            gipsChannel.stopSend(false);
            
            // pause only decides whether the received audio is played out.
            if (pause) {                
                gipsChannel.stopPlayout();
            } else {
                gipsChannel.startPlayout();
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "receiveAudio", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Uninitialize the media plugin 
     */
    public void uninitialize() throws MediaException {
        // Engine teardown runs in a background Eclipse Job, so this method returns before the
        // engine is destroyed. The listeners below are removed and the local list cleared without
        // waiting for that job.
        new Job("uninitialize") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Any failure during teardown is logged at FINE and the job still reports OK.
                    GIPSGeneral.destroy();
                    GIPSVideoUtil.stopVideo((GIPSVideoChannel)null);            
                } catch (Throwable t) {
                    LOGGER.logp(Level.FINE, CNAME, "uninitialize", t.toString(), t);
                }
                return Status.OK_STATUS;
            }            
        }.schedule();

        
        // Removes the same five registrations made in initialize().
        GIPSVadCallback.getInstance().removeListener(this);
        Client.getInstance().removeCallObserver(this);
        TransportManager.removeTransportListener(this);
        GIPSChannelCallback.getInstance().removeKeyFrameListener(this);
        GIPSChannelCallback.getInstance().removeVideoCallStatisticsListener(this);
        // Clears the list and disables audio monitoring the way removeListener does.
        synchronized(localListeners){
            if (!localListeners.isEmpty()) {
                AudioMonitoringManager.getAudioMonitoringManager().disableMonitoring();
                AudioMonitoringManager.getAudioMonitoringManager().removeListener(audioMonitoringListener);
                audioMonitoringListener = null;
            }
            localListeners.clear();
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified pause flag to indicate
     *            for the hold call flow
     * @param pause
     *            the pause flag to indicate whether to hold or unhold
     */
    public void pauseAudio(MediaSession mediaSession, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE,
                        CNAME,
                        "pauseAudio",
                        new StringBuilder("session id=").append( mediaSession != null ? mediaSession.getId() : null )
                                                    .append( " pause=" )
                                                    .append( pause ).toString());
    
        // A null session is a no-op apart from logging.
        if (mediaSession != null) {
            synchronized (mediaSession) {
                // Each live audio channel is put on hold or resumed; video channels are left to
                // pauseVideo.
                GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);

                if (gipsChannels.length > 0) {
                    for (int i = 0; i < gipsChannels.length; ++i) {
                    	pauseMediaStream(gipsChannels[i], pause);
                    }
                }
            }
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified pause flag to indicate
     *            for the hold call flow
     * @param pause
     *            the pause flag to indicate whether to hold or unhold
     */
    public void pauseVideo(MediaSession mediaSession, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "pauseVideo", new StringBuilder("session id=").append(mediaSession != null ? mediaSession.getId() : null).append(" pause=").append(pause).toString());
    
        if (mediaSession != null) {
            synchronized (mediaSession) {
                GIPSVideoChannel[] gipsVideoChannels = getGIPSVideoChannels(mediaSession);
    
                if (gipsVideoChannels.length > 0) {
                    for (int i = 0; i < gipsVideoChannels.length; ++i) {
                        GIPSVideoUtil.pauseVideo(gipsVideoChannels[i], pause);
                    }
                }
            }
        }
    }
    
    /**
     * @param mediaStream
     *            the opaque object representing an IMedia Media Plugin to use
     *            the specified pause flag to indicate for the hold call flow
     * @param pause
     *            the pause flag to indicate whether to hold or unhold
     */
    public void pauseMediaStream(Object mediaStream, boolean pause) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "pauseMediaStream", new StringBuilder("mediaStream=").append(mediaStream).append(" pause=").append(pause).toString());
    
        // Only audio channels are handled; any other object, including a video channel, is ignored
        // without error. destroyMediaStream relies on this when it passes video streams here.
        if (mediaStream instanceof GIPSChannel) {

            GIPSChannel gipsChannel  = (GIPSChannel)mediaStream;
    
            try {
                gipsChannel.putOnHold(pause);
            } catch (Throwable t) {
                LOGGER.logp(Level.WARNING, CNAME, "pauseMediaStream", t.toString(), t);
                throw new MediaException(t);
            }
        }
    }

    
    /**
     * @param mediaSession
     *            the media session to use the specified mute attribute to
     *            indicate for whether the audio caller must be muted or unmuted
     * @param mute
     *            the mute attribute to indicate whether to mute or unmute the
     *            specified audio caller
     */
    public void muteAudio(MediaSession mediaSession, boolean mute) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "muteAudio", new StringBuilder("session id=").append(mediaSession != null ? mediaSession.getId() : null).append(" mute=").append(mute).toString());
    
        // A null session is a no-op apart from logging.
        if (mediaSession != null) {
            synchronized (mediaSession) {
                GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);
    
                // The first failing channel ends the loop, so later channels keep their previous
                // mute state.
                for (int i = 0; i < gipsChannels.length; ++i) {
                    try {
                        gipsChannels[i].muteMicrophone(mute);
                    } catch (Throwable t) {
                        LOGGER.logp(Level.WARNING, CNAME, "muteAudio", t.toString(), t);
                        throw new MediaException(t);
                    }
                }
            }
        }
    }
    
    /**
     * @param mediaSession
     *            the media session to use the specified mute attribute to
     *            indicate for whether the video caller must be muted or
     *            unmuted
     * @param mute
     *            the mute attribute to indicate whether to mute or unmute the
     *            specified video caller
     */
    public void muteVideo(MediaSession mediaSession, boolean mute) throws MediaException {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "muteVideo", new StringBuilder("session id=").append(mediaSession != null ? mediaSession.getId() : null).append(" mute=").append(mute).toString());
    
        // GIPS pauseVideo is essentially the same as mute.
        pauseVideo(mediaSession, mute);
    }
    
    /**
     * @param callId
     *            the unique call id associated with a call whose audio data
     *            must be processed by the media stream
     * @param buffer
     *            the audio data buffer from the call whose audio data must be
     *            processed by the media stream
     * @param offset
     *            the offset into the audio data from the call whose audio data
     *            must be processed by the media stream
     * @param length
     *            the length of the audio data from the call whose audio data
     *            must be processed by the media stream
     * @param sampleRate
     *            the sample rate for the audio data from the call whose audio
     *            data must be processed
     */
    public void processAudio(String callId, byte[] buffer, int offset, int length, int sampleRate) throws MediaException{
        // Only logs; no audio is processed.
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "processAudio", new StringBuilder("callId=").append(callId).toString());
    }
    
    /**
     * Audio data from the call is captured and disposed. This feature is
     * enabled by the Audio Conference Plugin.
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            is listening to audio data
     */
    public void startListening(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startListening", new StringBuilder("callId=").append(callId).toString());
        
        // Every live audio channel of the session starts listening.
        MediaSession mediaSession = getSession(callId);
        if (mediaSession == null) return;
        
        synchronized (mediaSession) {
            GIPSChannel[] gipsChannels  = getGIPSChannels(mediaSession);

            for (int i = 0; i < gipsChannels.length; ++i) {
                gipsChannels[i].startListening();
            }            
        }
    }
    
    /**
     * Audio data from the inputs, for instance from Audio File, Video File,
     * Audio Microcone or Audio Input outputs is merged and sent to the
     * corresponding call.
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            is about to be played audio data
     * @param source
     *            the object representing a VOIP ring audio file, or the object
     *            representing an InputStream
     * @param gainFactor
     *            the gain factor for the audio stream
     * @param startTimeInMilliSeconds
     *            the start position (ms) in the audio stream
     * @param durationInMilliSeconds
     *            the duration (ms) of the audio stream; a negative value uses
     *            the duration of the file
     */
    public void startPlayback(String callId, Object source, float gainFactor, long startTimeInMilliSeconds, long durationInMilliSeconds) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startPlayback", new StringBuilder("callId=").append(callId).toString());
        
        // Any current playback for this source is stopped first; a ring-file source stops the
        // incoming ring instead.
        stopPlayback(callId, source);
    
        try {
            // Creation and assignment of playbackChannel happen under the same lock that
            // stopPlayback uses.
            synchronized (this) {	
                // An InputStream source is played on a fresh playout channel.
                if (source instanceof InputStream) {
                
                    playbackChannel = GIPSChannel.createChannel(true);
                    playbackChannel.startPlayout();
                    // Times are cast to int here, so values beyond Integer.MAX_VALUE ms (about
                    // 24.8 days) wrap. A duration of -1 stays -1.
                    playbackChannel.playFile((InputStream)source
                                           , null
                                           , 1
                                           , gainFactor
                                           , (int)startTimeInMilliSeconds
                                           , (int)durationInMilliSeconds
                                            );
                } else {
                    // Any other source is identified by its string form and compared with the
                    // incoming ring file path.
                    String fileName    = source.toString();
                    File soundCalleeRing = GIPSGeneral.getSoundCalleeRing();
        
                    // The incoming ring is played on its own channel
                    if (soundCalleeRing != null && soundCalleeRing.toString().equals(fileName)) {                    
                        playIncomingRing(soundCalleeRing);
                    } else {
                        // Without an explicit duration, use the duration of the file
                        long duration  = durationInMilliSeconds < 0 ? GIPSGeneral.getPlaybackFileDuration(fileName, 1) : durationInMilliSeconds;
                        // A new playout channel is created for each file playback; the previous
                        // one was destroyed by stopPlayback above.
                        playbackChannel = GIPSChannel.createChannel(true);
                        playbackChannel.startPlayout();
                        playbackChannel.playFile(fileName
                                                   , false
                                                   , gainFactor
                                                   , 1
                                                   , startTimeInMilliSeconds
                                                   , duration
                                                    );
                    }
                }
            }
            
        } catch (PhoneGridException e) {
            // Event 109 carries the engine error code where a session id normally goes, has no
            // place id, and names the speaker device in its message.
            LOGGER.logp(Level.WARNING, CNAME, "startPlayback", e.getMessage(), e);
            
            // Send an error notification
            sendMediaEvent(createMediaEvent(109
                                                       , String.valueOf(e.getCode())
                                                       , (String)null
                                                       , NLS.bind(Errors.device_error, getSpeakerDevice())
                                                       , -1
                           )
                   );
            // Called again so that a channel created before the failure is destroyed rather than
            // left in playbackChannel.
            stopPlayback(callId, source);
            throw new MediaException(e);
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "startPlayback", t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * The audio data at the call side is dismissed. This feature is enabled by
     * the Audio Conference Plugin.
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            is listening to the posted audio data
     */
    public void startReceiving(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startReceiving", new StringBuilder("callId=").append(callId).toString());
        
        // This isn't applicable for the GIPS media manager.
    }
    
    /**
     * Enable or disable recording mode
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            is about to record any incoming or outgoing audio data
     * @param fileName
     *            the filename associated with the call whose audio data must be
     *            recorded to the specified filename
     * @param stream
     *            the network stream associated with the call whose audio data
     *            must be sent to the specified stream
     * @param isPcmAudio
     *            the flag that indicates whether the recorded audio is
     *            pulse-code modulation (PCM) encoded
     */
    public void startRecording(String callId, String fileName, OutputStream stream, boolean isPcmAudio) throws MediaException {
        try {
            // Only the first live audio channel of the session is recorded. Having no channel is
            // logged at FINE and is not an error.
            MediaSession mediaSession  = getSession(callId);
            GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);

            if (gipsChannels.length > 0 && gipsChannels[0] != null) {
                // PCM selects WAV_PCMU; otherwise WAV_RAW is used.
                GIPSCodec gipsRecordCodec  = isPcmAudio ? GIPSCodec.WAV_PCMU : GIPSCodec.WAV_RAW;
                // A non-null stream takes precedence, and fileName is then ignored.
                int rc  = stream != null
                              ? gipsChannels[0].startRecording(new GIPSOutputStream(stream, gipsChannels[0]), gipsRecordCodec)
                              : gipsChannels[0].startRecording(fileName, gipsRecordCodec);

                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "startRecording", new StringBuffer().append("callId=")
                                                                                     .append(callId)
                                                                                     .append(" rc=")
                                                                                     .append(rc)
                                                                                     .toString());
            } else {
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "startRecording", new StringBuffer().append("callId=")
                                                                                     .append(callId)
                                                                                     .append(" gipsChannels.length=")
                                                                                     .append(gipsChannels.length)
                                                                                     .toString());
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "startRecording", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Send audio to the call side. This method is used in order to transform a
     * half-duplex call into a full-duplex call.
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            is about to send the mixed audio data, if the circuit is
     *            enabled
     */
    public void startSending(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startSending", new StringBuilder("callId=").append(callId).toString());
        
        try {
            // Every live audio channel of the session starts sending.
            MediaSession mediaSession  = getSession(callId);
            GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);

            for (int i = 0; i < gipsChannels.length; ++i) {
                 gipsChannels[i].startSend();
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "startSending", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Playback (mixer outputs) is called. This method is used to generate
     * half-duplex calls, when the circuit is not enabled.
     * 
     * @param callId
     *            the unique call id associated with the call
     */
    public void startTalking(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startTalking", new StringBuilder("callId=").append(callId).toString());
        
        try {
            // Every live audio channel of the session starts playout.
            MediaSession mediaSession = getSession(callId);
            GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);

            for (int i = 0; i < gipsChannels.length; ++i) {
                 gipsChannels[i].startPlayout();
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "startTalking", t.toString(), t);
            throw new MediaException(t);
        }
        
    }
    
    /**
     * Stop and disable audio data captures from the call switched to the
     * currently inactive status
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            should stop listening to the audio data from the call
     */
    public void stopListening(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "stopListening", new StringBuilder("callId=").append(callId).toString());
    
        // A call id with no session is a no-op apart from logging.
        MediaSession mediaSession = getSession(callId);
        
        if (mediaSession != null) {
            synchronized (mediaSession) {
                GIPSChannel[] gipsChannels  = getGIPSChannels(mediaSession);
                
                for (int i = 0; i < gipsChannels.length; ++i) {
                    gipsChannels[i].stopListening();
                }
            }
        }
    }
    
    /**
     * Stop audio playback. This method is used when audio playback is stopped
     * completely.
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            should stop audio playback
     * @param source
     *            the VOIP ring audio file, if required, otherwise the object
     *            representing an InputStream
     */
    public void stopPlayback(String callId, Object source) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "stopPlayback", new StringBuilder("callId=").append(callId).toString());
        
        try {
            // Shares this lock with startPlayback so a channel is never stopped while it is being
            // created.
            synchronized (this) {
                
                // The incoming ring is matched by comparing path strings, so it is stopped only
                // when the same ring file is passed as source.
                File soundCalleeRing = GIPSGeneral.getSoundCalleeRing();
                
                // The incoming ring is stopped on its own channel
                if (soundCalleeRing != null && soundCalleeRing.toString().equals(source.toString())) {
                    stopIncomingRing();
                } else if (playbackChannel != null) {
                    // Playout stops, then the file stops, then the channel is destroyed and the
                    // field cleared for the next startPlayback.
                    playbackChannel.stopPlayout();
                    playbackChannel.stopPlayingFile();
                    playbackChannel.destroy();                
                    playbackChannel = null;
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "stopPlayback", t.getMessage(), t);
            throw new MediaException(t);
        } 
    }
    
    /**
     * Suppress audio data at the input side from the call. This feature is
     * enabled by the Audio Conference Plugin.
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            should stop listening to the posted audio data
     */
    public void stopReceiving(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "stopReceiving", new StringBuilder("callId=").append(callId).toString());
        
        // This isn't applicable for the GIPS media manager.
    }
    
    /**
     * Stop recording the audio data to the filename
     * 
     * @param callId
     *            the unique call id associated with a call whose audio data
     *            must be recorded to the specified filename
     */
    public void stopRecording(String callId) throws MediaException{
        try {
            MediaSession mediaSession = getSession(callId);
            GIPSChannel[] gipsChannels  = getGIPSChannels(mediaSession);
    
            if (gipsChannels.length > 0 && gipsChannels[0] != null) {
                int rc = gipsChannels[0].stopRecording();
                
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "stopRecording", new StringBuffer().append("callId=")
                                                                                     .append(callId)
                                                                                     .append(" rc=")
                                                                                     .append(rc)
                                                                                     .toString());
            } else {
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "stopRecording", new StringBuffer().append("callId=")
                                                                                     .append(callId)
                                                                                     .append(" gipsChannels.length=")
                                                                                     .append(gipsChannels.length)
                                                                                     .toString());
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "stopRecording", t.toString(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Stop sending audio data to the call
     * 
     * @param callId
     *            the unique call id associated with a call for which the caller
     *            should stop sending the mixed audio data, if the circuit is
     *            enabled
     */
    public void stopSending(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "stopSending", new StringBuilder("callId=").append(callId).toString());
        
        // Every live audio channel of the session stops sending.
        MediaSession mediaSession = getSession(callId);
        GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);

        for (int i = 0; i < gipsChannels.length; ++i) {
            gipsChannels[i].stopSend(false);
        }        
    }
    
    /**
     * Stops sending audio at the call side. This method is used in order to
     * transform the full-duplex audio call into half-duplex.
     * 
     * @param callId
     *            the unique call id associated with the call
     */
    public void stopTalking(String callId) throws MediaException{
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "stopTalking", new StringBuilder("callId=").append(callId).toString());
        
        // Every live audio channel of the session stops playout.
        MediaSession mediaSession = getSession(callId);
        GIPSChannel[] gipsChannels = getGIPSChannels(mediaSession);

        for (int i = 0; i < gipsChannels.length; ++i) {
            gipsChannels[i].stopPlayout();
        }        
    }
    
    /**
     * Get the media property with the specified key
     * 
     * @param key
     *            the key the media property whose value is required
     * @return the value associated with the specified media property
     */
    public Object getProperty(String key) throws MediaException {
        // A null key or an unknown key returns null.
        Object property = null;
        if(key != null){
            String frameRate = "frameRate";
            String width = "width";
            String height = "height";
            String bitRate = "maxbitRate";
            String codec = "codec";
            
            // These six keys are read from the video engine's properties map, so their values keep
            // whatever type was stored there.
            List videoPropertyKeys = new ArrayList(6);
            videoPropertyKeys.add(bitRate);
            videoPropertyKeys.add("startbitRate");
            videoPropertyKeys.add(frameRate);
            videoPropertyKeys.add(width);
            videoPropertyKeys.add(height);
            videoPropertyKeys.add(codec);

            if(videoPropertyKeys.contains(key)){
                property = getVideoProperties().get(key);
            } else if(key.equals("videoPerformanceLevel")){
                
                // Read from the plugin preferences rather than the engine; setProperty saves it
                // back to the same place.
                property = PhonegridPlugin.getDefault().getPluginPreferences().getInt("videoPerformanceLevel");
                
            } else if (key.equals("soundBusyCall")){
                property = GIPSGeneral.getSoundBusyCall();
            } else if (key.equals("soundJoinCall")) {
                property = GIPSGeneral.getSoundJoinCall();
            } else if (key.equals("soundLeaveCall")) {
                property = GIPSGeneral.getSoundLeaveCall();
            } else if (key.equals("soundHangupCall")) {
                property = GIPSGeneral.getSoundHangUpCall();
            } else if (key.equals("soundCalleeRing")) {
                property = GIPSGeneral.getSoundCalleeRing();
            } else if (key.equals("soundCallerRing")) {
                property = GIPSGeneral.getSoundCallerRing();
            } else if (key.equals("soundPauseCall")) {
                property = GIPSGeneral.getSoundPauseCall();
            } else if (key.equals("soundResumeCall")) {
                property = GIPSGeneral.getSoundResumeCall();
            } else if (key.equals("alertSoundsEnabled")) {
                property = new Boolean(GIPSGeneral.isSoundAlertsEnabled());
            } else if (key.equals("microphoneBoostEnabled")) {
                // Reported as the inverse of the engine's disableMicBoost flag.
                property = GIPSGeneral.disableMicBoost ? Boolean.FALSE : Boolean.TRUE;
            } else if (key.equals("useOSS")) {
                property = PhonegridPlugin.getDefault().getPluginPreferences().getBoolean("oss");
            } else if (key.equals("usePulseAudio")) {
                // Reports what the engine is using now, not the preference that setProperty writes
                // for this key.
                property = GIPSGeneral.usingPulseAudio();
            }
        }
        
        return property;
    }
    
    /**
     * Set the media property with the specified key to the specified value
     * 
     * @param key
     *            the key of the media property whose value is required
     * @param value
     *            the value that must be set for the specified key of the media
     *            property
     */
    public void setProperty(String key, Object value) throws MediaException {
        try {
            // A null key or value is ignored silently, as is any unknown key.
            if (key != null && value != null) {
                // The same six video keys that getProperty reads are written into the video
                // engine's properties map.
                if (key.equals("codec") || key.equals("frameRate") || key.equals("height")
                        || key.equals("maxbitRate") || key.equals("startbitRate")
                        || key.equals("width")) {
                    getVideoProperties().put(key,value);
                } else if (key.equals("videoPerformanceLevel")) {
                    // Each preference change is saved right away.
                    PhonegridPlugin.getDefault().getPluginPreferences().setValue("videoPerformanceLevel", value.toString());
                    PhonegridPlugin.getDefault().savePluginPreferences();
                } else if (key.equals("soundBusyCall")) {
                    // The value's string form is wrapped in a File; the path is not checked here.
                    GIPSGeneral.setSoundBusyTone(new File(value.toString()));
                } else if (key.equals("soundJoinCall")) {
                    GIPSGeneral.setSoundJoinCall(new File(value.toString()));
                } else if (key.equals("soundLeaveCall")) {
                    GIPSGeneral.setSoundLeaveCall(new File(value.toString()));
                } else if (key.equals("soundHangupCall")) {
                    GIPSGeneral.setSoundHangUpCall(new File(value.toString()));
                } else if (key.equals("soundCalleeRing")) {
                    GIPSGeneral.setSoundCalleeRing(new File(value.toString()));
                } else if (key.equals("soundCallerRing")) {
                    GIPSGeneral.setSoundCallerRing(new File(value.toString()));
                } else if (key.equals("soundPauseCall")) {
                    GIPSGeneral.setSoundPauseCall(new File(value.toString()));
                } else if (key.equals("soundResumeCall")) {
                    GIPSGeneral.setSoundResumeCall(new File(value.toString()));
                } else if (key.equals("alertSoundsEnabled")) {
                    // Any string other than "true" (ignoring case) turns this off.
                    GIPSGeneral.enableSoundAlerts(Boolean.valueOf(value.toString()));
                } else if (key.equals("microphoneBoostEnabled")) {
                    GIPSGeneral.setMicrophoneBoostEnabled(Boolean.valueOf(value.toString()));
                } else if (key.equals("useOSS")) {
                    PhonegridPlugin.getDefault().getPluginPreferences().setValue("oss", value.toString());
                    PhonegridPlugin.getDefault().savePluginPreferences();
                } else if (key.equals("usePulseAudio")) {
                    // Only the preference is written here; getProperty for this key asks
                    // GIPSGeneral instead.
                    PhonegridPlugin.getDefault().getPluginPreferences().setValue("usePulseAudio", value.toString());
                    PhonegridPlugin.getDefault().savePluginPreferences();
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "setProperty", t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Return true if the audio media plugin is available; false otherwise
     * 
     * @return true if the audio media plugin is available; false otherwise
     */
    public synchronized boolean hasAudio() throws MediaException {
        // Probes devices once. Later calls answer from the cached string, so devices attached
        // afterwards are not seen by this method.
        if (audioProps == null) {
            // Set to empty before probing, so a failed probe is remembered as unavailable and not
            // repeated.
            audioProps = "";
            boolean supportedPlatform = OSUtils.platformSupportsAudio();
            
            if (supportedPlatform) {
                List mic_devs = null;
                List speaker_devs = null;
                
                try {
                    mic_devs = getAvailableMicrophoneDevices();
                    speaker_devs = getAvailableSpeakerDevices();
                    
                } catch (Throwable th) {
                	// Exception has already been logged by getAvailable*Devices() 
                	LOGGER.logp(Level.SEVERE, CNAME, "hasAudio", th.getMessage(), th);
                	// Whatever list was obtained before the failure is kept, and the missing one
                	// becomes empty. Example: microphones found but the speaker lookup throws
                	// gives an empty speaker list, and audio is reported unavailable.
                	mic_devs = (mic_devs != null) ? mic_devs : Arrays.asList(new String[] {});
                	speaker_devs = (speaker_devs != null) ? speaker_devs : Arrays.asList(new String[] {});
                }
                
                // Audio needs at least one microphone and at least one speaker.
                if (mic_devs.size() > 0 && speaker_devs.size() > 0) {
                	StringBuffer props = new StringBuffer();
                	
                    props.append("available mic_devs=").append(mic_devs);
                    props.append(" speaker_devs=").append(speaker_devs);
                    audioProps = props.toString();
                } else {
                	String errFmt = LogMessages.warn_unable_find_required_audio_devices;
                	String message = NLS.bind(errFmt, mic_devs, speaker_devs);
                	LOGGER.logp(Level.WARNING, CNAME, "hasAudio", message);
                }
            } 
            
            if (LOGGER.isLoggable(Level.FINE)) 
                LOGGER.logp(Level.FINE, CNAME, "hasAudio", new StringBuilder("supportedPlatform=")
                                                                           .append(supportedPlatform)
                                                                           .append(" audioProps=")
                                                                           .append(audioProps).toString());
        }

        // Non-empty means both device kinds were found on a supported platform.
        if (audioProps.length() > 0)
            return true;

        return false;
    }
    
    /**
     * Return true if the video media plugin is available; false otherwise
     * 
     * @return true if the video media plugin is available; false otherwise
     */
    public synchronized boolean hasVideo() throws MediaException {
        // Probes once and caches the result like hasAudio.
        if (videoProps == null) {
            videoProps = "";
            
            // On Windows, DirectDraw must also be enabled in the video engine.
            boolean supportedPlatform = !OSUtils.isWin32() ? OSUtils.platformSupportsVideo()
                                                           : OSUtils.platformSupportsVideo() &&
                                                             GIPSVideoFactory.getGipsVideo().isDirectDrawEnabled();

            if (supportedPlatform) {
                VideoProperties vidProps = null;
                List camera_devs = Collections.EMPTY_LIST;
                
                try {
                    vidProps = getVideoProperties();
                    camera_devs = getAvailableCameraDevices();
                    
                } catch (Throwable th) { 
                    LOGGER.logp(Level.WARNING, CNAME, "hasVideo", th.getMessage(), th);
                }
                
                // Video counts as available whenever the video properties load, even with no
                // camera; the camera list is only recorded in the text.
                if (vidProps != null) {
                	StringBuffer props = new StringBuffer();
                	
                	
                    props.append("available camera_devs=").append(camera_devs);
                    props.append(" vidProps=").append(vidProps);
                    videoProps = props.toString();
                } else if (LOGGER.isLoggable(Level.FINER)) {
                	String errFmt = LogMessages.warn_unable_find_required_video_devices;
                	String message = NLS.bind(errFmt, camera_devs);
                    LOGGER.logp(Level.FINER, CNAME, "hasVideo", message);
                }
            } 
            
            if (LOGGER.isLoggable(Level.FINE)) 
                LOGGER.logp(Level.FINE, CNAME, "hasVideo", new StringBuilder("supportedPlatform=")
                                                                                .append(supportedPlatform)
                                                                                .append(" videoProps=")
                                                                                .append(videoProps).toString());
        }
        
        // Non-empty means a supported platform with loadable video properties.
        if (videoProps.length() > 0)
            return true;

        return false;
    }
    
    /**
     * Get the list of currently available microphone audio devices
     * 
     * @return the list of currently available microphone audio devices
     */
    public List<String> getAvailableMicrophoneDevices() throws MediaException {
        try {
            // Any failure is logged at WARNING and rethrown as MediaException.
            return Arrays.asList(GIPSGeneral.getDevicesAudioIn());
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getAvailableMicrophoneDevices"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Get the list of currently available speaker audio devices
     * 
     * @return the list of currently available speaker audio devices
     */
    public List<String> getAvailableSpeakerDevices() throws MediaException {
        try {
            return Arrays.asList(GIPSGeneral.getDevicesAudioOut());
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getAvailableSpeakerDevices"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Get the list of currently available camera video devices
     * 
     * @return the list of currently available camera video devices
     */
    public List<String> getAvailableCameraDevices() throws MediaException {
    	// Returns an empty list when no video engine is present.
    	List camera_devs = Collections.EMPTY_LIST;

        try {
            if (GIPSVideoFactory.getGipsVideo() != null) {
                camera_devs = GIPSVideoFactory.getGipsVideo().getCaptureDevices();
            }
            
        } catch (GIPSVideoException e1) {
            // Engine errors are reported to the client and swallowed, and the empty list is
            // returned. Any other failure is rethrown as MediaException.
            Client.getInstance().videoError(e1);
            LOGGER.logp(Level.WARNING, CNAME, "getAvailableCameraDevices"
            													, e1.getMessage(), e1);
        
        } catch (Throwable th2) {
            LOGGER.logp(Level.WARNING, CNAME, "getAvailableCameraDevices"
            													, th2.getMessage(), th2);
            throw new MediaException(th2);
        }
        
        return camera_devs;
    }

    /**
     * Get the list of currently available camera video devices that are unavailable
     * for use.
     * 
     * @return the list of currently unavailable camera video devices
     */
    public List<String> getUnavailableCameraDevices() throws MediaException {
        List camera_devs = Collections.EMPTY_LIST;

        try {
            if (GIPSVideoFactory.getGipsVideo() != null) {
                camera_devs = GIPSVideoFactory.getGipsVideo().getUnsupportedCaptureDevices();
            }

        } catch (GIPSVideoException e1) {
            Client.getInstance().videoError(e1);
            LOGGER.logp(Level.WARNING, CNAME, "getUnavailableCameraDevices"
                , e1.getMessage(), e1);

        } catch (Throwable th2) {
            LOGGER.logp(Level.WARNING, CNAME, "getUnavailableCameraDevices"
                , th2.getMessage(), th2);
            throw new MediaException(th2);
        }

        return camera_devs;
    }
    
    /**
     * Get the currently selected camera video device
     * 
     * @return the currently selected camera video device
     */
    public String getCameraDevice() throws MediaException {
        // Side effect: the saved camera selection may be cleared or set here.
        List camera_devs  = getAvailableCameraDevices();
        
        // If there are no available camera devices remove the selected one.
        if (camera_devs.isEmpty()) {
            // A stale selection is dropped once no cameras are present.
            getVideoProperties().removeSelectedCamera();
        }
        
        String cameraName  = getVideoProperties().getSelectedCamera();
        
        // With no selection, the first available camera becomes the selection and is saved.
        if ((cameraName == null || (cameraName != null && cameraName.equals(""))) && !camera_devs.isEmpty()) {
            cameraName = (String)camera_devs.get(0);
            getVideoProperties().setSelectedCamera(cameraName);
        }
        
        return cameraName;
    }
    
    /**
     * Set the current selected camera video device
     * 
     * @param cameraName
     *            the camera video device selected by the user
     */
    public void setCameraDevice(String cameraName) throws MediaException {
        getVideoProperties().setSelectedCamera(cameraName);        
    }
    
    /**
     * Show camera properties
     * 
     * @param name
     *            the camera name
     */
    public void showCameraProperties(String name) throws MediaException {
        try {
            // The capture device is taken from the saved selection before the dialog opens.
            GIPSVideoFactory.getGipsVideo().setCaptureDevice(getVideoProperties().getSelectedCamera());
            GIPSVideoFactory.getGipsVideo().viewCaptureDialogBox("", 0);
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "showCameraProperties", t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Start local preview of the currently selected camera
     * 
     * @param localPreviewCanvas
     *            the local preview canvas for rendering video from the camera
     */
    public void startLocalPreview(Canvas localPreviewCanvas) throws MediaException {
        try {
            // Make sure a camera device is available.
            if (GIPSVideoFactory.getGipsVideo() != null) {
                // The capture device is set from the saved selection before the renderer is added
                // and capture starts. Engine errors are reported to the client and swallowed.
                GIPSVideoFactory.getGipsVideo().setCaptureDevice(getVideoProperties().getSelectedCamera());
                GIPSVideoFactory.getGipsVideo().addLocalRenderer(localPreviewCanvas, 1, 0f, 0f, 1f, 1f);
                GIPSVideoFactory.getGipsVideo().run();
            }
        } catch (GIPSVideoException e1) {
            Client.getInstance().videoError(e1);
            LOGGER.logp(Level.WARNING, CNAME, "startLocalPreview", e1.getMessage(), e1);
        } catch (Throwable th2) {
            LOGGER.logp(Level.WARNING, CNAME, "startLocalPreview", th2.getMessage(), th2);
            throw new MediaException(th2);
        }
    }
    
    /**
     * Stop local preview of the currently selected camera
     */
    public void stopLocalPreview() throws MediaException {
        try {
            // Make sure a camera device is available. 
            if (GIPSVideoFactory.getGipsVideo() != null) {
                // Capture stops before the renderer and the capture device are released.
                GIPSVideoFactory.getGipsVideo().stop();
                GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
                GIPSVideoFactory.getGipsVideo().releaseCurrentCaptureDevice();
            }
        } catch (GIPSVideoException e1) {
            Client.getInstance().videoError(e1);
            LOGGER.logp(Level.WARNING, CNAME, "stopLocalPreview", e1.getMessage(), e1);
        } catch (Throwable th2) {
            LOGGER.logp(Level.WARNING, CNAME, "stopLocalPreview", th2.getMessage(), th2);
            throw new MediaException(th2);
        }
    }
    
    /**
     * Get the playback audio file duration in milliseconds
     * 
     * @param playbackFile
     *            the playback audio file whose duration is required
     * @return the playback audio file duration in milliseconds, or -1 for
     *         .mp3 files
     */
    public long getDuration(String playbackFile) throws MediaException {
        // Returns -1 for names containing ".mp3". A null name fails inside the try and ends as
        // MediaException.
        long durationInMsecs    = -1;
        
        try {
            // This is a substring test, not a suffix test: "ring.mp3.wav" counts as mp3 and
            // returns -1.
            if (playbackFile.indexOf(".mp3") != -1) {
                // The duration of .mp3 files is not available
            } else if (playbackFile.indexOf(".wav") != -1) {
                durationInMsecs = GIPSGeneral.getPlaybackFileDuration(playbackFile, 1);
            } else {
                // Names with neither extension fail with this PhoneGridException, wrapped in
                // MediaException.
                throw new PhoneGridException(35);
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getDuration", t.getMessage(), t);
            throw new MediaException(t);
        }
        
        return durationInMsecs;
    }
    
    /**
     * Get the currently selected microphone audio device
     * 
     * @return the currently selected microphone audio device
     */
    public String getMicrophoneDevice() throws MediaException {
        try {
            return GIPSGeneral.getSoundDeviceIn();
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getMicrophoneDevice"
            													, t.getMessage(), t);
            throw new MediaException(t);            
        }
    }
    
    /**
     * Set the currently selected microphone audio device
     * 
     * @param micName
     *            the microphone audio device selected by the user
     */
    public void setMicrophoneDevice(String micName) throws MediaException {
        try {
            // A null name selects the first input device; with no devices at all, the index fails
            // and ends as MediaException.
            if (micName == null) {
                micName = GIPSGeneral.getDevicesAudioIn()[0];
            }

            GIPSGeneral.setSoundDeviceIn(micName, false);
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "setMicrophoneDevice"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Get the volume level of currently selected microphone audio device
     * 
     * @return the volume level of currently selected microphone audio device
     */
    public double getMicrophoneVolume() throws MediaException {
        try {
            final int MAX_VOLUME = 255;
            
            // Scales the engine's 0..255 volume to 0.0..1.0; for example, 204 becomes 0.8.
            return GIPSGeneral.getMicVolume() / (double)MAX_VOLUME;
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getMicrophoneVolume"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
        
    }
    
    /**
     * Set the volume level of currently selected microphone audio device
     * 
     * @param volumeLevel
     *            the volume level of currently selected microphone audio device
     */
    public void setMicrophoneVolume(double volumeLevel) throws MediaException {
        try {
            
            final int MAX_VOLUME = 255;

            volumeLevel = Math.min(volumeLevel, 1d); // Limit to the maximum volume
            // The result is truncated to an int: 0.5 gives (int)127.5, which is 127.
            GIPSGeneral.setMicVolume((int)(MAX_VOLUME * volumeLevel));
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "setMicrophoneVolume"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
        
    }
    
    /**
     * Get the currently selected ring audio device
     * 
     * @return the currently selected ring audio device
     */
    public String getRingDevice() throws MediaException {
        // A matched PulseAudio ring sink takes precedence over the GIPS ring device.
        if (pulseAudioRingDeviceName != null)
            return pulseAudioRingDeviceName;
        try {
            return GIPSGeneral.getSoundDeviceRing();
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getRingDevice", t.getMessage(), t);
            throw new MediaException(t);
        }       
    }
    
    /**
     * Set the currently selected ring audio device
     * 
     * @param ringName
     *            the ring audio device selected by the user
     */
    public void setRingDevice(String ringName) throws MediaException {
        // Reset first, so a name that matches no sink falls back to the paths below.
        pulseAudioRingDeviceName = null;
        // Under PulseAudio the name is matched against the display names of the current sinks.
        if (GIPSGeneral.usingPulseAudio() && ringName != null) {
            // When PulseAudio is used, the device value can be any of the currently active sinks. 
            // It can also be "pulse" - the PulseAudio default.   
            List sinks = PulseAudioDeviceInfo.getSinks();
            if (sinks != null && sinks.size() > 0) {
                boolean found = false;
                Iterator iter = sinks.iterator();
                while (!found && iter.hasNext()) {
                    PulseAudioDeviceInfo pai = (PulseAudioDeviceInfo)iter.next();
                    if (ringName.equals(pai.getDisplayName())) {
                        found = true;
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CNAME, "setRingDevice", "PulseAudio device for ring is: " + pai);
                        }
                        pulseAudioRingDeviceName = ringName;
                    }
                }
            }
            // Under PulseAudio, an unmatched name or an empty sink list sets the GIPS ring device
            // to the PulseAudio default.
            if (pulseAudioRingDeviceName == null)
                ringName = PULSE_AUDIO_DEVICE;
        }
        // Reached only when no sink matched. A matched sink leaves the GIPS ring device unchanged
        // and is used by playIncomingRing instead.
        if (pulseAudioRingDeviceName == null) {
            try {
                // Without PulseAudio, a null name selects the first output device.
                if (ringName == null)
                    ringName = GIPSGeneral.getDevicesAudioOut()[0];   
                
                GIPSGeneral.setSoundDeviceRing(ringName, false);
            } catch (Throwable t) {
                LOGGER.logp(Level.WARNING, CNAME, "setRingDevice", t.getMessage(), t);
                throw new MediaException(t);
            }
        }
    }
    
    /**
     * Get the currently selected speaker audio device
     * 
     * @return the currently selected speaker audio device
     */
    public String getSpeakerDevice() throws MediaException {
        try {
            return GIPSGeneral.getSoundDeviceOut();
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "getSpeakerDevice"
            													, t.getMessage(), t);            
            throw new MediaException(t);
        }
    }
    
    /**
     * Set the currently selected speaker audio device
     * 
     * @param spkrName
     *            the speaker audio device selected by the user
     */
    public void setSpeakerDevice(String spkrName) throws MediaException {
        try {
            // A null name selects the first output device.
            if (spkrName == null) {
                spkrName = GIPSGeneral.getDevicesAudioOut()[0];
            }
            GIPSGeneral.setSoundDeviceOut(spkrName, false);
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "setSpeakerDevice"
            												, t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Get the volume level of currently selected speaker audio device
     * 
     * @return the volume level of currently selected speaker audio device
     */
    public double getSpeakerVolume() throws MediaException {
        try {
            final int MAX_VOLUME = 255;

            // Scales the engine's 0..255 volume to 0.0..1.0.
            return GIPSGeneral.getSpeakerVolume() / (double)MAX_VOLUME;
        } catch (Throwable t) { 
            LOGGER.logp(Level.WARNING, CNAME, "getSpeakerVolume"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
    }
    
    /**
     * Set the volume level of currently selected speaker audio device
     * 
     * @param volumeLevel
     *            the volume level of currently selected speaker audio device
     */
    public void setSpeakerVolume(double volumeLevel) throws MediaException {
        try {
            final int MAX_VOLUME = 255;
            
            // Clamp the volume level to the range 0..1
            if (volumeLevel < 0 )
                volumeLevel = 0.0;
            volumeLevel = Math.min(volumeLevel, 1d);
            // Examples: 1.2 is clamped to 1.0 and sets 255; -0.3 becomes 0.0 and sets 0.
            GIPSGeneral.setSpeakerVolume((int)(MAX_VOLUME * volumeLevel));
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "setSpeakerVolume"
            													, t.getMessage(), t);
            throw new MediaException(t);
        }
        
    }
    
    /**
     * @return a list of supported frame rates.
     */
    public List<Integer> getSupportedFrameRates() throws MediaException {
       
        // Distinct frame rates across all supported codecs. They are returned in HashMap iteration
        // order, not sorted.
        List frameRates = new ArrayList(4);

        StringBuffer sb = new StringBuffer();

        List supportedVideoCodecs = getSupportedVideoCodecs();

        for (int i = 0; i < supportedVideoCodecs.size(); i++) {
            sb.append((String) supportedVideoCodecs.get(i)).append(' ');
        }
        
        // The codec names are joined by single spaces, for example ["H264","H263"] becomes "H264
        // H263".
        String supportedCodecs = sb.toString().trim();
        
        Map map = new HashMap(4);
        
        List codecs = GIPSVideoCodec.getGIPSVideoCodecs(supportedCodecs);
        
        for (int i = 0; i < codecs.size(); i++) { 
            GIPSVideoCodec c = (GIPSVideoCodec) codecs.get(i);
            
            int frameRate = c.getFrameRate();
            String key = String.valueOf(frameRate);
         
            // Keyed by the value's string form, so each rate appears once.
            if (!map.containsKey(key)) {
                map.put(key, frameRate);
            }
        } 

        frameRates.addAll(map.values());
        
        return frameRates;
    }

    /**
     * @return a list of supported bit rates.
     */
    public List<Integer> getSupportedBitRates() throws MediaException {
       
        List bitRates = new ArrayList(4);

        StringBuffer sb = new StringBuffer();

        List supportedVideoCodecs = getSupportedVideoCodecs();

        for (int i = 0; i < supportedVideoCodecs.size(); i++) {
            sb.append((String) supportedVideoCodecs.get(i)).append(' ');
        }
        
        String supportedCodecs = sb.toString().trim();
        
        Map map = new HashMap(4);
        
        List codecs = GIPSVideoCodec.getGIPSVideoCodecs(supportedCodecs);
        
        for (int i = 0; i < codecs.size(); i++) { 
            GIPSVideoCodec c = (GIPSVideoCodec) codecs.get(i);
            
            // Uses the codec bit rate, not its max bit rate.
            int bitRate = c.getBitRate();
            String key = String.valueOf(bitRate);
         
            if (!map.containsKey(key)) {
                map.put(key, bitRate);
            }
        } 

        bitRates.addAll(map.values());
        
        return bitRates;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.internal.device.DeviceManagerInternal#getSupportedResolutions()
     */
    public List<VideoResolution> getSupportedResolutions() throws MediaException {
        // One entry per codec; codecs sharing a resolution produce repeated entries.
        List supportedResolutions = new ArrayList();
        
        List supportedVideoCodecs = getSupportedVideoCodecs();
        
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < supportedVideoCodecs.size(); i++) {
            sb.append((String) supportedVideoCodecs.get(i)).append(' ');
        }
        
        String supportedCodecs = sb.toString().trim();
        
        List codecs = GIPSVideoCodec.getGIPSVideoCodecs(supportedCodecs);
        
        for (int i = 0; i < codecs.size(); i++) {
            GIPSVideoCodec c = (GIPSVideoCodec) codecs.get(i);
            
            VideoResolution vr = DeviceFactoryInternal.getInstanceInternal().createVideoResolution();
            vr.setDescription(c.getDescription());
            vr.setWidth(c.getWidth());
            vr.setHeight(c.getHeight());
            
            supportedResolutions.add(vr);
        }
        
        return supportedResolutions;
    }
    
	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener#vadDetection(int, boolean, com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener.Direction)
     */
	@Override
    public void vadDetection(int channelId, boolean activity, VoiceActivityListener.Direction direction) {
        // Maps the channel to its transport, then to its receive address, then to the session. Any
        // missing link drops the event silently.
        GIPSChannel gipsChannel           = GIPSChannel.getChannel(channelId);
        GIPSTransport gipsTransport       = gipsChannel != null ? gipsChannel.getGIPSTransport() : (GIPSTransport)null;
        InetSocketAddress rcvSocketAddr   = gipsTransport != null ? gipsTransport.getInetSocketAddress() : (InetSocketAddress)null;
        MediaSession mediaSession = rcvSocketAddr != null ? getMediaSession(rcvSocketAddr) : (MediaSession)null;
    
        if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp(Level.FINEST, CNAME, "vadDetection", new StringBuffer().append("channel=").append(channelId)
                                                                               .append(" vadDecision=").append(activity)
                                                                               .append(" gipsChannel=").append(gipsChannel)
                                                                               .append(" session id=").append(mediaSession != null ? mediaSession.getId() : null).toString());
    
        if (mediaSession != null && gipsChannel != null) {
            // The channel's own SSRC is reported by default.
            int sourceId  = gipsChannel.getSSRC();
    
            // For playout, report the receiving SSRC when one is known
            if (direction == VoiceActivityListener.Direction.PLAYOUT) {
                
                // A receiving SSRC of 0 is treated as unknown, and the channel's own SSRC is kept.
                if (gipsChannel.getReceivingSSRC() != 0) {
                    sourceId = gipsChannel.getReceivingSSRC();
                }
            }
    
            // Activity sends event 0 and silence sends event 107, the same codes audioReceived
            // uses.
            sendMediaEvent(createMediaEvent(activity ? 0 : 107
                                          , mediaSession.getId()
                                          , mediaSession.getProperty("media.session.placeid")
                                          , String.valueOf(sourceId)
                                          , -1));
        }

	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener#sendVideoCodecChanged(com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec)
     */
	@Override
    public void sendVideoCodecChanged(GIPSVideoCodec newVideoCodec) {
        // Only logs the change.
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "sendVideoCodecChanged", new StringBuilder("newVideoCodec=")
                                                                           .append(newVideoCodec).toString());

	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener#conferenceCallIncoming(com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite)
     */
	@Override
	public void conferenceCallIncoming(CallInvite arg0) {

	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener#error(int, java.lang.String, int)
     */
	@Override
    public void error(int errorCode, String errorMsg, int level) {
        if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "error", new StringBuilder("errorCode=")
                                                                               .append(errorCode)
                                                                               .append(" errorMsg=")
                                                                               .append(errorMsg)
                                                                               .append(" level=")
                                                                               .append(level).toString());

        // Only errors at level 0 reach the media event listeners. The error code goes where a
        // session id normally goes, and no place id is set.
        if (level == 0) {
            // Send an error event to the media event listeners
            sendMediaEvent(createMediaEvent(109
                                                       , String.valueOf(errorCode)
                                                       , (String)null
                                                       , errorMsg
                                                       , -1
                           )
                   );
        }
	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener#telephonyInviteCancelled(java.lang.String)
     */
	@Override
	public void telephonyInviteCancelled(String arg0) {
	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener#telephonyInviteIncoming(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.lang.String, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
	@Override
	public TelephonyInvite telephonyInviteIncoming(String arg0, String arg1,
	                                               String arg2, String arg3,
	                                               String arg4, int arg5,
	                                               String arg6, int arg7,
	                                               String arg8, String arg9,
	                                               String arg10, String arg11) {
		return null;
	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportListener#audioReceived(java.net.InetSocketAddress, long, byte[], int)
     */
	@Override
	public void audioReceived(InetSocketAddress rcvSocketAddr, long ssrc, byte[] rcvBuffer, int rcvLength) {
		if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp( Level.FINEST, CNAME, "audioReceived", new StringBuilder("rcvAddress=").append(rcvSocketAddr).append(" ssrc=").append(ssrc).append(" len=").append(rcvLength).toString());
        
        // Packets whose receive address maps to no session are dropped.
        MediaSession mediaSession = getMediaSession(rcvSocketAddr);
    
        if (mediaSession != null) {
            // A positive length sends event 0 with the buffer; zero or less sends event 107.
            sendMediaEvent(createMediaEvent(rcvLength > 0
                                                      ? 0
                                                      : 107
                                         , mediaSession.getId()
                                         , mediaSession.getProperty("media.session.placeid"), rcvBuffer
                                         , rcvLength
                                         )
                          );
        }
	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportListener#audioReceiveStreamChanged(java.net.InetSocketAddress, long, long)
     */
	@Override
	public void audioReceiveStreamChanged(InetSocketAddress rcvSocketAddr, long previousSSRC, long ssrc) {
		if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp(Level.FINEST, CNAME, "audioReceiveStreamChanged", new StringBuilder("rcvAddress=").append(rcvSocketAddr).append(" previousSSRC=").append(previousSSRC).append( " newSSRC=").append(ssrc).toString());

        // Packets whose receive address maps to no session are dropped.
        MediaSession mediaSession = getMediaSession(rcvSocketAddr);

        if (mediaSession != null) {
            // Event 3 carries both SSRCs as text.
            sendMediaEvent(createMediaEvent(3
                                                       , mediaSession.getId()
                                                       , mediaSession.getProperty("media.session.placeid")
                                                       , new StringBuilder("rcvAddress=").append(rcvSocketAddr)
                                                                                                 .append(" previousSSRC=")
                                                                                                 .append(previousSSRC)
                                                                                                 .append(" newSSRC=")
                                                                                                 .append(ssrc).toString()
			                                           , -1
				                       )
			  );
		}
	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.TransportListener#videoReceiveStreamChanged(java.net.InetSocketAddress, long, long)
     */
	@Override
    public void videoReceiveStreamChanged(InetSocketAddress rcvSocketAddr, long previousSSRC, long ssrc) {
        if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp(Level.FINEST, CNAME, "videoReceiveStreamChanged", new StringBuilder("rcvAddress=")
                                                                                    .append(rcvSocketAddr)
                                                                                    .append(" previousSSRC=")
                                                                                    .append(previousSSRC)
                                                                                    .append(" newSSRC=")
                                                                                    .append(ssrc).toString());
    
        // Event 4 is the video counterpart of event 3 in audioReceiveStreamChanged.
        MediaSession mediaSession = getMediaSession(rcvSocketAddr);
        
        if (mediaSession != null) {
            // Notify the listeners
            sendMediaEvent(createMediaEvent(4, mediaSession.getId(), mediaSession.getProperty("media.session.placeid"), new StringBuilder("rcvAddress=")
    																			                                                                                                			   .append(rcvSocketAddr)
    																			                                                                                                			   .append(" previousSSRC=")
        																			                                                                                                			   .append(previousSSRC)
        																			                                                                                                			   .append(" newSSRC=")
        																			                                                                                                			   .append(ssrc).toString(), -1));
        }
    }
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.KeyFrameRequestListener#keyFrameRequestReceived(com.ibm.collaboration.realtime.multimedia.video.gips.KeyFrameRequest)
     */
    public void keyFrameRequestReceived(KeyFrameRequest request) {
        try {
        
            // Maps the channel to its transport, then its address, then the session. Any missing
            // link drops the request.
            GIPSVideoChannel gipsChannel      = request.getChannel();
            GIPSVideoTransport gipsTransport  = gipsChannel != null ? gipsChannel.getTransport() : (GIPSVideoTransport)null;
            InetSocketAddress rcvSocketAddr   = gipsTransport != null ? gipsTransport.getInetSocketAddress() : (InetSocketAddress)null;
            MediaSession mediaSession         = rcvSocketAddr != null ? getMediaSession(rcvSocketAddr) : (MediaSession)null;
    
            if (LOGGER.isLoggable(Level.FINE)) 
                LOGGER.logp(Level.FINE, CNAME, "keyFrameRequestReceived", new StringBuffer().append("gipsVideoChannel=").append(gipsChannel)
                																		 .append(" session id=").append(mediaSession != null ? mediaSession.getId() : null).toString());
    
            if (mediaSession != null && gipsChannel != null) {
                // Forwarded only when the session opts in through "keyframelistener.enabled".
                if (mediaSession.getBoolean("keyframelistener.enabled")) {
                    sendMediaEvent(createMediaEvent(105
                                                              , mediaSession.getId()
                                                              , mediaSession.getProperty("media.session.placeid")
                                                              , String.valueOf(request.getSsrc())
                                                              , -1
                                   )
                           );
                } 
            }            
        } catch (Throwable t) {
            // Every failure is logged and swallowed, since this runs as an engine callback.
            LOGGER.logp(Level.WARNING, CNAME, "keyFrameRequestReceived", t.toString(), t);
        }
    }
    
    /**
     * Get the GIPS receive codec associated with the specified media session
     * and sendStreamURI to access the audio stream
     * 
     * @param session
     *            the audio media session to use the sendStreamURI to access
     *            the associated audio stream
     * @param sendStreamURI
     *            the audio stream URI for the audio stream for which to access
     *            the GIPS receive codec
     * @return the GIPS receive codec associated with the specified media
     *         session and sendStreamURI to access the audio stream
     */
    private GIPSCodec getReceiveGIPSCodec(MediaSession session, URI sendStreamURI) {
        GIPSCodec recvCodec  = (GIPSCodec)null;
    
        // Uses the receive payload from the URI, not the codec payload used for sending.
        recvCodec = GIPSCodec.getClone(GIPSCodec.getCodec(getMediaEncoding(sendStreamURI)));
    
        // Set the dynamic payload type to associate with the codec
        recvCodec.setPayloadType(getReceivePayload(sendStreamURI));

        // Adjust the bit rate as required
        int bitRate = getBitrate(sendStreamURI);
    
        // -1 means the URI gives no bit rate, and the codec's default rate is kept.
        if (bitRate != -1) {
            recvCodec.setRate(bitRate);
        }
    
        return recvCodec;
    }
    
    /**
     * Get the GIPS receive video codec associated with the specified media
     * session and sendStreamURI to access the video stream
     * 
     * @param session
     *            the video media session to use the sendStreamURI to access
     *            the associated video stream
     * @param sendStreamURI
     *            the video stream URI for the video stream for which to access
     *            the GIPS receive video codec
     * @return the GIPS receive video codec associated with the specified
     *         media session and sendStreamURI to access the video stream
     */
    private GIPSVideoCodec getReceiveGIPSVideoCodec(MediaSession session, URI sendStreamURI, GIPSVideoCodec sendCodec) throws CloneNotSupportedException {
        // Non-H264 encodings keep the send codec's dimensions and level.
        GIPSVideoCodec recvCodec = GIPSVideoCodec.getClone(sendCodec);

        // For H264, receive at up to 1920x1080, level 5.1
        if (getMediaEncoding(sendStreamURI).equalsIgnoreCase("H264")) {
            recvCodec.setWidth(1920);
            recvCodec.setHeight(1080);
            recvCodec.setLevel(51);
        }

        // Uses the receive payload from the URI, as the audio receive codec does.
        recvCodec.setRtpPayloadType(getReceivePayload(sendStreamURI));
        return recvCodec;
    }

    /**
     * Get the GIPS send codec associated with the specified media
     * session and sendStreamURI to access the audio stream
     * 
     * @param session
     *            the audio media session to use the sendStreamURI to access
     *            the associated audio stream
     * @param sendStreamURI
     *            the audio stream URI for the audio stream for which to access
     *            the GIPS send codec
     * @return the GIPS send codec associated with the specified media
     *         session and sendStreamURI to access the audio stream
     */
    private GIPSCodec getSendGIPSCodec(MediaSession session, URI sendStreamURI) {
     
        GIPSCodec sendCodec          = (GIPSCodec)null; 
        String sendEncoding  = getMediaEncoding(sendStreamURI);
        // Uses the codec payload from the URI, unlike the receive codec.
        int sendPayload      = getCodecPayload(sendStreamURI);
    
        sendCodec = GIPSCodec.getClone(GIPSCodec.getCodec(sendEncoding));
    
        // Set the dynamic payload type to associate with the codec
        sendCodec.setPayloadType(sendPayload);
    
        // Adjust the bit rate as required
        int bitRate = getBitrate(sendStreamURI);

        // -1 means the URI gives no bit rate, and the codec's default rate is kept.
        if (bitRate != -1) {
            sendCodec.setRate(bitRate);
        }
    
        return sendCodec;
    }
    
    /**
     * Get a list of GIPS video codecs associated with the specified media
     * session and sendStreamURI to access the video stream
     * 
     * @param session
     *            the video media session to use the sendStreamURI to access
     *            the associated video stream
     * @param sendStreamURI
     *            the video stream URI for the video stream for which to access
     *            the list of GIPS transmit video codecs
     * @return a list of GIPS send video codecs associated with the specified
     *         media session and sendStreamURI to access the video stream
     */
    private List<GIPSVideoCodec> getGIPSVideoCodecs(MediaSession session, URI sendStreamURI) throws MediaException {
        
        // Only H264 and H263 produce codecs. Any other encoding returns an empty list, which makes
        // createVideoStream fail on get(0).
        List transmitCodecs    = new ArrayList();
        String encoding        	= getMediaEncoding(sendStreamURI);
        Object[] params     	= getVideoAttributes(session, sendStreamURI);
        int h16Idx 				= 0;
        int h17Idx				= 1;
        // Slot 0 of the attributes is the resolution string and slot 1 the max bit rate. A null in
        // slot 1 fails on unboxing.
        String resolution 		= (String) params[h16Idx];
        int maxVideoBitRate 	= (Integer) params[h17Idx];

        List codecs = GIPSVideoCodec.getGIPSVideoCodecs(encoding, resolution, maxVideoBitRate, -1, -1);

        // H264 codecs are filtered by level and configured from the URI. H263 codecs are taken as
        // they are.
        if (encoding.equalsIgnoreCase("H264")) {
            int payload = getCodecPayload(sendStreamURI);
            int maxLevel                    = getH264MaxLevel(sendStreamURI);
            int packetizationMode = SessionDescription.getPacketizationMode(sendStreamURI);
            String configParams = SessionDescription.getSpropParameterSets(sendStreamURI);

            for (int i = 0; i < codecs.size(); i++) {
                GIPSVideoCodec gipsVideoCodec = (GIPSVideoCodec) codecs.get(i);

                // Codecs of another MIME type are skipped even when the lookup returned them.
                if (!gipsVideoCodec.getRtpPayloadMime().equalsIgnoreCase("H264")) {
                    continue;
                }

                // Codecs above the negotiated maximum level are dropped. Example: with maxLevel
                // 31, levels 30 and 31 are kept and 40 is dropped.
                if (gipsVideoCodec.getLevel() <= maxLevel) {
                    // Every kept codec gets the same sprop parameter sets from the URI.
                    gipsVideoCodec.setConfigurationParameters(configParams);
                    // Only packetization modes 0 and 1 are accepted; any other mode throws
                    // IllegalArgumentException, which createVideoStream turns into MediaException.
                    switch (packetizationMode) {
                        case 0:
                        case 1:
                            gipsVideoCodec.setPacketizationMode(packetizationMode);
                            break;
                        default:
                            throw new IllegalArgumentException( new StringBuilder("unsupported packetization_mode=").append(packetizationMode).toString()); 
                    }
                    
                    // The codec payload from the URI replaces the codec's own payload type.
                    gipsVideoCodec.setRtpPayloadType(payload);
                    
                    transmitCodecs.add(gipsVideoCodec);
                }
            }

            if (LOGGER.isLoggable(Level.FINE)) {

                LOGGER.logp(Level.FINE
                          , CNAME
                          , "getGIPSVideoCodecs"
                          , new StringBuffer().append("session id=")
                                              .append(session != null ? session.getId() : null)
                                              .append(" sendStreamURI=")
                                              .append(sendStreamURI)
                                              .append(" encoding=")
                                              .append(encoding)
                                              .append(" videoResolution=")
                                              .append(resolution)
                                              .append(" maxVideoBitRate=")
                                              .append(maxVideoBitRate)
                                              .append(" maxLevel=")
                                              .append(maxLevel)
                                              .append(" subset=")
                                              .append(transmitCodecs.size() > 0 ? (GIPSVideoCodec)transmitCodecs.get(0) : null)
                                              .toString()
                            );
            }

        } else if (encoding.equalsIgnoreCase("H263")) {
            // Every returned H263 codec is kept unchanged.
            for (int i = 0; i < codecs.size(); i++) {
                GIPSVideoCodec gipsVideoCodec = (GIPSVideoCodec) codecs.get(i);
                transmitCodecs.add(gipsVideoCodec);
            }
            
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "getGIPSVideoCodecs", new StringBuffer().append("session id=")
                                                                                      .append(session != null ? session.getId() : null)
                                                                                      .append(" sendStreamURI=")
                                                                                      .append(sendStreamURI)
                                                                                      .append(" encoding=")
                                                                                      .append(encoding)
                                                                                      .append(" videoResolution=")
                                                                                      .append(resolution)
                                                                                      .append(" maxVideoBitRate=")
                                                                                      .append(maxVideoBitRate)
                                                                                      .append(" subset=")
                                                                                      .append(transmitCodecs.size() > 0 ? (GIPSVideoCodec)transmitCodecs.get(0) : null)
                                                                                      .toString()
                            );
        	
        }

        return transmitCodecs;
    }
    
    /**
     * @param session
     *            the media session for which to return the associated audio
     *            GIPS channel for the specified sendStreamURI
     * @param sendStreamURI
     *            the audio stream URI for which to return the associated audio
     *            GIPS channel
     * 
     * @return the audio GIPS channel for the specified session and
     *         sendStreamURI
     * @throws MediaException
     */
    private GIPSChannel getGIPSChannel(MediaSession session, URI sendStreamURI) throws MediaException {        
        // Uses the same three-stage lookup as getAudioStream, so terminated channels come back as
        // null.
        return (GIPSChannel)getAudioStream(session, sendStreamURI);
    }
    
    /**
     * @param session
     *            the audio media session for which to obtain any associated
     *            GIPS channels
     * 
     * @return an array of GIPS channels for the specified media session
     * @throws MediaException
     */
    private GIPSChannel[] getGIPSChannels(MediaSession session) throws MediaException {
    
        // Also prunes terminated audio channels from the session as a side effect. A null session
        // gives an empty array.
        ArrayList gipsChannels = new ArrayList(2);
    
        if (session != null) {
            List sendStreamURIs = session.getMediaStreamKeys();
    
            for (int i = 0; i < sendStreamURIs.size(); ++i) {
                String sendStreamURI   = (String)sendStreamURIs.get(i);
                Object mediaStream     = session.getMediaStream(sendStreamURI);
    
                if (mediaStream instanceof GIPSChannel) {
                    GIPSChannel gipsChannel  = (GIPSChannel)mediaStream;
    
                    // Terminated channels are removed from the session so later calls stop
                    // returning them.
                    if (!gipsChannel.isTerminated()) {
                        gipsChannels.add(gipsChannel);
                    } else {
                        session.removeMediaStream(gipsChannel);
                    }
                }
            }
        }
    
        // Ordered as the session returns its stream keys.
        return (GIPSChannel[])gipsChannels.toArray(new GIPSChannel[gipsChannels.size()]);
    }
    
    /**
     * @param session
     *            the video media session for which to return the associated
     *            video GIPS channel for the specified sendStreamURI
     * @param sendStreamURI
     *            the video stream URI for which to return the associated video
     *            GIPS channel
     * 
     * @return the media stream for the specified media session and
     *         sendStreamURI
     * @throws MediaException
     */
    private GIPSVideoChannel getGIPSVideoChannel(MediaSession session, URI sendStreamURI) throws MediaException {
        // Uses the same three-stage lookup as getVideoStream.
        return (GIPSVideoChannel)getVideoStream(session, sendStreamURI);
    }
    
    /**
     * @param session
     *            the video media session for which to obtain any associated
     *            video GIPS channels
     * 
     * @return an array of video GIPS channels for the specified media session
     * @throws MediaException
     */
    private GIPSVideoChannel[] getGIPSVideoChannels(MediaSession session) throws MediaException {
        // Also prunes terminated video channels from the session. A null session gives an empty
        // array.
        ArrayList gipsVideoChannels = new ArrayList(2);
    
        if (session != null) {
            List sendStreamURIs = session.getMediaStreamKeys();
    
            for (int i = 0; i < sendStreamURIs.size(); ++i) {
                String sendStreamURI   = (String)sendStreamURIs.get(i);
                Object mediaStream     = session.getMediaStream(sendStreamURI);
                
                if (mediaStream instanceof GIPSVideoChannel) {
                    GIPSVideoChannel gipsVideoChannel  = (GIPSVideoChannel)mediaStream;
    
                    if (!gipsVideoChannel.isTerminated()) {
                        gipsVideoChannels.add(gipsVideoChannel);
                    } else {  
                        session.removeMediaStream(gipsVideoChannel);
                    }
                }
            }
        }
    
        return (GIPSVideoChannel[])gipsVideoChannels.toArray(new GIPSVideoChannel[gipsVideoChannels.size()]);
    }
    
    /**
     * Fallback lookup: the first stored stream whose host, port, media type, transport and
     * encoding all match, compared without regard to case. Any failure is logged at SEVERE and
     * null is returned.
     */
    private Object getMediaStream(MediaSession mediaSession, URI streamURI) {
        Object mediaStream     = null;
    
        try {
            String rcvIP           = streamURI.getHost();
            int rcvPort            = streamURI.getPort();
            String placeMediaType  = getMediaType(streamURI);
            String mediaTransport  = getMediaTransport(streamURI);
            String placeEncoding   = getMediaEncoding(streamURI);
            List sendStreamURIs      = mediaSession.getMediaStreamKeys();
    
            for (int i = 0; i < sendStreamURIs.size(); ++i) {
                String sendStreamURI   = (String)sendStreamURIs.get(i);
                URI sendStreamURI2     = URI.create(sendStreamURI);
                String sendV4IP        = sendStreamURI2.getHost();
                int sendPort           = sendStreamURI2.getPort();
                String sendMediaType   = getMediaType(sendStreamURI2);
    
                String sendTransport   = getMediaTransport(sendStreamURI2);
                String sendEncoding    = getMediaEncoding(sendStreamURI2);
    
                // All five fields must match. The key string itself may still differ, for example
                // in parts of the URI these fields ignore.
                if (rcvIP.equalsIgnoreCase(sendV4IP)
						&& rcvPort == sendPort
						&& placeMediaType.equalsIgnoreCase(sendMediaType)
						&& mediaTransport.equalsIgnoreCase(sendTransport)
						&& placeEncoding.equalsIgnoreCase(sendEncoding)) {
                    mediaStream = mediaSession.getMediaStream(sendStreamURI);
        
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CNAME, "getMediaStream", new StringBuilder("located cached media stream session id=").append(mediaSession.getId()).append(" audioState=")
                        																				  .append(mediaSession.getAudioState()).append(" videoState=")
                        																				  .append(mediaSession.getVideoState()).append(" sendStreamURI=")
                        																				  .append(streamURI).append(" mediaStream=")
                        																				  .append(mediaStream).toString());
                    }
                    
                    // The first match wins.
                    break;
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "getMediaStream", t.toString(), t);
        }
    
        return mediaStream;
    }
    
    /**
     * Order matters: stats are collected before hold and destroy so the final counters are
     * captured; the stream is then put on hold, removed from the session, and its SRTP disabled
     * before the channel is destroyed. Each stage logs its own failure at FINE, so a failure in
     * one does not skip the stages after it, except within the last block.
     */
    private void destroyMediaStream(MediaSession session, URI sendStreamURI, Object mediaStream) {
    
        // A null stream is only logged.
        if (mediaStream != null) {
        	try {
        		// Runs first, while the channel can still report counters.
        		collectStats(mediaStream, session);
        	} catch (Throwable th) {
	            LOGGER.logp(Level.FINE, CNAME, "destroyMediaStream", th.toString(), th);
        	}
            try {
        		// Puts audio channels on hold; video streams pass through unchanged.
        		pauseMediaStream(mediaStream, true);
        	} catch (Throwable th) {
	            LOGGER.logp(Level.FINE, CNAME, "destroyMediaStream", th.toString(), th);
        	}
            
        	try {
                // Removal takes the session lock, as creation does.
                synchronized (session) {
                    session.removeMediaStream(sendStreamURI.toString());
                }
                
                if (mediaStream instanceof GIPSChannel) {
                    GIPSChannel gipsChannel  = (GIPSChannel)mediaStream;
    
                    // An already terminated channel is only removed, not destroyed a second time.
                    if (!gipsChannel.isTerminated()) {
                        // SRTP is turned off only in the directions that have a policy.
                        if (gipsChannel.getSRTPReceivePolicy() != null) {
                            gipsChannel.disableSRTPReceive();
                        }
                        
                        if (gipsChannel.getSRTPSendPolicy() != null) {
                            gipsChannel.disableSRTPSend();
                        }
                        gipsChannel.destroy();                        
                    }
                } else  if (mediaStream instanceof GIPSVideoChannel) {
                    GIPSVideoChannel gipsVideoChannel  = (GIPSVideoChannel)mediaStream;
    
                    if (!gipsVideoChannel.isTerminated()) {
                        if (gipsVideoChannel.getSRTPReceivePolicy() != null) {
                            gipsVideoChannel.disableSRTPReceive();
                        }
                        
                        if (gipsVideoChannel.getSRTPSendPolicy() != null) {
                            gipsVideoChannel.disableSRTPSend();
                        }
                        // Video channels are stopped through GIPSVideoUtil rather than destroyed
                        // directly.
                        GIPSVideoUtil.stopVideo(gipsVideoChannel);
                    }
                }
                
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "destroyMediaStream", new StringBuilder("destroyed sendStreamURI=")
                                                                                                          .append(sendStreamURI).append(" mediaStream=")
                                                                                                          .append(mediaStream).toString());
            } catch (Throwable t) {
	            LOGGER.logp(Level.FINE, CNAME, "destroyMediaStream", t.toString(), t);
	        }
    
        } else if (LOGGER.isLoggable(Level.FINE)) 
            LOGGER.logp(Level.FINE, CNAME, "destroyMediaStream", new StringBuilder("unable to destroy sendStreamURI=")
                                                                                                  .append(sendStreamURI).append(" mediaStream=")
                                                                                                  .append(mediaStream).toString());
    }
    
    /**
     * Stores the last counters in the session, replacing any earlier value under the same key.
     * Failures are logged at FINE.
     */
    private void collectStats(Object mediaStream, MediaSession session) {
        try {
        	Object stats = null;
        	if(mediaStream instanceof GIPSChannel){
        		stats = ((GIPSChannel)mediaStream).getCallStats();
        		session.put("media.session.audio.stats", stats);
        	} else if(mediaStream instanceof GIPSVideoChannel){
            	stats = ((GIPSVideoChannel)mediaStream).getVideoCallStatistics();
        		session.put("media.session.video.stats", stats);
            }
            
        
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "collectStats",
                    new StringBuilder("session id=").append(session.getId())
                        .append(" stats=").append(stats).toString());
        } catch (Throwable e) {
            LOGGER.logp(Level.FINE, CNAME, "collectStats", e.toString(), e);
        } 
    }
    
    private IceSessionAdapter getICESessionAdapter(MediaSession mediaSession) {
        IceSessionAdapter msa  = (IceSessionAdapter)null;
    
        // Are we using ICE ?
        if (mediaSession.getBoolean("media.session.ice.enabled")) {
            // Null when ICE is disabled, even if an adapter is still cached in the session.
            msa = (IceSessionAdapter)mediaSession.get(MEDIA_SESSION_ICE_ADAPTER);
        }
    
        return msa;
    }

    /**
     * Builds a new adapter from optional session properties, caches it in the session, and returns
     * it. Only properties present on the session are copied, under the engine's own names.
     */
    private IceSessionAdapter createICESessionAdapter(MediaSession mediaSession) {
        IceSessionAdapter msa  = (IceSessionAdapter)null;
    
        // Allow for fixed parameters
        Properties iceProperties  = new Properties();
        // Optional ICE tuning values, each copied only when set.
        String iceRTO             = mediaSession.getProperty("media.session.ice.rto");
    
        if (iceRTO != null) {
            iceProperties.setProperty("ice.rto", iceRTO);
        }

        String iceRC             = mediaSession.getProperty("media.session.ice.rc");
        
        if (iceRC != null) {
            iceProperties.setProperty("ice.rc", iceRC);
        }
        
        String iceRM             = mediaSession.getProperty("media.session.ice.rm");
        
        if (iceRM != null) {
            iceProperties.setProperty("ice.rm", iceRM);
        }
    
        // Set up the proper relay host for UDP
        String turnUDPHost  = mediaSession.getProperty("media.session.turn.udp.host");
    
        if (turnUDPHost != null) {
            iceProperties.setProperty("av.TurnServerUdpHost", turnUDPHost);
        }
    
        // Set up the proper relay port for UDP
        String turnUDPPort  = mediaSession.getProperty("media.session.turn.udp.port");
    
        if (turnUDPPort != null) {
            iceProperties.setProperty("av.TurnServerUdpPort", turnUDPPort);
        }
    
        // Set up the proper relay host for TCP
        String turnTCPHost  = mediaSession.getProperty("media.session.turn.tcp.host");
    
        // Only a TURN TCP host triggers proxy lookup for the TURN connection.
        if (turnTCPHost != null) {
            iceProperties.setProperty( "av.TurnServerTcpHost", turnTCPHost );  
            String proxyURL  = mediaSession.getProperty( "media.session.turn.proxy.url" );
            String pacURL    = mediaSession.getProperty( "media.session.turn.pac.url" );
            // The TURN host is checked against the proxy settings as an http URL.
            List proxyList   = ProxySelector.getProxies( proxyURL, pacURL, "http://"+ turnTCPHost , turnTCPHost );
            // The first proxy returned is used; none found means a direct connection.
            Proxy proxy      = proxyList.size() > 0 ? (Proxy)proxyList.get( 0 ) : Proxy.NO_PROXY;
            SocketAddress socketAddress = proxy.address();
            
            // Proxy settings are set only for a non-direct proxy whose address is an
            // InetSocketAddress.
            if (proxy.type() != Proxy.Type.DIRECT && socketAddress != null && socketAddress instanceof InetSocketAddress) {
                iceProperties.setProperty( "av.HTTPProxyHostForTURN", ((InetSocketAddress)socketAddress).getHostName() );
                iceProperties.setProperty( "av.HTTPProxyPortForTURN", String.valueOf(((InetSocketAddress)socketAddress).getPort()) );
            }
        }
    
        // Set up the proper relay port for TCP
        String turnTCPPort  = mediaSession.getProperty( "media.session.turn.tcp.port" );
    
        if (turnTCPPort != null) {
            iceProperties.setProperty( "av.TurnServerTcpPort", turnTCPPort );
        }
    
        // No remote SDP yet means this side is making the offer.
        boolean isIceXmitter  = mediaSession.getRemoteSDP() == null;
        InetSocketAddress turnServerAddr = (InetSocketAddress)null;
        

        // Set up the relay addr for UDP
        String host  = iceProperties.getProperty("av.TurnServerUdpHost");
        String port  = iceProperties.getProperty("av.TurnServerUdpPort");
    
        if (port != null && host != null) {
            turnServerAddr = new InetSocketAddress(host, Integer.parseInt(port));
        }
                
        // The host name is resolved by the InetSocketAddress constructor; port 0 is never used. A
        // null address property makes that constructor throw IllegalArgumentException.
        InetAddress localAddr = new InetSocketAddress(mediaSession.getProperty("media.session.address"), 0).getAddress();
    
        // The listener built for this session reports ICE failure and readiness as media events.
        msa = new IceSessionAdapter(mediaSession.getId(), isIceXmitter, turnServerAddr, localAddr, iceProperties, createICEListener(mediaSession));
    
        // Cache media session adapter to access other ICE listeners
        mediaSession.put(MEDIA_SESSION_ICE_ADAPTER, msa);

        // getLevel returns null when this logger inherits its level, and that null is passed on as
        // is.
        msa.setTraceLevel(LOGGER.getLevel());
    
        return msa;
    }
    
    /**
     * Runs only when the session has an ICE adapter and a remote SDP; otherwise it does nothing.
     */
    private void startICESession(MediaSession mediaSession, URI sendStreamURI, Object mediaStream) throws MediaException {
        IceSessionAdapter msa  = getICESessionAdapter(mediaSession );
        SessionDescription ld  = mediaSession.getRemoteSDP();
        
        if (msa != null && ld != null) {
            long startTime     = System.currentTimeMillis();
            String offeredSDP  = ld.toString();
            // The stream itself is always an ICE listener.
            ArrayList listeners = new ArrayList(2);
            listeners.add(mediaStream);
            // Is there an associated audio channel listener ?
            if(mediaStream instanceof GIPSVideoChannel){
                // A video stream also registers the first live audio channel, so that channel is
                // notified too.
                GIPSChannel[] audioChannels = getGIPSChannels(mediaSession);
                if(audioChannels.length > 0){
                    listeners.add(audioChannels[0]);
                }
            }
            msa.addICEListener(listeners);
            
            // The media description is taken from the remote SDP, by the stream's media type and
            // transport.
            String[] localSDP      = ld.getMediaDescription(getMediaType(sendStreamURI), getMediaTransport(sendStreamURI));
            Integer iceMediaType   = ld.getICEMediaType(localSDP);
            boolean isLite         = msa.isLite(offeredSDP);
    
            // The remote SDP is handed to the adapter only for a media description that exists and
            // was not declined.
            if (localSDP != null && !ld.isMediaDescriptionDeclined(localSDP)) {
                // A single type is requested, so row 0 holds its RTP and RTCP ports.
                int[][] remotePorts  = getICEPorts(mediaSession, new int[]{iceMediaType});
                msa.setRemoteSDP(offeredSDP, remotePorts != null ? remotePorts[0] : null, iceMediaType, isLite);
            }
            
            if (LOGGER.isLoggable(Level.FINE)) {
                StringBuffer msg  = new StringBuffer();
                
                msg.append("session id=").append(mediaSession.getId());
                msg.append(" [ICE] start session elapsed time=").append(System.currentTimeMillis() - startTime);
                msg.append(" mediaType=").append(iceMediaType);
    
                msg.append(" sendStreamURI=").append(sendStreamURI);
                msg.append(" mediaStream=").append(mediaStream);
    
                msg.append(" msa=").append(msa.toString());
                msg.append(" remoteSDP=").append(ld);
    
                LOGGER.logp(Level.FINE, CNAME, "startICESession", msg.toString());
            }            
        }
    }
    
    /**
     * A removeAll value of true leaves the ICE session open; false closes only this stream's media
     * type and detaches the stream as a listener.
     */
    private void stopICESession(MediaSession session, URI streamURI, Object stream, boolean removeAll) throws MediaException {
        IceSessionAdapter msa  = getICESessionAdapter(session);
    
        // Logged only when ICE is enabled for the session.
        if (session.getBoolean("media.session.ice.enabled")) {
            if (LOGGER.isLoggable(Level.FINE)) 
                LOGGER.logp(Level.FINE, CNAME, "stopICESession", new StringBuffer().append("session id=").append(session.getId())
                																			.append(" [ICE] sendStreamURI=").append(streamURI)
                																			.append(" mediaStream=").append(stream)
                																			.append(" negotiated=").append(removeAll)
                																			.append(" msa=").append(msa).toString());
        }
        
        // The media adapter can close the stream once only
        if (msa != null && !removeAll) {
            // Only the media type of this stream is closed, so other media in the same ICE session
            // keep running.
            int mediaType = getICEMediaType( streamURI );
            msa.closeSession(new int[] { mediaType });
            
            // A null stream has no listener to remove.
            if (stream != null) {
                msa.removeICEListener(Arrays.asList(stream));
            }
    
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CNAME, "stopICESession", new StringBuffer().append("session id=").append(session.getId())
                																				.append(" [ICE] stopped session mediaType=").append(mediaType)
        																						.append(" sendStreamURI=").append(streamURI)
        																						.append(" mediaStream=").append(stream)
        																						.append(" msa=").append(msa.toString()).toString());
            }           
        }
    }
    
    /**
     * Matches the first stored stream with the same media type, transport and encoding. Host and
     * port are ignored, since ICE may use other addresses.
     */
    private Object getICEMediaStream(MediaSession mediaSession, URI streamURI) {
        Object mediaStream     = null;
        String iceMediaType    = getMediaType(streamURI);
        String mediaTransport  = getMediaTransport(streamURI);
        String placeEncoding   = getMediaEncoding(streamURI);
        List sendStreamURIs    = mediaSession.getMediaStreamKeys();
        
        for (int i = 0; i < sendStreamURIs.size(); ++i) {
            String sendStreamURI  = (String)sendStreamURIs.get(i);
            URI sendStreamURI2    = URI.create(sendStreamURI);
            String sendMediaType  = getMediaType(sendStreamURI2);
            String sendTransport  = getMediaTransport(sendStreamURI2);
            String sendEncoding   = getMediaEncoding(sendStreamURI2);
    
            // Compared without regard to case; the first match wins.
            if (iceMediaType.equalsIgnoreCase(sendMediaType)
                    && mediaTransport.equalsIgnoreCase(sendTransport)
                    && placeEncoding.equalsIgnoreCase(sendEncoding)) {
                mediaStream = mediaSession.getMediaStream(sendStreamURI);
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "getICEMediaStream", new StringBuffer().append("session id=").append(mediaSession.getId())
                                                                                          .append(" [ICE] located ")
                                                                                          .append(iceMediaType)
                                                                                          .append(" stream session id=")
                                                                                          .append(mediaSession.getId())
                                                                                          .append(" sendStreamURI=")
                                                                                          .append(streamURI)
                                                                                          .append(" mediaStream=")
                                                                                          .append(mediaStream).toString());    
                break;
            }
        }
    
        return mediaStream;
    }
    
    private IceSessionAdapter.Listener createICEListener(final MediaSession mediaSession) {
        return new IceSessionAdapter.Listener() {
            // Always reports no streams; streams are attached through addICEListener instead.
            public List getMediaStreams() {
                return Collections.EMPTY_LIST;
            }
    
            // A failed negotiation sends event 110 with a message pointing to the client media
            // manager logs.
            public void mediaSessionNegotiationFailed(int failureCode) {                
                
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "mediaSessionNegotiationFailed", new StringBuffer().append("session id=").append(mediaSession.getId())
                                                                                                      .append(" [ICE] session failed type=").append(failureCode)
                                                                                                      .append("\n").append("localSDP=").append(mediaSession.getLocalSDP())
                                                                                                      .append("\n").append("remoteSDP=").append(mediaSession.getRemoteSDP()).toString());
                
                
                String message  = NLS.bind(Messages.check_client_media_manager_logs, "");
                
                // Send an error notification
                ((GIPSMediaManagerImpl)GIPSMediaManagerImpl.this).sendMediaEvent(createMediaEvent(110
                                                                                                                 , mediaSession.getId()
                                                                                                                 , mediaSession.getProperty("media.session.placeid")
                                                                                                                 , message
                                                                                                                 , -1
                                                                                               )
                                                                                      );
            }
    
            // A refresh sends event 113 only when the local side is enabled or the remote SDP has
            // no active video. A first-time ready always sends event 114. Both events carry
            // localSideEnabled.
            public void mediaSessionReadyToUse(int remoteSideEnabled, boolean isRefresh) {
                
                if (LOGGER.isLoggable(Level.FINE)) 
                    LOGGER.logp(Level.FINE, CNAME, "mediaSessionReadyToUse", new StringBuffer().append("session id=").append(mediaSession.getId())
                                                                                                    .append(" [ICE] session ready type=").append(remoteSideEnabled)
                                                                                                    .append(" sendReINVITE=").append(isRefresh).toString());
                
                SessionDescription lastRemoteSDP  = mediaSession.getRemoteSDP();
                // True only for the values 4 and 8 from the adapter.
                boolean localSideEnabled    = remoteSideEnabled == 4 || remoteSideEnabled == 8;
                // With no remote SDP, remote video counts as absent.
                boolean remoteSidePresent   = lastRemoteSDP != null ? lastRemoteSDP.hasActiveMediaType("video") : false;
                               
                if (isRefresh && (localSideEnabled || !remoteSidePresent) ) {
                		
                			MediaEvent mediaEvent = createMediaEvent(113
                            		, mediaSession.getId()
                            		, mediaSession.getProperty("media.session.placeid")
                            		, localSideEnabled
                            		, -1);
                			
                			sendMediaEvent(mediaEvent);
					
                } else if (!isRefresh) {
                			MediaEvent mediaEvent = createMediaEvent(114
                            , mediaSession.getId()
                            , mediaSession.getProperty("media.session.placeid")
                            , localSideEnabled
                            , -1);
                			sendMediaEvent(mediaEvent);
                }
            }
    
        };
    }
    
    /**
     * Row i holds the RTP port and the next port for RTCP for iceMediaTypes[i]. Rows for unknown
     * types stay null. A missing or non-numeric range property throws NumberFormatException.
     */
    private int[][] getICEPorts(MediaSession mediaSession, int[] iceMediaTypes) {
        int[][] iceLocalPorts    = new int[iceMediaTypes.length][];
        int iceHostCandidatePort = -1;
        
        // Half the range is added to every base port.
        int range = Integer.parseInt(mediaSession.getProperty("media.session.port.range"));        
            
        // Set up the specific local ICE ports
        for (int i = 0; i < iceMediaTypes.length; ++i) {
            iceHostCandidatePort  = -1;
    
            // Audio types start from the configured audio port, or from the port actually bound
            // when the socket exists.
            if (iceMediaTypes[i] == SessionDescription.ICE_AUDIO_TRANSPORT_RTP_AVP
                    || iceMediaTypes[i] == SessionDescription.ICE_AUDIO_TRANSPORT_RTP_SAVP) {
                iceHostCandidatePort = Integer.parseInt(mediaSession.getProperty("media.session.audio.port"));
                
                // Use the actually bound port when available
                if (mediaSession.getAudioRTPSocketAddress() != null) {
                    iceHostCandidatePort = mediaSession.getAudioRTPSocketAddress().getPort();
                }                    
            } else if (iceMediaTypes[i] == SessionDescription.ICE_VIDEO_TRANSPORT_RTP_AVP
                    || iceMediaTypes[i] == SessionDescription.ICE_VIDEO_TRANSPORT_RTP_SAVP) {
                iceHostCandidatePort = Integer.parseInt(mediaSession.getProperty("media.session.video.port"));
                
                // Use the actually bound port when available
                if (mediaSession.getVideoRTPSocketAddress() != null) {
                    iceHostCandidatePort = mediaSession.getVideoRTPSocketAddress().getPort();
                }
            } 
            
            // Example: range 100, audio base 5000 at index 0 gives 5050 and 5051; video base 5002
            // at index 2 gives 5002 + 50 + 4 = 5056 and 5057.
            if (iceHostCandidatePort != -1) {
                // Offset the local port into the upper half of the port range
                iceHostCandidatePort += (range / 2) + (i * 2) ;
                // RTCP always takes the port right after RTP.
                iceLocalPorts[i]  = new int[] { iceHostCandidatePort, iceHostCandidatePort + 1 };
            }
        }
    
        return iceLocalPorts;
    }

    /**
     * @return the video properties of the GIPS video engine
     */
    private VideoProperties getVideoProperties() throws MediaException {
        // Any failure, including a missing video engine, is logged at SEVERE and rethrown as
        // MediaException.
        VideoProperties videoProperties  = null;
    
        try {
            videoProperties = GIPSVideoFactory.getGipsVideo().getVideoProperties();           
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE
            		  , CNAME
            		  , "getVideoProperties"
            		  , new StringBuilder("Error loading video properties:")
            		  						.append(t.getMessage()).toString(),t);
            throw new MediaException(t);
        }

    
        return videoProperties;
    }    
    
    /**
     * Plays the incoming ring once while no ring is active. It does nothing when sound alerts are
     * off or a ring is already playing.
     */
    private void playIncomingRing(File ringFile) throws MediaException
    {
        boolean enabled = GIPSGeneral.isSoundAlertsEnabled();
        if (ringFile != null && enabled && ringingChannel == null && paPlayer == null) {
            boolean usePA = false;
            long lengthMS = 0;
            String ringDeviceName = getRingDevice();
            // The PulseAudio file player is considered only under PulseAudio and only for a ring
            // device other than the default "pulse".
            if (GIPSGeneral.usingPulseAudio() && ringDeviceName != null
                    && !ringDeviceName.equals(PULSE_AUDIO_DEVICE))
                usePA = true;
            if (usePA) {
                try {
                    // getDuration returns -1 for .mp3 names, and that also selects the GIPS ring
                    // channel.
                    lengthMS = getDuration(ringFile.getPath());
                    if (LOGGER.isLoggable(Level.FINE))
                        LOGGER.logp(Level.FINE, CNAME, "playIncomingRing", "Ring file duration: " + lengthMS);
                    // The player needs a positive length, so an unknown duration falls back to the
                    // GIPS ring channel.
                    if (lengthMS <= 0) {
                        usePA = false;
                    }
                    // We can only use the PulseAudio audio file player if we are using a non-default device ...
                    else {
                        // The device must still be among the current sinks.
                        List sinks = PulseAudioDeviceInfo.getSinks();
                        // ... and that device is currently available to PulseAudio
                        if (sinks != null && sinks.size() > 0) {
                                boolean found = false;
                                Iterator iter = sinks.iterator();
                                while (!found && iter.hasNext()) {
                                    PulseAudioDeviceInfo pai = (PulseAudioDeviceInfo)iter.next();
                                    if (ringDeviceName.equals(pai.getDisplayName())) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    usePA = false;
                                }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while checking falls back to the GIPS ring channel.
                    usePA = false;
                    lengthMS = 0;
                    LOGGER.logp(Level.FINE, CNAME, "playIncomingRing", e.getMessage(), e);
                }
            }
            
            if (usePA) {
                // The 500 is passed as given to the player along with the file length.
                paPlayer = new PulseAudioFilePlayer(ringFile, ringDeviceName, lengthMS, 500L);
                paPlayer.startPlaying();
            } else {
                try {
                    // Uses a dedicated channel so the ring does not touch playbackChannel.
                    ringingChannel = GIPSChannel.createChannel(false, GIPSCodec.getDefaultCodec(), true);
                    ringingChannel.startPlayout();
                    ringingChannel.playSoundCalleeRing();
                } catch (PhoneGridException e) {     
                    // An engine error while ringing is logged at FINE only; any other failure is
                    // rethrown as MediaException.
                    if (LOGGER.isLoggable(Level.FINE))
                        LOGGER.log(Level.FINE, "Exception while playing ring for incoming call", e);
                } catch (Throwable t) {
                    LOGGER.logp(Level.WARNING, CNAME, "playIncomingRing", t.getMessage(), t);
                    throw new MediaException(t);
                }
            }
        }
    }

    /**
     * Stops whichever ring is active, the PulseAudio player first.
     */
    private void stopIncomingRing() throws MediaException
    {
        if (paPlayer != null) {
            // The field is cleared before stopping, so a failure in stopping still leaves
            // playIncomingRing free to start a new ring.
            PulseAudioFilePlayer pa = paPlayer;
            paPlayer = null;
            pa.stopPlaying();
        } else if (ringingChannel != null) {
            // Cleared before the file, playout and channel are shut down, for the same reason.
            GIPSChannel ring = ringingChannel;
            ringingChannel = null;
            ring.stopPlayingFile();
            ring.stopPlayout();
            ring.destroy();
        }
    }
    
    /**
     * The single monitoring listener shared by all local listeners; it forwards each buffer to
     * every listener.
     */
    public class MediaMgrAudioMonitoringListener implements AudioMonitoringListener{
	    @Override
		public void processPlayback(short[] sampleData, short[] sendData, int samplesPerSecond, int size, boolean stereo) {
			// Playback buffers go to speakerDataReceived along with the send data.
			notifyLocalAudioListeners(true, sampleData, sendData, samplesPerSecond, size, stereo) ;
		}
	    
	    @Override
		public void processRecording(short[] sampleData, short[] receiveData, int samplesPerSecond, int size, boolean stereo) {	    	
			// Recording buffers go to microphoneDataSent along with the receive data.
			notifyLocalAudioListeners(false, sampleData, receiveData, samplesPerSecond, size, stereo);
		}
    }
    
    /**
     * Packets whose receive address maps to no session are dropped.
     */
    public void videoReceived(InetSocketAddress rcvSocketAddr, long ssrc, byte[] rcvBuffer, int rcvLength) {
        if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp(Level.FINEST, CNAME, "videoReceived", new StringBuilder("rcvAddress=").append(rcvSocketAddr).append(" ssrc=").append(ssrc).append(" len=").append(rcvLength).toString());        
        MediaSession mediaSession = getMediaSession(rcvSocketAddr);
    
        // Notify Media event manager
        if (mediaSession != null) {
            // A positive length sends event 1 with the buffer; zero or less sends event 111.
            sendMediaEvent(createMediaEvent(rcvLength > 0
                                                      ? 1
                                                      : 111
                                         , mediaSession.getId()
                                         , mediaSession.getProperty("media.session.placeid"), rcvBuffer
                                         , rcvLength
                                         )
                          );
        }
    }

	/**
	 * Event 5 carries the overflow count, with 0 rather than -1 as the last argument.
	 */
	public void videoPacketsOverflowed(InetSocketAddress rcvSocketAddr, long ssrc, int overflowCount) {
		if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp( Level.FINEST, CNAME, "videoPacketsOverflowed", new StringBuilder("rcvAddress=")
                                                                           .append(rcvSocketAddr)
                                                                           .append(" ssrc=")
                                                                           .append(ssrc)
                                                                           .append(" overflow index=")
                                                                           .append(overflowCount).toString());
    
        MediaSession mediaSession = getMediaSession(rcvSocketAddr);
    
        if (mediaSession != null) {
            sendMediaEvent(createMediaEvent(5
                                                       , mediaSession.getId()
                                                       , mediaSession.getProperty("media.session.placeid")
                                                       , overflowCount
                                                       , 0
		  )
		);
	    }
	}

	/**
	 * The session is found by the send address, unlike the receive callbacks.
	 */
	public void sentRTPDatagramPacket(InetSocketAddress sendSocketAddr, long ssrc, byte[] sendBuffer, int sendLength) {
		if (LOGGER.isLoggable(Level.FINEST)) 
            LOGGER.logp( Level.FINEST, CNAME, "sentRTPDatagramPacket", new StringBuilder("rcvAddress=")
                                                                                                    .append(sendSocketAddr).append(" ssrc=")
                                                                                                    .append(ssrc).append(" len=")
                                                                                                    .append(sendLength).toString());
    
        // Packets whose send address maps to no session are dropped.
        MediaSession mediaSession  = getMediaSession(sendSocketAddr);
    
        if (mediaSession != null) {
            sendMediaEvent(createMediaEvent(2
                                                       , mediaSession.getId()
                                                       , mediaSession.getProperty("media.session.placeid")
                                                       , sendBuffer
                                                       , sendLength
                           )
            );
	    }
	}
	
	/**
	 * A listener that throws is logged at FINE and does not stop delivery to the rest.
	 */
	private void notifyLocalAudioListeners(boolean playback, short[] sampleData, short[] otherData, int samplesPerSecond, int size, boolean stereo){        
		List<LocalMediaEventListener> listeners;
		synchronized(localListeners){
			listeners = new ArrayList<LocalMediaEventListener>(localListeners);
		}
		for(int i=0; i<listeners.size(); i++){
			LocalMediaEventListener listener = (LocalMediaEventListener) listeners.get(i);
			try {
				if(playback){
					listener.speakerDataReceived(sampleData, otherData, samplesPerSecond, size, stereo);				
				} else {
					listener.microphoneDataSent(sampleData, otherData, samplesPerSecond, size, stereo);
				}
			} catch(Exception e) {
				LOGGER.logp(Level.FINE, CNAME, "notifyLocalAudioListeners", e.getLocalizedMessage(), e);
			}   
		}	
	}
    @Override
	public void updatedVideoCallStatistics(VideoCallStatistics stats, GIPSVideoChannel channel) {
		// Fills engine counters first, then rates and sizes from stats, then overrides sizes and
		// codecs from the channel state. A failure reading the counters leaves those fields at
		// their defaults, but the rest is still filled.
		MediaEventVideoStatistics videoStats = new MediaEventVideoStatistics();
		try {
			GIPSVideoCallStatistics gipsStats = channel.getVideoCallStatistics();
			videoStats.bytesReceived = gipsStats.getBytesReceived();
			videoStats.bytesSent = gipsStats.getBytesSent();
			// Integer division, then capped at 100. Example: 12800 gives 50; 30000 gives 117,
			// which is capped to 100; 300 gives 1.
			videoStats.fractionLost = Math.min(gipsStats.getFractionLost()/256, 100);
			// Integer division by 90; for example, 900 gives 10.
			videoStats.jitter = gipsStats.getJitter()/90L;
			videoStats.packetsReceived = gipsStats.getPacketsReceived();
			videoStats.packetsSent = gipsStats.getPacketsSent();
			videoStats.rtt = gipsStats.getRTT();
			// Lost counts are capped at the matching packet counts, so they never exceed the
			// packets sent or received.
			videoStats.outgoingCumulativeLost = Math.min(gipsStats.getPacketsSent(), gipsStats.getOutCumulativeLost());
			videoStats.incomingCumulativeLost = Math.min(gipsStats.getPacketsReceived(), gipsStats.getInCumulativeLost());
		} catch (GIPSVideoException e) {
			LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		videoStats.incomingBitRate = stats.getIncomingBitrate();
		videoStats.incomingFrameRate = stats.getIncomingFramerate();
		videoStats.outgoingBitRate = stats.getOutgoingBitrate();
		videoStats.outgoingFrameRate = stats.getOutgoingFramerate();
		videoStats.incomingHeight = stats.getIncomingHeight();
		videoStats.incomingWidth = stats.getIncomingWidth();
		
		// Codec names and sizes are updated only for a live channel, and the event is sent only
		// then.
		if (channel != null && !channel.isTerminated()) {	
			try {
				if (channel.isSending()) {			
					GIPSVideoCodec codec = channel.getSendCodec();
					if (codec != null && getCodecDisplayName(codec) != null) {				
						videoStats.outgoingCodec = getCodecDisplayName(codec);
						// Outgoing size is taken from the codec only when both dimensions are
						// non-zero.
						if (codec.getWidth() != 0 && codec.getHeight() != 0) {
							videoStats.outgoingWidth = codec.getWidth();
							videoStats.outgoingHeight = codec.getHeight();
						}
					}
				} else {
					// A channel that is not sending reports an outgoing size of 0x0.
					videoStats.outgoingHeight = 0;
					videoStats.outgoingWidth = 0;
				}				
				if (channel.isRendering()) {
					GIPSVideoCodec codec = channel.getReceiveCodec();
					if (codec != null && getCodecDisplayName(codec) != null) {
						videoStats.incomingCodec = getCodecDisplayName(codec);
					}
				} else {
					// A channel that is not rendering reports an incoming size of 0x0, overriding
					// the size from stats.
					videoStats.incomingHeight = 0;
					videoStats.incomingWidth = 0;
				}				
			} catch (GIPSVideoException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage(), e);
			}
			try {
				// The session is found by the transport's receive address; a missing transport or
				// session sends nothing.
				InetSocketAddress rcvSocketAddr = channel.getTransport() != null ? channel.getTransport().getInetSocketAddress() : null;
		        MediaSession mediaSession = rcvSocketAddr != null ? getMediaSession(rcvSocketAddr) : null;
				if (mediaSession != null) {
					sendMediaEvent(createMediaEvent(116
							, mediaSession.getId()
							, mediaSession.getProperty("media.session.placeid")
							, videoStats
							, -1));
				}
			} catch (GIPSVideoException e) {
				LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	
		
	}
	
	/**
	 * Maps H263 and H264 to their dotted display names. A null or empty MIME type gives null; any
	 * other MIME type is returned unchanged.
	 */
	private String getCodecDisplayName(GIPSVideoCodec codec) {
		String mime = codec.getRtpPayloadMime();
		if (mime == null || mime.length() == 0) {
			return null;
		}		
		if (mime.equals("H263")) {
			return "H.263";
		}		
		if (mime.equals("H264")) {
			return "H.264";
		}		
		return mime;		
	}

	/**
	 * Builds audio statistics from the channel's call stats on each RTCP packet and sends event
	 * 115.
	 */
	@Override
    public void receivedRTCPDatagramPacket(InetSocketAddress rcvSocketAddr, long ssrc, byte[] rcvBuffer,
            int rcvLength, GIPSChannel channel) {
        
        MediaEventAudioStatistics audioStats = new MediaEventAudioStatistics();
        GIPSCallStats stats = channel.getCallStats();
        audioStats.bytesReceived = stats.getBytesReceived();
        audioStats.bytesSent = stats.getBytesSent();
        // Floating-point division before the cast: 12800 gives 50.0, then 50; 300 gives about
        // 1.17, then 1; larger values are capped at 100.
        audioStats.fractionLost = (int)Math.min(stats.getFractionLost()/256.0, 100.0);
        // Integer division by 8; for example, 160 gives 20.
        audioStats.jitter = stats.getJitter()/8L;
        audioStats.packetsReceived = stats.getPacketsReceived();
        audioStats.packetsSent = stats.getPacketsSent();
        audioStats.rtt = stats.getRtt();
        // Capped at the sum of packets received and sent.
        audioStats.incomingCumulativeLost = Math.min(stats.getPacketsReceived() + stats.getPacketsSent(), stats.getCumulativeLost());
        // Always 0 for audio.
        audioStats.outgoingCumulativeLost = 0L;

        // Nothing is sent when the receive address maps to no session.
        MediaSession mediaSession = getMediaSession(rcvSocketAddr);
        if (mediaSession != null) {
            sendMediaEvent(createMediaEvent(115
                            , mediaSession.getId()
                            , mediaSession.getProperty("media.session.placeid")
                            , audioStats
                            , -1));
        }
    }

    /**
     * Video counterpart sending event 116 on each RTCP packet. The channel must be a
     * GIPSVideoChannelImpl; any other type fails with ClassCastException, which is not caught
     * here.
     */
    @Override
    public void receivedRTCPDatagramPacket(InetSocketAddress rcvSocketAddr, long ssrc, byte[] rcvBuffer,
                                                  int rcvLength, GIPSVideoChannel channel) {
        MediaEventVideoStatistics videoStats = new MediaEventVideoStatistics();
        try {
            GIPSVideoCallStatistics gipsStats = channel.getVideoCallStatistics();
            videoStats.bytesReceived = gipsStats.getBytesReceived();
            videoStats.bytesSent = gipsStats.getBytesSent();
            // Integer division by 256, capped at 100, as in updatedVideoCallStatistics.
            videoStats.fractionLost = Math.min(gipsStats.getFractionLost() / 256, 100);
            videoStats.incomingCumulativeLost = Math.min(gipsStats.getPacketsReceived(), gipsStats.getInCumulativeLost());
            videoStats.outgoingCumulativeLost = Math.min(gipsStats.getPacketsSent(), gipsStats.getOutCumulativeLost());
            // Integer division by 90; for example, 450 gives 5.
            videoStats.jitter = gipsStats.getJitter() / 90L;
            videoStats.packetsReceived = gipsStats.getPacketsReceived();
            videoStats.packetsSent = gipsStats.getPacketsSent();
            videoStats.rtt = gipsStats.getRTT();

            // Rates and incoming size come from the implementation's own stats, not from a
            // passed-in object.
            VideoCallStatistics videoCallStats = ((GIPSVideoChannelImpl)channel).getVideoCallStats();
            videoStats.incomingBitRate = videoCallStats.getIncomingBitrate();
            videoStats.incomingFrameRate = videoCallStats.getIncomingFramerate();
            videoStats.outgoingBitRate = videoCallStats.getOutgoingBitrate();
            videoStats.outgoingFrameRate = videoCallStats.getOutgoingFramerate();
            videoStats.incomingWidth = videoCallStats.getIncomingWidth();
            videoStats.incomingHeight = videoCallStats.getIncomingHeight();

            // Codec names and sizes follow the same rules as in updatedVideoCallStatistics.
            GIPSVideoChannelImpl videoChannel = (GIPSVideoChannelImpl) channel;
            if (videoChannel.isSending()) {
                GIPSVideoCodec codec = videoChannel.getSendCodec();
                if (codec != null && getCodecDisplayName(codec) != null) {
                    videoStats.outgoingCodec = getCodecDisplayName(codec);
                    if (codec.getWidth() != 0 && codec.getHeight() != 0) {
                        videoStats.outgoingWidth = codec.getWidth();
                        videoStats.outgoingHeight = codec.getHeight();
                    }
                }
            } else {
                videoStats.outgoingHeight = 0;
                videoStats.outgoingWidth = 0;
            }

            if (videoChannel.isRendering()) {
                GIPSVideoCodec codec = videoChannel.getReceiveCodec();
                if (codec != null && getCodecDisplayName(codec) != null) {
                    videoStats.incomingCodec = getCodecDisplayName(codec);
                }
            } else {
                videoStats.incomingHeight = 0;
                videoStats.incomingWidth = 0;
            }
        } catch (GIPSVideoException e) {
            LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }

        MediaSession mediaSession = getMediaSession(rcvSocketAddr);
        if (mediaSession != null) {
            sendMediaEvent(createMediaEvent(116, mediaSession.getId()
                    , mediaSession.getProperty("media.session.placeid"), videoStats, -1));
        }

	}

	@Override
    public void updatedRTPStatistics(InetSocketAddress socketAddress, long ssrc, int bytesSent,
                                            int packetsSent, int bytesReceived, int packetsReceived,
                                            boolean isVideo, boolean isRTCPEnabled) {
        // Copies the counters unchanged and sends event 117 for the session found by the socket
        // address.
        MediaEventRTPStatistics rtpStats = new MediaEventRTPStatistics();

        rtpStats.bytesReceived = bytesReceived;
        rtpStats.packetsReceived = packetsReceived;
        rtpStats.bytesSent = bytesSent;
        rtpStats.packetsSent = packetsSent;
        rtpStats.isVideo = isVideo;
        rtpStats.isRTCPEnabled = isRTCPEnabled;

        MediaSession mediaSession = getMediaSession(socketAddress);
        if (mediaSession != null) {
            sendMediaEvent(createMediaEvent(117, mediaSession.getId()
                    , mediaSession.getProperty("media.session.placeid"), rtpStats, -1));
        }
    }

}
