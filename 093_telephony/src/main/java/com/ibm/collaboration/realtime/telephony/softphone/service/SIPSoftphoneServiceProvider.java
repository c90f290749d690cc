/*
 * Implements a SIP softphone call service by keeping a table of active calls keyed by call ID
 * string, where each CallId carries a Properties bag of per-call state: participants, readiness,
 * video state, a cached device controller and an optional listener proxy. Call requests such as
 * start, end, pause, mute, video, recording and DTMF are checked against that table and passed to
 * one SoftphoneServiceAdapter. The package-private handle* methods turn alerting, connect,
 * disconnect and video changes into CallEvents, and every event goes out through dispatchEvent.
 * Community login, registration and configuration queries are delegated to the other
 * SoftphoneServiceProviders known to the Activator, skipping this instance in most loops. A call
 * enters the table in startCall or handleAlerting, and leaves it when a callTerminated event
 * passes through dispatchEvent, when startCall fails, or when destroy clears the table.
 */
package com.ibm.collaboration.realtime.telephony.softphone.service;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyRuntimeException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.mfw.service.AbstractSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneException;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaEngine;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaException;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * One instance owns three pieces of shared state: the callIds table, the endpoints table and the
 * adapter, all created in the constructor. Public service methods usually do nothing, apart from
 * logging, when the call is not in callIds; they throw only where noted. Most adapter failures are
 * logged and swallowed, so callers must not assume that a returned method succeeded.
 */
public class SIPSoftphoneServiceProvider extends AbstractSoftphoneServiceProvider {

    /**
     * The fully qualified class name is the source class for every log record, and
     * getServiceProviderId also returns it as this provider's identifier.
     */
    private final static String CNAME = SIPSoftphoneServiceProvider.class.getName();
    private final static Logger LOGGER = LoggingUtil.LOGGER;

    // Call service properties
    protected final static String PROPERTY_CALL_ID = "call.id";
    protected final static String PROPERTY_CALL_MEDIA = "call.media";
    /**
     * handleConnected sets this key the first time it runs for a call, so participantConnected and
     * callReady are dispatched at most once per call even if the connect callback repeats.
     */
    protected final static String PROPERTY_CALL_READY = "call.ready";
    /**
     * The value under this key is a nested Properties keyed by participant ID, each entry being
     * another Properties of that participant's values; setCallProperty refuses this name so a
     * string can never replace the nested map.
     */
    protected final static String PROPERTY_CALL_PARTICIPANTS = "call.participants";
    /**
     * The presence of this listener in a call's bag switches dispatchEvent to direct, filtered
     * delivery for that call and makes pauseOtherSoftphoneCalls leave the call alone.
     */
    protected final static String PROPERTY_CALL_LISTENER_PROXY = "call.listener.proxy";
    /**
     * Holds the type of the last video event dispatched for the call; dispatchVideoEvent drops an
     * event whose type equals it, handleConnected seeds it with callStarted and handleDisconnected
     * removes it.
     */
    protected final static String PROPERTY_CALL_VIDEO_STATE = "call.video.state";
    /**
     * Caches one SoftphoneCallDeviceController per valid call so repeated lookups return the same
     * wrapper.
     */
    protected final static String PROPERTY_CALL_DEVICE_CONTROLLER = "call.device.controller";
    /**
     * A call supports audioStatistics only once this property has been set; setCallProperty sends
     * a callProperties event for the first value only and stores later values silently.
     */
    protected final static String PROPERTY_CALL_AUDIO_STATISTICS = "call.audio.statistics"; //$NON-NLS-1$ 
    protected final static String PROPERTY_CALL_VIDEO_STATISTICS = "call.video.statistics"; //$NON-NLS-1$
    public final static String PROPERTY_CALL_NEGOTIATED_MEDIA = "call.negotiated.media";
    public final static String PROPERTY_CALL_VIDEO_RESOLUTION = "call.video.resolution";
    public final static String PROPERTY_CALL_VIDEO_DELAY = "call.video.delay";

    // Call participant properties
    public final static String PROPERTY_PARTICIPANT_AUDIO_SOURCE = "participant.audio.source";
    /**
     * setParticipantProperty also writes a reverse entry under this name plus a dash plus the
     * source value, mapping the source back to the participant for handleVoiceActivity.
     */
    public final static String PROPERTY_PARTICIPANT_VIDEO_SOURCE = "participant.video.source";

    // Video media types
    public final static int MEDIA_AUDIO = 1;
    public final static int MEDIA_VIDEO = 2;
    public final static int MEDIA_AUDIO_VIDEO = 3;

    /**
     * Maps the call ID string to its CallId; the CallId's provider data is the Properties bag that
     * every per-call lookup casts to. Hashtable rejects null keys, so a null ID can never be
     * stored.
     */
    Map<String, CallId> callIds = null;
    /**
     * The single adapter through which all media, signalling and registration work is done; the
     * service counts as available only while it reports being initialized.
     */
    SoftphoneServiceAdapter serviceAdapter = null;
    /**
     * Computer endpoints keyed by their sip.user.name value; addEndpoint replaces an entry with
     * the same key and removeEndpoint deletes by it.
     */
    Map<String, EndpointDescriptor> endpoints = null;

    // Service capabilities
    private static final List<String> DEFAULT_CAPABILITIES = Arrays.asList(new String[] { //
    "alternateCall", //
            "telephony", //
            "connectIncomingCall", //
            "getEndpoints", //
            "pauseCall", //
            "redirectIncomingCall", //
            "addParticipant", //
            "rejectIncomingCall", //
            "leaveCall", //
            "acceptIncomingCall", //
            "getParticipantProperty", //
            "getParticipantVolume", //
            "muteParticipant", //
            "setCallProperty", //
            "setParticipantProperty", //
            "incomingCallTimeout",//
    });

    /**
     * Constructor
     */
    public SIPSoftphoneServiceProvider() {
        // Hashtables are used so that single get, put and remove calls are synchronized; compound
        // steps such as check-then-put are still not atomic.
        callIds = new Hashtable<String, CallId>(2);
        // The adapter is given this provider and is created once, so every call handled by the
        // instance shares the same adapter and device controller.
        serviceAdapter = new SoftphoneServiceAdapter(this);
        endpoints = new Hashtable<String, EndpointDescriptor>(1);
    }

    public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException {
        // Delegates to the audio check, so it throws UnsupportedCapabilityException when the
        // device controller has no audio, and otherwise returns the shared controller.
        return getAudioVideoDeviceController();
    }

    public void setAudioPort(String audioPort) throws TelephonyServiceException {
        // Audio and video ports cannot be set; this method and setVideoPort, getVideoPlayer and
        // getVideoRecordingFileTypes always throw UnsupportedCapabilityException.
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public int getMaximumVideoUsers() throws TelephonyServiceException {
        return Preferences.getPreferences().getInt("maximum.users.video");
    }

    public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
        // The shared device controller is returned only when it reports video;
        // isCapabilitySupported relies on this throw to answer false for the video capabilities.
        if (!serviceAdapter.getDeviceController().hasVideo()) {
            throw new UnsupportedCapabilityException(Errors.unsupported_capability);
        }

        return serviceAdapter.getDeviceController();
    }

    public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
        // isCapabilitySupported catches this exception to report audio and setParticipantVolume as
        // unsupported when no audio device is present.
        if (!serviceAdapter.getDeviceController().hasAudio()) {
            throw new UnsupportedCapabilityException(Errors.unsupported_capability);
        }

        return serviceAdapter.getDeviceController();
    }

    /**
     * Get the device controller for a call, cached in the call properties for valid calls
     */
    public AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException {
        // Calling the unchecked getter first means a missing audio device throws even for a valid
        // call, before any per-call wrapper is built.
        AudioVideoDeviceController audioVideoDeviceController = getAudioVideoDeviceController();

        // For a registered call the wrapper is created on first use and kept in the call's bag, so
        // later calls for the same ID share one wrapper and its state.
        if (isValid(callId)) {
            Properties props = (Properties) callId.getProviderData();
            audioVideoDeviceController = (AudioVideoDeviceController) props.get(PROPERTY_CALL_DEVICE_CONTROLLER);
            if (audioVideoDeviceController == null) {
                audioVideoDeviceController = new SoftphoneCallDeviceController(callId, serviceAdapter.getDeviceController());
                props.put(PROPERTY_CALL_DEVICE_CONTROLLER, audioVideoDeviceController);
            }
        } else if (callId != null) {
            // A non-null but unregistered call gets a new wrapper on every request because there
            // is no bag to cache it in; a null call gets the shared controller itself.
            audioVideoDeviceController = new SoftphoneCallDeviceController(callId, serviceAdapter.getDeviceController());
        }

        return audioVideoDeviceController;
    }

    public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public List getVideoRecordingFileTypes() throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    /**
     * Mutes through the adapter by call ID alone; the participant ID only chooses the event type
     * and fills the event. Invalid calls are ignored, and any failure, including one from
     * dispatching the event, is logged at FINE and not thrown.
     */
    public void muteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "muteParticipantAudio", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            // checkParticipant records the participant's call.id if missing, so a participant
            // muted before being added still appears in getParticipants afterwards.
            checkParticipant(callId, participantId);

            try {
                // The event is sent only when the adapter reports that the mute took effect, so a
                // false return changes nothing that listeners can see.
                if (serviceAdapter.muteAudio(callId.getId(), true)) {
                    CallEvent evt = CallEventFactory.getInstance().createCallEvent();

                    evt.setParticipantId(participantId);
                    evt.setCallId(callId.getId());

                    // Determine whether self mute or moderated mute
                    String eventType = "participantMuted";
                    // A participant ID that matches no community's local person is treated as
                    // muted by a moderator; a local ID reports a self mute.
                    if (!isLocalParticipantId(participantId))
                        eventType = "participantMutedByModerator";
                    evt.setEventType(eventType);

                    // Dispatch call event
                    dispatchEvent(evt);
                }
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "muteParticipantAudio", ies.getMessage(), ies); //$NON-NLS-1$
            }
        }
    }

    /**
     * Works like muteParticipantAudio, but the event goes through dispatchVideoEvent, which drops
     * it if the call's recorded video state already equals this event type.
     */
    public void muteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "muteParticipantVideo", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            checkParticipant(callId, participantId);

            try {
                if (serviceAdapter.muteVideo(callId.getId(), true)) {
                    // Determine whether self mute or moderated mute
                    String eventType = "participantVideoMuted";
                    if (!isLocalParticipantId(participantId))
                        eventType = "participantVideoMutedByModerator";

                    // Dispatch call event
                    dispatchVideoEvent(eventType, callId.getId(), participantId);
                }
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "muteParticipantVideo", ies.getMessage(), ies); //$NON-NLS-1$
            }
        }
    }

    public void setVideoPort(String videoPort) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    /**
     * Starts only the local preview: the canvas goes in the local position and the remote position
     * is null. A null or disposed canvas counts as disposed, so the adapter is not called, rc
     * stays false and the failure path below runs.
     */
    public void startLocalVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
        if (isValid(callId)) {
            try {
                boolean rc = false;
                boolean canvasDisposed = canvas != null ? canvas.isDisposed() : true;
                if (!canvasDisposed) {
                    rc = serviceAdapter.startVideo(callId.getId(), null, canvas);
                }
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "startLocalVideo", new StringBuffer().append("callId=").append(callId.getId()).append(" rc=").append(rc)
                            .append(" canvas=").append(canvas).append(" canvasDisposed=").append(canvasDisposed).toString());
                }
                // On failure callEndVideo is dispatched before the exception is thrown, so the
                // call's video state moves to ended even though no video started.
                if (!rc) {
                    // Dispatch end video call event
                    dispatchVideoEvent("callEndVideo", callId.getId(), null);
                    throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_start_video, callId.getId()));
                } else {
                    // Dispatch begin video call event
                    dispatchVideoEvent("callBeginVideo", callId.getId(), null);
                }
            } catch (SoftphoneException e) {
                LOGGER.logp(Level.WARNING, CNAME, "startLocalVideo", e.getMessage(), e); //$NON-NLS-1$
                throw new TelephonyServiceException(e);
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer s = new StringBuffer();

            s.append("unable to start local video for invalid callId="); //$NON-NLS-1$

            if (callId != null)
                s.append(callId.getId());

            s.append(" callIds=").append(callIds); //$NON-NLS-1$

            LOGGER.logp(Level.FINE, CNAME, "startLocalVideo", s.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Same flow as startLocalVideo with the canvas in the remote position and no local canvas.
     */
    public void startRemoteVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
        if (isValid(callId)) {
            try {
                boolean rc = false;
                boolean canvasDisposed = canvas != null ? canvas.isDisposed() : true;
                if (!canvasDisposed) {
                    rc = serviceAdapter.startVideo(callId.getId(), canvas, null);
                }
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "startRemoteVideo", new StringBuffer().append("callId=").append(callId.getId()).append(" rc=").append(rc)
                            .append(" canvas=").append(canvas).append(" canvasDisposed=").append(canvasDisposed).toString());
                }
                if (!rc) {
                    // Dispatch end video call event
                    dispatchVideoEvent("callEndVideo", callId.getId(), null);
                    throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_start_video, callId.getId()));
                } else {
                    // Dispatch begin video call event
                    dispatchVideoEvent("callBeginVideo", callId.getId(), null);
                }
            } catch (SoftphoneException e) {
                LOGGER.logp(Level.WARNING, CNAME, "startRemoteVideo", e.getMessage(), e); //$NON-NLS-1$
                throw new TelephonyServiceException(e);
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer s = new StringBuffer();

            s.append("unable to start remote video for invalid callId="); //$NON-NLS-1$

            if (callId != null)
                s.append(callId.getId());

            s.append(" callIds=").append(callIds); //$NON-NLS-1$

            LOGGER.logp(Level.FINE, CNAME, "startRemoteVideo", s.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Only the main canvas decides whether the adapter is called; the local canvas is passed as
     * given, even when it is null or disposed.
     */
    public void startVideo(CallId callId, Canvas canvas, Canvas localCanvas) throws TelephonyServiceException {
        if (isValid(callId)) {
            try {
                boolean rc = false;
                boolean canvasDisposed = canvas != null ? canvas.isDisposed() : true;
                boolean localCanvasDisposed = localCanvas != null ? localCanvas.isDisposed() : true;
                // The native handle is read only for the log record; with no local canvas it is 0.
                int localCanvasHandle = localCanvas != null ? MACOSUtil.getControlHandle(localCanvas) : 0;
                if (!canvasDisposed) {
                    rc = serviceAdapter.startVideo(callId.getId(), canvas, localCanvas);
                }
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "startVideo", new StringBuffer().append("callId=").append(callId.getId()).append(" rc=").append(rc)
                            .append(" mainCanvas=").append(canvas).append(" mainCanvasDisposed=").append(canvasDisposed).append(" mainCanvasHandle=")
                            .append(" localCanvas=").append(localCanvas).append(" localCanvasDisposed=").append(localCanvasDisposed).append(" localCanvasHandle=")
                            .append(localCanvasHandle).toString());
                }
                if (!rc) {
                    // Dispatch end video call event
                    dispatchVideoEvent("callEndVideo", callId.getId(), null);
                    throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_start_video, callId.getId()));
                } else {
                    // Dispatch begin video call event
                    dispatchVideoEvent("callBeginVideo", callId.getId(), null);
                }
            } catch (SoftphoneException e) {
                LOGGER.logp(Level.WARNING, CNAME, "startVideo", e.getMessage(), e); //$NON-NLS-1$
                throw new TelephonyServiceException(e);
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer s = new StringBuffer();

            s.append("unable to start video for invalid callId="); //$NON-NLS-1$

            if (callId != null)
                s.append(callId.getId());

            s.append(" callIds=").append(callIds); //$NON-NLS-1$

            LOGGER.logp(Level.FINE, CNAME, "startVideo", s.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Stops the local video by muting the call's video, not by stopping the stream, and dispatches
     * no event; the adapter's result is only logged.
     */
    public void stopLocalVideo(CallId callId) throws TelephonyServiceException {
        if (isValid(callId)) {
            try {
                // Mute video
                boolean rc = serviceAdapter.muteVideo(callId.getId(), true);
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "stopLocalVideo", new StringBuffer().append("callid=").append(callId.getId()).append(" rc=").append(rc).toString());
                }
            } catch (SoftphoneException ex) {
                LOGGER.logp(Level.WARNING, CNAME, "stopLocalVideo", ex.getMessage(), ex); //$NON-NLS-1$
                // The SoftphoneException is logged with its stack, and the caller receives a new
                // exception carrying only the localized message with the call ID.
                throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_stop_video, callId.getId()));
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer s = new StringBuffer();

            s.append("unable to stop local video for invalid callId="); //$NON-NLS-1$

            if (callId != null)
                s.append(callId.getId());

            s.append(" callIds=").append(callIds); //$NON-NLS-1$

            LOGGER.logp(Level.FINE, CNAME, "stopLocalVideo", s.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Stops video through the adapter and then dispatches callEndVideo whatever the adapter
     * returned, so listeners see video end even when rc is false.
     */
    public void stopRemoteVideo(CallId callId) throws TelephonyServiceException {
        if (isValid(callId)) {
            try {
                // Stop video
                boolean rc = serviceAdapter.stopVideo(callId.getId());

                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "stopRemoteVideo", new StringBuffer().append("callid=").append(callId.getId()).append(" rc=").append(rc)
                            .toString());
                }

                // Dispatch end video call event
                dispatchVideoEvent("callEndVideo", callId.getId(), null);
            } catch (SoftphoneException ex) {
                LOGGER.logp(Level.WARNING, CNAME, "stopRemoteVideo", ex.getMessage(), ex); //$NON-NLS-1$
                throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_stop_video, callId.getId()));
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer s = new StringBuffer();

            s.append("unable to stop remote video for invalid callId="); //$NON-NLS-1$

            if (callId != null)
                s.append(callId.getId());

            s.append(" callIds=").append(callIds); //$NON-NLS-1$

            LOGGER.logp(Level.FINE, CNAME, "stopRemoteVideo", s.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Same stop as stopRemoteVideo with an extra log record before the adapter call; callEndVideo
     * is dispatched regardless of rc.
     */
    public void stopVideo(CallId callId) throws TelephonyServiceException {
        if (isValid(callId)) {
            try {
                // Stop video
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "stopVideo", "stopping video callid=" + callId.getId());
                }
                boolean rc = serviceAdapter.stopVideo(callId.getId());

                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "stopVideo", new StringBuffer().append("after stopping video callid=").append(callId.getId()).append(" rc=").append(rc)
                            .toString());
                }

                // Dispatch end video call event
                dispatchVideoEvent("callEndVideo", callId.getId(), null);
            } catch (SoftphoneException ex) {
                LOGGER.logp(Level.WARNING, CNAME, "stopVideo", ex.getMessage(), ex); //$NON-NLS-1$
                throw new TelephonyServiceException(NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_stop_video, callId.getId()));
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer s = new StringBuffer();

            s.append("unable to stop video for invalid callId="); //$NON-NLS-1$

            if (callId != null)
                s.append(callId.getId());

            s.append(" callIds=").append(callIds); //$NON-NLS-1$

            LOGGER.logp(Level.FINE, CNAME, "stopVideo", s.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Mirror of muteParticipantAudio: the adapter is told to unmute, and the event type chooses
     * between self and moderator unmute from whether the participant is local.
     */
    public void unmuteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantAudio", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            checkParticipant(callId, participantId);

            try {
                if (serviceAdapter.muteAudio(callId.getId(), false)) {
                    CallEvent evt = CallEventFactory.getInstance().createCallEvent();

                    evt.setParticipantId(participantId);
                    evt.setCallId(callId.getId());

                    // Determine whether self mute or moderated mute
                    String eventType = "participantUnmuted";
                    if (!isLocalParticipantId(participantId))
                        eventType = "participantUnmutedByModerator";
                    evt.setEventType(eventType);

                    // Dispatch call event
                    dispatchEvent(evt);
                }
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantAudio", ies.getMessage(), ies); //$NON-NLS-1$
            }
        }
    }

    /**
     * Mirror of muteParticipantVideo; the unmute event is subject to the same duplicate check
     * against the call's video state.
     */
    public void unmuteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantVideo", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            checkParticipant(callId, participantId);

            try {
                if (serviceAdapter.muteVideo(callId.getId(), false)) {
                    // Determine whether self mute or moderated mute
                    String eventType = "participantVideoUnmuted";
                    if (!isLocalParticipantId(participantId))
                        eventType = "participantVideoUnmutedByModerator";

                    // Dispatch call event
                    dispatchVideoEvent(eventType, callId.getId(), participantId);
                }
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "unmuteParticipantVideo", ies.getMessage(), ies); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns the first non-null configuration reported by another provider, in the Activator's
     * list order, or null if none has one; this instance is skipped so the query cannot recurse
     * into itself.
     */
    public Properties getSoftphoneConfiguration(String communityId) {
        Properties props = null;

        // Query the other SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this) {
                props = sp.getSoftphoneConfiguration(communityId);
                if (props != null)
                    break;
            }
        }

        return props;
    }

    /**
     * A null CallId is invalid; otherwise validity is decided only by its string ID being present
     * in callIds.
     */
    public boolean isValid(CallId callId) {
        boolean rc = false;

        if (callId != null) {
            rc = isValid(callId.getId());
        }

        return rc;
    }

    /**
     * Validity means only that the ID is a key in callIds; whether the call is still connected in
     * the adapter is not checked.
     */
    public boolean isValid(String callId) {
        boolean rc = false;

        if (callId != null) {
            rc = callIds.containsKey(callId);
        }

        // Invalid IDs are logged when FINE is enabled, and every check, valid or not, is logged
        // when FINEST is enabled.
        if ((!rc && LOGGER.isLoggable(Level.FINE)) || LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINE, CNAME, "isValid", "callId=" + callId + " valid=" + rc + " callIds=" + callIds); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
        }

        return rc;
    }

    /**
     * Callable needs a softphone configuration for the community named in the options plus a pair
     * of addresses that parseSIPParams can turn into SIP parameters. Null options give a null
     * community ID, and that null is still passed to the configuration lookup.
     */
    public boolean isCallable(List addresses, CallOptions options) {
        boolean rc = false;

        Properties props = options != null ? options.getProperties() : null;
        String communityId = props != null ? (String) props.getProperty("communityId") : null;
        Properties configProps = getSoftphoneConfiguration(communityId);

        // parseSIPParams returns null unless there are exactly two addresses, one local and one
        // remote, so this branch fails for conferences with more members.
        if (configProps != null && addresses != null && parseSIPParams(addresses) != null) {
            rc = true;
        } else if (configProps != null) {
            // Try expected conference addresses
            List conferenceAddresses = props != null ? (List) props.get("ExpectedConferenceAddresses") : null;
            rc = conferenceAddresses != null && parseSIPParams(conferenceAddresses) != null;
        }

        return rc;
    }

    /**
     * Every other provider is asked; this one is skipped, since it only delegates to them. Each
     * non-null configuration is registered through this instance's adapter.
     */
    public void handleCommunityLogin(String communityId) {
        // Handle community login for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            Properties props = sp != this ? sp.getSoftphoneConfiguration(communityId) : null;
            if (props != null)
                // Register
                register(props);
        }
    }

    /**
     * Unlike login, this loop does not skip this instance; its own getSoftphoneConfiguration
     * returns the first non-null answer of the other providers, and that answer is unregistered
     * too.
     */
    public void handleCommunityLogout(String communityId) {
        // Handle community logout for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            Properties props = sp.getSoftphoneConfiguration(communityId);
            if (props != null)
                // Unregister
                unregister(props);
        }
    }

    /**
     * Other providers are asked in list order, and the first that accepts the alert ends the loop;
     * false means none took it, which the four-argument handleAlerting uses to decide between
     * dispatching the call and declining it.
     */
    public boolean handleAlerting(String callId, Object data) {
        boolean rc = false;

        // Handle alerting for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this && sp.handleAlerting(callId, data)) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    /**
     * Stops at the first other provider that accepts the event; the result only reports whether
     * any did.
     */
    public boolean handleEvent(String callId, Object event) {
        boolean rc = false;

        // Handle event for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this && sp.handleEvent(callId, event)) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    /**
     * Same first-accepter-wins delegation as handleEvent, applied to a message.
     */
    public boolean handleMessage(String callId, Object message) {
        boolean rc = false;

        // Handle message for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this && sp.handleMessage(callId, message)) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    /**
     * Registration notices are offered to the other providers in order until one accepts.
     */
    public boolean handleRegistered(String communityId, Properties props) {
        boolean rc = false;

        // Handle register for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this && sp.handleRegistered(communityId, props)) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    /**
     * Unregistration notices follow the same first-accepter-wins rule.
     */
    public boolean handleUnregistered(String communityId, Properties props) {
        boolean rc = false;

        // Handle unregister for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this && sp.handleUnregistered(communityId, props)) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    public String getServiceType() {
        // Reports the generic call service type rather than a softphone-specific one.
        return CallServiceProvider.SERVICE_TYPE;
    }

    /**
     * First non-null host address from another provider, or null if none reports one.
     */
    public String getLocalHostAddress(String communityId) {
        String hostAddress = null;

        // Query the other SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this) {
                hostAddress = sp.getLocalHostAddress(communityId);
                if (hostAddress != null)
                    break;
            }
        }

        return hostAddress;
    }

    /**
     * First non-null property set from another provider; getProperty puts it ahead of the
     * adapter's configurations.
     */
    public Properties getProperties(String communityId) {
        Properties props = null;

        // Query the other SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);
            if (sp != this) {
                props = sp.getProperties(communityId);
                if (props != null)
                    break;
            }
        }

        return props;
    }

    /**
     * Searches the community's properties first, then each adapter configuration, using
     * Preferences to read the property from each in turn. For sip.validate.response.received only
     * the value false counts: with configs giving true then false the result is false, and if
     * every config gives true the result is null. For any other name the first non-null value
     * wins.
     */
    public Object getProperty(String communityId, String propName) {
        Object val = null;
        String defVal = null;
        if (propName.equals("sip.validate.response.received")) {
            defVal = Boolean.FALSE.toString();
        }

        // Get the properties
        Properties props = getProperties(communityId);

        // Start with the call configurations
        List configs = new ArrayList(serviceAdapter.getConfigs());
        if (props != null)
            // Add default configuration
            configs.add(0, props);

        for (int i = 0; i < configs.size(); i++) {
            Properties config = (Properties) configs.get(i);
            Object configVal = Preferences.getPreferences().getProperty(propName, config);
            if (defVal != null && defVal.equals(configVal)) {
                val = configVal;
                break;
            }
            if (defVal == null && configVal != null) {
                val = configVal;
                break;
            }
        }
        return val;
    }

    /**
     * Pauses every registered call except the one to keep and any call that has a listener proxy.
     * The keys are copied to an array first so the loop works on a snapshot while other threads
     * may change the table; the first exception ends the loop and is logged at FINER.
     */
    public void pauseOtherSoftphoneCalls(String callIdToKeep) {
        try {
            Object[] keys = callIds.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                CallId callId = (CallId) callIds.get(keys[i]);
                CallListener callListenerProxy = getCallListenerProxy(callId.getId());
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CNAME, "pauseOtherSofpthoneCalls", new StringBuffer().append("callId=").append(callIdToKeep).append(" cid=").append(
                            callId.getId()).append(" callListenerProxy=").append(callListenerProxy).toString());
                }
                // Keep if associated with a CallListener
                if (callListenerProxy == null && !callId.getId().equals(callIdToKeep))
                    pauseCall(callId);
            }
        } catch (Throwable e) {
            LOGGER.logp(Level.FINER, CNAME, "pauseOtherSofpthoneCalls", e.toString(), e);
        }
    }

    /**
     * Every provider, including this one, is asked for a configuration, and each non-null result
     * is re-registered with the new token.
     */
    public void handleTokenGenerated(String communityId, String loginToken) {
        // Update registration for all SoftphoneServiceProviders
        List softphoneServiceProviders = Activator.getSoftphoneServiceProviders();
        for (int i = 0; i < softphoneServiceProviders.size(); i++) {
            SoftphoneServiceProvider sp = (SoftphoneServiceProvider) softphoneServiceProviders.get(i);

            Properties props = sp.getSoftphoneConfiguration(communityId);
            if (props != null)
                updateRegistration(props, loginToken);
        }
    }

    /**
     * Writes three sections: endpoint URIs, each call with its connection ID and property bag, and
     * then the adapter's own summary; any exception stops the output and is logged at FINER.
     */
    public void writeSummary(PrintWriter writer) {
        try {
            writer.println("SIP Service Endpoint Addresses:");
            writer.println("=============================================");
            EndpointDescriptor[] eds = endpoints.values().toArray(new EndpointDescriptor[endpoints.size()]);
            for (int i = 0; i < eds.length; i++) {
                writer.println(eds[i].getAddressUri());
            }
            writer.println();

            writer.println("SIP Service Calls:");
            writer.println("=============================================");
            CallId[] cids = callIds.values().toArray(new CallId[callIds.size()]);
            for (int i = 0; i < cids.length; i++) {
                CallId callId = cids[i];
                writer.println("callId=" + callId.getId());
                writer.println("connectionId=" + callId.getConnectionId());
                Properties props = (Properties) callId.getProviderData();
                if (props != null) {
                    writer.println(LoggingUtil.getMapAsString(props, false));
                }
                writer.println("_____________________________________________");
            }
            writer.println();

            serviceAdapter.writeSummary(writer);
        } catch (Throwable e) {
            LOGGER.logp(Level.FINER, CNAME, "writeSummary", e.toString(), e);
        }
    }

    public void initialize() throws TelephonyServiceException {
    }

    /**
     * The adapter is destroyed first and its failure is ignored, so the call table is always
     * cleared and listeners removed; calls dropped here get no callTerminated event.
     */
    public void destroy() throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "destroy", "callIds=" + callIds); //$NON-NLS-1$  //$NON-NLS-2$

        try {
            serviceAdapter.destroy();
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "destroy", ies.getMessage(), ies); //$NON-NLS-1$
        }

        callIds.clear();
        _listenerManager.removeAllListeners();
    }

    /**
     * options must not be null because its properties are read at once; if they are null an empty
     * bag is used, and that bag becomes the call's provider data. Returns null without an error
     * when neither the addresses nor the expected conference addresses yield SIP parameters.
     */
    public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startCall", new StringBuffer().append("addresses=").append(addresses).append(" options=").append(options).toString()); //$NON-NLS-1$  //$NON-NLS-2$

        CallId cid = null;
        Properties props = options.getProperties();
        if (props == null)
            props = new Properties();

        // Get the SIP URIs from the provided addresses
        String[] params = parseSIPParams(addresses);
        if (params == null)
            // Try expected conference addresses
            params = parseSIPParams((List) props.get("ExpectedConferenceAddresses"));

        if (params != null) {
            // Start the call
            String callId = props.getProperty("placeId");

            try {
                if (callId != null) {
                    cid = new CallId(callId, props);
                    // Register the call before connecting
                    callIds.put(callId, cid);
                    // Add participants since connect may call getParticipants()
                    addParticipants(cid, addresses);
                }

                // The adapter returns the ID it actually uses, from the three SIP parameters made
                // by getSIPParams; it replaces the local value, and the new ID is registered below
                // if it is not already known.
                callId = serviceAdapter.connect(callId, params[0], params[1], params[2]);

                if (!callIds.containsKey(callId)) {
                    // Register the call if not already known
                    cid = new CallId(callId, props);
                    callIds.put(callId, cid);
                    // Add participants
                    addParticipants(cid, addresses);
                }
            } catch (Throwable ies) {
                // Removes whichever ID the variable holds when the failure happens: the placeId if
                // connect threw, or the adapter's ID if registration after connect failed.
                if (callId != null)
                    callIds.remove(callId);
                LOGGER.logp(Level.FINE, CNAME, "startCall", ies.getMessage(), ies); //$NON-NLS-1$
                throw new TelephonyServiceException(Errors.unknown_service_error, ies);
            }
        }

        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startCall", new StringBuffer().append("addresses=").append(addresses).append(" options=").append(options).toString()); //$NON-NLS-1

        // Holds the registered CallId, or null when no SIP parameters could be found.
        return cid;
    }

    public void leaveCall(CallId callId) throws TelephonyServiceException {
        // Leaving and ending are the same for a softphone call: both disconnect locally.
        endCall(callId);
    }

    /**
     * A disconnect failure is only logged; callTerminated is still dispatched, and dispatchEvent
     * then removes the call from callIds, so the call is forgotten even if the adapter did not
     * hang up.
     */
    public void endCall(CallId callId) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "endCall", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            String cid = callId.getId();

            try {
                // Disconnect the call
                serviceAdapter.disconnect(cid);
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "endCall", ies.getMessage(), ies); //$NON-NLS-1$
            }

            // Dispatch terminated event
            CallEvent evt = CallEventFactory.getInstance().createCallEvent();
            evt.setEventType("callTerminated");
            evt.setCallId(cid);

            dispatchEvent(evt);
        } else if (LOGGER.isLoggable(Level.FINE)) {
            if (callId == null)
                LOGGER.logp(Level.FINE, CNAME, "endCall", "cid is null"); //$NON-NLS-1$
            else
                LOGGER.logp(Level.FINE, CNAME, "endCall", "invalid cid=" + callId.getId()); //$NON-NLS-1$
        }
    }

    public void broadcastSupportedCapabilities(CallId callId) throws TelephonyServiceException {
        // Overridden without change, so the inherited broadcast still runs and calls this class's
        // getSupportedCapabilities.
        super.broadcastSupportedCapabilities(callId);
    }

    /**
     * An invalid call gets an empty set. A valid call gets DEFAULT_CAPABILITIES plus whichever
     * extra names pass the per-call check, so the set can differ between calls and over time as
     * call properties change.
     */
    public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
        Set<String> supportedCapabilities = null;

        if (isValid(callId)) {
            supportedCapabilities = new HashSet<String>();
            supportedCapabilities.addAll(DEFAULT_CAPABILITIES);

            // Add voice and video capabilities
            String[] caps = new String[] { //
            "audio", //
                    "audioDeviceControl", //
                    "avDeviceControl", //
                    "phoneDeviceControl", //
                    "setParticipantVolume", //
                    "recordAudio", //
                    "recordLocalStream", //
                    "sipUri", //
                    "muteParticipantAudio", //
                    "muteParticipantVideo", //
                    "video", //
                    "videoDeviceControl", //
                    "videoRequiresActiveCall", //
                    "dtmfEvent", //
                    "dtmfDigits", //
                    "audioStatistics", //
                    "videoStatistics", //
            };

            // Keep only the capabilities supported for this call
            for (int i = 0; i < caps.length; i++) {
                // Each extra name is checked against this call, so dtmf and statistics
                // capabilities depend on the call's state while device capabilities depend on the
                // shared controller.
                if (isCapabilitySupported(caps[i], callId))
                    supportedCapabilities.add(caps[i]);
                else
                    supportedCapabilities.remove(caps[i]);
            }
        } else {
            supportedCapabilities = new HashSet<String>(0);
        }

        return supportedCapabilities;
    }

    /**
     * Checks with no call, so call-dependent capabilities such as dtmfDigits, audioStatistics,
     * videoStatistics and delayStartVideo answer false, because their lookups need a valid call.
     */
    public boolean isCapabilitySupported(String capability) {
        boolean rc = false;

        try {
            rc = isCapabilitySupported(capability, null);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", ies.getMessage(), ies); //$NON-NLS-1$
        }

        return rc;
    }

    /**
     * Checked in order: default list, audio devices, microphone volume, recording and SIP
     * preferences, mute, video device, delayed video, DTMF and statistics. Any name not matched
     * returns false, and exceptions from device lookups are logged and leave rc false.
     */
    public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
        boolean rc = false;

        // SIP service specific capability checks
        if (DEFAULT_CAPABILITIES.contains(capability)) {
            rc = true;
        } else if ("audio".equals(capability) || "audioDeviceControl".equals(capability) || "avDeviceControl".equals(capability)
                || "phoneDeviceControl".equals(capability)) {
            try {
                // Supported if a device controller is available
                rc = getVoiceChatDeviceController() != null;
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", ies.getMessage(), ies); //$NON-NLS-1$ 
            }
        } else if ("setParticipantVolume".equals(capability)) {
            try {
                // getAudioVideoDeviceController throws when there is no audio, so the null test
                // never decides; the catch below turns the exception into false.
                rc = getAudioVideoDeviceController() != null ? getAudioVideoDeviceController().isCapabilitySupported("microphoneVolume") : false;
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", ies.getMessage(), ies); //$NON-NLS-1$ 
            }
        } else if ("recordAudio".equals(capability) || "recordLocalStream".equals(capability)) {
            // Supported if enabled in the preferences
            rc = Preferences.getPreferences().getBoolean("audio.recording.enabled");
        } else if ("sipUri".equals(capability)) {
            rc = Preferences.getPreferences().getBoolean("sip.enabled");
        } else if ("muteParticipantAudio".equals(capability) || "muteParticipantVideo".equals(capability)) {
            // Always supported
            rc = true;
        } else if ("video".equals(capability) || "videoDeviceControl".equals(capability) || "videoRequiresActiveCall".equals(capability)) {
            // Supported if a video device controller is available
            try {
                rc = getVideoChatDeviceController() != null;
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", ies.getMessage(), ies); //$NON-NLS-1$ 
            }
        } else if ("delayStartVideo".equals(capability)) {
            String delay = getCallProperty(callId, PROPERTY_CALL_VIDEO_DELAY);
            // Delayed video needs both the delay.video.enabled preference and the call's
            // call.video.delay property set to the text true; a true preference with a missing or
            // false property gives false.
            rc = Preferences.getPreferences().getBoolean("delay.video.enabled");
            rc = (rc && delay != null && Boolean.parseBoolean(delay)) ? true : false;
        } else if ("dtmfEvent".equals(capability) || "dtmfDigits".equals(capability)) {
            try {
                // DTMF support is decided by the adapter for this call ID; a null or unregistered
                // call gives false without asking the adapter.
                rc = isValid(callId) ? serviceAdapter.hasDTMF(callId.getId()) : false;
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "isCapabiiltySupported", ies.getMessage(), ies); //$NON-NLS-1$
            }
        } else if ("audioStatistics".equals(capability)) {
            // Presence of any value counts, so the first setCallProperty of audio statistics makes
            // this capability true for the call.
            rc = getCallProperty(callId, PROPERTY_CALL_AUDIO_STATISTICS) != null;
        } else if ("videoStatistics".equals(capability)) {
            rc = getCallProperty(callId, PROPERTY_CALL_VIDEO_STATISTICS) != null;
        }

        return rc;
    }

    /**
     * Only the local participant has a volume, which is the microphone volume; a remote
     * participant throws unknown_participant. An invalid call returns -1.0 without checking the
     * participant.
     */
    public double getParticipantVolume(CallId callId, String participantId) throws TelephonyServiceException {
        double volume = -1.0;

        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "getParticipantVolume", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            checkParticipant(callId, participantId);

            if (isLocalParticipantId(participantId))
                volume = getVoiceChatDeviceController().getMicrophoneVolume();
            else
                ExceptionThrower.throwServiceException(new TelephonyServiceException(Errors.unknown_participant));
        }

        return volume;
    }

    /**
     * When the microphone volume capability is missing nothing happens, even for a remote
     * participant; with the capability, a remote participant throws unknown_participant and the
     * local one sets the microphone volume.
     */
    public void setParticipantVolume(CallId callId, String participantId, double volume) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "setParticipantVolume", "callId=" + callId.getId()); //$NON-NLS-1$  //$NON-NLS-2$

            checkParticipant(callId, participantId);

            // Uses the one-argument check, so support comes from the shared device controller, not
            // from this call.
            boolean supported = isCapabilitySupported("setParticipantVolume");
            if (supported && isLocalParticipantId(participantId))
                getVoiceChatDeviceController().setMicrophoneVolume(volume);
            else if (supported)
                ExceptionThrower.throwServiceException(new TelephonyServiceException(Errors.unknown_participant));
        }
    }

    public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
        muteParticipantAudio(callId, participantId);
    }

    public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException {
        unmuteParticipantAudio(callId, participantId);
    }

    /**
     * Each character is sent separately and in order, so "12#" makes three adapter calls; an empty
     * string sends nothing, and digits must not be null for a valid call. An invalid call is
     * ignored.
     */
    public void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException {
        if (isValid(callId)) {
            char[] nums = digits.toCharArray();
            for (int i = 0; i < nums.length; i++) {
                serviceAdapter.sendDTMF(callId.getId(), nums[i]);
            }
        }
    }

    public void sendDtmfEvent(CallId callId, int event) throws TelephonyServiceException {
        if (isValid(callId)) {
            // A single numeric DTMF event, sent through the integer overload of the adapter's
            // sendDTMF.
            serviceAdapter.sendDTMF(callId.getId(), event);
        }
    }

    public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException {
        // Unlike the voice and video getters, this returns the shared controller without checking
        // for audio or video.
        return serviceAdapter.getDeviceController();
    }

    public MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException {
        // Requires the voice controller to also implement MediaPlayer; the same controller is
        // returned for every call ID.
        return (MediaPlayer) getVoiceChatDeviceController();
    }

    public List getEndpoints() throws TelephonyServiceException {
        // A fixed-size snapshot of the current endpoints; later additions and removals do not show
        // in the returned list.
        return Arrays.asList(endpoints.values().toArray());
    }

    public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> newEndpoints) throws TelephonyServiceException {
        // No endpoints are ever reported as obsolete; callers get null rather than an empty list.
        return null;
    }

    /**
     * Events are sent only when the adapter confirms the pause: participantPaused first, then
     * callPaused, then the pause sound if the device controller names one. All failures, including
     * dispatch and playback errors, are logged at FINE and swallowed.
     */
    public void pauseCall(CallId callId) throws TelephonyServiceException {
        if (isValid(callId)) {
            String cid = callId.getId();

            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "pauseCall", "callId=" + callId); //$NON-NLS-1$  //$NON-NLS-3$

            try {
                // Pause the call
                if (serviceAdapter.pause(cid, true)) {
                    // The local participant may resolve to null, and participantPaused is still
                    // sent with a null participant ID.
                    String pid = getLocalParticipantId(cid);

                    // Send paused event
                    CallEvent evt = CallEventFactory.getInstance().createCallEvent();
                    evt.setEventType("participantPaused");
                    evt.setParticipantId(pid);
                    evt.setCallId(cid);

                    dispatchEvent(evt);

                    evt = CallEventFactory.getInstance().createCallEvent();
                    evt.setEventType("callPaused");
                    evt.setCallId(cid);

                    dispatchEvent(evt);

                    String soundName = serviceAdapter.getDeviceController().getPauseCallSound();
                    if (soundName != null)
                        serviceAdapter.getDeviceController().play(soundName);
                }
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "pauseCall", ies.getMessage(), ies); //$NON-NLS-1$
            }
        }
    }

    /**
     * Mirror of pauseCall: pause(cid, false) resumes, then participantResumed, callResumed and the
     * resume sound follow in that order.
     */
    public void resumeCall(CallId callId) throws TelephonyServiceException {
        if (isValid(callId)) {
            String cid = callId.getId();

            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "resumeCall", "callId=" + callId); //$NON-NLS-1$  //$NON-NLS-2$

            try {
                // Resume the call
                if (serviceAdapter.pause(cid, false)) {
                    String pid = getLocalParticipantId(cid);

                    // Send resumed event
                    CallEvent evt = CallEventFactory.getInstance().createCallEvent();
                    evt.setEventType("participantResumed");
                    evt.setParticipantId(pid);
                    evt.setCallId(cid);

                    dispatchEvent(evt);

                    evt = CallEventFactory.getInstance().createCallEvent();
                    evt.setEventType("callResumed");
                    evt.setCallId(cid);

                    dispatchEvent(evt);

                    String soundName = serviceAdapter.getDeviceController().getResumeCallSound();
                    if (soundName != null)
                        serviceAdapter.getDeviceController().play(soundName);
                }
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "resumeCall", ies.getMessage(), ies); //$NON-NLS-1$
            }
        }
    }

    public void addModerator(CallId callId, String participandId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void removeModerator(CallId callId, String participandId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    /**
     * An unknown ID returns null without asking the adapter to answer. Adapter failures are logged
     * at WARNING and rethrown wrapped in TelephonyServiceException.
     */
    public CallId acceptIncomingCall(String callId) throws TelephonyServiceException {
        CallId cid = getCallId(callId);

        if (cid != null) {
            try {
                serviceAdapter.answer(callId);
            } catch (Throwable ies) {
                LOGGER.logp(Level.WARNING, CNAME, "acceptIncomingCall", ies.getMessage(), ies); //$NON-NLS-1$
                throw new TelephonyServiceException(ies);
            }
        }

        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "acceptIncomingCall", new StringBuffer().append("callId=").append(callId).append(" cid=").append(cid).toString());

        return cid;
    }
    
    public void connectCall(CallId callId, CallOptions options) throws TelephonyServiceException {
        // callId must not be null; the CallId returned by connectIncomingCall is dropped.
        connectIncomingCall(callId.getId(), options);
    }

    /**
     * Merges the option properties into the call's bag, which overwrites keys already there, then
     * answers the call, and then adds the caller as a participant. An unknown ID returns null and
     * does nothing; any failure in the sequence is rethrown as TelephonyServiceException.
     */
    public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
        CallId cid = getCallId(callId);

        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "connectIncomingCall", new StringBuffer().append("callId=").append(callId).append(" options=").append(options).toString());

        if (cid != null) {
            try {
                // Set properties for call
                Properties callIdProps = (Properties) cid.getProviderData();
                Properties props = options.getProperties();
                if (props != null) {
                    callIdProps.putAll(props);
                    // communityId may not have been set in cid
                    cid.setCommunityId((String) props.getProperty("communityId"));
                }

                // Accept the call
                acceptIncomingCall(callId);

                // Add the participants on the call
                IncomingCallEvent evt = (IncomingCallEvent) callIdProps.get("incomingCallEvent");
                if (evt != null) {
                    Address addr = TelephonyCoreUtil.createAddress(TelephonyCoreUtil.createPerson(evt.getCallerName()), true);
                    try {
                        // A failure to add the caller is logged but does not undo the answer or
                        // fail the connect.
                        addParticipants(cid, Arrays.asList(new Address[] { addr }));
                    } catch (Exception e) {
                        // Log the error
                        LOGGER.logp(Level.WARNING, CNAME, "connectIncomingCall", e.getMessage(), e); //$NON-NLS-1$
                    }
                }
            } catch (Throwable t) {
                LOGGER.logp(Level.WARNING, CNAME, "connectIncomingCall", t.getMessage(), t); //$NON-NLS-1$
                throw new TelephonyServiceException(t);
            }
        }

        return cid;
    }

    /**
     * Declines through the adapter and then dispatches callTerminated, which removes the ID from
     * callIds; an unknown ID is ignored without error.
     */
    public void rejectIncomingCall(String callId) throws TelephonyServiceException {
        CallId cid = getCallId(callId);

        if (cid != null) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "rejectIncomingCall", "callId=" + callId);

            try {
                // Reject the call
                serviceAdapter.decline(callId);

                // Send terminated event
                CallEvent evt = CallEventFactory.getInstance().createCallEvent();
                evt.setEventType("callTerminated");
                evt.setCallId(callId);

                dispatchEvent(evt);

            } catch (Throwable ies) {
                LOGGER.logp(Level.WARNING, CNAME, "rejectIncomingCall", ies.getMessage(), ies); //$NON-NLS-1$
                throw new TelephonyServiceException(ies);
            }
        }
    }

    /**
     * Each Address gets a participantAdded event and then a call.id property. That property
     * creates the participant's nested entry, which is what getParticipants lists; an invalid call
     * is ignored.
     */
    public void addParticipants(CallId callId, List participants) throws TelephonyServiceException {
        if (isValid(callId)) {
            for (int i = 0; i < participants.size(); i++) {
                ParticipantAddedEvent evt = CallEventFactory.getInstance().createParticipantAddedEvent();
                Address addr = (Address) participants.get(i);
                String id = addr.getParticipantId();
                evt.setDisplayName((addr.getParticipantName()));
                evt.setEventType("participantAdded");
                evt.setCallId(callId.getId());
                evt.setParticipantId(id);
                evt.setCommunityId(addr.getCommunityId());
                evt.setAddressUri(addr.getAddressUri());

                // Dispatch the event
                dispatchEvent(evt);

                // Save the participant's callId
                setParticipantProperty(callId, id, PROPERTY_CALL_ID, callId.getId());
            }
        }
    }

    /**
     * Participants can be added but never removed through this provider; both removal methods
     * always throw UnsupportedCapabilityException.
     */
    public void removeParticipant(CallId callId, String participantId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void removeParticipants(CallId callId, List participantIds) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    /**
     * Only string values are stored, and a null name or value, or an invalid call, makes the call
     * a no-op. The participants key is refused because it holds the nested participant map.
     */
    public void setCallProperty(CallId callId, String propName, String propValue) throws TelephonyServiceException {
        if (isValid(callId) && propName != null && !propName.equals(PROPERTY_CALL_PARTICIPANTS) && propValue != null) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CNAME, "setCallProperty", new StringBuffer().append("callId=").append(callId.getId()).append(" propName=").append(propName)
                        .append(" propValue=").append(propValue).toString());

            Properties props = (Properties) callId.getProviderData();
            String oldPropValue = props.getProperty(propName);
            props.setProperty(propName, propValue);

            boolean dispatch = true;
            // Statistics values are expected to change often: the first value sends a
            // callProperties event, and later updates, where an old value exists, are stored
            // without one.
            if (oldPropValue != null && (PROPERTY_CALL_AUDIO_STATISTICS.equals(propName) || PROPERTY_CALL_VIDEO_STATISTICS.equals(propName))) {
                dispatch = false;
            }
            if (dispatch) {
                // Dispatch a call properties event
                CallPropertiesEvent evt = CallEventFactory.getInstance().createCallPropertiesEvent();

                evt.setEventType("callProperties");
                evt.setCallId(callId.getId());
                evt.setProperties(props);

                dispatchEvent(evt);
            }
        }
    }

    /**
     * Creates the nested participants map and the participant's own map on first use.
     * participantId, propName and propValue must be non-null because Properties is a Hashtable,
     * which rejects null keys and values.
     */
    public void setParticipantProperty(CallId callId, String participantId, String propName, String propValue) throws TelephonyServiceException {
        if (isValid(callId)) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CNAME, "setParticipantProperty", new StringBuffer().append("callId=").append(callId.getId()).append(" participantId=")
                        .append(participantId).append(" propName=").append(propName).append(" propValue=").append(propValue).toString());

            Properties props = (Properties) callId.getProviderData();
            Properties participants = (Properties) props.get(PROPERTY_CALL_PARTICIPANTS);
            // Add the property to the participant
            if (participants == null) {
                props.put(PROPERTY_CALL_PARTICIPANTS, participants = new Properties());
            }

            Properties participant = (Properties) participants.get(participantId);
            if (participant == null) {
                participants.put(participantId, participant = new Properties());
            }

            participant.setProperty(propName, propValue);

            // Map audio source to participant ID
            if (PROPERTY_PARTICIPANT_AUDIO_SOURCE.equals(propName)) {
                // Example: audio source 1234 for participant p1 also stores
                // participant.audio.source-1234 = p1 in the call bag, letting handleVoiceActivity
                // find p1 from the source with one lookup.
                props.setProperty(PROPERTY_PARTICIPANT_AUDIO_SOURCE + "-" + propValue, participantId);
            }
        }
    }

    /**
     * Returns null when the call is invalid, when the call has no participants map, or when the
     * participant or the property is missing.
     */
    public Object getParticipantProperty(CallId callId, String participantId, String propName) throws TelephonyServiceException {
        Object obj = null;
        if (isValid(callId)) {
            Properties props = (Properties) callId.getProviderData();
            Properties participants = (Properties) props.get(PROPERTY_CALL_PARTICIPANTS);
            // Get the property
            if (participants != null) {
                Properties participant = (Properties) participants.get(participantId);
                if (participant != null) {
                    obj = participant.get(propName);
                }
            }
        }

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.logp(Level.FINEST, CNAME, "getParticipantProperty", new StringBuffer().append("callId=").append(callId.getId()).append(" participantId=").append(
                    participantId).append(" propName=").append(propName).append(" value=").append(obj).toString());

        return obj;
    }

    public void setParticipantsProperty(CallId callId, List participantIds, String propName, String propValue) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void muteCall(CallId callId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void unmuteCall(CallId callId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    /**
     * Place join and leave are accepted and ignored; they neither throw nor change state.
     */
    public void joinPlace(List addresses, CallOptions options) throws TelephonyServiceException {
    }

    public void leavePlace(String instanceId) throws TelephonyServiceException {
    }

    // Call service methods

    public int getMaximumUsers() throws TelephonyServiceException {
        // The audio user limit is read from preferences each time, like the video limit in
        // getMaximumVideoUsers.
        return Preferences.getPreferences().getInt("maximum.users.audio");
    }

    public String getServiceVersion() throws TelephonyServiceException {
        return Activator.getDefault().getVersion();
    }

    public boolean isServiceAvailable() {
        // Available is decided by the adapter's initialization alone, not by any registration or
        // call state.
        return serviceAdapter.isInitialized();
    }

    /**
     * Returns null for a null ID or one not in callIds; never creates an entry.
     */
    public CallId getCallId(String callId) throws TelephonyServiceException {
        CallId cid = null;

        if (callId != null) {
            cid = (CallId) callIds.get(callId);
        }

        return cid;
    }

    public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException {
        return Preferences.getPreferences().getInt("incoming.call.timeout");
    }

    public void setIncomingCallTimeoutSeconds(int timeout) throws TelephonyServiceException {
        // Writes the timeout into preferences, so the new value is what
        // getIncomingCallTimeoutSeconds returns from then on.
        Preferences.getPreferences().setValue("incoming.call.timeout", timeout);
    }

    /**
     * Unlike most methods here, an invalid call throws InvalidParameterException. Options need an
     * output stream or a file name, and recording on the server is rejected unless it is audio
     * only; for example audio-and-video with onServer true is refused.
     */
    public void startRecording(CallId callId, CallRecordingOptions options) throws TelephonyServiceException {
        if (!isValid(callId))
            throw new InvalidParameterException(Errors.invalid_parameter);
        if (options == null || (options.getOutputStream() == null && options.getFileName() == null) || (!options.isAudioOnly() && options.isOnServer()))
            throw new InvalidParameterException(Errors.invalid_parameter);

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "startRecording", new StringBuilder("callId=").append(callId.getId()).append(" options=").append(options).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try {
            OutputStream os = options.getOutputStream();
            // A stream takes precedence: when both are given the file name is passed as null, so
            // only the stream is written.
            String fileName = os == null ? options.getFileName() : null;
            serviceAdapter.startRecording(callId.getId(), fileName, os, options.isCompressed());
        } catch (MediaException me) {
            throw new TelephonyServiceException(me);
        }
    }

    /**
     * An invalid call returns silently, unlike startRecording; media errors are wrapped and
     * rethrown.
     */
    public void stopRecording(CallId callId) throws TelephonyServiceException {
        if (!isValid(callId))
            return;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "stopRecording", new StringBuilder("callId=").append(callId.getId()).toString()); //$NON-NLS-1$
        }

        try {
            serviceAdapter.stopRecording(callId.getId());
        } catch (MediaException me) {
            throw new TelephonyServiceException(me);
        }
    }

    /**
     * resolveEndpointAddress is handled here and never passed to the superclass; every other
     * command goes to the superclass. When several array elements have the same type, the last one
     * wins.
     */
    public Object executeCommand(String commandId, Object options, CallId callId, String participantId) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append("commandId=").append(commandId);
            sb.append(" options=");
            if (options != null && options instanceof Object[]) {
                sb.append(Arrays.toString((Object[]) options));
            } else {
                sb.append(options);
            }
            sb.append(" callId=");
            if (callId != null) {
                sb.append(callId.getId());
            }
            sb.append(" participantId=").append(participantId);
            LOGGER.logp(Level.FINE, CNAME, "executeCommand", sb.toString()); //$NON-NLS-1$
        }

        Object result = null;

        if (commandId != null && commandId.equals("resolveEndpointAddress") && options != null && options.getClass().isArray()) {
            EndpointDescriptor endpointDescriptor = null;
            Properties callOptionsProperties = null;
            Object[] optionsArray = (Object[]) options;
            for (int i = 0; i < optionsArray.length; i++) {
                Object obj = optionsArray[i];
                if (obj instanceof EndpointDescriptor) {
                    endpointDescriptor = (EndpointDescriptor) obj;
                } else if (obj instanceof Properties) {
                    callOptionsProperties = (Properties) obj;
                }
            }

            // Use the SIP URI if resolving an internal endpoint
            if (endpointDescriptor != null && endpointDescriptor.isComputer() && callOptionsProperties != null) {
                // Get SIP username from transient properties in case specified
                String sipUri = callOptionsProperties != null ? callOptionsProperties.getProperty("sip.user.name") : null;
                if (sipUri != null && !sipUri.equals(endpointDescriptor.getAddressUri())) {
                    return sipUri;
                }
            }
        } else {
            result = super.executeCommand(commandId, options, callId, participantId);
        }

        return result;
    }

    /**
     * Build a SIP URI using SIP URI parameters
     * 
     * @param contactURI
     * @param to
     * @param from
     * @return
     */
    public static String buildSIPURI(String contactURI, String to, String from) {
        // Appends to and from parameters, using empty text for nulls: sip:a@h with to sip:b@h and
        // no from gives sip:a@h;to=sip:b@h;from= . contactURI must not be null.
        StringBuffer sipUri = new StringBuffer(contactURI);
        sipUri.append(";to=").append(to != null ? to : "");
        sipUri.append(";from=").append(from != null ? from : "");
        return sipUri.toString();
    }

    /**
     * Synchronized with unregister and updateRegistration on this instance, so registration
     * changes do not interleave. Without an audio device nothing is registered and no error is
     * raised.
     */
    public synchronized void register(Properties props) {
        boolean hasAudio = serviceAdapter.getDeviceController().hasAudio();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "register", new StringBuilder("props=").append(LoggingUtil.getPropertiesAsString(props)).append(" hasAudio=").append(hasAudio) //$NON-NLS-1$ //$NON-NLS-2$
                    .toString());
        }

        if (hasAudio) {
            try {
                serviceAdapter.register(props);
            } catch (Throwable t) {
                String msg = NLS.bind(LogMessages.unable_initialize_softphone, t.toString(), LoggingUtil.getPropertiesAsString(props));
                LOGGER.logp(Level.WARNING, CNAME, "register", msg, t); //$NON-NLS-1$
                // Check suppress failed SIP registration exception setting
                if (!Preferences.getPreferences().getBoolean("suppress.failed.sip.registration")) {
                    RuntimeException re = null;
                    if (t instanceof TelephonyRuntimeException) {
                        re = (TelephonyRuntimeException) t;
                    } else {
                        String errMsg = t.getMessage();
                        if (errMsg == null || errMsg.equals("")) { //$NON-NLS-1$
                            errMsg = t.toString();
                        }
                        re = new RuntimeException(errMsg, t);
                    }

                    throw re;
                }
            }
        }
    }

    /**
     * Skipped without audio, matching register; failures are logged at FINE and never reach the
     * caller.
     */
    public synchronized void unregister(Properties props) {
        boolean hasAudio = serviceAdapter.getDeviceController().hasAudio();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "unregister", new StringBuilder("props=").append(LoggingUtil.getPropertiesAsString(props)).append(" hasAudio=").append(hasAudio) //$NON-NLS-1$ //$NON-NLS-2$
                    .toString());
        }

        if (hasAudio) {
            try {
                serviceAdapter.unregister(props);
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "unregister", ies.toString(), ies); //$NON-NLS-1$
            }
        }
    }

    /**
     * The token itself is never logged, only *** when one is present. This runs even without an
     * audio device, and failures are swallowed.
     */
    public synchronized void updateRegistration(Properties props, String loginToken) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "updateRegistration", new StringBuilder("props=").append(LoggingUtil.getPropertiesAsString(props)).append(" loginToken=") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(loginToken != null ? "***" : null).toString());
        }

        try {
            serviceAdapter.updateRegistration(props, loginToken);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "updateRegistration", ies.toString(), ies); //$NON-NLS-1$
        }
    }

    /**
     * Subscribe to a call event
     * 
     * @param callId
     * @param eventType
     * @param address
     */
    public boolean subscribe(String callId, String eventType, String address) {
        boolean rc = false;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "subscribe", new StringBuilder("callId=").append(callId) //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" eventType=").append(eventType) //$NON-NLS-1$
                    .append(" contentType=").append(address).toString()); //$NON-NLS-1$        
        }

        try {
            // Only SoftphoneException is caught here and turned into false; any other exception
            // reaches the caller.
            rc = serviceAdapter.subscribe(callId, eventType, address);
        } catch (SoftphoneException ex) {
            LOGGER.logp(Level.FINE, CNAME, "subscribe", ex.toString(), ex); //$NON-NLS-1$
        }

        return rc;
    }

    /**
     * Message
     * 
     * @param callId
     * @param content
     * @param type
     * @return
     */
    public String message(String callId, String content, String type) {
        // Returns the adapter's reply, or null when it fails; every exception is caught.
        String rc = null;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "message", new StringBuilder("callId=").append(callId) //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" message=").append(content) //$NON-NLS-1$
                    .append(" contentType=").append(type).toString()); //$NON-NLS-1$        
        }

        try {
            rc = serviceAdapter.message(callId, content, type);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "message", ies.toString(), ies); //$NON-NLS-1$
        }

        return rc;
    }

    /**
     * Out-of-call variant addressed by URI and tags; like the other message method it returns null
     * on any failure.
     */
    public String message(String calledUri, String fromTag, String toTag, String body, String contentType) {
        String rc = null;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "message", //$NON-NLS-1$
                    new StringBuffer().append("sipUri=").append(calledUri).append(" uasAddr=").append(fromTag).append(" uacAddr=").append(toTag).append(" message=")//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                            .append(body).append(" contentType=").append(contentType).toString());//$NON-NLS-1$
        }

        try {
            rc = serviceAdapter.message(calledUri, fromTag, toTag, body, contentType);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "message", ies.toString(), ies); //$NON-NLS-1$
        }

        return rc;
    }

    /**
     * Info
     * 
     * @param callId
     * @param content
     * @param type
     * @return
     */
    public String info(String callId, String content, String type) {
        // Same pattern as message: the adapter's reply, or null with the failure logged.
        String rc = null;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "info", new StringBuilder("callId=").append(callId) //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" message=").append(content) //$NON-NLS-1$
                    .append(" contentType=").append(type).toString()); //$NON-NLS-1$        
        }

        try {
            rc = serviceAdapter.info(callId, content, type);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "info", ies.toString(), ies); //$NON-NLS-1$
        }

        return rc;
    }

    // Helper methods

    /**
     * Get the local participant ID for the Softphone
     * 
     * @return
     * @throws TelephonyServiceException
     */
    String getLocalParticipantId(String callId) throws TelephonyServiceException {
        // First tries the local person of the call's community. If that gives nothing, it scans
        // the call's participants for one that isLocalParticipantId accepts. Each step logs and
        // absorbs its own exceptions, so the result may be null.
        String participantId = null;

        try {
            CallId cid = getCallId(callId);
            String communityId = cid != null ? getCommunityId(cid) : null;

            if (communityId != null) {
                // Use the local person of the community
                Person localPerson = PeopleUtil.getLocalPerson(communityId);
                if (localPerson != null) {
                    participantId = localPerson.getContactId();
                }
            }
        } catch (Throwable ex) {
            LOGGER.logp(Level.FINE, CNAME, "getLocalParticipantId", ex.toString(), ex);
        }

        if (participantId == null) {
            try {
                // Check call participants for local match
                List participants = getParticipants(callId);
                if (participants != null) {

                    for (int i = 0; i < participants.size(); i++) {
                        String participantId2 = (String) participants.get(i);
                        if (isLocalParticipantId(participantId2)) {
                            participantId = participantId2;
                            break;
                        }
                    }
                }
            } catch (Throwable ex) {
                LOGGER.logp(Level.FINE, CNAME, "getLocalParticipantId", ex.toString(), ex);
            }

            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "getLocalParticipantId", new StringBuffer().append("callId=").append(callId).append(" resolved participantId=")
                        .append(participantId).toString());
        }
        return participantId;
    }

    /**
     * Process the call event
     * 
     * @param callId
     * @param calledAddress
     * @param fullCallerAddress
     * @param event
     */
    void handleAlerting(String callId, String calledAddress, String fullCallerAddress, Object event) {
        // The call is put in callIds with an empty bag before anything else, so it is valid while
        // other providers and listeners look at it. If no other provider accepted the alert, the
        // call is offered to listeners, unless require.3pcc is set, in which case it is declined.
        // If another provider accepted it, nothing more is done here.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleAlerting", "callid=" + callId + " remoteParty=" + fullCallerAddress + " data=" + event + " callIds=" + callIds);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }

        try {
            Properties props = new Properties();
            // An entry with the same ID is replaced, along with its bag and any state in it.
            callIds.put(callId, new CallId(callId, props));

            // Give the other SoftphoneServiceProviders a chance to alert
            boolean alerted = handleAlerting(callId, event);
            // Check pcc flags
            boolean requirePcc = Preferences.getPreferences().getBoolean("require.3pcc");
            if (!alerted && !requirePcc) {
                // Dispatch incoming call event
                dispatchIncomingCallEvent(callId, calledAddress, fullCallerAddress, event);
            } else if (!alerted) {
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CNAME, "handleAlerting", new StringBuffer().append("callid=").append(callId)
                            .append(" rejecting call due to alerting not handled").toString());
                serviceAdapter.decline(callId);
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.WARNING, CNAME, "handleAlerting", NLS.bind(LogMessages.unable_dispatch_event, t)); //$NON-NLS-1$
            LOGGER.logp(Level.SEVERE, CNAME, "handleAlerting", t.getMessage(), t); //$NON-NLS-1$
        }
    }

    /**
     * Only the call ID and event are forwarded to the other providers; whether one of them
     * accepted the event is not used here.
     */
    void handleEvent(String callId, String calledAddress, String fullCallerAddress, Object event) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleEvent", "callid=" + callId + " callIds=" + callIds);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        // Give the other SoftphoneServiceProviders a chance to handle
        handleEvent(callId, event);
    }

    /**
     * Forwards the call ID and message to the other providers, discarding their result.
     */
    void handleMessage(String callId, String calledAddress, String fullCallerAddress, Object message) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleMessage", "callid=" + callId + " callIds=" + callIds);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        // Give the other SoftphoneServiceProviders a chance to handle
        handleMessage(callId, message);
    }

    /**
     * A callTerminated flag in the bag makes the body run once per call. It dispatches
     * participantDisconnected for each participant, then callEnding, then callTerminated.
     * callTerminated must come last because dispatchEvent removes the ID on it, and without a
     * listener proxy, events for an unknown ID are not dispatched.
     */
    void handleDisconnected(String callId, Object event) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", "callid=" + callId + " callIds=" + callIds);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        try {
            CallId cid = getCallId(callId);
            Properties props = cid != null ? (Properties) cid.getProviderData() : null;
            if (props != null) {
                // Clearing the video state leaves no stale value in the bag while the ending
                // events are dispatched.
                props.remove(PROPERTY_CALL_VIDEO_STATE);
                if (!props.containsKey("callTerminated")) {
                    props.setProperty("callTerminated", Boolean.TRUE.toString());

                    // Dispatch participant disconnected event
                    List participants = getParticipants(callId);
                    if (participants != null) {
                        for (int i = 0; i < participants.size(); i++) {
                            String participantId = (String) participants.get(i);
                            // Dispatch participant disconnected event
                            CallEvent evt = CallEventFactory.getInstance().createCallEvent();

                            evt.setEventType("participantDisconnected");
                            evt.setParticipantId(participantId);
                            evt.setCallId(callId);
                            evt.setProviderData(event);

                            // Dispatch call event
                            dispatchEvent(evt);
                        }
                    }

                    // Dispatch ending event for clean up
                    CallEvent evt = CallEventFactory.getInstance().createCallEvent();

                    evt.setEventType("callEnding");
                    evt.setCallId(callId);
                    evt.setProviderData(event);

                    // Dispatch call event
                    dispatchEvent(evt);

                    // Dispatch terminated event
                    // Remove the call so it doesn't receive events
                    evt = CallEventFactory.getInstance().createCallEvent();

                    evt.setEventType("callTerminated");
                    evt.setCallId(callId);
                    evt.setProviderData(event);

                    // Dispatch call event
                    dispatchEvent(evt);
                }
            }
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "handleDisconnected", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", ies.getMessage(), ies); //$NON-NLS-1$
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "handleDisconnected", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    /**
     * Guarded by call.ready so the connect events go out once: participantConnected for each
     * participant and then callReady. Unknown calls are ignored.
     */
    void handleConnected(String callId, Object event) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleConnected", "callid=" + callId + " callIds=" + callIds);

        try {
            CallId cid = getCallId(callId);
            Properties props = cid != null ? (Properties) cid.getProviderData() : null;
            if (props != null && !props.containsKey(PROPERTY_CALL_READY)) {
                // Ensure dispatch once
                props.setProperty(PROPERTY_CALL_READY, Boolean.TRUE.toString());

                // Dispatch participant connected event
                List participants = getParticipants(callId);
                if (participants != null) {
                    for (int i = 0; i < participants.size(); i++) {
                        String participantId = (String) participants.get(i);
                        CallEvent evt = CallEventFactory.getInstance().createCallEvent();
                        evt.setEventType("participantConnected");
                        evt.setParticipantId(participantId);
                        evt.setCallId(callId);
                        evt.setProviderData(event);

                        // Dispatch call event
                        dispatchEvent(evt);
                    }
                }

                // Dispatch ready event
                CallEvent evt = CallEventFactory.getInstance().createCallEvent();

                evt.setEventType("callReady");
                evt.setCallId(callId);
                evt.setProviderData(event);

                // Dispatch call event
                dispatchEvent(evt);
            }

            // callStarted matches no video event type, so the first video event after connecting
            // is always dispatched by dispatchVideoEvent.
            if (props != null && !props.containsKey(PROPERTY_CALL_VIDEO_STATE)) {
                props.setProperty(PROPERTY_CALL_VIDEO_STATE, "callStarted");
            }
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "handleConnected", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "handleConnected", ies.getMessage(), ies); //$NON-NLS-1$
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "handleConnected", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    /**
     * Process the registered
     * 
     * @param communityId
     * @param props
     */
    void handleRegister(String communityId, Properties props) {
        // Forwards to the other providers through handleRegistered; their result is not used.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleRegister", new StringBuffer().append("communityId=").append(communityId).append(" props=")
                    .append(LoggingUtil.getPropertiesAsString(props)).toString());
        }

        // Give the other SoftphoneServiceProviders a chance to handle
        handleRegistered(communityId, props);
    }

    /**
     * Process the unregistered
     * 
     * @param communityId
     * @param props
     */
    void handleUnregister(String communityId, Properties props) {
        // Forwards to the other providers through handleUnregistered, ignoring the result.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleUnregister", new StringBuffer().append("communityId=").append(communityId).append(" props=").append(
                    LoggingUtil.getPropertiesAsString(props)).toString());
        }

        // Give the other SoftphoneServiceProviders a chance to handle
        handleUnregistered(communityId, props);
    }

    /**
     * Process voice activity
     * 
     * @param callId
     * @param active
     * @param ssrc
     */
    void handleVoiceActivity(String callId, boolean active, String ssrc) {
        // Looks for the participant who owns the given audio source: first the reverse entry
        // written by setParticipantProperty, then a scan of each participant's audio source
        // property until one equals the source.
        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.logp(Level.FINEST, CNAME, "handleVoiceActivity", "callid=" + callId + " callIds=" + callIds + " speaking=" + active + " ssrc=" + ssrc);

        try {
            CallId cid = getCallId(callId);
            if (cid != null) {
                Object obj = getCallProperty(cid, PROPERTY_PARTICIPANT_AUDIO_SOURCE + "-" + ssrc);
                // Check if the audio source is mapped to a specific participant
                if (obj == null) {
                    List participants = getParticipants(callId);

                    if (LOGGER.isLoggable(Level.FINEST))
                        LOGGER.logp(Level.FINEST, CNAME, "handleVoiceActivity", "participants=" + (participants == null ? 0 : participants.size()));

                    for (int i = 0; i < participants.size(); i++) {
                        String participantId = (String) participants.get(i);
                        obj = getParticipantProperty(cid, participantId, PROPERTY_PARTICIPANT_AUDIO_SOURCE);
                        if (obj != null && obj.toString().equals(ssrc)) {
                            break;
                        }
                    }
                }
            }
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "handleVoiceActivity", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "handleVoiceActivity", ies.getMessage(), ies); //$NON-NLS-1$
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "handleVoiceActivity", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    /**
     * Send the service error event to the CallListener
     * 
     * @param callId
     * @param errorCode
     * @param details
     * @param reason
     */
    void sendServiceErrorEvent(String callId, String errorCode, String details, String reason) {
        // The error event always has severe severity. The call ID is set only when the call is
        // registered; otherwise it stays unset and dispatchEvent treats the event as not tied to a
        // call.
        ServiceErrorEvent evt = CallEventFactory.getInstance().createServiceErrorEvent();
        evt.setEventType("callServiceError");
        evt.setErrorCode(errorCode);
        evt.setDetails(details);
        evt.setReason(reason);
        evt.setSeverity("severe");

        if (isValid(callId)) {
            evt.setCallId(callId);
        }

        try {
            dispatchEvent(evt);
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "sendServiceErrorEvent", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "sendServiceErrorEvent", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    /**
     * Get the SIP parameters for a local and a remote address
     * 
     * @param addresses
     * @return
     */
    String[] parseSIPParams(List addresses) {
        String[] params = null;

        try {
            if (addresses.size() == 2) {
                Address localAddress = null, remoteAddress = null;
                for (int i = 0; i < addresses.size(); i++) {
                    Address addr = (Address) addresses.get(i);
                    if (isLocalParticipantId(addr.getParticipantId())) {
                        localAddress = addr;
                    } else {
                        remoteAddress = addr;
                    }
                }
                String communityId = localAddress.getCommunityId();
                String contactURI = localAddress.getAddressUri();
                String to = remoteAddress.getAddressUri();

                // A local address without a community is matched to a community through its
                // participant ID.
                if (communityId == null)
                    communityId = getCommunityId(localAddress.getParticipantId());

                // Remove the prefix
                if (contactURI.startsWith("tel:+")) {
                    contactURI = contactURI.substring(5);
                }
                if (to.startsWith("tel:+")) {
                    to = to.substring(5);
                }

                // Get SIP config parameters
                params = serviceAdapter.getSIPParams(communityId, contactURI, to);
            }
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINEST, CNAME, "parseSIPParams", ies.getMessage(), ies); //$NON-NLS-1$
        }

        return params;
    }

    /**
     * Get the participant IDs for the specified call ID
     * 
     * @param callId
     * @return
     * @throws TelephonyServiceException
     */
    List getParticipants(String callId) throws TelephonyServiceException {
        List participants = Collections.emptyList();

        if (isValid(callId)) {
            CallId cid = getCallId(callId);
            // Get the list of participant IDs from the call properties
            Properties props = (Properties) ((Properties) cid.getProviderData()).get(PROPERTY_CALL_PARTICIPANTS);
            if (props != null) {
                // Get the participant IDs from the key set
                participants = Arrays.asList(props.keySet().toArray());
            }
        }

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.logp(Level.FINEST, CNAME, "getParticipants", "callId=" + callId + " participants=" + participants);

        return participants;
    }

    /**
     * A participant with no call.id is given one, which also creates its entry, so an ID not yet
     * known to the call is added to it.
     */
    void checkParticipant(CallId callId, String participantId) throws TelephonyServiceException {
        // Ensure partitipant's call ID property is correct
        Object obj = getParticipantProperty(callId, participantId, PROPERTY_CALL_ID);
        if (obj == null) {
            setParticipantProperty(callId, participantId, PROPERTY_CALL_ID, callId.getId());
        }
    }

    /**
     * The caller's Properties object is changed in place. listener must not be null because
     * Hashtable rejects null values. When startCall uses these options, the same Properties
     * becomes the call's bag, and getCallListenerProxy finds the listener there.
     */
    public CallOptions createCallOptions(Properties props, CallListener listener) {
        CallOptions options = CallFactory.getInstance().createCallOptions();

        if (props == null)
            props = new Properties();

        // Set the call listener
        props.put(PROPERTY_CALL_LISTENER_PROXY, listener);

        // Set the properties
        options.setProperties(props);

        return options;
    }

    /**
     * Dispatch incoming call event
     * 
     * @param callId
     * @param calledAddress
     * @param fullCallerAddress
     * @param event
     */
    private void dispatchIncomingCallEvent(String callId, String calledAddress, String fullCallerAddress, Object event) {
        // The event text is searched for media lines: both m=audio and m=video give audio and
        // video, m=video alone gives video, and anything else, including a null event, stays
        // audio.
        int media = MEDIA_AUDIO;
        if (event != null) {
            String body = event.toString();
            if (body.contains("m=audio") && body.contains("m=video")) { //$NON-NLS-1$  //$NON-NLS-2$
                media = MEDIA_AUDIO_VIDEO;
            } else if (!body.contains("m=audio") && body.contains("m=video")) { //$NON-NLS-1$  //$NON-NLS-2$
                media = MEDIA_VIDEO;
            }
        }

        // A caller address containing the text moderator marks the call as a conference call.
        boolean isConference = fullCallerAddress.contains("moderator");

        // Send incoming call event to the CallListener
        IncomingCallEvent evt = CallEventFactory.getInstance().createIncomingCallEvent();
        evt.setEventType("incomingCall");
        evt.setCallId(callId);
        evt.setPlaceId(callId);

        evt.setIsConferenceCall(isConference);

        // Set the called address URI (i.e., us)
        int beginBracket = calledAddress.indexOf("<sip"); //$NON-NLS-1$
        if (beginBracket != -1) {
            int endBracket = calledAddress.indexOf('>', beginBracket);
            calledAddress = calledAddress.substring(beginBracket + 1, endBracket);
        }
        evt.setCalledAddressUri(calledAddress);

        // Set the caller address URI (i.e., them)
        try {
            Address addr = TelephonyCoreUtil.createAddress(TelephonyCoreUtil.createPerson(fullCallerAddress), true);
            evt.setParticipantId(addr.getParticipantId());
            evt.setCommunityId(addr.getCommunityId());
            evt.setCallerName(addr.getParticipantName());
            // For Alice <sip:1000@h> the address is sip:1000@h and the name is the text before the
            // bracket, Alice with its trailing space. With nothing before the bracket the URI is
            // used as the name.
            beginBracket = fullCallerAddress.indexOf("<sip"); //$NON-NLS-1$
            if (beginBracket != -1) {
                // Set the address URI and caller name if available (e.g., phone#@host)
                int endBracket = fullCallerAddress.indexOf('>', beginBracket);
                String caller = fullCallerAddress.substring(beginBracket + 1, endBracket);
                String name = fullCallerAddress.substring(0, beginBracket);
                if (name == null || name.equals(""))
                    name = caller;
                evt.setCallerName(name);
                evt.setAddressUri(caller);
            } else {
                evt.setAddressUri(fullCallerAddress);
            }
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "dispatchIncomingCallEvent", ies.getMessage(), ies); //$NON-NLS-1$
        }

        switch (media) {
            case MEDIA_AUDIO:
                evt.setIsAudioCall(true);
                break;
            case MEDIA_VIDEO:
                evt.setIsVideoCall(true);
                break;
            case MEDIA_AUDIO_VIDEO:
                evt.setIsAudioCall(true);
                evt.setIsVideoCall(true);
                break;
        }

        // The options carry the event itself, its community and the video flag, and are attached
        // as the event's provider data so a listener can pass them back to connectIncomingCall.
        CallOptions options = CallFactory.getInstance().createCallOptions();
        Properties props = new Properties();
        props.put("incomingCallEvent", evt);
        if (evt.getCommunityId() != null)
            props.put("communityId", evt.getCommunityId());
        options.setProperties(props);
        options.setVideoCall(evt.isVideoCall());
        evt.setProviderData(options);

        try {
            // Update the call ID
            CallId cid = getCallId(callId);
            if (callId != null)
                // Set a valid connection ID for telephony core
                cid.setConnectionId(callId);
            // Dispatch the event
            dispatchEvent(evt);
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "dispatchIncomingCallEvent", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "dispatchIncomingCallEvent", ies.getMessage(), ies);
        }
    }

    /**
     * Get the CallListener
     * 
     * @param callId
     * @return
     * @throws TelephonyServiceException
     */
    protected CallListener getCallListenerProxy(String callId) throws TelephonyServiceException {
        // Returns null when the call is unknown or was started without a listener.
        CallListener callListenerProxy = null;

        CallId cid = getCallId(callId);

        if (cid != null) {
            Properties props = (Properties) cid.getProviderData();
            callListenerProxy = (CallListener) props.get(PROPERTY_CALL_LISTENER_PROXY);
        }

        return callListenerProxy;
    }

    /**
     * Get the community ID
     * 
     * @param callId
     * @return
     */
    protected String getCommunityId(CallId callId) {
        // A registered call reads communityId from its bag; an unregistered but non-null CallId
        // falls back to its own field; null gives null.
        String communityId = null;

        if (isValid(callId)) {
            Properties props = (Properties) callId.getProviderData();

            if (props != null) {
                communityId = (String) props.getProperty("communityId");
            }
        } else if (callId != null) {
            communityId = callId.getCommunityId();
        }

        return communityId;
    }

    /**
     * Dispatch call event to listener
     * 
     * @param evt
     * @throws TelephonyServiceException
     */
    protected void dispatchEvent(final CallEvent evt) throws TelephonyServiceException {
        // Without a call ID an event is always dispatched; with one, only if the call is still in
        // callIds. When the call has a listener proxy, the event type list below replaces that
        // decision and listed events go straight to the proxy on the calling thread. Other events
        // go to the listener manager through the inherited dispatch.
        String callId = evt.getCallId();
        String eventType = evt.getEventType();
        boolean dispatch = callId != null ? isValid(callId) : true;

        // Get the CallListener for this callId
        final CallListener callListenerProxy = getCallListenerProxy(callId);

        // Only allow some events through if associated with a CallListener
        if (callListenerProxy != null) {
            // Event types not listed, such as callTerminated, callEnding, incomingCall,
            // participantAdded and participantConnected, are never sent to a call's listener
            // proxy.
            if ("callReady".equals(eventType) || "callBeginVideo".equals(eventType) || "callEndVideo".equals(eventType)
                    || "callRequestVideo".equals(eventType) || "participantVideoMuted".equals(eventType)
                    || "participantVideoMutedByModerator".equals(eventType) || "participantVideoUnmuted".equals(eventType)
                    || "participantVideoUnmutedByModerator".equals(eventType) || "participantBeginTalking".equals(eventType)
                    || "participantEndTalking".equals(eventType) || "participantMuted".equals(eventType)
                    || "participantUnmuted".equals(eventType) || "participantMutedByModerator".equals(eventType)
                    || "participantUnmutedByModerator".equals(eventType) || "participantPaused".equals(eventType)
                    || "participantResumed".equals(eventType) || "callPaused".equals(eventType)
                    || "callResumed".equals(eventType) || "callProperties".equals(eventType)
                    || "callServiceError".equals(eventType)) {
                dispatch = true;
            } else {
                dispatch = false;
            }
        }

        // Log dispatch
        if (LOGGER.isLoggable(Level.FINE)) {
            boolean logIt = true;
            // Talking events are logged only when FINEST is enabled.
            if ("participantBeginTalking".equals(eventType) || "participantEndTalking".equals(eventType)) {
                logIt = LOGGER.isLoggable(Level.FINEST) ? true : false;
            }
            if (logIt) {
                LOGGER.logp(Level.FINE, CNAME, "dispatchEvent", new StringBuilder("callId=").append(callId).append(" callListenerProxy=").append(callListenerProxy)
                        .append(" eventType=").append(eventType).append(" participantId=").append(evt.getParticipantId()).append(" reason=").append(evt.getReason())
                        .append(" details=").append(evt.getDetails()).append(" providerData=").append(evt.getProviderData()).append(" dispatch=").append(dispatch)
                        .toString());
            }
        }

        if (dispatch) {
            if (callListenerProxy != null) {
                // Dispatch call event to CallListener
                callListenerProxy.processCallEvent(evt);
            } else {
                // Dispatch the call event in its own thread
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            // Exceptions thrown by listeners are logged inside the runnable and
                            // never reach the caller of dispatchEvent.
                            _listenerManager.dispatchEvent(evt);
                        } catch (Throwable t) {
                            LOGGER.logp(Level.WARNING, CNAME, "dispatchEvent", t.getMessage(), t); //$NON-NLS-1$
                        }
                    }
                };

                dispatch(runnable);
            }
        }

        // Remove call IDs after it terminates
        if ("callTerminated".equals(evt.getEventType())) {
            callIds.remove(callId);
        }
    }

    protected String getServiceProviderId() {
        return CNAME;
    }

    /**
     * Returns the ID of the first community whose local person's contact ID equals the participant
     * ID, or null when none matches.
     */
    protected String getCommunityId(String participantId) {
        String communityId = null;

        if (participantId != null) {
            // Check communities for matching Person
            List communities = CommunityUtil.getAllCommunities();
            for (int i = 0; i < communities.size(); i++) {
                Community community = (Community) communities.get(i);
                Person person = PeopleUtil.getLocalPerson(community.getId());
                if (person != null && person.getContactId().equals(participantId)) {
                    communityId = community.getId();
                    break;
                }
            }
        }

        return communityId;
    }

    /**
     * Values are read with getProperty, so only string values are visible here; the nested
     * participants map under its key reads as null.
     */
    protected String getCallProperty(CallId callId, String propName) {
        String val = null;

        if (isValid(callId) && propName != null) {
            val = (String) ((Properties) callId.getProviderData()).getProperty(propName);
        }

        return val;
    }

    /**
     * Check if the participant ID is local
     * 
     * @param id
     * @return
     */
    protected boolean isLocalParticipantId(String id) {
        boolean rc = false;

        try {
            if (id != null) {
                List communities = CommunityUtil.getAllCommunities();
                for (int i = 0; i < communities.size(); i++) {
                    Community community = (Community) communities.get(i);
                    Person person = PeopleUtil.getLocalPerson(community.getId());
                    String localId = person != null ? person.getContactId() : null;
                    if (id.equals(localId)) {
                        rc = true;
                        break;
                    }
                }
            }
        } catch (Throwable ies) {
            LOGGER.logp(Level.SEVERE, CNAME, "isLocalParticipantId", ies.toString(), ies);
        }

        return rc;
    }

    /**
     * Add the computer endpoint for a SIP user
     */
    public EndpointDescriptor addEndpoint(String sipUser, Properties props) {
        EndpointDescriptor endpoint = null;

        try {
            // A null SIP user gets a descriptor built without a user.
            if (sipUser == null) {
                endpoint = CallFactory.getInstance().createEndpointDescriptor();
            } else {
                endpoint = CallFactory.getInstance().createEndpointDescriptor(sipUser);
            }
            endpoint.setLabel(Messages.computer);
            endpoint.setIsVideoDevice(true);
            endpoint.setIsComputer(true);
            endpoint.setIsUserDefined(false);

            // The endpoint counts as a telephone only when TelephoneConferenceEnabled is the text
            // true; a missing value defaults to false, and the description follows the same flag.
            boolean audioVideo = Boolean.parseBoolean(props.getProperty("TelephoneConferenceEnabled", Boolean.FALSE.toString()));
            endpoint.setIsTelephone(audioVideo);
            String desc = audioVideo ? Messages.computer_as_phone : Messages.computer_audio_video;
            endpoint.setDescription(desc);
            endpoint.setDisplayValue(desc);

            String sipURI = props.getProperty("sip.user.name");
            endpoint.setAddressUri(sipURI);
            // Save as address URI
            endpoints.put(sipURI, endpoint);

            // Dispatch endpoint changed event
            CallEvent evt = CallEventFactory.getInstance().createCallEvent();

            // The change event has no call ID, so dispatchEvent always lets it through to the
            // general listeners.
            evt.setEventType("providerEndpointChange");

            // Dispatch call event
            dispatchEvent(evt);
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "addEndpoint", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "addEndpoint", ies.getMessage(), ies); //$NON-NLS-1$
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "addEndpoint", ies.getMessage(), ies); //$NON-NLS-1$
        }

        return endpoint;
    }

    public void removeEndpoint(Properties props) {
        try {
            String sipURI = props.getProperty("sip.user.name");
            // A change event is sent only when an endpoint was actually removed; props must not be
            // null, and a missing sip.user.name is logged and absorbed.
            EndpointDescriptor endpoint = (EndpointDescriptor) endpoints.remove(sipURI);
            if (endpoint != null) {
                // Dispatch endpoint changed event
                CallEvent evt = CallEventFactory.getInstance().createCallEvent();

                evt.setEventType("providerEndpointChange");

                // Dispatch call event
                dispatchEvent(evt);
            }
        } catch (TelephonyServiceException ies) {
            LOGGER.logp(Level.WARNING, CNAME, "removeEndpoint", NLS.bind(LogMessages.unable_dispatch_event, ies)); //$NON-NLS-1$
            LOGGER.logp(Level.FINE, CNAME, "removeEndpoint", ies.getMessage(), ies); //$NON-NLS-1$
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "removeEndpoint", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    void handleVideoEnabled(String callId) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleVideoEnabled", new StringBuffer().append("callid=").append(callId).toString());

        try {
            // Dispatch video request event
            dispatchVideoEvent("callRequestVideo", callId, null);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "handleVideoEnabled", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    void handleVideoDisabled(String callId) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleVideoDisabled", new StringBuffer().append("callid=").append(callId).toString());

        try {
            // Dispatch end video event
            dispatchVideoEvent("callEndVideo", callId, null);
        } catch (Throwable ies) {
            LOGGER.logp(Level.FINE, CNAME, "handleVideoDisabled", ies.getMessage(), ies); //$NON-NLS-1$
        }
    }

    public void setVideoLayout(CallId callId, Object[] canvases) {
        if (isValid(callId)) {
            try {
                // The Object[] overload is the one that reaches the adapter; failures are logged
                // and swallowed, and invalid calls are ignored.
                serviceAdapter.setVideoLayout(callId.getId(), canvases);
            } catch (Throwable ies) {
                LOGGER.logp(Level.FINE, CNAME, "setVideoLayout", ies.getMessage(), ies); //$NON-NLS-1$                        
            }
        }
    }

    /**
     * Synchronized so reading and updating a call's video state happen together. Example: with
     * state callBeginVideo, another callBeginVideo is only logged, while callEndVideo is
     * dispatched and becomes the new state. Mute events share the state, so after
     * participantVideoMuted a callEndVideo passes.
     */
    private synchronized void dispatchVideoEvent(String eventType, String callId, String participantId) throws TelephonyServiceException {
        CallEvent evt = CallEventFactory.getInstance().createCallEvent();
        evt.setEventType(eventType);

        // The last dispatched video event is kept as the call's video state
        CallId cid = getCallId(callId);
        Properties props = cid != null ? (Properties) cid.getProviderData() : null;
        // Unknown calls read the state as empty text, so their events pass this check;
        // dispatchEvent still drops them because the ID is not registered.
        String videoState = props != null ? props.getProperty(PROPERTY_CALL_VIDEO_STATE, "") : "";

        if (!videoState.equals(eventType)) {
            // Default to the local participant
            if (participantId == null)
                participantId = getLocalParticipantId(callId);

            evt.setParticipantId(participantId);
            evt.setCallId(callId);

            // The state is updated before dispatch, so a listener that triggers the same event
            // again while handling it has that event dropped.
            if (props != null)
                props.setProperty(PROPERTY_CALL_VIDEO_STATE, eventType);

            // Dispatch call event
            dispatchEvent(evt);
        } else {
            // Call flow out of sync
            StringBuffer msg = new StringBuffer();
            msg.append("eventType=").append(eventType).append(" callId=").append(callId).append(" participantId=").append(participantId);
            msg.append(" videoState=").append(videoState);
            LOGGER.logp(Level.FINE, CNAME, "dispatchVideoEvent", NLS.bind(LogMessages.unable_dispatch_event, msg));
        }
    }

    public MediaEngine getMediaEngine() {
        return serviceAdapter.getMediaEngine();
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    public List<String> getAllowedVideoLayouts(CallId callId, boolean sharing) {
        return null;
    }

    /**
     * This String overload, docking, locked mute and silence methods do nothing and never throw.
     */
    public void setVideoLayout(CallId callId, String layout) {
    }

    public void dockUndockCallWindow(final CallId callId, Canvas canvas) throws TelephonyServiceException {
    }

    public void aboutToDockUndockCallWindow(final CallId callId) throws TelephonyServiceException {
    }

    public void muteLockedParticipant(CallId callId, String participantId, boolean mute) throws TelephonyServiceException {
    }

    public void silenceParticipantAudio(CallId callId, String participantId, boolean silence) throws TelephonyServiceException {
    }
}
