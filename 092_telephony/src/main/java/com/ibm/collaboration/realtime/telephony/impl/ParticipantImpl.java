/*
 * Models one participant of a call: it keeps local state flags and a status object, and it
 * forwards participant actions to the call's CallServiceProvider. The constructor needs a non-null
 * id and call. It caches the call's service provider and the call factory, marks the participant
 * as the local user by comparing its id with the community user id, and looks up a Person. Action
 * methods such as mute, setVolume or silence change no local state; they only pass the call id and
 * this participant's id to the provider. The setIs... and set... methods update the local fields
 * and announce each change to PropertyChangeListeners. Those change events are how observers learn
 * the results of the actions.
 */
package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ParticipantStatus;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantStatusInternal;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Contains Participant information.
 * 
 *
 **/

public class ParticipantImpl implements ParticipantInternal {

    /**
     * Source class name passed to logp, so log records from this class carry its full name.
     */
    private static final String CNAME = ParticipantImpl.class.getName();
    /**
     * Logger named after the package rather than the class, so it shares its level setting with
     * the other classes in the package.
     */
    private static final Logger LOGGER = Logger.getLogger(ParticipantImpl.class.getPackage().getName());

    private String _addressUri;
    private String _displayName;
    private String _id;
    private ImageDescriptor _image;
    private boolean _isAudioMuted;
    /**
     * Each mute-related flag is set separately; isAudioMuted, isVideoMuted and isMuted combine
     * them with OR instead of reading one of them alone.
     */
    private boolean _isAudioMutedByModerator;
    // isSilenced is analogous to the other isMuted attributes
    private boolean _isSilenced;
    private boolean _isPaused;
    private boolean _isTalking;
    private boolean _isVideoMuted;
    private boolean _isVideoMutedByModerator;
    private boolean _isMuteLocked;
    /**
     * Set only through setIsUnmuteRequested; requestUnmute asks the provider and does not touch
     * this flag.
     */
    private boolean _isUnmuteRequested;
    private boolean _isVisible;
    /**
     * Decided once in the constructor and never changed afterward.
     */
    private boolean _localUser;
    private Properties _properties;
    /**
     * Opaque object for the provider, stored and returned as given; setting it fires no change
     * event.
     */
    private Object _providerData;
    private Person _person;
    // Use internal status instead of ParticipantStatus
    private ParticipantStatusInternal _status;
    private CallInternal _call;
    private CallFactoryInternal _callFactory;
    private CallServiceProvider _callService;
    /**
     * Uses this participant as the event source, so every listener sees this object in the events
     * it receives.
     */
    private final PropertyChangeSupport _propChangeSupport = new PropertyChangeSupport(this);

    /**
     * Package-private constructor that builds a participant for a given call. callServiceId
     * selects the community used for the local-user check and the people lookup; null means the
     * default community.
     */
    ParticipantImpl(final String id, final CallInternal call, final String addressUri, final String callServiceId) {
        super();
        // The id and the call are both needed by every provider call below, so a missing one is
        // handed to ExceptionThrower as an InvalidParameterException built from
        // Errors.null_parameter.
        if (id == null || call == null) {
            ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
        }
        _id = id;
        _call = call;

        // Cached once; all later actions use this provider even if the call's provider changes
        // afterward.
        _callService = call.getCallServiceProvider();

        _callFactory = CallFactoryInternal.getInstanceInternal();
        _addressUri = addressUri;

        final String myUserId = this.getMyUserID(callServiceId);
        // The comparison ignores case, so an id of "Alice" with a community user id of "alice"
        // marks this participant as the local user. A null community or user id leaves the flag
        // false.
        if (myUserId != null && myUserId.equalsIgnoreCase(id)) {
            _localUser = true;
        }

        try {
            final PeopleService peopleService = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
            // A first lookup with false as the last argument; only if it returns null is it
            // repeated with true.
            _person = peopleService.getPerson(id, callServiceId, false);

            if (_person == null) {
                _person = peopleService.getPerson(id, callServiceId, true);
            }
        } catch (final ServiceException ex) {
            // the person stays unset when the people service is unavailable
        }

    }

    @Override
    public Object executeCommand(final String command, final Object args) throws TelephonyServiceException {
        // Passes the command through unchanged, adding the call id and this participant's id so
        // the provider can route it.
        return _callService.executeCommand(command, args, _call.getCallId(), _id);
    }

    @Override
    public String getAddressUri() {
        return _addressUri;
    }

    @Override
    public String getCallId() {
        // Only the private no-argument constructor leaves _call null; for that case this returns
        // null instead of failing.
        if (_call != null) {
            return _call.getCallId().getId();
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public ImageDescriptor getImage() {
        return _image;
    }

    @Override
    public Properties getProperties() {
        return _properties;
    }

    @Override
    public Object getProviderData() {
        return _providerData;
    }

    @Override
    public ParticipantStatus getStatus() {
        // Creates an empty status from the call factory on first access, so this method never
        // returns null. Later calls return the same object until setStatus replaces it.
        if (_status == null) {
            _status = _callFactory.createParticipantStatusInternal();
        }
        return _status;
    }

    @Override
    public ParticipantStatus getVideoStatus() {
        // Video status shares the audio status object; there is no separate video state.
        return getStatus();
    }

    @Override
    public double getVolume() throws TelephonyServiceException {
        return _callService.getParticipantVolume(_call.getCallId(), _id);
    }

    @Override
    public boolean isActive() {
        // Returns true for any of six in-progress or connected states, from "invited" through
        // "connected". For example, "ringing" counts as active, while "disconnected" or
        // "inviteDeclined" does not.
        final String status = _status.getStatus();
        return "connected".equals(status) || "connecting".equals(status) || "added".equals(status)
                || "invited".equals(status) || "inviteAccepted".equals(status) || "ringing".equals(status);
    }

    @Override
    public boolean isAudioMuted() {
        // Audio counts as muted if the participant muted it, a moderator muted it, or it was
        // silenced. For example, a silenced participant with both mute flags false still reports
        // true.
        return _isAudioMuted || _isAudioMutedByModerator || _isSilenced;
    }

    @Override
    public boolean isAudioMutedByModerator() {
        return _isAudioMutedByModerator;
    }

    @Override
    public boolean isCapabilitySupported(final String capability) {
        return _call.isCapabilitySupported(capability);
    }

    @Override
    public boolean isModerator() {
        // Iterates over a copy of the moderator collection, so changes to the call's list during
        // the loop do not affect it. Ids are compared case-sensitively here, unlike the local-user
        // check in the constructor.
        for (final Iterator iterator = new ArrayList(_call.getModerators()).iterator(); iterator.hasNext();) {
            final Participant moderator = (Participant) iterator.next();

            if (_id.equals(moderator.getId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isMuted() {
        // Combines all five audio and video mute and silence flags, so a participant whose video
        // alone is muted counts as muted.
        return _isAudioMuted || _isAudioMutedByModerator || _isVideoMuted || _isVideoMutedByModerator || _isSilenced;
    }

    @Override
    public boolean isMutedByModerator() {
        return _isAudioMutedByModerator || _isVideoMutedByModerator;
    }

    @Override
    public boolean isSilenced() {
        return this._isSilenced;
    }

    @Override
    public boolean isPaused() {
        return _isPaused;
    }

    @Override
    public boolean isTalking() {
        return _isTalking;
    }

    @Override
    public boolean isVideoMuted() {
        return _isVideoMuted || _isVideoMutedByModerator;
    }

    @Override
    public boolean isVideoMutedByModerator() {
        return _isVideoMutedByModerator;
    }

    @Override
    public boolean isVisible() {
        return _isVisible;
    }

    @Override
    public void mute() throws TelephonyServiceException {
        _callService.muteParticipant(_call.getCallId(), _id);
    }

    @Override
    public void muteAudio() throws TelephonyServiceException {
        // Video calls get an audio-only mute; other calls fall back to muting the whole
        // participant, because audio is the only media there.
        if (_call.isVideoCall()) {
            _callService.muteParticipantAudio(_call.getCallId(), _id);
        } else {
            _callService.muteParticipant(_call.getCallId(), _id);
        }
    }

    @Override
    public void muteVideo() throws TelephonyServiceException {
        // Goes through getVideoCallServiceProvider, which rejects calls that are not video calls
        // before any provider call is made.
        this.getVideoCallServiceProvider().muteParticipantVideo(_call.getCallId(), _id);
    }

    @Override
    public void requestUnmute(boolean causeUnmuteDialogToShow) throws TelephonyServiceException {
        _callService.requestParticipantUnmute(_call.getCallId(), _id, causeUnmuteDialogToShow);
    }

    @Override
    public void requestUnmute() throws TelephonyServiceException {
        // The no-argument form asks for an unmute without requesting the unmute dialog.
        requestUnmute(false);
    }

    @Override
    public void setDisplayName(final String displayName) {
        final String oldDisplayName = _displayName;
        _displayName = displayName;

        // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
        // so setting the same name twice notifies listeners only once.
        this.firePropertyChange("PARTICIPANT_DISPLAY_NAME", oldDisplayName, _displayName);
    }

    @Override
    public void setImage(final ImageDescriptor image) {
        final ImageDescriptor oldImage = _image;
        _image = image;

        this.firePropertyChange("PARTICIPANT_IMAGE", oldImage, _image);
    }

    @Override
    public void setProperty(final String name, final String value) throws TelephonyServiceException {
        // Blank names are rejected after trimming, so "  " fails the same way as "". The value is
        // passed on unchecked, and null is allowed.
        if (name == null || name.trim().length() == 0) {
            ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
        }
        _callService.setParticipantProperty(_call.getCallId(), _id, name, value);
    }

    @Override
    public void setVolume(final double volume) throws TelephonyServiceException {
        // Volume must lie in the closed range 0 to 1: 0 and 1.0 pass, while -0.1 and 1.01 are
        // handed to ExceptionThrower before the provider is called.
        if (volume < 0 || volume > 1.00) {
            ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
        }
        _callService.setParticipantVolume(_call.getCallId(), _id, volume);
    }

    @Override
    public void silence() throws TelephonyServiceException {
        _callService.silenceParticipant(_call.getCallId(), _id);
    }

    @Override
    public void silenceAudio() throws TelephonyServiceException {
        // Audio silencing and unsilencing use the same provider method, with true here and false
        // in unSilenceAudio.
        _callService.silenceParticipantAudio(_call.getCallId(), _id, true);
    }

    @Override
    public void unSilenceAudio() throws TelephonyServiceException {
        _callService.silenceParticipantAudio(_call.getCallId(), _id, false);
    }

    @Override
    public void unmute() throws TelephonyServiceException {
        _callService.unmuteParticipant(_call.getCallId(), _id);
    }

    @Override
    public void unmuteAudio() throws TelephonyServiceException {
        // Uses the same video versus non-video choice as muteAudio, so the two stay symmetrical.
        if (_call.isVideoCall()) {
            _callService.unmuteParticipantAudio(_call.getCallId(), _id);
        } else {
            _callService.unmuteParticipant(_call.getCallId(), _id);
        }
    }

    @Override
    public void unmuteVideo() throws TelephonyServiceException {
        this.getVideoCallServiceProvider().unmuteParticipantVideo(_call.getCallId(), _id);
    }

    @Override
    public void setAddressUri(final String addressUri) {
        final String oldAddressUri = _addressUri;
        _addressUri = addressUri;

        // Sends the new value from the argument, which is the same object just stored.
        this.firePropertyChange("PARTICIPANT_ADDRESS_URI", oldAddressUri, addressUri);
    }

    @Override
    public void setIsAudioMuted(final boolean value) {
        // The primitive is boxed so the old and new values can go into a property change event.
        // Calling setIsAudioMuted(true) twice fires only the first change, because the Boolean
        // values are equal.
        final Boolean oldValue = _isAudioMuted;
        _isAudioMuted = value;

        this.firePropertyChange("PARTICIPANT_IS_AUDIO_MUTED", oldValue, value);
    }

    @Override
    public void setIsSilenced(final boolean value) {
        final Boolean oldValue = _isSilenced;
        _isSilenced = value;

        this.firePropertyChange("PARTICIPANT_IS_SILENCED", oldValue, value);
    }

    @Override
    public void setIsAudioMutedByModerator(final boolean value) {
        final Boolean oldValue = _isAudioMutedByModerator;
        _isAudioMutedByModerator = value;

        this.firePropertyChange("PARTICIPANT_IS_AUDIO_MUTED_BY_MODERATOR", oldValue, value);
    }

    @Override
    public void setIsPaused(final boolean value) {
        final Boolean oldValue = _isPaused;
        _isPaused = value;

        this.firePropertyChange("PARTICIPANT_IS_PAUSED", oldValue, value);
    }

    @Override
    public void setIsTalking(final boolean value) {
        final Boolean oldValue = _isTalking;
        _isTalking = value;

        this.firePropertyChange("PARTICIPANT_IS_TALKING", oldValue, value);
    }

    @Override
    public void setIsVideoMuted(final boolean value) {
        final Boolean oldValue = _isVideoMuted;
        _isVideoMuted = value;

        this.firePropertyChange("PARTICIPANT_IS_VIDEO_MUTED", oldValue, value);
    }

    @Override
    public void setIsVideoMutedByModerator(final boolean value) {
        final Boolean oldValue = _isVideoMutedByModerator;
        _isVideoMutedByModerator = value;

        this.firePropertyChange("PARTICIPANT_IS_VIDEO_MUTED_BY_MODERATOR", oldValue, value);
    }

    @Override
    public void setIsVisible(final boolean value) {
        final Boolean oldValue = _isVisible;
        _isVisible = value;

        this.firePropertyChange("PARTICIPANT_IS_VISIBLE", oldValue, value);
    }

    @Override
    public void setProperties(final Properties properties) {
        // Unlike the other setters, this and setProviderData fire no change event, so listeners
        // are not told about new properties.
        _properties = properties;
    }

    @Override
    public void setProviderData(final Object providerData) {
        _providerData = providerData;
    }

    @Override
    public void setStatus(final ParticipantStatusInternal status) {
        // The old status is captured first so listeners receive both objects. The FINE log line
        // reads the new status's text, so it expects a non-null status.
        final ParticipantStatusInternal oldStatus = _status;
        _status = status;
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "setStatus", "participant=" + this.getId() + " status=" + status.getStatus());
        }

        this.firePropertyChange("PARTICIPANT_STATUS", oldStatus, status);
    }

    @Override
    public boolean isConnected() {
        // Only the exact text "connected" matches; "connecting" is active but not connected.
        return _status.getStatus().equals("connected");
    }

    @Override
    public boolean isDeclined() {
        return _status.getStatus().equals("inviteDeclined");
    }

    @Override
    public boolean isDisconnected() {
        // Five end states count as disconnected, including "busy" and "noAnswer". "inviteDeclined"
        // is not among them, because isDeclined reports it separately.
        return _status.getStatus().equals("disconnected")
                || _status.getStatus().equals("inviteNoResponse")
                || _status.getStatus().equals("inviteError")
                || _status.getStatus().equals("noAnswer") || _status.getStatus().equals("busy");
    }

    @Override
    public boolean isTransfered() {
        // A transfer is a disconnect whose reason is "callTransferred", so a transferred
        // participant also reports isDisconnected true.
        return _status.getStatus().equals("disconnected")
                && "callTransferred".equals(_status.getReason());
    }

    @Override
    public boolean isInitiator() {
        // Uses the equals method of the call's initiator, with this object as the argument.
        return (_call.getInitiator().equals(this));
    }

    @Override
    public boolean isLocalUser() {
        return _localUser;
    }

    @Override
    public Person getPerson() {
        return _person;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        // Removing the listener first keeps it registered once, because PropertyChangeSupport
        // would otherwise keep duplicates and deliver each event twice.
        this.removePropertyChangeListener(listener);

        _propChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        _propChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void removeAllPropertyChangeListeners() {
        // getPropertyChangeListeners returns an array that is separate from the registry, so
        // removing listeners inside the loop is safe from changes to what is being iterated.
        final PropertyChangeListener[] listeners = _propChangeSupport.getPropertyChangeListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                PropertyChangeListener listener = listeners[i];
                _propChangeSupport.removePropertyChangeListener(listener);
            }
        }
    }

    @Override
    public String toString() {
        // Builds a debug string that also queries the call, through isModerator and three
        // capability checks, so it can reach beyond this object.
        final StringBuilder sb = new StringBuilder();

        sb.append(super.toString()).append("[");
        sb.append("id:").append(_id);
        sb.append(" addressUri:").append(_addressUri);
        sb.append(" displayName:").append(_displayName);
        sb.append(" person:").append(_person);
        sb.append(" localUser:").append(_localUser);
        sb.append(" isModerator:").append(this.isModerator());
        sb.append(" status:").append(_status);

        sb.append(" isPaused:").append(_isPaused);
        sb.append(" isTalking:").append(_isTalking);
        sb.append(" isVisible:").append(_isVisible);
        sb.append(" isAudioMuted:").append(_isAudioMuted);
        sb.append(" isSilenced:").append(_isSilenced);
        sb.append(" isAudioMutedByModerator:").append(_isAudioMutedByModerator);
        sb.append(" isVideoMuted").append(_isVideoMuted);
        sb.append(" isVideoMutedByModerator").append(_isVideoMutedByModerator);
        sb.append(" Properties: ").append(this.getProperties());
        sb.append(" Provider data: ").append(this.getProviderData());
        sb.append(" setParticipantProperty:").append(this.isCapabilitySupported("setParticipantProperty"));
        sb.append(" setParticipantVolume:").append(this.isCapabilitySupported("setParticipantVolume"));
        sb.append(" silenceParticipant:").append(this.isCapabilitySupported("silenceParticipant"));
        sb.append("]");
        return sb.toString();
    }

    // ---------------------------------------------------------------------------
    // private methods
    // ---------------------------------------------------------------------------

    private ParticipantImpl() {
    }

    /**
     * Single path for every change event, which logs the property name and new value at FINEST
     * before delegating to PropertyChangeSupport.
     */
    private void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CNAME, "firePropertyChange", "propertyName=" + propertyName + " newValue=" + newValue);
        }
        _propChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Returns the same provider as audio actions. It exists to reject non-video calls with an
     * UnsupportedCapabilityException built from Errors.unsupported_capability.
     */
    private CallServiceProvider getVideoCallServiceProvider() throws TelephonyServiceException {
        if (!_call.isVideoCall()) {
            ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
        }
        return _callService;
    }

    // returns the local user's id in the community for callServiceId, or in the
    // default community when callServiceId is null
    private String getMyUserID(String callServiceId) {
        CommunityInternal community = null;
        // A null callServiceId selects the default community; otherwise the community is looked up
        // by that id. Either lookup may give null, and this method then returns null.
        if (callServiceId == null) {
            community = CommunityUtil.getDefaultCommunity();
        } else {
            community = CommunityUtil.getCommunity(callServiceId);
        }
        return community == null ? null : community.getUserId();

    }

    @Override
    public void setIsMuteLocked(boolean value) {
        final Boolean oldValue = _isMuteLocked;
        this._isMuteLocked = value;
        // Fires a change event like the other flag setters; muteLocked and muteUnLocked do not set
        // this flag themselves.
        this.firePropertyChange("PARTICIPANT_IS_MUTE_LOCKED", oldValue, value);
    }

    @Override
    public boolean isMuteLocked() {
        return this._isMuteLocked;
    }

    @Override
    public void setIsUnmuteRequested(boolean value) {
        final Boolean oldValue = _isUnmuteRequested;
        this._isUnmuteRequested = value;
        this.firePropertyChange("PARTICIPANT_IS_UNMUTE_REQUESTED", oldValue, value);
    }

    @Override
    public boolean isUnmuteRequested() {
        return this._isUnmuteRequested;
    }

    @Override
    public void muteLocked() throws TelephonyServiceException {
        // Lock and unlock share one provider method, with true here and false in muteUnLocked.
        _callService.muteLockedParticipant(_call.getCallId(), _id, true);

    }

    @Override
    public void muteUnLocked() throws TelephonyServiceException {
        _callService.muteLockedParticipant(_call.getCallId(), _id, false);

    }
}
