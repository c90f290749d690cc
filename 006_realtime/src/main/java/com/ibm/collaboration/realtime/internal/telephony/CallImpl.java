/*
 * Models one telephony call on top of a call service provider. Most user-facing operations first
 * require the call to be active, then forward to the provider with this call's CallId. Where the
 * request succeeds, they update local flags such as locked, muted, paused or recording. Provider
 * events come back through processCallEvent, which updates call and participant status, the
 * participant and moderator lists and the properties, then hands each event to the registered
 * CallListeners. Call-level events that arrive before a CallId is set are queued. They are
 * replayed by a job that setCallId schedules, or by the next event to arrive. Video state is kept
 * apart from audio state and is updated only while the call is marked as a video call.
 */
package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.AbstractCallListener;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.AudioFilePlayer;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.CallStatus;
import com.ibm.collaboration.realtime.telephony.CallVideoData;
import com.ibm.collaboration.realtime.telephony.CapabilityManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.InvalidOperationException;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownParticipantException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.ClickToCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * The CallImpl class is the basic implementation of the Call object.
 */

public class CallImpl extends AbstractCallListener implements CallInternal {

    /**
     * Addresses invited so far. setInitialAddresses seeds it without checking for duplicates;
     * addAddress adds only numbers not already present.
     */
    private Vector _addresses = new Vector();

    /**
     * Stays zero while the call runs, so getDuration computes elapsed time live; it is fixed when
     * a callTerminated event is handled after endCall.
     */
    private long _duration = 0;

    /**
     * Written only by the callTerminated branch of processCallEvent, so it remains null for a call
     * that was left or never ended locally.
     */
    private Date _endTime = null;

    private ParticipantInternal _initiator = null;

    /**
     * True once the call has a CallId; checkForActiveCall rejects most operations while it is
     * false. deactivateCall is the only place that clears it.
     */
    private boolean _isActive = false;

    /**
     * Set only by endCall. It selects the full teardown branch for callTerminated and feeds
     * isMissedCall.
     */
    private boolean _isEnded = false;

    /**
     * Cheap guard for processPendingEvents: set whenever an event is queued, cleared before the
     * queue is drained.
     */
    private boolean _isEventPending = false;

    private boolean _isLocked = false;

    private boolean _isMuted = false;

    private boolean _isPaused = false;

    private boolean _isRecording = false;

    private boolean _isVideoCall = false;

    /**
     * Filled and emptied only through addInternal/removeInternal from participant events;
     * getModerators hands out this same list object.
     */
    private final ReadonlyList _moderators = new ReadonlyList();

    private CallOptions _options = null;

    /**
     * Set to the initial list size by setInitialAddresses and incremented by addParticipants once
     * for each address that addAddress did not already hold.
     */
    private int _participantInvitedCount = 0;

    /**
     * Either replaced once by setParticipants while still empty, or grown by participantAdded
     * events and shrunk by participantRemoved events.
     */
    private ReadonlyList _participants = new ReadonlyList();

    /**
     * Call-level events received before _callId was known; drained under its own monitor by
     * processPendingEvents.
     */
    private final Vector _pendingEvents = new Vector();

    private Properties _properties = null;

    private Date _startTime = null;

    /**
     * Audio or generic call status. The constructor never leaves it null; setStatus can replace
     * it.
     */
    private CallStatusInternal _status = null;

    /**
     * Separate status for the video leg. It is created lazily by getVideoStatus or setCallOptions,
     * or assigned by setVideoStatus.
     */
    private CallStatusInternal _videoStatus = null;

    /**
     * Package-visible. Null until the constructor or setCallId supplies it, and setCallId refuses
     * to change it once set.
     */
    CallId _callId = null;

    /**
     * Shared factory used to create call statuses, participant statuses and participant objects.
     */
    private final CallFactoryInternal _callFactory = CallFactoryInternal.getInstanceInternal();

    private CallManagerInternal _callManager = null;

    private CallServiceProvider _callService = null;

    /**
     * Holds the CallListeners that receive every dispatched call event; endCall and leaveCall
     * remove them all.
     */
    private final ListenerManager _listenerManager = new ListenerManager();

    private static final long serialVersionUID = 1L;

    /**
     * Records that the call status reached "connected" at least once, so isMissedCall can tell a
     * missed call from an ended one.
     */
    private boolean _wasConnected = false;

    private EndpointDescriptor _endpoint = null;

    /**
     * Fires PROPERTY_STATUS from updateStatus and PROPERTY_ENDPOINT from setEndpoint to listeners
     * added through addPropertyChangeListener.
     */
    private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Holds the listeners registered through any CapabilityManager that getCapabilityManager
     * returns; it is kept separate from the status and endpoint listeners.
     */
    private final PropertyChangeSupport _capabilityChangeSupport = new PropertyChangeSupport(this);

    /**
     * A single logger named after the package is used by every CallImpl instance.
     */
    private static final Logger _logger = Logger.getLogger(CallImpl.class
            .getPackage().getName());

    /**
     * Constructor. Called by CallFactory implementation by the call service
     * provider.
     * 
     * @param callService The call service the new call should be associated
     *        with.
     * @throws TelephonyServiceException
     */
    CallImpl(CallId callId, CallServiceProvider callService,
            CallManagerInternal callManager, Date startTime,
            CallStatusInternal status) throws TelephonyServiceException {
        // Both collaborators are used by nearly every method, so a null service or manager is
        // reported as an invalid parameter right away.
        if (callService == null || callManager == null) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.null_parameter));
        }

        _callService = callService;
        _callManager = callManager;

        // A missing start time defaults to now, so getDuration and the termination math always
        // have a base time.
        if (startTime == null) {
            _startTime = new Date(System.currentTimeMillis());
        }
        else {
            _startTime = startTime;
        }

        // Without a supplied status a fresh one comes from the factory, so _status is never null
        // after construction.
        if (status == null) {
            _status = _callFactory.createCallStatusInternal();
        }
        else {
            _status = status;
        }

        // A known CallId means the provider already has this call, so it starts active. Otherwise
        // it stays inactive until setCallId runs, typically through startCall.
        if (callId != null) {
            _callId = callId;
            _isActive = true;
        }
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#addListener(com.ibm.collaboration.realtime.telephony.CallListener)
     */
    public void addListener(CallListener listener) throws TelephonyServiceException {
        // Listeners can be registered even while the call is inactive, because no active check is
        // made here.
        _listenerManager.addListener(listener);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#addModerator(java.lang.String)
     */
    public void addModerator(String participantId)
            throws TelephonyServiceException {
        // The ID is checked for blankness before the active check, so a blank ID on an inactive
        // call reports an invalid parameter rather than an inactive call.
        validateId(participantId);
        checkForActiveCall();
        _callService.addModerator(_callId, participantId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#addParticipant(com.ibm.collaboration.realtime.telephony.Address)
     */
    public void addParticipant(Address address)
            throws TelephonyServiceException {
        // The single address is wrapped in a one-element list, so it goes through the same
        // deduplication and status filter as addParticipants.
        if (address == null) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.null_parameter));
        }

        List participants = new ArrayList();
        participants.add(address);
        addParticipants(participants);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#addParticipants(java.util.List)
     */
    public void addParticipants(List addresses)
            throws TelephonyServiceException {
        // A null or empty list is refused before the active check.
        if (addresses == null || addresses.size() == 0) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.invalid_parameter));
        }

        checkForActiveCall();

        // Reads the Call registered under this call's ID from the call manager, whose participants
        // supply the status used to filter the list below.
        Call call = _callManager.getCall(_callId.getId());
        List tmp = new ArrayList();
        Iterator iter = addresses.iterator();
        while (iter.hasNext()) {
            Address address = (Address) iter.next();
            // addAddress compares phone numbers rather than object identity, so adding the same
            // number twice raises the invited count only once.
            if (addAddress(address)) {
                _participantInvitedCount++;
            }
            Participant participant = call.getParticipant(address
                    .getParticipantId());
            // Addresses whose participant is already "connected" or "connecting" are left out of
            // the provider request; unknown participants and all other statuses are sent.
            if (participant != null) {
                if ("connected".equals(participant
                        .getStatus().getStatus())
                        || "connecting".equals(participant
                                .getStatus().getStatus())) {
                }
                else {
                    tmp.add(address);
                }
            }
            else {
                tmp.add(address);
            }
        }
        // The provider is called only when at least one address survived the filter. For example,
        // two addresses that both belong to connected participants send nothing, although the
        // invited count may still have changed.
        if (tmp.size() > 0) {
            _callService.addParticipants(_callId, tmp);
        }
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#connectCall(com.ibm.collaboration.realtime.telephony.CallOptions)
     */
    public void connectCall(CallOptions options)
            throws TelephonyServiceException {
        // Options are passed straight to the provider and are not stored here; only setCallOptions
        // stores them.
        checkForActiveCall();
        _callService.connectCall(_callId, options);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#connectCall(java.util.Properties)
     */
    public void connectCall(Properties properties)
            throws TelephonyServiceException {
        // The Properties form is converted to CallOptions by CallUtil and then follows the same
        // path as the options overload.
        connectCall(CallUtil.getOptionsFromProperties(properties));
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#endCall()
     */
    public synchronized void endCall() throws TelephonyServiceException {
        // generateCallEndingEvent needs _callId, which is present for any active call, so it runs
        // first.
        checkForActiveCall();

        generateCallEndingEvent();
        // Set before the provider is asked to end the call, so a callTerminated event that the
        // provider reports takes the full teardown branch in processCallEvent.
        _isEnded = true;
        _callService.endCall(_callId);
        // Listeners are removed before deactivation, so later events for this call update state
        // but reach no listener.
        _listenerManager.removeAllListeners();
        deactivateCall();
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#executeCommand(java.lang.String, java.lang.Object)
     */
    public Object executeCommand(String commandId, Object options)
            throws TelephonyServiceException {
        checkForActiveCall();
        // The final argument is passed as null; commands run against this call's ID, and the
        // provider decides what they do.
        return _callService.executeCommand(commandId, options, _callId, null);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getAudioFilePlayer()
     */
    public AudioFilePlayer getAudioFilePlayer()
            throws TelephonyServiceException {
        // The provider's MediaPlayer is cast, so it must also implement AudioFilePlayer or a
        // ClassCastException follows.
        return (AudioFilePlayer) getAudioPlayer();
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getAudioPlayer()
     */
    public MediaPlayer getAudioPlayer() throws TelephonyServiceException {
        checkForActiveCall();
        return _callService.getAudioPlayer(_callId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getCallOptions()
     */
    public CallOptions getCallOptions() {
        // This returns whatever setCallOptions or connectIncomingCall stored last, or null if
        // neither has run.
        return _options;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getDuration()
     */
    public long getDuration() {
        // Zero means the call has not been terminated yet, so elapsed time is computed from the
        // start. For example, a start at 10,000 ms and a current time of 70,000 ms give 60,000.
        if (_duration == 0) {
            return System.currentTimeMillis() - _startTime.getTime();
        }

        // The call is over so the duration will not change.
        return _duration;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getEndTime()
     */
    public Date getEndTime() {
        return _endTime;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getId()
     */
    public String getId() {
        // Returns null before a CallId is assigned, so callers can use it without triggering the
        // active check.
        if (_callId != null) {
            return _callId.getId();
        }

        return null;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getInitiator()
     */
    public Participant getInitiator() {
        // Set by setInitiator, or by handleParticipantAdded when an added event marks the
        // participant as initiator.
        return _initiator;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getModerators()
     */
    public synchronized List getModerators() {
        // Returns the live moderator list, so later moderator events change what callers already
        // hold.
        return _moderators;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getParticipant(java.lang.String)
     */
    public synchronized Participant getParticipant(String id)
            throws TelephonyServiceException {
        // The search is case-insensitive; an unknown ID returns null rather than throwing, unlike
        // findParticipant.
        validateId(id);
        checkForActiveCall();
        return getParticipantInternal(id);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getParticipantInvitedCount()
     */
    public int getParticipantInvitedCount() throws TelephonyServiceException {
        checkForActiveCall();
        // The count can exceed the number of participants, because it counts invited addresses,
        // not connected parties.
        return _participantInvitedCount;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getParticipants()
     */
    public synchronized List getParticipants() throws TelephonyServiceException {
        checkForActiveCall();
        // Returns the live participant list, which participant events keep changing after this
        // returns.
        return _participants;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getProperties()
     */
    public Properties getProperties() throws TelephonyServiceException {
        checkForActiveCall();
        // Null until setProperties, a callProperties event or a callPropertyChange event provides
        // a value.
        return _properties;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getProviderData()
     */
    public Object getProviderData() {
        if (_callId != null) {
            // Provider data lives on the CallId, so a call without an ID has none.
            return _callId.getProviderData();
        }

        return null;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getStartTime()
     */
    public Date getStartTime() {
        return _startTime;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getStatus()
     */
    public CallStatus getStatus() {
        return _status;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getVideoPlayer()
     */
    public MediaPlayer getVideoPlayer() throws TelephonyServiceException {
        // getVideoChatServiceProvider checks that the call is active and that the provider
        // supports video before the player is requested.
        return getVideoChatServiceProvider().getVideoPlayer(_callId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getVideoStatus()
     */
    public CallStatus getVideoStatus() {
        // For a video call the status is created on first use. A non-video call returns whatever
        // was set before, which is null if nothing was.
        if (_isVideoCall && _videoStatus == null) {
            _videoStatus = _callFactory.createCallStatusInternal();
        }

        return _videoStatus;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isActive()
     */
    public boolean isActive() {
        return _isActive;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isCallPaused()
     */
    public boolean isCallPaused() {
        // Mirrors isPaused, which pauseCall, resumeCall, setIsPaused and the callPaused and
        // callResumed events keep up to date.
        return isPaused();
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isCapabilitySupported(java.lang.String)
     */
    public boolean isCapabilitySupported(String capability) {
        try {
            // The check is scoped to this call's ID. A provider error is answered as unsupported
            // instead of being passed on to the caller.
            return _callService.isCapabilitySupported(capability, _callId);
        }
        catch (TelephonyServiceException e) {
            return false;
        }
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isEnded()
     */
    public boolean isEnded() {
        // Becomes true only through endCall; leaving the call or a provider termination alone does
        // not set it.
        return _isEnded;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isLocked()
     */
    public boolean isLocked() {
        // Tracks the last successful lockCall or unlockCall and the callLocked and callUnlocked
        // events.
        return _isLocked;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isMuted()
     */
    public boolean isMuted() {
        return _isMuted;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isPaused()
     */
    public boolean isPaused() {
        return _isPaused;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isRecording()
     */
    public boolean isRecording() {
        return _isRecording;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#isThirdPartyCall()
     */
    public boolean isThirdPartyCall() {
        // This call model is never a third-party call, whatever the provider.
        return false;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isVideoCall()
     */
    public boolean isVideoCall() {
        return _isVideoCall;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isVoipCall()
     */
    public boolean isVoipCall() {
        // This call model never reports itself as a VoIP call.
        return false;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#leaveCall()
     */
    public void leaveCall() throws TelephonyServiceException {
        checkForActiveCall();
        // Unlike endCall, this path never sets _isEnded, so a later callTerminated event skips the
        // teardown branch and isMissedCall stays false.
        generateCallEndingEvent();
        // Deactivated before the provider leaves: the local participant's disconnect the provider
        // reports makes the listeners leave again, which must find the call inactive.
        deactivateCall();
        _callService.leaveCall(_callId);
        // Listeners are dropped only after the provider has left, so events the provider
        // dispatches during leaveCall still reach them.
        _listenerManager.removeAllListeners();
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#lockCall()
     */
    public void lockCall() throws TelephonyServiceException {
        checkForActiveCall();
        // The flag changes only after the provider call returns, so a failing provider leaves
        // _isLocked as it was. muteCall, pauseCall and the recording methods follow the same
        // pattern.
        _callService.lockCall(_callId);
        _isLocked = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#mergeCalls(com.ibm.collaboration.realtime.telephony.Call)
     */
    public void mergeCalls(Call sourceCall) throws TelephonyServiceException {
        if (sourceCall == null) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.null_parameter));
        }

        checkForActiveCall();
        // The source must be a CallInternal, because only its CallId is handed over. The provider
        // merges the source call into this one.
        _callService.mergeCalls(((CallInternal) sourceCall).getCallId(),
                _callId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#muteCall()
     */
    public void muteCall() throws TelephonyServiceException {
        checkForActiveCall();
        _callService.muteCall(_callId);
        // If the provider throws, the local mute flag keeps its old value.
        _isMuted = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#pauseCall()
     */
    public void pauseCall() throws TelephonyServiceException {
        checkForActiveCall();
        _callService.pauseCall(_callId);
        // If the provider throws, the local pause flag keeps its old value.
        _isPaused = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#removeListener(com.ibm.collaboration.realtime.telephony.CallListener)
     */
    public void removeListener(CallListener listener) throws TelephonyServiceException {
        // Removal works on inactive calls too, matching addListener.
        _listenerManager.removeListener(listener);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#removeModerator(java.lang.String)
     */
    public void removeModerator(String participantId)
            throws TelephonyServiceException {
        validateId(participantId);
        checkForActiveCall();
        // The ID is validated for blankness before the active check; whether the participant is
        // really a moderator is left to the provider.
        _callService.removeModerator(_callId, participantId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#removeParticipant(java.lang.String)
     */
    public void removeParticipant(String participantId)
            throws TelephonyServiceException {
        validateId(participantId);
        checkForActiveCall();
        // Only the provider is asked here; the local participant list changes when the provider's
        // participantRemoved event arrives.
        _callService.removeParticipant(_callId, participantId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#removeParticipants(java.util.List)
     */
    public void removeParticipants(List participantIds)
            throws TelephonyServiceException {
        // A null or empty ID list is refused before the active check, matching addParticipants.
        if (participantIds == null || participantIds.size() == 0) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.invalid_parameter));
        }

        checkForActiveCall();
        _callService.removeParticipants(_callId, participantIds);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#resumeCall()
     */
    public void resumeCall() throws TelephonyServiceException {
        checkForActiveCall();
        _callService.resumeCall(_callId);
        // Pausing state is cleared only after the provider resumes successfully.
        _isPaused = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#setParticipantProperty(java.lang.String,
     *      java.lang.String)
     */
    public synchronized void setParticipantProperty(String name, String value)
            throws TelephonyServiceException {
        // A blank property name is refused first, using the same rule as other IDs.
        validateId(name);

        // Make sure the value is an allowed type.
        if (value != null && !(value instanceof Serializable)) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.object_not_serializable));
        }

        // The active check comes after parameter validation, so bad arguments are reported even on
        // an inactive call.
        checkForActiveCall();

        // This uses the provider-wide capability check, not the per-call isCapabilitySupported
        // overload that this class exposes.
        if (!_callService
                .isCapabilitySupported("setParticipantProperty")) {
            ExceptionThrower
                    .throwServiceException(new UnsupportedCapabilityException(
                            Errors.unsupported_capability));
        }

        // Collects the non-blank IDs of all current participants, so the property is set on
        // everyone in the call at once.
        ArrayList idList = new ArrayList();
        Iterator iter = _participants.iterator();
        while (iter.hasNext()) {
            Participant p = (Participant) iter.next();
            String id = p.getId();
            if (id != null && id.trim().length() > 0) {
                idList.add(id);
            }
        }
        // With no usable participant ID, a no_call_participants service exception is raised
        // instead of making an empty provider request.
        if (idList.size() > 0) {
            _callService.setParticipantsProperty(_callId, idList, name, value);
        }
        else {
            ExceptionThrower
                    .throwServiceException(new TelephonyServiceException(
                            Errors.no_call_participants));
        }
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#setProperty(java.lang.String,
     *      java.lang.String)
     */
    public void setProperty(String name, String value)
            throws TelephonyServiceException {
        // A blank property name is refused before anything else.
        validateId(name);

        // Make sure the value is an allowed type.
        if (value != null && !(value instanceof Serializable)) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.object_not_serializable));
        }

        checkForActiveCall();
        // The local _properties map is not touched here; it changes when the provider reports
        // callPropertyChange.
        _callService.setCallProperty(_callId, name, value);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#sendDtmfDigits(java.lang.String)
     */
    public void sendDtmfDigits(String digits) throws TelephonyServiceException {
        checkForActiveCall();
        // The digit string is forwarded unchecked; the provider decides what counts as valid.
        _callService.sendDtmfDigits(_callId, digits);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#sendDtmfEvent(int)
     */
    public void sendDtmfEvent(int eventCode) throws TelephonyServiceException {
        checkForActiveCall();
        // The event code is forwarded unchanged to the provider.
        _callService.sendDtmfEvent(_callId, eventCode);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#startLocalVideo(org.eclipse.swt.widgets.Canvas)
     */
    public void startLocalVideo(Canvas canvas) throws TelephonyServiceException {
        // The video flag is set only after the provider has started local video without error.
        getVideoChatServiceProvider().startLocalVideo(_callId, canvas);
        _isVideoCall = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#startRecording(com.ibm.collaboration.realtime.telephony.CallRecordingOptions)
     */
    public void startRecording(CallRecordingOptions options)
            throws TelephonyServiceException {
        // Recording is marked only after the provider accepts the request.
        checkForActiveCall();
        _callService.startRecording(_callId, options);
        _isRecording = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#startRemoteVideo(org.eclipse.swt.widgets.Canvas)
     */
    public void startRemoteVideo(Canvas canvas)
            throws TelephonyServiceException {
        // As with local video, the call becomes a video call only once the provider call succeeds.
        getVideoChatServiceProvider().startRemoteVideo(_callId, canvas);
        _isVideoCall = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#startVideo(org.eclipse.swt.widgets.Canvas,
     *      org.eclipse.swt.widgets.Canvas)
     */
    public void startVideo(Canvas mainCanvas, Canvas localCanvas)
            throws TelephonyServiceException {
        // Both canvases go to the provider together; a successful start marks the call as a video
        // call.
        getVideoChatServiceProvider().startVideo(_callId, mainCanvas,
                localCanvas);
        _isVideoCall = true;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#stopLocalVideo()
     */
    public void stopLocalVideo() throws TelephonyServiceException {
        // Stopping video does not clear _isVideoCall; only a callEndVideo event does that.
        // stopRemoteVideo and stopVideo behave the same way.
        getVideoChatServiceProvider().stopLocalVideo(_callId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#stopRecording()
     */
    public void stopRecording() throws TelephonyServiceException {
        checkForActiveCall();
        _callService.stopRecording(_callId);
        // Recording is cleared only once the provider has stopped it.
        _isRecording = false;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#stopRemoteVideo()
     */
    public void stopRemoteVideo() throws TelephonyServiceException {
        getVideoChatServiceProvider().stopRemoteVideo(_callId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#stopVideo()
     */
    public void stopVideo() throws TelephonyServiceException {
        getVideoChatServiceProvider().stopVideo(_callId);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#transferCall(com.ibm.collaboration.realtime.telephony.Address)
     */
    public void transferCall(Address address) throws TelephonyServiceException {
        checkForActiveCall();
        // The address is passed unchecked; redirectIncomingCall also goes through this method.
        _callService.transferCall(_callId, address);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#unlockCall()
     */
    public void unlockCall() throws TelephonyServiceException {
        checkForActiveCall();
        _callService.unlockCall(_callId);
        // Unlocking updates the flag only after the provider succeeds.
        _isLocked = false;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#unmuteCall()
     */
    public void unmuteCall() throws TelephonyServiceException {
        checkForActiveCall();
        _callService.unmuteCall(_callId);
        // Unmuting updates the flag only after the provider succeeds.
        _isMuted = false;
    }

    /**
     * This call model does not record which participant is the local user.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#getLocalParticipant()
     */
    public Participant getLocalParticipant() throws TelephonyServiceException {
        ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(
                Errors.unsupported_capability));
        return null;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // These listeners receive the status and endpoint changes fired by updateStatus and
        // setEndpoint.
        _propertyChangeSupport.addPropertyChangeListener(l);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        _propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * A call is missed when it ended without ever being connected.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#isMissedCall()
     */
    public boolean isMissedCall() {
        // For example, endCall on a call whose status never reached "connected" gives true. A call
        // that was only left through leaveCall always gives false.
        return _isEnded && !_wasConnected;
    }

    /**
     * Incoming calls are answered through the CallManager, which creates the call object once the
     * provider accepted the call; an active call is therefore already accepted.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#acceptIncomingCall()
     */
    public void acceptIncomingCall() throws TelephonyServiceException {
        // The only effect is the active check, which fails for a call that has no ID.
        checkForActiveCall();
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#connectIncomingCall(com.ibm.collaboration.realtime.telephony.CallOptions)
     */
    public void connectIncomingCall(CallOptions options) throws TelephonyServiceException {
        checkForActiveCall();
        // The provider is not contacted; the options are only stored, which may mark the call as
        // video and create its video status.
        setCallOptions(options);
    }

    /**
     * The call is already accepted (see acceptIncomingCall), so it is transferred.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#redirectIncomingCall(com.ibm.collaboration.realtime.telephony.Address)
     */
    public void redirectIncomingCall(Address address) throws TelephonyServiceException {
        // Inherits transferCall's active check, so redirecting an inactive call fails.
        transferCall(address);
    }

    /**
     * The call is already accepted (see acceptIncomingCall), so it is ended.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#rejectIncomingCall()
     */
    public void rejectIncomingCall() throws TelephonyServiceException {
        // Inherits endCall's active check and teardown, including removal of all listeners.
        endCall();
    }

    /**
     * Has the provider start the call when this call has no ID yet; ignored for an active call.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#startCall(java.util.List, com.ibm.collaboration.realtime.telephony.CallOptions)
     */
    public void startCall(List addressList, CallOptions callOptions)
            throws TelephonyServiceException {
        // The address list is checked before the active test, so an empty list is refused even for
        // a call that is already active.
        if (addressList == null || addressList.size() == 0) {
            ExceptionThrower.throwRuntimeException(new InvalidParameterException(
                    Errors.invalid_parameter));
        }
        if (_isActive) {
            return;
        }
        // Addresses and options are recorded before the provider is contacted. If the provider
        // fails, they remain set while the call stays inactive.
        setInitialAddresses(addressList);
        setCallOptions(callOptions);
        // setCallId activates the call and schedules replay of any events that arrived while the
        // ID was unknown.
        setCallId(_callService.startCall(addressList, callOptions));
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#disconnectCall()
     */
    public void disconnectCall() throws TelephonyServiceException {
        // Unlike endCall, an inactive call is a silent no-op here rather than an inactive-call
        // exception.
        if (_isActive) {
            endCall();
        }
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getMergeableCalls()
     */
    public List getMergeableCalls() throws TelephonyServiceException {
        // Merge candidates are not tracked by this call model, so the request is always refused as
        // unsupported.
        ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(
                Errors.unsupported_capability));
        return null;
    }

    /**
     * This call model keeps the video state in getVideoStatus() and has no separate video data.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#getVideoData()
     */
    public CallVideoData getVideoData() {
        return null;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isAudioCall()
     */
    public boolean isAudioCall() {
        // Simply the inverse of the video flag, so a call turns into a non-audio call once video
        // starts.
        return !_isVideoCall;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#canStartVideo()
     */
    public boolean canStartVideo() {
        // Video can start only on an active call that is not already a video call and whose
        // provider is a VideoChatServiceProvider.
        return _isActive && !_isVideoCall && (_callService instanceof VideoChatServiceProvider);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isTelephoneCall()
     */
    public boolean isTelephoneCall() {
        // Determined solely by the provider's type, not by the call's addresses.
        return _callService instanceof ClickToCallServiceProvider;
    }

    /**
     * As for the call started event, a call with more than two parties is a conference.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#isConferenceCall()
     */
    public boolean isConferenceCall() {
        // Counts the entries in the participant list. For example, three participants give true
        // and two give false.
        return _participants.size() > 2;
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#isConnected()
     */
    public boolean isConnected() {
        // Only the audio or generic status counts; the video status is ignored.
        return "connected".equals(_status.getStatus());
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#setEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor)
     */
    public void setEndpoint(EndpointDescriptor endpoint) throws TelephonyServiceException {
        // The endpoint can only be changed on an active call.
        checkForActiveCall();
        EndpointDescriptor old = _endpoint;
        _endpoint = endpoint;
        // PropertyChangeSupport skips the notification when old and new values are equal and
        // non-null, so setting the same endpoint again notifies no one.
        _propertyChangeSupport.firePropertyChange(PROPERTY_ENDPOINT, old, endpoint);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#getEndpoint()
     */
    public EndpointDescriptor getEndpoint() {
        return _endpoint;
    }

    /**
     * The capabilities are those of the call's provider, as isCapabilitySupported answers them.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#getCapabilityManager()
     */
    public CapabilityManager getCapabilityManager() {
        // A new wrapper is returned on each call, but all wrappers share _capabilityChangeSupport,
        // so a listener added through one can be removed through another.
        return new CapabilityManager() {
            public boolean isCapabilitySupported(String capability) {
                // Delegates to the outer per-call check, so provider errors are answered as false
                // here too.
                return CallImpl.this.isCapabilitySupported(capability);
            }

            public void addPropertyChangeListener(PropertyChangeListener listener) {
                _capabilityChangeSupport.addPropertyChangeListener(listener);
            }

            public void removePropertyChangeListener(PropertyChangeListener listener) {
                _capabilityChangeSupport.removePropertyChangeListener(listener);
            }
        };
    }

    /**
     * This call model has no video layouts.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#getAllowedVideoLayouts(boolean)
     */
    public List getAllowedVideoLayouts(boolean forceUpdate) {
        // A fresh empty list is returned on each call, so callers may modify it without affecting
        // the call.
        return new ArrayList();
    }

    /**
     * This call model has no video layouts, so there is nothing to change.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#setVideoLayout(java.lang.String)
     */
    public void setVideoLayout(String newLayout) {
    }

    /**
     * The video of this call model is drawn into the canvases given to startVideo; there is no
     * call window of its own to dock.
     * 
     * @see com.ibm.collaboration.realtime.telephony.Call#dockUndockCallWindow(org.eclipse.swt.widgets.Canvas)
     */
    public void dockUndockCallWindow(Canvas canvas) {
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.Call#aboutToDockUndockCallWindow()
     */
    public void aboutToDockUndockCallWindow() {
    }

    // ////////////////////////////////////
    // Internal implementation methods
    // ////////////////////////////////////

    /**
     * Gets the ID of this call.
     * 
     * @return The ID of this call.
     */
    public CallId getCallId() {
        // Returns null until the constructor or setCallId provides an ID.
        return _callId;
    }

    /**
     * Gets the call service provider the call belongs to.
     * 
     * @return The call service provider the call belongs to.
     */
    public CallServiceProvider getServiceProvider() {
        // Never null, because the constructor refuses a null service.
        return _callService;
    }

    /**
     * Sets the ID of this call.
     * 
     * @param callId The callId of this call.
     * @throws TelephonyServiceException
     */
    public void setCallId(CallId callId) throws TelephonyServiceException {
        // A null ID is refused, since the ID is what activates the call.
        if (callId == null) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.null_parameter));
        }

        // An ID can be assigned only once, whether by the constructor or by an earlier setCallId.
        if (_callId != null) {
            ExceptionThrower
                    .throwServiceException(new InvalidOperationException(
                            Errors.cannot_change_call_id));
        }

        // Set the call ID and active indicator.
        _callId = callId;
        // Activation happens before the job is scheduled, so events that arrive meanwhile are
        // checked against the new ID instead of being queued.
        _isActive = true;

        // Process any events that arrived for this call before the call ID
        // was set. Do it in a separate job.
        Job job = new Job("CallImpl process pending call events job") { //$NON-NLS-1$
            // Runs on an Eclipse Jobs worker thread. If an incoming event drained the queue first,
            // the pending flag is already clear and this does nothing.
            protected IStatus run(IProgressMonitor monitor) {
                processPendingEvents();

                return Status.OK_STATUS;
            }
        };

        // The job waits 500 ms after scheduling before it runs.
        job.schedule(500);
    }

    /**
     * Sets the call options associated with this call.
     * 
     * @param options The call options to associate with the call.
     */
    public void setCallOptions(CallOptions options) {
        _options = options;
        // Options that are null or not for video leave _isVideoCall unchanged; they never turn a
        // video call back into an audio call.
        if (options != null && options.isVideoCall()) {
            // The call options specify this is a video call.
            _isVideoCall = true;
            if (_videoStatus == null) {
                // Create the video status if necessary.
                _videoStatus = _callFactory.createCallStatusInternal();
                // A newly created video status copies the call's current status and details, so
                // both legs start in the same state.
                _videoStatus.setStatus(_status.getStatus(), _status
                        .getDetails());
            }
        }
    }

    /**
     * Sets the list of initial addresses for this call. This method does not
     * initiate the call - it simply sets the calls initial participants list.
     * 
     * @param addresses The list of initial addresses.
     */
    public void setInitialAddresses(List addresses) {
        // Addresses are appended without the phone-number check in addAddress. The invited count
        // is reset to the list size, so a list of three addresses gives a count of 3.
        _addresses.addAll(addresses);
        _participantInvitedCount = addresses.size();
    }

    /**
     * Sets the initiator of the call.
     * 
     * @param initiator The call initiator.
     */
    public void setInitiator(ParticipantInternal initiator) {
        // Replaces any initiator recorded earlier by a participantAdded event.
        _initiator = initiator;
    }

    /**
     * Sets the paused indicator for the call.
     * 
     * @param paused <code>true</code> if the call is paused.
     */
    public void setIsPaused(boolean paused) {
        // Only the local flag changes; the provider is not informed.
        _isPaused = paused;
    }

    /**
     * Sets the list of participants for this call.
     * 
     * @param participants The list of participants for this call.
     * @throws TelephonyServiceException
     */
    public synchronized void setParticipants(List participants)
            throws TelephonyServiceException {
        // Only an empty list may be replaced; once participants exist, replacement is refused.
        if (_participants != null && _participants.size() > 0) {
            ExceptionThrower
                    .throwServiceException(new InvalidOperationException(
                            Errors.cannot_replace_participant_list));
        }

        // Make sure all the participants are the correct type
        ReadonlyList tempList = new ReadonlyList();
        Iterator iter = participants.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof ParticipantInternal) {
                tempList.addInternal(o);
            }
            else {
                ExceptionThrower
                        .throwRuntimeException(new InvalidParameterException(
                                Errors.invalid_type_in_list));
            }
        }

        // Add the new list of participants.
        _participants = tempList;
    }

    /**
     * Sets the properties associated with the call.
     * 
     * @param properties The properties for this call.
     */
    public void setProperties(Properties properties) {
        // Replaces the whole property set, including with null.
        _properties = properties;
    }

    /**
     * Sets the call status.
     * 
     * @param status The call status to set.
     */
    public void setStatus(CallStatusInternal status) {
        // Replaces the object itself, so status objects that callers obtained earlier stop
        // reflecting later changes.
        _status = status;
    }

    /**
     * Sets the video status for the call.
     * 
     * @param status The video status for the call.
     */
    public void setVideoStatus(CallStatusInternal status) {
        // Replaces the video status object; getVideoStatus creates a new one on demand if this is
        // null on a video call.
        _videoStatus = status;
    }

    // ////////////////////////////////////////////////////////////
    // Telephony events dispatched by the service layer components.
    // ////////////////////////////////////////////////////////////

    /**
     * Method invoked by telephony service components when events are
     * dispatched.
     * 
     * @param event The call event that occurred.
     * @throws TelephonyServiceException
     */
    public void processCallEvent(CallEvent event)
            throws TelephonyServiceException {
        // A null event or a null event type is refused before any logging or state change.
        if (event == null) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.null_parameter));
        }

        String eventType = event.getEventType();
        if (eventType == null) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.invalid_event_type));
        }

        // Log the event being processed for FINE logging.
        if (_logger.isLoggable(Level.FINE)
                && !"participantBeginTalking".equals(eventType)
                && !"participantEndTalking".equals(eventType)) {
            _logger
                    .log(
                            Level.FINE,
                            NLS
                                    .bind(LogMessages.processCallEvent,
                                            new Object[] { eventType,
                                                    event.getCallId(),
                                                    event.getParticipantId() }));
        }

        // Provider-level events change no state and are not dispatched to the call's listeners.
        if ("providerProperties".equals(eventType)
                || "providerPropertyChange".equals(eventType)) {
            // ///////////////////////////////
            // A provider level event
            // ///////////////////////////////
            //
            // Nothing to do here.
        }
        else {
            // ///////////////////////////////
            // Otherwise, a call level event
            // ///////////////////////////////
            //
            // Make sure the event is for this call.
            if (event.getCallId() == null) {
                return;
            }
            // While this call has no ID, every call-level event is queued, whatever call ID it
            // carries.
            if (_callId == null) {
                // Log an info message indicating call events are being
                // queued.
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(LogMessages.queueingCallEvent);
                }

                // The call ID has not been set yet. Queue the event until
                // the call ID is set.
                _pendingEvents.add(event);
                _isEventPending = true;
                return;
            }
            else {
                // This will be a no-op if no events are queued.
                processPendingEvents();

                // Events for another call are dropped after the queue has been drained, so they
                // neither change state nor reach listeners.
                if (!_callId.getId().equals(event.getCallId())) {
                    return;
                }
            }

            // Event subclasses are cast below; a wrong event object turns into an
            // InvalidParameterException.
            try {
                if ("callBeginRecording".equals(eventType)) {
                    _isRecording = true;
                }
                else if ("callBeginVideo".equals(eventType)) {
                    // The flag is set before getVideoStatus runs, so the video status is created
                    // on demand if it was missing.
                    _isVideoCall = true;
                    ((CallStatusInternal) getVideoStatus()).setStatus(
                            "connected", event.getDetails());

                }
                else if ("callEndRecording".equals(eventType)) {
                    _isRecording = false;
                }
                else if ("callEndVideo".equals(eventType)) {
                    // Only a call that is marked as video is torn down here: its video status
                    // becomes "terminated" and every participant's video mute flags are cleared.
                    if (_isVideoCall) {
                        _videoStatus.setStatus("terminated",
                                event.getDetails());
                        _isVideoCall = false;
                        Iterator iter = _participants.iterator();
                        while (iter.hasNext()) {
                            ParticipantInternal p = (ParticipantInternal) iter
                                    .next();
                            p.setIsVideoMuted(false);
                            p.setIsVideoMutedByModerator(false);
                        }
                    }
                }
                else if ("callLocked".equals(eventType)) {
                    _isLocked = true;
                }
                else if ("callMuted".equals(eventType)) {
                    _isMuted = true;
                }
                else if ("callPaused".equals(eventType)) {
                    _isPaused = true;
                }
                else if ("callProperties".equals(eventType)) {
                    // The event's property set replaces the local one wholesale.
                    _properties = ((CallPropertiesEvent) event).getProperties();
                }
                else if ("callPropertyChange".equals(eventType)) {
                    String name = ((PropertyChangeEvent) event)
                            .getPropertyName();
                    String value = ((PropertyChangeEvent) event)
                            .getPropertyValue();
                    // A blank property name in the event is refused as an invalid parameter,
                    // before the map is touched.
                    validateId(name);

                    // A single property change creates the map if no full property set has arrived
                    // yet.
                    if (_properties == null) {
                        _properties = new Properties();
                    }

                    _properties.setProperty(name, value);
                }
                else if ("callReady".equals(eventType)) {
                    updateStatus(event, "ready");
                }
                else if ("callResumed".equals(eventType)) {
                    _isPaused = false;
                }
                else if ("callTerminated".equals(eventType)) {
                    // Full teardown happens only after a local endCall. For example, a start at
                    // 1,000 ms and termination at 61,000 ms store a duration of 60,000. Without
                    // endCall the event is only dispatched.
                    if (_isEnded) {
                        if (_isVideoCall) {
                            _videoStatus.setStatus(
                                    "terminated", event
                                            .getDetails());
                        }
                        _endTime = new Date(System.currentTimeMillis());
                        _duration = _endTime.getTime() - _startTime.getTime();

                        _status.setStatus("terminated", event
                                .getDetails());

                        deactivateCall();

                        // An event without a reason gets "callTerminated" as its reason, which the
                        // participant updates below then carry.
                        if (event.getReason() == null) {
                            event.setReason("callTerminated");
                        }

                        // The same event object is reused for each participant with its ID
                        // rewritten, so the dispatched event carries the ID of the last
                        // participant in the list.
                        Iterator iter = _participants.iterator();
                        while (iter.hasNext()) {
                            ParticipantInternal p = (ParticipantInternal) iter
                                    .next();
                            event.setParticipantId(p.getId());
                            updateParticipantStatus(event,
                                    "disconnected");
                        }
                    }
                }
                else if ("callTransferred".equals(eventType)) {
                    // A transfer to another device of the same party leaves the call status
                    // unchanged, but the event is still dispatched.
                    if (!"callTransferredToDevice".equals(event
                            .getReason())) {
                        updateStatus(event, "transferred");
                    }
                }
                else if ("callUnlocked".equals(eventType)) {
                    _isLocked = false;
                }
                else if ("callUnmuted".equals(eventType)) {
                    _isMuted = false;
                }
                else if ("participantAdded".equals(eventType)) {
                    handleParticipantAdded((ParticipantAddedEvent) event);
                }
                else if ("participantBeginTalking"
                        .equals(eventType)) {
                    // findParticipant throws for a blank or unknown ID, so talking events for
                    // strangers fail rather than pass silently.
                    findParticipant(event.getParticipantId()).setIsTalking(true);
                }
                else if ("participantBusy".equals(eventType)) {
                    updateParticipantStatus(event,
                            "busy");
                }
                else if ("participantConnected"
                        .equals(eventType)) {
                    // Three cases: a connected but paused participant is only unpaused; a
                    // connected participant on a connected audio call is ignored; anything else
                    // moves to "connected".
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());

                    if ("connected".equals(p.getStatus()
                            .getStatus())
                            && p.isPaused()) {
                        // Already connected and just paused.
                        p.setIsPaused(false);
                    }
                    else if (!_isVideoCall
                            && "connected".equals(_status
                                    .getStatus())
                            && "connected".equals(p
                                    .getStatus().getStatus())) {
                        // Participant and audio call are already connected,
                        // so the event is ignored.
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(LogMessages.ignoringConnectionEvent);
                        }

                        // Returning here also skips the listener dispatch at the end.
                        return;
                    }
                    else {
                        updateParticipantStatus(event,
                                "connected");
                        // The call moves up only from "ready" or "unknown". For example, "ready"
                        // becomes "connected" and marks the call as once connected, while
                        // "transferred" stays as it is. No status property change is fired on this
                        // path.
                        if (!event.isVideoOnly()) {
                            // Update the call status accordingly if this is
                            // an audio event.
                            String status = _status.getStatus();
                            if ("ready".equals(status)
                                    || "unknown"
                                            .equals(status)) {
                                _status.setStatus("connected",
                                        null);
                                _wasConnected = true;
                            }
                        }

                        // The video leg follows the same rule, but only on video calls and only
                        // for events that are not audio-only.
                        if (_isVideoCall && !event.isAudioOnly()) {
                            // Update the call status accordingly if this is
                            // a video event.
                            String status = _videoStatus.getStatus();
                            if ("ready".equals(status)
                                    || "unknown"
                                            .equals(status)) {
                                _videoStatus.setStatus(
                                        "connected", null);
                            }
                        }
                    }
                }
                else if ("participantConnecting"
                        .equals(eventType)) {
                    // Unlike other participant events, an unknown participant is not refused at
                    // this point. The status update below still refuses it.
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());
                    if (p != null) {
                        if (!_isVideoCall
                                && "connected".equals(_status
                                        .getStatus())
                                && "connected".equals(p
                                        .getStatus().getStatus())) {
                            // Participant and audio call are already
                            // connected, so the event is ignored.
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger
                                        .fine(LogMessages.ignoringConnectionEvent);
                            }

                            // Skipping here also suppresses dispatch for the duplicate connecting
                            // event.
                            return;
                        }
                    }

                    updateParticipantStatus(event,
                            "connecting");
                }
                else if ("participantDisconnected"
                        .equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());

                    String reason = event.getReason();
                    // Talking is cleared for every disconnect, including audio-only and video-only
                    // ones.
                    p.setIsTalking(false);

                    if (!event.isVideoOnly()) {
                        String status = p.getStatus().getStatus();
                        // Outcome statuses such as busy, the invite results and noAnswer are kept,
                        // so a busy participant stays "busy" after disconnecting instead of
                        // becoming "disconnected".
                        if (!"busy".equals(status)
                                && !"inviteDeclined"
                                        .equals(status)
                                && !"inviteCancelled"
                                        .equals(status)
                                && !"inviteError"
                                        .equals(status)
                                && !"inviteNoResponse"
                                        .equals(status)
                                && !"noAnswer"
                                        .equals(status)) {
                            updateParticipantCallStatus(p,
                                    "disconnected",
                                    event.getDetails(), reason);
                        }
                    }

                    // The video status follows the same protection, but only on video calls and
                    // for events that are not audio-only.
                    if (_isVideoCall && !event.isAudioOnly()) {
                        String status = p.getVideoStatus().getStatus();

                        if (!"busy".equals(status)
                                && !"inviteDeclined"
                                        .equals(status)
                                && !"inviteCancelled"
                                        .equals(status)
                                && !"inviteError"
                                        .equals(status)
                                && !"inviteNoResponse"
                                        .equals(status)
                                && !"noAnswer"
                                        .equals(status)) {
                            updateParticipantVideoStatus(p,
                                    "disconnected",
                                    event.getDetails(), reason);
                        }
                    }
                }
                else if ("participantDisplayed"
                        .equals(eventType)) {
                    findParticipant(event.getParticipantId()).setIsVisible(true);
                }
                else if ("participantEndTalking"
                        .equals(eventType)) {
                    findParticipant(event.getParticipantId())
                            .setIsTalking(false);
                }
                else if ("participantHidden".equals(eventType)) {
                    findParticipant(event.getParticipantId()).setIsVisible(
                            false);
                }
                else if ("participantInvited".equals(eventType)) {
                    // With ignoreError set, invitations for participants not yet in the list are
                    // ignored instead of raising an exception; the event is still dispatched.
                    updateParticipantStatus(event,
                            "invited", true);
                }
                else if ("participantInviteAccepted"
                        .equals(eventType)) {
                    // Uses the non-throwing lookup, so an acceptance for an unknown participant
                    // changes nothing.
                    ParticipantInternal p = getParticipantInternal(event
                            .getParticipantId());

                    if (p != null) {
                        // An acceptance never downgrades a participant that is already "connected"
                        // or in "error".
                        if (!event.isVideoOnly()
                                && !"connected".equals(p
                                        .getStatus().getStatus())
                                && !"error".equals(p
                                        .getStatus().getStatus())) {
                            updateParticipantCallStatus(p,
                                    "inviteAccepted",
                                    event.getDetails(), null);
                        }

                        if (_isVideoCall
                                && !event.isAudioOnly()
                                && !"connected".equals(p
                                        .getVideoStatus().getStatus())
                                && !"error".equals(p
                                        .getVideoStatus().getStatus())) {
                            updateParticipantVideoStatus(p,
                                    "inviteAccepted",
                                    event.getDetails(), null);
                        }
                    }
                }
                else if ("participantInviteCancelled"
                        .equals(eventType)) {
                    // Like the invited case, the invite outcome events tolerate unknown
                    // participants.
                    updateParticipantStatus(event,
                            "inviteCancelled", true);
                }
                else if ("participantInviteDeclined"
                        .equals(eventType)) {
                    updateParticipantStatus(event,
                            "inviteDeclined", true);
                }
                else if ("participantInviteNoResponse"
                        .equals(eventType)) {
                    updateParticipantStatus(event,
                            "inviteNoResponse", true);
                }
                else if ("participantInviteError"
                        .equals(eventType)) {
                    updateParticipantStatus(event,
                            "inviteError", true);
                }
                else if ("participantModeratorAdded"
                        .equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());
                    // findParticipant ensures only known participants become moderators.
                    _moderators.addInternal(p);
                }
                else if ("participantModeratorRemoved"
                        .equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());
                    // The participant is looked up the same way before removal from the moderator
                    // list.
                    _moderators.removeInternal(p);
                }
                else if ("participantMuted".equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());
                    // An audio mute also clears talking; a video mute applies only on video calls.
                    if (!event.isVideoOnly()) {
                        p.setIsAudioMuted(true);
                        p.setIsTalking(false);
                    }

                    if (_isVideoCall && !event.isAudioOnly()) {
                        p.setIsVideoMuted(true);
                    }
                }
                else if ("participantMutedByModerator"
                        .equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());

                    // Moderators are exempt: a moderator mute event for a moderator changes no
                    // flags but is still dispatched.
                    if (!_moderators.contains(p)) {
                        if (!event.isVideoOnly()) {
                            p.setIsAudioMutedByModerator(true);
                            p.setIsTalking(false);
                        }

                        if (_isVideoCall && !event.isAudioOnly()) {
                            p.setIsVideoMutedByModerator(true);
                        }
                    }
                }
                else if ("participantNoAnswer"
                        .equals(eventType)) {
                    // Unlike the invite outcomes, an unknown participant here raises an exception.
                    updateParticipantStatus(event,
                            "noAnswer");
                }
                else if ("participantPaused".equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());
                    // A paused participant is also marked as not talking.
                    p.setIsPaused(true);
                    p.setIsTalking(false);
                }
                else if ("participantPropertyChange"
                        .equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());
                    String name = ((PropertyChangeEvent) event)
                            .getPropertyName();
                    String value = ((PropertyChangeEvent) event)
                            .getPropertyValue();
                    validateId(name);

                    // A participant without properties gets a new map attached before the value is
                    // set.
                    Properties properties = p.getProperties();
                    if (properties == null) {
                        properties = new Properties();
                        p.setProperties(properties);
                    }

                    properties.setProperty(name, value);
                }
                else if ("participantRemoved".equals(eventType)) {
                    // The status becomes "removed" first. Only events that are not video-only take
                    // the participant out of the list, so a video-only removal keeps them in the
                    // call.
                    ParticipantInternal p = updateParticipantStatus(event,
                            "removed");
                    if (!event.isVideoOnly()) {
                        _participants.removeInternal(p);
                    }
                }
                else if ("participantResumed".equals(eventType)) {
                    findParticipant(event.getParticipantId()).setIsPaused(false);
                }
                else if ("participantRinging".equals(eventType)) {
                    updateParticipantStatus(event,
                            "ringing");
                }
                else if ("participantServiceError"
                        .equals(eventType)) {
                    // Service errors for unknown participants are ignored instead of raising an
                    // exception.
                    if (getParticipantInternal(event.getParticipantId()) != null) {
                        updateParticipantStatus(event,
                                "error");
                    }
                }
                else if ("participantUnmuted".equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());

                    // Audio and video unmutes are applied independently according to the event's
                    // media flags.
                    if (!event.isVideoOnly()) {
                        p.setIsAudioMuted(false);
                    }

                    if (_isVideoCall && !event.isAudioOnly()) {
                        p.setIsVideoMuted(false);
                    }
                }
                else if ("participantUnmutedByModerator"
                        .equals(eventType)) {
                    ParticipantInternal p = findParticipant(event
                            .getParticipantId());

                    // Moderator unmute clears the moderator flags for the media the event covers.
                    if (!event.isVideoOnly()) {
                        p.setIsAudioMutedByModerator(false);
                    }

                    if (_isVideoCall && !event.isAudioOnly()) {
                        p.setIsVideoMutedByModerator(false);
                    }
                }
                else if ("providerPropertyChange".equals(eventType)) {
                    String pid = event.getParticipantId();
                    if (pid == null) {
                        _callId.setProviderData(event.getProviderData());
                    }
                    else {
                        findParticipant(pid).setProviderData(
                                event.getProviderData());
                    }
                }
                else if ("callServiceError".equals(eventType)) {
                    // This goes through updateStatus, so status listeners are notified of the move
                    // to "error".
                    updateStatus(event, "error");
                }

                // Dispatch comes after the state update, so listeners observe the new state. Every
                // branch reaches it unless it returned early or threw.
                _listenerManager.dispatchEvent(event);
            }
            catch (ClassCastException e) {
                // The cause is kept inside the InvalidParameterException, so the bad event type
                // can be traced.
                ExceptionThrower
                        .throwRuntimeException(new InvalidParameterException(
                                Errors.invalid_event_object_type, e));
            }
        }
    }

    // ///////////////////
    // Private methods
    // ///////////////////

    /**
     * Private constructor to ensure defaults are set.
     */
    private CallImpl() {
        // The no-argument constructor is private, so outside code can only build instances through
        // the package constructor with its required collaborators.
        super();
    }

    /**
     * Adds an address to the address list if it is not already present.
     * 
     * @param address The address to add.
     * @return <code>true</code> if the address was added.
     */
    private boolean addAddress(Address address) {
        boolean added = false;

        // A null address is never added and returns false.
        if (address != null) {
            String addressUri = address.getAddressUri();
            Iterator iter = _addresses.iterator();
            while (iter.hasNext()) {
                Address a = (Address) iter.next();

                // Phone-number equivalence is decided by TelephonyCoreUtil, so differently written
                // forms of one number can count as the same address.
                if (TelephonyCoreUtil.isSamePhoneNumber(addressUri, a
                        .getAddressUri())) {
                    // Already in the list.
                    return false;
                }
            }

            _addresses.add(address);
            added = true;
        }

        return added;
    }

    /**
     * Checks the call for a connected state (meaning the call was setup
     * correctly and has a call ID).
     * 
     * @throws TelephonyServiceException
     */
    private void checkForActiveCall() throws TelephonyServiceException {
        // Active means an ID is present and the call has not been ended, left or terminated.
        if (!_isActive) {
            ExceptionThrower
                    .throwServiceException(new InactiveCallException(
                            Errors.inactive_call));
        }
    }

    /**
     * Deactivates the call.
     */
    private void deactivateCall() {
        // Only the flag changes; the CallId is kept, so getId keeps working after the call ends.
        _isActive = false;
    }

    /**
     * Finalizer used to ensure the resources in use by the call are cleaned
     * up.
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // End the call if it is still active.
        if (_isActive) {
            deactivateCall();
            _callService.endCall(_callId);
        }
    }

    /**
     * Returns the internal participant object for a given participant ID. An
     * exception will be thrown if a participant with the given ID does not
     * exist in the call.
     * 
     * @param id The ID of the participant to find.
     * @return The participant object.
     * @throws TelephonyServiceException
     */
    private ParticipantInternal findParticipant(String id)
            throws TelephonyServiceException {
        // A blank ID is reported with the event-specific message, which marks the fault as lying
        // in the incoming event.
        validateParticipantId(id);

        ParticipantInternal participant = getParticipantInternal(id);
        // Unlike getParticipantInternal, a missing participant is treated as an error here.
        if (participant == null) {
            ExceptionThrower
                    .throwServiceException(new UnknownParticipantException(
                            Errors.unknown_participant));
        }

        return participant;
    }

    /**
     * Generates a call ending event and passes it to the call manager.
     */
    private void generateCallEndingEvent() {
        // The event is built locally and sent to the call manager rather than to this call's
        // listeners. It is marked audio-only whenever the call is not a video call.
        CallEvent event = CallEventFactory.getInstance().createCallEvent();
        event.setEventType("callEnding");
        // Requires _callId to be set, which the active check done by every caller guarantees.
        event.setCallId(_callId.getId());
        event.setIsAudioOnly(!_isVideoCall);

        try {
            // Manager failures are swallowed, so ending or leaving the call carries on regardless.
            _callManager.processCallEvent(event);
        }
        catch (TelephonyServiceException e) {
            // Nothing to do.
        }
    }

    /**
     * Gets the internal participant object with a given ID.
     * 
     * @param id The participant ID to find.
     * @return The participant object, or <code>null</code> if the
     *         participant was not found.
     */
    private ParticipantInternal getParticipantInternal(String id) {
        ParticipantInternal participant = null;
        Iterator iter = _participants.iterator();

        while (iter.hasNext()) {
            ParticipantInternal p = (ParticipantInternal) iter.next();
            // A linear, case-insensitive scan that returns the first match, so "ABC" finds a
            // participant stored as "abc". The ID must not be null.
            if (id.equalsIgnoreCase(p.getId())) {
                participant = p;
                break;
            }
        }

        return participant;
    }

    /**
     * Gets the video chat service provider and throws an exception if it is
     * not the type of service provider being used for the telephony service.
     * 
     * @return The video chat service provider.
     * @throws TelephonyServiceException
     */
    private VideoChatServiceProvider getVideoChatServiceProvider()
            throws TelephonyServiceException {
        // The active check comes first, so an inactive call reports inactivity rather than missing
        // video support.
        checkForActiveCall();

        // Video needs a VideoChatServiceProvider; other providers are refused as unsupported.
        if (!(_callService instanceof VideoChatServiceProvider)) {
            ExceptionThrower
                    .throwServiceException(new UnsupportedCapabilityException(
                            Errors.unsupported_capability));
        }

        return (VideoChatServiceProvider) _callService;
    }

    /**
     * Add the participant in the added event to the call participant list. If
     * the participant is a call initiator or moderator then add to the call
     * initiator or moderator.
     * 
     * @param event Participant added event.
     * @throws TelephonyServiceException
     */
    private synchronized void handleParticipantAdded(ParticipantAddedEvent event)
            throws TelephonyServiceException {
        String id = event.getParticipantId();
        // A blank participant ID in the event is refused before the lookup.
        validateParticipantId(id);

        ParticipantInternal p = getParticipantInternal(id);
        if (p == null) {
            String address = event.getAddressUri();
            // New participants are created through the factory with this call as their owner and
            // the event's address, name and properties.
            p = _callFactory.createParticipantInternal(id, this, address);
            p.setDisplayName(event.getDisplayName());
            p.setProperties(event.getProperties());

            // Initiator and moderator roles are assigned before the participant joins the list, so
            // both are in place when the status update below runs.
            if (event.isInitiator()) {
                _initiator = p;
            }

            if (event.isModerator()) {
                _moderators.addInternal(p);
            }

            _participants.addInternal(p);
            // The status is set only after the participant is in the list, because
            // updateParticipantStatus looks it up there.
            updateParticipantStatus(event, "added");

            // Log an info message adding a participant to a call.
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, NLS.bind(LogMessages.addedParticipantToCall,
                        new Object[] { id, event.getCallId(),
                                new Integer(_participants.size()) }));
            }
        }
        else if (_isVideoCall && event.isVideoOnly()) {
            ParticipantStatusInternal status = (ParticipantStatusInternal) p
                    .getVideoStatus();

            if (!"connected".equals(status.getStatus())) {
                status.setStatus("added", event
                        .getDetails(), null);
            }
        }
    }

    /**
     * Processes any queue call events for this call once the call ID has been
     * set.
     */
    private void processPendingEvents() {
        // The flag is cleared before draining, so the nested processCallEvent calls, which reach
        // this method again, return at once instead of re-entering the loop.
        if (_isEventPending) {
            _isEventPending = false;

            // Locking the queue keeps a concurrent drain from iterating it at the same time.
            synchronized (_pendingEvents) {
                Iterator iter = _pendingEvents.iterator();

                // Log an info message indicating call event are being
                // processed.
                if (_logger.isLoggable(Level.FINE)) {
                    _logger
                            .log(
                                    Level.FINE,
                                    NLS
                                            .bind(
                                                    LogMessages.processingQueuedEvents,
                                                    new Integer(_pendingEvents
                                                            .size())));
                }

                while (iter.hasNext()) {
                    CallEvent event = (CallEvent) iter.next();
                    try {
                        // Each queued event now meets the call-ID check, so events for other calls
                        // are dropped at this point.
                        processCallEvent(event);
                    }
                    catch (TelephonyServiceException e) {
                        // There isn't much to do with this exception, but
                        // print the stack trace.
                        e.printStackTrace();
                    }
                }

                // The queue is emptied only after every event has been attempted.
                _pendingEvents.clear();
            }
        }
    }

    /**
     * Updates the status for a participant in the call.
     * 
     * @param participant The participant to update.
     * @param statusString The new status string.
     */
    private void updateParticipantCallStatus(ParticipantInternal participant,
            String statusString, String details, String reason) {
        ParticipantStatusInternal status = (ParticipantStatusInternal) participant
                .getStatus();

        // A participant without a status gets one from the factory before the new value is
        // written.
        if (status == null) {
            status = _callFactory.createParticipantStatusInternal();
            participant.setStatus(status);
        }

        status.setStatus(statusString, details, reason);
    }

    /**
     * Updates the status for a participant in the call to the audio/generic
     * call status.
     * 
     * @param event The call event.
     * @param statusString The new status string.
     * @throws TelephonyServiceException
     */
    private ParticipantInternal updateParticipantStatus(CallEvent event,
            String statusString) throws TelephonyServiceException {
        // Validation rejects a blank participant ID before the throwing variant is used.
        validateParticipantId(event.getParticipantId());
        return updateParticipantStatus(event, statusString, false);
    }

    /**
     * Updates the status for a participant in the call in the audio/generic
     * call status.
     * 
     * @param event The call event.
     * @param statusString The new status.
     * @param ignoreError Indicates if unknown participants should be
     *        ignored.
     * @throws TelephonyServiceException
     */
    private ParticipantInternal updateParticipantStatus(CallEvent event,
            String statusString, boolean ignoreError)
            throws TelephonyServiceException {
        // Looks up without throwing; ignoreError then decides whether a missing participant is an
        // error or returns null.
        ParticipantInternal p = getParticipantInternal(event.getParticipantId());

        if (p == null) {
            if (!ignoreError) {
                ExceptionThrower
                        .throwServiceException(new UnknownParticipantException(
                                Errors.unknown_participant));
            }

            return null;
        }

        // Audio and video are updated independently. For example, a video-only event on an audio
        // call updates neither status, yet still returns the participant.
        if (!event.isVideoOnly()) {
            updateParticipantCallStatus(p, statusString,
                    event.getDetails(), event.getReason());
        }

        if (_isVideoCall && !event.isAudioOnly()) {
            updateParticipantVideoStatus(p, statusString,
                    event.getDetails(), event.getReason());
        }

        return p;
    }

    /**
     * Updates the video status for a participant in the call.
     * 
     * @param participant The participant to update.
     * @param statusString The new status string.
     */
    private void updateParticipantVideoStatus(ParticipantInternal participant,
            String statusString, String details, String reason) {
        ParticipantStatusInternal status = (ParticipantStatusInternal) participant
                .getVideoStatus();

        // The video status is created on demand, mirroring updateParticipantCallStatus.
        if (status == null) {
            status = _callFactory.createParticipantStatusInternal();
            participant.setVideoStatus(status);
        }

        status.setStatus(statusString, details, reason);
    }

    /**
     * Updates the call status.
     * 
     * @param event The call event.
     * @param newStatus The new status.
     */
    private void updateStatus(CallEvent event, String newStatus) {
        // Only events that are not video-only change the audio status and notify status listeners;
        // PropertyChangeSupport stays silent if the old and new status are equal.
        if (!event.isVideoOnly()) {
            String oldStatus = _status.getStatus();
            _status.setStatus(newStatus, event.getDetails());
            // Reaching "connected" through this path also records that the call was once
            // connected.
            if ("connected".equals(newStatus)) {
                _wasConnected = true;
            }
            _propertyChangeSupport.firePropertyChange(PROPERTY_STATUS, oldStatus, newStatus);
        }

        // The video status follows only on video calls and for events that are not audio-only.
        if (_isVideoCall && !event.isAudioOnly()) {
            _videoStatus.setStatus(newStatus, event.getDetails());
        }
    }

    /**
     * Validates the ID.
     * 
     * @param id The ID to validate.
     */
    private void validateId(String id) {
        // Null, empty or whitespace-only IDs are refused with the generic invalid_parameter error.
        if (id == null || id.trim().length() == 0) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.invalid_parameter));
        }
    }

    /**
     * Validates a participant in a call event.
     * 
     * @param id The participant ID to validate.
     */
    private void validateParticipantId(String id) {
        // Same rule as validateId, but with the error that marks an event's participant ID as bad.
        if (id == null || id.trim().length() == 0) {
            ExceptionThrower
                    .throwRuntimeException(new InvalidParameterException(
                            Errors.invalid_event_participant_id));
        }
    }

	/**
	 * The flag is boxed as a Boolean and sent through executeCommand, so the call must be active
	 * and the provider interprets the command named in the string.
	 */
	public void showHideVideoCanvasCitrix(boolean show) throws TelephonyServiceException {
		executeCommand("showHideVideoCanvasCitrix", Boolean.valueOf(show)); //$NON-NLS-1$
	}
}
