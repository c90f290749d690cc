package com.ibm.collaboration.realtime.multimedia.phonegrid.reflector;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.community.kernel.connhandler.ConnectionHandler;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.reflector.ReflectorEvent;
import com.lotus.sametime.reflector.ReflectorFinderService;
import com.lotus.sametime.reflector.ReflectorInfo;
import com.lotus.sametime.reflector.ReflectorInfoWithId;
import com.lotus.sametime.reflector.ReflectorListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * This class is used for the UDP reflector capabilities. The NAT type is
 * detected through the reflectors the first time it is requested.
 * 
 * 
 */
public class ReflectorServices implements ReflectorListener {

    /**
     * Keeps a list of the ReflectorServices instances for each community. Key
     * is community Id, value is instance of ReflectorServices.
     */
    private static Hashtable instances = new Hashtable();
    
    /**
     * Keeps a list of STLoginIds by Reflector ipAddress. Key is String ipAddress
     * of Reflector servcie, value is STLoginId
     */
    private static Hashtable _reflectorSTIds = new Hashtable();

    /**
     * Key under which capabilities for this instance are registered and unregistered.
     */
    private final String communityId;
    
    /**
     * Returns the ReflectorServices instance of the given community.
     * 
     * @return ReflectorService
     */
    public synchronized static ReflectorServices getInstance(String communityId) {
        // One instance per community id, created on first request under the class lock. Hashtable
        // rejects a null id with NullPointerException.
        if (!instances.containsKey(communityId)) {
            instances.put(communityId, new ReflectorServices(communityId));
        }
        return (ReflectorServices) instances.get(communityId);
    }

    // NAT type not yet detected
    public static final int UNKNOWN_NAT = -1;

    public static final int NO_NAT = 0;

    public static final int FULL_CONE = 1;

    public static final int RESTRICTED_CONE = 2;

    public static final int PORT_RESTRICTED_CONE = 3;

    public static final int SYMMETRIC_NAT = 4;

    private static final int TIMEOUT_MILLISECONDS = 2000;
    
    // detected NAT type
    private int detectedNAT = UNKNOWN_NAT;

    // contains a list of reflectors
    private Reflector[] reflectors = null;

    /**
     * Returns the list of reflectors available to this ReflectorServices instance.
     * 
     * @return Reflector[]
     * @throws PhoneGridException
     */
    private synchronized Reflector[] getReflectors() throws PhoneGridException {
        // Only ReflectorListChanged fills this list. Until that callback arrives, callers get
        // PhoneGridException(36).
        if (reflectors == null) {
            throw new PhoneGridException(PhoneGridException.REFLECTOR_UNAVAILABLE);
        }
        return reflectors;
    }

    /** The logger. */
    static final Logger logger = Logger.getLogger(ReflectorServices.class
            .getPackage().getName());

    private String ipAddress;

    /**
     * These three ports start as the local media ports, and detectNAT replaces them with the
     * externally mapped ones. RTCP is RTP + 1, so video port 20000 gives 20001.
     */
    private int audioPort = Client.getServerPort();

    private int videoRTPPort = Client.getServerVideoPort();

    private int videoRTCPPort = Client.getServerVideoPort() + 1;

    private boolean natDetectionRequired = false;

    private String ipSeenFromServer = null;
    /**
     * Time in milliseconds of the last VoIP capability registration. It drives the 10 second
     * throttle in forceAddressUpdate.
     */
    long lastCapabilityUpdate = 0;

    /**
     * Written by ReflectorPathIdAvailable and read and cleared by getReflectorPathId.
     */
    private volatile int _pathId;
    private volatile boolean _pathIdReceived = false;
    private final Object pathIdLock = new Object();
    
    private ReflectorServices(String communityId) {
        this.communityId = communityId;
    }

    /**
     * Returns the external ip address detected through a reflector.
     * 
     * @return String
     * @throws PhoneGridException
     */
    public String getIPAddress() throws PhoneGridException {
        // Only set when detectNAT got at least one complete answer.
        if (ipAddress == null)
            throw new PhoneGridException(PhoneGridException.IP_DETECTION_FAILED);
        return ipAddress;
    }

    /**
     * Returns the port for audio traffic
     * 
     * @return int
     */
    public synchronized int getAudioPort() {
        return audioPort;
    }

    /**
     * Reads one byte at a time so no bytes past the line are consumed. CR is dropped, LF ends the
     * line, and end of stream returns whatever was read.
     */
    private String readLine(InputStream is) throws IOException {
        String res = "";
        byte[] c = new byte[1];
        while (is.read(c) != -1) {
            if (c[0] != '\r' && c[0] != '\n') {
                res += new String(c);
            } else {
                if (c[0] == '\n')
                    break;
            }
        }
        return res.trim();
    }

    /**
     * Returns an array of two Strings, the first being the IPAddress and the
     * second being the port which the local NAT has forwarded to
     * 
     * @param localPort
     * @param reflector
     * @return String[]
     */
    private String[] getServerDetectedIPandPort(int localPort, Reflector reflector) {
        // Both elements stay null if the connect or exchange fails with IOException. Callers test
        // for null.
        String[] returnValue = new String[2];

        Socket localSocket = new Socket();
        InetSocketAddress bindAddress = new InetSocketAddress(localPort);
        InputStream in = null;
        OutputStreamWriter out = null;

        try {
            // Address reuse has to be set before bind to take effect. It lets the same local port
            // be bound again for every probe.
            localSocket.setReuseAddress(true);
            // Binding to the media port makes the reflector report the NAT mapping for that exact
            // port.
            localSocket.bind(bindAddress);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.ReflectorServices_2, reflector.getIpAddress(), new Integer(reflector.getPort())));
            }
            SocketAddress reflectorAddress = new InetSocketAddress(reflector.getIpAddress(), reflector.getPort());
            
            // The 2000 ms limit applies to connect and to each read, so readLine gives up if the
            // reflector stays silent.
            localSocket.connect(reflectorAddress, TIMEOUT_MILLISECONDS);
            localSocket.setSoTimeout(TIMEOUT_MILLISECONDS);
            in = localSocket.getInputStream();
            out = new OutputStreamWriter(localSocket.getOutputStream());
            // The request is one "ADDRESS" line. The reply is one line "host:port".
            out.write("ADDRESS\r\n");
            out.flush();

            String input = readLine(in);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("input = " + input);
            }
            if (input.lastIndexOf(":") == -1) {
                throw new IOException("No port in reflector reply: " + input);
            }
            returnValue[0] = input.substring(0, input.lastIndexOf(":"));
            returnValue[1] = input.substring(input.lastIndexOf(":") + 1);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.ReflectorServices_6, returnValue[0], new Integer(returnValue[1])));
            }
            
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, NLS.bind(LogMessages.warn_reflector_connect, reflector.getIpAddress(), Integer.toString(reflector.getPort())));
            }

        } finally {

            /* Clean up */
            try {
                // Each close has its own try, so one failing close does not skip the others.
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
            try {
                if (localSocket != null)
                    localSocket.close();
            } catch (IOException e) {
            }

        }

        return returnValue;
    }

    /**
     * Contacts each reflector from the audio and video ports and detects the
     * NAT type. If more than one reflector answered, the NAT is taken as
     * NO_NAT, unless the reflectors see different external addresses or audio
     * ports, in which case it is SYMMETRIC_NAT. If no reflector answered, the
     * NAT type stays UNKNOWN_NAT.
     */
    private void detectNAT() throws PhoneGridException {

        // Throws PhoneGridException(36) when no reflector list has arrived. getNATType swallows
        // that and keeps UNKNOWN_NAT.
        Reflector[] refs = getReflectors();

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.ReflectorServices_1);
        }

        String[] result;
        String[] detectedIP = new String[refs.length];
        int[] detectedAudioPort = new int[refs.length];
        int[] detectedVideoRTPPort = new int[refs.length];
        int[] detectedVideoRTCPPort = new int[refs.length];

        int tested = 0;
        int i = 0;

        // Three probes per reflector, from the audio, video RTP and video RTCP ports. Only a
        // successful RTCP probe counts the reflector as tested. Failed audio or RTP probes leave
        // null or 0 in their slots.
        for (i = 0; i < refs.length; i++) {
            boolean success = false;

            // AUDIO INFO
            result = getServerDetectedIPandPort(Client.getServerPort(), refs[i]);
            if (result.length == 2 && result[0] != null && result[1] != null) {
                detectedIP[i] = result[0];
                detectedAudioPort[i] = Integer.parseInt(result[1]);
                
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("detectedAudioPort[i] = " + detectedAudioPort[i]);
                }
            }

            // VIDEO RTP INFO
            result = getServerDetectedIPandPort(Client.getServerVideoPort(), refs[i]);
            if (result.length == 2 && result[0] != null && result[1] != null) {
                detectedVideoRTPPort[i] = Integer.parseInt(result[1]);

                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("detectedVideoRTPPort[i] = " + detectedVideoRTPPort[i]);
                }
            }

            // VIDEO RTCP INFO
            result = getServerDetectedIPandPort(Client.getServerVideoPort() + 1, refs[i]);
            if (result.length == 2 && result[0] != null && result[1] != null) {
                detectedVideoRTCPPort[i] = Integer.parseInt(result[1]);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("detectedVideoRTCPPort[i] = " + detectedVideoRTCPPort[i]);
                }
                success = true;
            }

            if (success) {
                detectedIP[tested] = detectedIP[i];
                detectedAudioPort[tested] = detectedAudioPort[i];
                detectedVideoRTPPort[tested] = detectedVideoRTPPort[i];
                detectedVideoRTCPPort[tested] = detectedVideoRTCPPort[i];
                tested++;
            }
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("tested = " + tested);
        }

        // Two or more tested reflectors give NO_NAT. With exactly one, detectedNAT keeps its
        // previous value unless the comparison below changes it.
        if (tested > 0) {
            if (tested > 1) {
                detectedNAT = NO_NAT;
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Detected Nat Is = " + detectedNAT);
                }

            }

            String lastIP = detectedIP[0];
            int lastPort = detectedAudioPort[0];

            for (i = 0; i < tested; i++) {
                if (!lastIP.equalsIgnoreCase(detectedIP[i])
                        || lastPort != detectedAudioPort[i]) {
                    detectedNAT = SYMMETRIC_NAT;
                    break;
                }
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Detected Nat Is = " + detectedNAT);
            }

            // The first answering reflector's answer becomes the advertised external address and ports.
            ipAddress = detectedIP[0];

            audioPort = detectedAudioPort[0];

            videoRTPPort = detectedVideoRTPPort[0];
            videoRTCPPort = detectedVideoRTCPPort[0];

            if (logger.isLoggable(Level.FINE)) {
                logger.fine(ipAddress + " " + audioPort + " " + videoRTPPort
                                + " " + videoRTCPPort);
            }

        } else {
            // No reflector answered, so the next getNATType call runs detection again.
            detectedNAT = UNKNOWN_NAT;
        }

        return;
    }

    /**
     * Returns the proxy connection info used to connect to the reflector
     * service.
     * 
     * @return Reflector
     * @throws PhoneGridException
     */
    public Reflector getProxyConnection(String communityId) throws PhoneGridException {
        // Cleared before the listener is registered, so a path id from an earlier call is not
        // taken as this call's answer.
        synchronized (pathIdLock) {
            _pathId = -1;
            _pathIdReceived = false;
        }
        RtcSession rtcSession = CommunityUtil.getCommunity(communityId).getRtcSession();
        STSession stSession = (STSession) rtcSession.getProtocolSession();
        ReflectorFinderService reflectorSvc = (ReflectorFinderService)stSession.getCompApi("com.lotus.sametime.reflector.ReflectorFinderComp");
        Assert.isNotNull(reflectorSvc);
        // Registered on every call. ReflectorPathIdAvailable then supplies the path ids.
        reflectorSvc.addReflectorPathIdListener(this);
        
        Reflector[] reflectors = this.getReflectors();
        Reflector res = null;
        
        // res is rebuilt for every reflector, so the returned object describes the last entry in
        // the list.
        for (int i = 0; i < reflectors.length; i++) {
            res = new Reflector(reflectors[i].getIpAddress(), reflectors[i].getPort());
            // The login id comes from ReflectorListWithIdsAvailable by IP. It is null if that list
            // has not arrived for this address.
            res.setReflectorId((STLoginId)_reflectorSTIds.get(reflectors[i].getIpAddress()));
            
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.ReflectorServices_8, reflectors[i].getIpAddress(), new Integer(reflectors[i].getPort())));
            }
            
            // get pathID per interface & port associated with the multimedia traffic (audio, video rtp & rtcp)
            res.setAudioPathId(getReflectorPathId(reflectorSvc, ipAddress, this.audioPort));
            // Path id requests run one after another, for the external ipAddress and the mapped
            // ports from detectNAT. Each one blocks for up to about 6 seconds.
            res.setVideoRTPPathId(getReflectorPathId(reflectorSvc, ipAddress, this.videoRTPPort));
            res.setVideoRTCPPathId(getReflectorPathId(reflectorSvc, ipAddress, this.videoRTCPPort));
        }
        
        // Only the audio path id decides success, and video path ids of -1 are accepted. An empty
        // reflector list leaves res null and also throws 36.
        if ((res == null) || (res.getAudioPathId() == -1)) {
            throw new PhoneGridException(PhoneGridException.REFLECTOR_UNAVAILABLE);
        } else {
            return res;
        }
    }
    
    /**
     * Blocks the calling thread in 500 ms waits. The count check breaks on the 12th wait, so the
     * limit is about 6 s, after which -1 is returned.
     */
    private int getReflectorPathId(ReflectorFinderService reflectorSvc,
                                   String ipAddress, int port) {
        int returnValue = -1;
        
        synchronized (pathIdLock) {
        reflectorSvc.requestReflectorPathId(ipAddress, port);
        int count = 0;
        
        // An interrupt is logged and the loop goes on. It does not advance count, because wait
        // throws before the increment.
        while (! _pathIdReceived) {
            synchronized (this) {
                try {
                    this.wait(500);
                    if (_pathIdReceived) {
                        break;
                    }
                    // if about 5 sec expire without a response, we will time out
                    if (count++ > 10) {
                        break;
                    }
                } catch (InterruptedException e) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, LogMessages.ReflectorServices_10, e);
                    }
                }
            }
        }
        
        if (_pathIdReceived) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.ReflectorServices_11 + _pathId);
            }
            returnValue = _pathId;
        }
        
        // Cleared so the next request waits for a fresh answer.
        _pathIdReceived = false;
        }
        return returnValue;
    }

    /**
     * Returns the detected NAT type
     * 
     * @return int
     */
    public int getNATType() {
        // A found type is cached and returned directly. A failed detection is retried on every
        // call, and each retry opens new sockets.
        if (detectedNAT == UNKNOWN_NAT) {
            try {
                detectNAT();
            } catch (PhoneGridException e) {
                // we could not detect NAT, leave as unknown
            }
        }
        return detectedNAT;
    }

    /**
     * Callback from the ReflectorListener interface, this will set the
     * reflectors list to the updated list and call forceAddressUpdate()
     */
    public synchronized void ReflectorListChanged(ReflectorEvent event) {
        ReflectorInfo[] reflectorList = event.getReflectorList();
        // The whole list is replaced. Once forceAddressUpdate has run, each later list change
        // calls it with a null session, which only logs and returns.
        reflectors = new Reflector[reflectorList.length];
        for (int i = 0; i < reflectorList.length; i++) {
            reflectors[i] = new Reflector(reflectorList[i].getIp(), reflectorList[i].getPort());
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.ReflectorServices_12 + reflectors[i].getIpAddress());
            }
        }

        if (natDetectionRequired) {
            forceAddressUpdate(null);
        }
    }
    
    /**
     * Implementation of com.lotus.sametime.reflector.ReflectorListener interface.
     * 
     * @see com.lotus.sametime.reflector.ReflectorListener#ReflectorListWithIdsAvailable(com.lotus.sametime.reflector.ReflectorEvent)
     */
    public void ReflectorListWithIdsAvailable(ReflectorEvent event) {
        ReflectorInfoWithId[] reflectorList = event.getReflectorsWithIds();
        for (int i=0; i<reflectorList.length; i++) {
            // Keyed by IP, so a later entry for the same IP overwrites the earlier one. The map is
            // static and shared across all communities.
            _reflectorSTIds.put(reflectorList[i].getIp(), reflectorList[i].getReflectorSTLoginId());
        }        
    }
    
    /**
     * Implementation of com.lotus.sametime.reflector.ReflectorListener interface.
     * 
     * @see com.lotus.sametime.reflector.ReflectorListener#ReflectorStunServerAvailable(com.lotus.sametime.reflector.ReflectorEvent)
     */
    public void ReflectorStunServerAvailable(ReflectorEvent event) {
        InetSocketAddress host = event.getStunServer();
        
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("STUN server available at " + host);
        }

        if (host != null) {
            CommunityAdapter.registerStunCapability(host.getHostName() + " " + host.getPort(), this.communityId);
        } else {
            CommunityAdapter.unregisterStunCapability(this.communityId);
        }
    }


    /**
     * This method sets the local ipAddress, and the channels required to
     * communicate with this endpoint, and sends this information to the
     * server...
     */
    public synchronized void forceAddressUpdate(STSession stSession) {
        try {

            String voipCapability = null;

            // if we have the STSession, and natDetection is requested, update
            // the address stored on the server
            natDetectionRequired = true;
            // natDetectionRequired was just set, so this branch depends only on stSession.
            if (stSession != null && natDetectionRequired) {

                CommunityService communitySvc = (CommunityService) stSession
                        .getCompApi("com.lotus.sametime.community.STBase");
                // The same component object is used both as CommunityService and as STBase.
                STBase stBase = (STBase) communitySvc;

                // check if we have called this before
                if (ipSeenFromServer != null) {
                    /* Check still available */
                    if (logger.isLoggable(Level.FINE))
                        logger
                                .log(Level.FINE, LogMessages.ReflectorServices_18 + ipSeenFromServer);
                    // On later calls, the stored IP is kept if a local interface still has it.
                    boolean ipFound = false;

                    // get all interfaces ip address...
                    Vector ips = Tools.getIpAddresses();

                    for (int i = 0; i < ips.size(); i++) {
                        String ip = (String) ips.elementAt(i);
                        if (ip.equals(ipSeenFromServer)) {
                            ipFound = true;
                            break;
                        }
                    }

                    // If the stored IP is gone, an interface sharing the first dotted part is
                    // preferred. An address without a dot skips this and keeps the old value.
                    if (ipFound) {
                        /* The ipSeenFromServer was Found */
                        if (logger.isLoggable(Level.FINE))
                            logger
                                    .log(
                                            Level.FINE,
                                            LogMessages.ReflectorServices_19
                                                    + ipSeenFromServer);
                    } else {
                        /*
                         * The last saved ipSeenFromServer did not match, pick
                         * an interface with the same subnet, or the default
                         */
                        if (ipSeenFromServer.indexOf(".") != -1) {

                            String roamingIP = null;

                            String subnet = ipSeenFromServer.substring(0,
                                    ipSeenFromServer.indexOf("."));

                            for (int i = 0; i < ips.size(); i++) {

                                String ip = (String) ips.elementAt(i);

                                if (ip.indexOf(".") != -1) {
                                    if (ip.substring(0, ip.indexOf("."))
                                            .equals(subnet)) {
                                        // same subnet!
                                        roamingIP = ip;
                                        // stop searching for this interface
                                        break;
                                    }
                                } else {
                                    if (logger.isLoggable(Level.FINE))
                                        logger
                                                .log(
                                                        Level.FINE,
                                                        "IP Addr does not have . formatting "
                                                                + ip);
                                }
                            }

                            // With no match, the first interface address is used. An empty list
                            // throws here, and the outer catch logs it.
                            if (roamingIP != null) {
                                /* Does the same subnet as before */
                                if (logger.isLoggable(Level.FINE))
                                    logger.log(Level.FINE, NLS.bind(LogMessages.ReflectorServices_22, subnet, roamingIP));

                                ipSeenFromServer = roamingIP;
                            } else {
                                /*
                                 * Does not have the same subnet, and wasn't the
                                 * default
                                 */
                                ipSeenFromServer = (String) ips.elementAt(0);
                                if (logger.isLoggable(Level.FINE))
                                    logger
                                            .log(
                                                    Level.FINE,
                                                    LogMessages.ReflectorServices_24
                                                            + ipSeenFromServer);
                            }

                        }
                    }

                } else {

                    // pov ip on first connect
                    ipSeenFromServer = stBase.getServerPovIp().getHostAddress();

                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE,
                                        LogMessages.ReflectorServices_15
                                                + ipSeenFromServer);

                    // check for proxy
                    ConnectionHandler handler = stBase.getConnectionHandler();
                    Connection conn = handler == null ? null : handler.getConnection();

                    if (conn != null) {
                        if (communitySvc.getConnectionInfo().getProxyServer() != null) {
                            // if there is a proxy in between us and the
                            // server, then the socket address is the proxy
                            // address so keep local address
                            ipSeenFromServer = conn.getLocalAddress()
                                    .getHostAddress();

                            if (logger.isLoggable(Level.FINE))
                                logger
                                        .log(
                                                Level.FINE,
                                                LogMessages.ReflectorServices_16
                                                        + ipSeenFromServer);
                        }
                    }
                }
                
                // The server IP is reported before the capability is built. The capability takes
                // the form "-1 <serverPort> <userIP>".
                Client.getInstance().updateServerIP(this.communityId, ipSeenFromServer);


                /* VOIP Capability Detection */
                voipCapability = "-1 "
                        + Client.getServerPort() +
                	" " + Client.getInstance().getUserIP()[0];

            } else if (stSession == null && natDetectionRequired) {
                // With no session nothing is registered, but natDetectionRequired stays true.
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, LogMessages.ReflectorServices_27);
                return;
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.ReflectorServices_28, "voip", voipCapability));
            }

            // delay the update if the last one was sent less than 10 seconds ago
            if ((System.currentTimeMillis() - lastCapabilityUpdate) < 10 * 1000) {
                // If the last registration was under 10 s ago, a background job sleeps 10 s and
                // then registers. For example, last at t=0 and a call at t=4 s registers around
                // t=14 s. Every call inside the window schedules its own job.
                final String voipCap = voipCapability;
                Job job = new Job("Capability update") {
                    protected IStatus run(IProgressMonitor arg0) {
                        try {
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                        }

                        CommunityAdapter.registerVoipCapability(voipCap,
                            communityId);

                        // Stamped after the delayed registration, so the next window counts from
                        // here.
                        lastCapabilityUpdate = System.currentTimeMillis();
                        return Status.OK_STATUS;
                    }
                };

                // A system job is not shown in the progress UI.
                job.setSystem(true);
                job.schedule();
            } else {
                /* update the capabilities on the server */
                CommunityAdapter.registerVoipCapability(voipCapability,
                        communityId);
                lastCapabilityUpdate = System.currentTimeMillis();
            }

        } catch (Throwable t) {
            // Every failure, runtime errors included, is logged and swallowed. Callers never see
            // an exception.
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Exception", t);
        }
    }

    /**
     * Returns true if at least one reflector is known.
     * 
     * @return
     */
    public synchronized boolean isAvailable() {

        if (reflectors != null && reflectors.length > 0) {
            return true;
        }
        return false;

    }

    /**
     * Checks if there is a reflector required
     * 
     * @param otherPartyNAT
     * @return
     */
    public boolean isReflectorRequired(int otherPartyNAT) {
        // Uses the cached detectedNAT without starting detection. A symmetric NAT on either side
        // requires a reflector.
        if (detectedNAT == SYMMETRIC_NAT || otherPartyNAT == SYMMETRIC_NAT) {
            return true;
        } else {
            return false;
        }

    }

    /* (non-Javadoc)
     * @see com.lotus.sametime.reflector.ReflectorListener#ReflectorPathIdAvailable(com.lotus.sametime.reflector.ReflectorEvent)
     */
    public void ReflectorPathIdAvailable(ReflectorEvent event) {
        String address = event.getIpAddress();
        // Only answers for this instance's external address are accepted.
        if (ipAddress != null && address.compareToIgnoreCase(ipAddress) == 0) {
            _pathId = event.getReflectorPathId();
            _pathIdReceived = true;
        }
    }
}
