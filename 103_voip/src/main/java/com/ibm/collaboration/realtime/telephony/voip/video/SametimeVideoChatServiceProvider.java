/*
 * Video chat is added here on top of a phone-grid call provider. initialize() sets up video once
 * on the inherited grid object pg, using the plugin's video port and debug preferences. Start,
 * stop and mute requests then act on the ConferenceCall found by id, and a video-only CallEvent
 * goes out through the inherited listener manager. A single device controller is created lazily
 * and reused; its video properties and codecs feed startVideo. Separate local or remote video and
 * the video player are rejected as unsupported capabilities.
 */
package com.ibm.collaboration.realtime.telephony.voip.video;

import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.voip.PhoneGridCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.voip.VoipPlugin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Canvas;

public class SametimeVideoChatServiceProvider extends PhoneGridCallServiceProvider implements VideoChatServiceProvider {

    /**
     * Set true only after initVideo succeeds. If initVideo fails, the next initialize() call runs
     * super.initialize() and initVideo again.
     */
    private boolean initialized = false;

    private SametimeVideoChatDeviceController videoDeviceController = null;

    private static final Logger logger = Logger.getLogger(
                    SametimeVideoChatServiceProvider.class.getPackage().getName());

    public SametimeVideoChatServiceProvider() {
    }

    /**
     * Synchronized so that concurrent callers cannot both pass the initialized check and set up
     * video twice.
     */
    public synchronized void initialize() throws TelephonyServiceException {
        if (!initialized) {
            super.initialize();
            try {
                pg.initVideo(VoipPlugin.getDefault().getPluginPreferences().getInt("videoPort"),
                    VoipPlugin.getDefault().getPluginPreferences().getBoolean("gips_debug"));
                initialized = true;
            } catch (PhoneGridException e) {
                // Converts the grid failure into the provider's exception type; initialized stays
                // false.
                super.throwException(e);
            }
        }
    }

    public int getMaximumVideoUsers() throws TelephonyServiceException {
        // Reads a static limit from Client and does not depend on initialize() having run.
        return Client.getMaxVideoCallers();
    }

    /* 
     * NOTE - on multiple calls to this method, the same videoDeviceController is returned
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider#getVideoChatDeviceController()
     */
    public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
        // Lazily built around the current pg and then cached, so every later call returns this
        // same instance.
        if (videoDeviceController == null) {
            videoDeviceController = new SametimeVideoChatDeviceController(pg);
        }
        return videoDeviceController;

    }

    public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public List getVideoRecordingFileTypes() throws TelephonyServiceException {
        // Returns null, not an empty list, so callers must check for null before iterating.
        return null;
    }

    /**
     * Only these three video capability names are answered here; any other name is decided by the
     * superclass.
     */
    public boolean isCapabilitySupported(String capability) {
        if ("muteParticipantAudio".equals(capability) || "muteParticipantVideo".equals(capability)
            || "videoDeviceControl".equals(capability)) {
            return true;
        }
        return super.isCapabilitySupported(capability);
    }

    public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
        CallId callID = super.connectIncomingCall(callId, options);
        // Incoming calls may have no options; the call's bit rate is then left as the superclass
        // set it.
        if (options != null) {
            getCall(callID).setMaximumBitRate(options.getMaximumVideoBitRate());
        }
        return callID;
    }

    public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException {
        CallId callID = super.startCall(addresses, options);
        // Unlike connectIncomingCall, options is used without a null check, so callers must pass
        // non-null options here.
        getCall(callID).setMaximumBitRate(options.getMaximumVideoBitRate());
        ((SametimeVideoChatDeviceController) this.getVideoChatDeviceController()).getVideoProperties(); // TODO: figure out why we need to make this call?
        return callID;
    }

    public void muteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException {
        super.muteParticipant(callId, participantId);
    }

    public void muteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException {

        logFine("Muting participant - " + participantId);
        try {

            // participantId must be non-null. When it matches the call's own community user id,
            // the local camera is muted; otherwise only that remote user's video is muted.
            if (participantId.equals(this.getCall(callId).getCommunity().getUserId())) {
                this.getCall(callId).muteVideo(true);
            } else {
                this.getCall(callId).muteUserVideo(participantId);
            }
        } catch (PhoneGridException e) {
            throwException(e);
        }

        // need to notify the listeners that the participant has been muted
        dispatchEvent("participantMuted", callId, participantId);
    }

    public void unmuteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException {
        super.unmuteParticipant(callId, participantId);
    }

    public void unmuteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException {
        logFine("Un - Muting participant - " + participantId);
        try {

            // Same choice as in muteParticipantVideo: the own id unmutes local video, any other id
            // unmutes that remote user.
            if (participantId.equals(this.getCall(callId).getCommunity().getUserId())) {
                this.getCall(callId).unmuteVideo(true);
            } else {
                this.getCall(callId).unmuteUserVideo(participantId);
            }
        } catch (PhoneGridException e) {
            throwException(e);
        }

        // need to notify the listeners that the participant has been unmuted
        dispatchEvent("participantUnmuted", callId, participantId);

    }

    /**
     * Builds one event per call, always flagged video-only. participantId is null for the begin
     * and end video events.
     */
    private void dispatchEvent(String eventType, CallId callId, String participantId) throws TelephonyServiceException {

        CallEvent event = CallEventFactory.getInstance().createCallEvent();
        event.setEventType(eventType);
        event.setParticipantId(participantId);
        event.setCallId(callId.getId());
        event.setIsVideoOnly(true);
        this.listenerManager.dispatchEvent(event);
    }

    public void startLocalVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void startRemoteVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void startVideo(CallId callId, Canvas remoteCanvas, Canvas localCanvas) throws TelephonyServiceException {
        try {
            ConferenceCall confCall = getCall(callId);
            // Flags the call as video before starting, which is the flag stopVideo checks later to
            // decide whether to act.
            confCall.setVideoCall(true);

            // set the max video bit rate if configured.
            setMaxVideoBitRate(confCall);

            // Dispatched before confCall.startVideo runs, so listeners get callBeginVideo even if
            // starting the video then fails.
            dispatchEvent("callBeginVideo", callId, null);
            logFine("SametimeVideoChat service provider - starting the video");

            // Both controller calls return the cached instance, so the properties and codecs come
            // from one controller.
            confCall.startVideo(
                ((SametimeVideoChatDeviceController) this.getVideoChatDeviceController()).getVideoProperties(),
                localCanvas,
                remoteCanvas,
                this.getVideoChatDeviceController().getSupportedVideoCodecs());

            logFine("SametimeVideoChat service provider - after starting the video");

            if (logger.isLoggable(Level.FINE)) {
                // remoteCanvas is only dereferenced when FINE logging is enabled.
                logger.fine("main canvas handle = " + remoteCanvas.handle);
            }
        } catch (GIPSVideoException e) {
            // Video engine failures are logged and passed to Client.videoError instead of being
            // thrown to the caller.
            logger.severe("exception Reason = " + e.getReason());
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
            Client.getInstance().videoError(e);
        } catch (Exception e1) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e1.getMessage(), e1);
            }
            // Only a TelephonyServiceException, such as one from getCall, reaches the caller. Any
            // other exception ends here after logging.
            if (e1 instanceof TelephonyServiceException) {
                throw (TelephonyServiceException) e1;
            }
        }
    }

    public void stopLocalVideo(CallId callId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void stopRemoteVideo(CallId callId) throws TelephonyServiceException {
        throw new UnsupportedCapabilityException(Errors.unsupported_capability);
    }

    public void stopVideo(CallId callId) throws TelephonyServiceException {
        try {
            ConferenceCall confCall = getCall(callId);
            // A call that was never flagged as video is ignored. Calling stopVideo twice therefore
            // stops the video and sends callEndVideo only once.
            if (confCall.isVideoCall()) {
                logFine("SametimeVideoChat service provider - stopping the video");
                confCall.stopVideo();
                // The flag is cleared only after stopVideo returns. If stopping throws, the call
                // stays marked as video and callEndVideo is not sent.
                confCall.setVideoCall(false);
                logFine("SametimeVideoChat service provider - after stopping the video");
                dispatchEvent("callEndVideo", callId, null);
            } else {
                logFine("SametimeVideoChat service provider - ingoring stopVideo, not a video call");
            }
        } catch (GIPSVideoException e) {
            logger.severe("exception Reason = " + e.getReason());
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
            Client.getInstance().videoError(e);
        } catch (Exception e1) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e1.getMessage(), e1);
            }
        }
    }

    private void logFine(String entry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(entry);
        }
    }

    private void setMaxVideoBitRate(ConferenceCall call) {
        // A configured rate of zero or less leaves the call unchanged. For example, 0 keeps the
        // current rate, while 256 sets it to 256, replacing any rate set earlier from the call
        // options.
        if (call != null && TelephonyCoreUtil.getMaxVideoBitRate() > 0) {
            call.setMaximumBitRate(TelephonyCoreUtil.getMaxVideoBitRate());
        }

    }

}
