package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.AbstractCallListener;
import com.ibm.collaboration.realtime.telephony.Address;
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
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.InvalidOperationException;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownParticipantException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantStatusInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.event.CallEventInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProviderFacade;
import com.ibm.collaboration.realtime.telephony.internal.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.rcp.internal.isa.util.ISAComponentSummary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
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
 *
 * Implementation for {@link Call} interface.
 * 
 * This object receives events from and forwards events and responses to the underlying
 * CallServiceProvider
 *
 */
public class CallImpl extends AbstractCallListener implements CallInternal, ISAComponentSummary
{
	private static long lastTimestamp = 0;
	private final long timestamp = System.currentTimeMillis();
	private static final String CNAME = CallImpl.class.getName();

	private final Vector<Address> _addresses = new Vector<Address>();
	private String _communityId = null;
	private boolean _communityIdChecked = false;
	private long _duration = 0;
	private transient EndpointDescriptor _endpoint = null;
	private Date _endTime = null;
	private transient ParticipantInternal _initiator = null;
	private boolean _isActive = false;
	private boolean _isAudioCall = false;
	private boolean _isConnected = false;
	private boolean _wasConnected = false;
	private boolean _isEnded = false;
	private boolean _isEventPending = false;
	private boolean _isLocked = false;
	private boolean _isMissedCall = false;
	private boolean _isMuted = false;
	private boolean _isPaused = false;
	private boolean _isResuming = false;
	private boolean _isReady = false;
	private boolean _isRecording = false;
	private boolean _isTelephoneCall = false;
	private boolean _isVideoCall = false;
	private final ReadonlyList<ParticipantInternal> _moderators = new ReadonlyList();
	private transient CallOptions _options = null;
	private int _participantInvitedCount = 0;
	private ReadonlyList<ParticipantInternal> _participants = new ReadonlyList();
	private final Vector<CallEvent> _pendingEvents = new Vector();
	private Properties _properties = null;
	private boolean _queueAllEvents = false;
	private Date _startTime = null;
	private boolean _isEncrypted;
	private ServiceProvider _serviceProvider;
	private transient CallStatusInternal _status = null;
	private volatile boolean _leavingCall;
	private CallDiagnostics _diagnostics;

	transient CallId _callId = null;

	private final transient CallFactoryInternal _callFactory = CallFactoryInternal.getInstanceInternal();
	private CallManagerInternal _callManager = null;
	private transient CallServiceProvider _callService = null;
	private CapabilityManagerInternal _capabilityManager = null;
	private final transient ListenerManager _listenerManager = new ListenerManager();
	private final PropertyChangeSupport _propertyChange = new PropertyChangeSupport(this);

	// Shared empty parameter array for logging methods without parameters.
	private final Object[] NO_PARAMS = new Object[0];

	private static final long serialVersionUID = 1L;    

	// Fields used for logging
	private static final String _sourceClass = CallImpl.class.getPackage().getName();
	private static final Logger _logger = Logger.getLogger(_sourceClass);

	/**
	 * Creates a new {@link CallImpl} for the specified service provider. This
	 * call be may a new outgoing call initiated by our user or a new incoming
	 * call initiated by a remote party.
	 * 
	 * @param id the unique id for the new call. This is provided by the service
	 * provider. Note that a null may be passed here, in in which case
	 * {@link #setCallId}  must be invoked later.
	 * @param provider the <em>CallServiceProvider</em> for this call.
	 *            Note that every<code>Call</code> must have an associated
	 *            <code>CallServiceProvider</code>.
	 * @param callManager the <em>CallManager</em> for this call. Cannot be null.
	 * @param startTime the creation time for the new <em>Call</em> object. If a
	 * 	value is not provided the current time is used.  
	 * @param status the initial status; if null a new status is created.
	 * @throws TelephonyServiceException
	 */
	CallImpl(CallId id, CallServiceProvider provider, 
			CallManagerInternal callManager, Date startTime, CallStatusInternal status) 
	throws TelephonyServiceException { 

		// The provider and call manager are required. Most methods call them without further
		// checks.
		if ((provider == null) || (callManager == null)) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
		}

		// This static field is shared by all calls and written by every constructor, so it holds
		// the timestamp of the most recently created call.
		lastTimestamp = timestamp;
		_callService = provider;
		_callManager = callManager; 

		if (startTime == null) {
			// With no start time given, the construction timestamp is used. Start time and
			// timestamp are then equal.
			_startTime = new Date(this.timestamp);
		} else {
			_startTime = startTime;
		}

		if (status == null) {
			_status = _callFactory.createCallStatusInternal();
		} else {
			_status = status;
		}

		// Without an id the call stays inactive until setCallId supplies one. Events arriving in
		// the meantime are queued.
		if (id != null) { 
			_callId = id;
			_isActive = true;
		}

		// Diagnostics are created only if logging or diagnostics are enabled when the call is
		// built. Enabling them later has no effect on this call.
		if (_logger.isLoggable(Level.FINE) || TelephonyCoreUtil.isCallDiagnosticsEnabled()) {
			_diagnostics = new CallDiagnostics(this);
		}
	}


	/**
	 * Accepts the incoming Call that is the subject of the <em>Call</em>
	 * object. This allows the service provider to send a positive response to
	 * the call initiator. An audio path will be established between this user
	 * and the caller.
	 * <p>
	 * Simple telephony VoIP implementations will automatically accept a call
	 * either when they receive the invite (implicit acceptance) or for the 200
	 * OK response to the invite is sent (explicit acceptance). Other service
	 * implementations can provide the option of declining the call, diverting it
	 * to voicemail or redirecting it to another location.
	 * <p>
	 * <b>Services Used and Timing Requirements</b>
	 * <p>
	 * This procedure is valid when a call is in the <em>alerting</em> state.
	 * 
	 * @throws TelephonyServiceException if:
	 * { 
	 * 	<ul> 
	 * 	  <li>the call is inactive;
	 * 	 	<li>used service is not reachable;
	 * 	 	<li>the specified address is invalid;<br>
	 *    <li>or there is an internal error.</li>
	 *  </ul>
	 * }
	 */
	public void acceptIncomingCall() throws TelephonyServiceException {
		entering("acceptIncomingCall", NO_PARAMS); //$NON-NLS-1$
		_callManager.acceptIncomingCall(this);
	}

	/**
	 * Adds a registered listener to this <em>Call</em> object. This is part of
	 * the standard Java properties support, which provides change and veto
	 * event notification.
	 * <p>
	 * 
	 * @param listener the <em>PropertyChangeListener</em> to add to this <em>Call</em> object.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Remove first so the same listener is never registered twice
		removePropertyChangeListener(listener);
		_propertyChange.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a registered listener to this <code>Call</code> object. This is part of
	 * the standard Java properties support, which provides change and 
	 * veto event notification.
	 * <p>
	 * 
	 * @param listener <code>PropertyChangeListener</code> to remove from this <code>Call</code> object.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_propertyChange.removePropertyChangeListener(listener);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#addListener(CallListener)
	 */
	public void addListener(CallListener listener) throws TelephonyServiceException {
		_listenerManager.addListener(listener);
	}

	/**
	 * Adds a Participant to the moderators list of the call.
	 * <p>
	 * <b>Services Used and Timing Requirements</b>
	 * <p>
	 * This method can be used in any call state.
	 */
	public void addModerator(String id) throws TelephonyServiceException {
		entering("addModerator", new Object[]{id}); //$NON-NLS-1$
		validateId(id);
		checkForActiveCall();
		_callService.addModerator(_callId, id);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#addParticipant(Address)
	 */
	public void addParticipant(Address address) throws TelephonyServiceException {
		entering("addParticipant", address); //$NON-NLS-1$

		if (address == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
		}

		ArrayList list = new ArrayList();
		list.add(address);
		addParticipants(list);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#addParticipants(List)
	 */
	public void addParticipants(List addresses) throws TelephonyServiceException {
		entering("addParticipants", addresses); //$NON-NLS-1$
		if ((addresses == null) || (addresses.size() == 0)) {
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		checkForActiveCall();
		List validAddresses = new ArrayList(addresses.size());
		Iterator iter = addresses.iterator();
		while (iter.hasNext()) {
			Address address = (Address)iter.next();

			if (isTelephoneCall()) {
				// Telephone-call addresses are passed to processAddress before the duplicate
				// check.
				TelephonyCoreUtil.processAddress(address);
			}

			if (address != null) {
				// A new address is always kept. An address matching an active participant is
				// dropped only when the endpoint is a computer. Otherwise it is still sent.
				if (!isDuplicateAddress(address) || getEndpoint() == null || !getEndpoint().isComputer()) {
					validAddresses.add(address);
				}
			}
		}
		// When every address was dropped, nothing is sent and the invited count does not change.
		if ( validAddresses.size()>0 )
		{
			if (_logger.isLoggable(Level.FINE))
			{
				CallUtil.logParticipantCapabilities(validAddresses);
			}

			// The service is called before local state changes. A thrown exception leaves
			// _addresses and the invited count untouched.
			_callService.addParticipants(_callId, validAddresses);
			_addresses.addAll(validAddresses);
			// Grows by the accepted addresses only. For example, three addresses with one
			// duplicate on a computer endpoint add 2.
			_participantInvitedCount += validAddresses.size();
		}
	}

	/**
	 * Associates the specified key-value pairs with this Call. Once associated,
	 * the Key-Value pairs can be queried using
	 * {@link com.ibm.collaboration.realtime.telephony.CallManager#CallManager()}  using any subset of the pairs. Only
	 * non-null Key-Value pairs can be associated with a Call. A Key-Value pair may be
	 * changed by issuing a subsequent associate with the same Key but a
	 * different Value. A Key-Value pair may be removed by associating it with a
	 * null value.
	 * <p>
	 * Note that for telephony service providers associating key-value pairs are only supported for 
	 * Telephony Call and not for Telephony Conferences
	 * 
	 * @param key <code>String</code> key for the association.
	 * @param value <code>String</code> value for the association.
	 * @throws TelephonyServiceException if:
	 * 	<ul>
	 *  	<li>the inactive <code>Call</code> requires an active service;
	 *  	<li>the used service is not reachable;
	 *  	<li>the specified key is not
	 * 	non-blank <code>String</code>;<br> 
	 *  	<li>or an internal error has occurred.</li> 
	 * 	</ul>
	 */
	public void associate(String key, String value) throws TelephonyServiceException {
		_callService.associate(getCallId(), key, value);
	}
	/**
	 * Invokes the connect operation on the current call.
	 * 
	 * @param options <em>CallOptions</em> object that may provide service
	 * specific call information as properties. This is normally the same calls
	 * options object provided when the outgoing call was started.
	 * 
	 * @throws TelephonyServiceException if:
	 * <ul>
	 * 		<li>the inactive <code>Call</code>requires an active service;
	 *  <li>the used service is not reachable;<br> 
	 *  <li>the specified options contain invalid or insufficient data;<br> 
	 *  <li>or the provider is not within state in which the operation is valid.</li>
	 * 	</ul>
	 */
	public void connectCall(CallOptions options) throws TelephonyServiceException { 
		entering("connectCall", options); //$NON-NLS-1$
		checkForActiveCall();
		_callService.connectCall(_callId, options);
	}

	/**
	 * Accepts the incoming Call that is the subject of the <em>Call</em>
	 * object. This allows the service provider to send a positive response to
	 * the call initiator. An audio path will be established between this user
	 * and the caller.
	 * <p>
	 * Simple telephony VoIP implementations will automatically accept a call
	 * either when they receive the invite (implicit acceptance) or for the 200
	 * OK response to the invite is sent (explicit acceptance). Other service
	 * implementations can provide the option of declining the call, diverting it
	 * to voicemail or redirecting it to another location.
	 * <p>
	 * <b>Services Used and Timing Requirements</b>
	 * <p>
	 * This procedure is valid when a call is in the <em>alerting</em> state.
	 * 
	 * @throws TelephonyServiceException if: 
	 * 
	 * <ul>
	 * 	<li> the call is inactive;
	 * 	<li> used service is not reachable;
	 * 	<li> the specified address is invalid;<br>
	 * 	<li> or there is an internal error.</li>
	 * </ul>
	 */
	public void connectIncomingCall(CallOptions options) throws TelephonyServiceException {
		entering("connectIncomingCall", options); //$NON-NLS-1$
		_callManager.connectIncomingCall(this, options);
	}

	/**
	 * Disconnect all current participants from a call without terminating it,
	 * allowing participants to be rejoined via a subsequent connect.
	 * <p>
	 * This is typically used in two-party scenarios where one party may wish
	 * to temporarily disconnect the other. In a multi-party call this will 
	 * disconnect all participants.
	 * <p>
	 * Throws an exception if the method is called in a call state where the 
	 * operation is not valid.
	 * <p>
	 * <b>Services Used and Timing Requirements</b>
	 * <p>
	 * <b>Errors</b>
	 * 
	 * @throws TelephonyServiceException if the call is not currently connected.
	 */
	public void disconnectCall() throws TelephonyServiceException {
		entering("conndisconnectCallectCall", null); //$NON-NLS-1$
		checkForActiveCall();
		generateCallEndingEvent();
		_callService.disconnectCall(_callId);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#endCall()
	 */
	public synchronized void endCall() throws TelephonyServiceException 
	{
		entering("endCall", null); //$NON-NLS-1$
		checkForActiveCall();
		Participant localParticipant = getLocalParticipant();
		if ( getParticipants() != null && localParticipant != null ) {
			_logger.fine("getLocalParticipant().isModerator() :: " + localParticipant.isModerator()); //$NON-NLS-1$
			_logger.fine("getParticipants().size() :: " + getParticipants().size()); //$NON-NLS-1$			
		}
		// The call ends for everyone when the local user is a moderator, or when fewer than two
		// participants remain. In every other case the local user only leaves. For example, a
		// non-moderator in a three-party call just leaves.
		if(getParticipants() != null && ((localParticipant != null && localParticipant.isModerator()) || getParticipants().size() < 2)){
			_logger.fine("EndCall was called .."); //$NON-NLS-1$
			// The ending event is generated before the service ends the call, while isConnected is
			// still true. Afterwards no callEnding would be produced.
			generateCallEndingEvent();
			_isEnded = true;
			_callService.endCall(_callId);
			// make sure we clean up listeners here; that might not be done yet if its connection callEnding is not generated
			_listenerManager.removeAllListeners();
			// Deactivation comes last. Every step above needs checkForActiveCall to pass, or uses
			// the id of a still-active call.
			deactivateCall();
		}else{
			_logger.fine("EndCall was called but leaving the call here since caller is not a moderator or the participants list is empty..."); //$NON-NLS-1$
			leaveCall();
		}
	}

	/**
	 * Executes an arbitrary command on the Telephony Service Provider. For example the executeCommand can be used to execute commands such as
	 * Black List number for the service Provider 
	 * 
	 * @param commandName the command that is to be executed on the CallServiceProvider side
	 * @param commandData any arbitrary information that needs to be passed
	 * @throws TelephonyServiceException if the call is not active or the command fails
	 */
	public Object executeCommand(String commandName, Object commandData) throws TelephonyServiceException 
	{ 
		entering("executeCommand", commandName, commandData); //$NON-NLS-1$
		checkForActiveCall();
		return _callService.executeCommand(commandName, commandData, _callId, null);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getAudioPlayer()
	 */
	public MediaPlayer getAudioPlayer() throws TelephonyServiceException {
		checkForActiveCall();
		return _callService.getAudioPlayer(_callId);
	}

	public CallOptions getCallOptions() {
		return _options;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getCapabilityManager()
	 */
	public synchronized CapabilityManager getCapabilityManager() {
		if (_capabilityManager == null) {
			_capabilityManager = new CapabilityManagerImpl(this);
		}
		return _capabilityManager;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getDuration()
	 */
	public long getDuration() {
		// Zero means the call has not terminated yet, so the time since start is computed live.
		// For example, a start at 1,000 ms read at 31,000 ms gives 30,000 ms.
		if (_duration == 0)
			return System.currentTimeMillis() - _startTime.getTime();
		else
			return _duration;
	}

	public EndpointDescriptor getEndpoint() {
		return _endpoint;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getEndTime()
	 */
	public Date getEndTime() {
		return _endTime;
	}

	public String getId() {
		if (_callId != null) {
			return _callId.getId();
		}
		return null;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getInitiator()
	 */
	public Participant getInitiator() {
		return _initiator;
	}

	public synchronized Participant getLocalParticipant() throws TelephonyServiceException {

		Iterator it = _participants.iterator();
		ParticipantInternal result = null;

		while (it.hasNext()) {
			result = (ParticipantInternal)it.next();
			if (result.isLocalUser()) {
				return result;
			}
		}

		return null;
	}

	public List<Call> getMergeableCalls() throws TelephonyServiceException {
		checkForActiveCall();
		List result = _callService.getMergeableCalls(_callId);
		ArrayList list;

		// A null result from the provider is treated as an empty list. Each CallId is mapped back
		// to a Call through the call manager.
		if (result != null) {
			list = new ArrayList(result.size());
			Iterator it = result.iterator();
			while (it.hasNext()) {
				list.add(_callManager.getCall(((CallId)it.next()).getId()));
			}
		} else {
			list = new ArrayList(0);
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Warning: CallServiceProvider.getMergeableCalls returned null rather than empty list"); //$NON-NLS-1$
			}
		}

		return list;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getModerators()
	 */
	public synchronized List getModerators() {
		return _moderators;
	}

	public synchronized Participant getParticipant(String id) 
	throws TelephonyServiceException { 
		validateId(id);
		checkForActiveCall();
		return getParticipantInternal(id);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getParticipantInvitedCount()
	 */
	public int getParticipantInvitedCount() throws TelephonyServiceException {
		checkForActiveCall();
		return _participantInvitedCount;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getParticipants()
	 */
	public synchronized List getParticipants() throws TelephonyServiceException {
		checkForActiveCall();
		return _participants;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getProperties()
	 */
	public Properties getProperties() throws TelephonyServiceException {
		checkForActiveCall();
		return _properties;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getProviderData()
	 */
	public Object getProviderData() {
		if (_callId != null) {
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

	public long getTimestamp() {
		return this.timestamp;
	}

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getStatus()
	 */
	public CallStatus getStatus() {
		return _status;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getAudioVideoDeviceController()
	 */
	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
		checkForActiveCall();
		return _callService.getAudioVideoDeviceController(_callId);	
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getVideoData()
	 */
	public CallVideoData getVideoData() { 
		// Returns a new data object on each call, and only for an active video call with an id.
		if ((_callId != null) && _isActive && _isVideoCall) {	
			return new CallVideoDataImpl(_callId.getId());
		}
		return null;
	}
	public MediaPlayer getVideoPlayer() throws TelephonyServiceException {
		return getVideoCallServiceProvider().getVideoPlayer(_callId);
	}

	/**
	 * Returns the current status of the video-based activity. Not intended to
	 * be used for general purpose, applications should normally use
	 * {@link #getStatus()}.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.Call#getVideoStatus()
	 */
	public CallStatus getVideoStatus() {
		return getStatus();
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isActive()
	 */
	public boolean isActive() {
		return _isActive;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isAudioCall()
	 */
	public boolean isAudioCall() {
		return _isAudioCall;
	}

	public boolean isCallPaused() { 
		return isPaused();
	}

	/**
	 * Returns false for an inactive call and when the service fails. Callers cannot tell those
	 * cases from the capability being absent.
	 */
	public boolean isCapabilitySupported(String capability) {
		if (! _isActive) { return false; }
		try {
			return _callService.isCapabilitySupported(capability, _callId);
		} catch (TelephonyServiceException tse) {
			_logger.log(Level.WARNING, tse.getMessage(), tse);
		}
		return false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isConferenceCall()
	 */
	public boolean isConferenceCall() {
		if (_callId != null && _callId.isConferenceCall()) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isConnected()
	 */
	public boolean isConnected() {
		if (_isActive && _isConnected) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isEnded()
	 */
	public boolean isEnded() {
		return _isEnded;
	}


	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isLocked()
	 */
	public boolean isLocked() {
		return _isLocked;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isMissedCall()
	 */
	public boolean isMissedCall() {
		return _isMissedCall;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isMuted()
	 */
	public boolean isMuted() {
		return _isMuted;
	}

	public synchronized boolean isPaused() {

		boolean isLocalPause = false;

		try {
			Participant localParticipant = getLocalParticipant();
			if (localParticipant != null) {
				isLocalPause = localParticipant.isPaused();
			}
		} catch (TelephonyServiceException tse) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, tse.getMessage(), tse);
			}
		}

		boolean isRemotePause = false;
		// A remote pause counts only in a two-party call that is not a conference. There, either
		// participant being paused makes the call paused.
		if (! isConferenceCall() && (_participants.size() == 2)) {
			isRemotePause = (((Participant)_participants.get(0)).isPaused() || ((Participant)_participants.get(1)).isPaused());
		}

		if ((_isPaused || isLocalPause) || isRemotePause) {
			return true;
		} 
		return false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isRecording()
	 */
	public boolean isRecording() {
		return _isRecording;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isTelephoneCall()
	 */
	public boolean isTelephoneCall() {
		return _isTelephoneCall;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isVideoCall()
	 */
	public boolean isVideoCall() {
		return _isVideoCall;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#isEncrypted()
	 */ 
	public boolean isEncrypted() {
		return this._isEncrypted;
	}

	public boolean canStartVideo() {
		entering("canStartVideo", Boolean.valueOf(_isConnected), Boolean.valueOf(_isPaused)); //$NON-NLS-1$
		boolean result = true;
		// When not connected, the detailed checks run whatever the video capability. When
		// connected, the video capability is required first.
		if( ! _isConnected || isCapabilitySupported("video")) { //$NON-NLS-1$
			try {
				// While a resume is running, _isResuming lets a paused call start video.
				result = _isReady && (! _isPaused || _isResuming) && ! _isEnded && _endpoint != null && _endpoint.isComputer()
				&& isCapabilitySupported("avDeviceControl") //$NON-NLS-1$
				&& getAudioVideoDeviceController().isVideoSupported();
				if (!result && _logger.isLoggable(Level.FINE))
					fine("Cannot start video" +  //$NON-NLS-1$
						", _isReady:" + _isReady + //$NON-NLS-1$
						", _isPaused:" + _isPaused + //$NON-NLS-1$
						", _isResuming:" + _isResuming + //$NON-NLS-1$
						", _isEnded:" + _isEnded + //$NON-NLS-1$
						", _endpoint:" + _endpoint + //$NON-NLS-1$
						", _endpoint.isComputer():" + (null != _endpoint ? Boolean.valueOf(_endpoint.isComputer()) : null) + //$NON-NLS-1$
						", CAPABILITY_AV_DEVICE_CONTROL:" + isCapabilitySupported("avDeviceControl") + //$NON-NLS-1$ //$NON-NLS-2$
						", isVideoSupported():" + getAudioVideoDeviceController().isVideoSupported() //$NON-NLS-1$
					);
			} catch (TelephonyServiceException tse) {
				// Any service failure during the checks, such as an inactive call, means video
				// cannot start.
				result = false;
			}
		} else { 
			if (_logger.isLoggable(Level.FINE)) {
				fine("Cannot start video, _isConnected:" + _isConnected + ", CAPABILITY_VIDEO:" + isCapabilitySupported("video")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			result = false;
		}
		exiting("canStartVideo", Boolean.valueOf(result)); //$NON-NLS-1$
		return result;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#leaveCall()
	 */
	public void leaveCall() 
	throws TelephonyServiceException 
	{ 
		entering("leaveCall", Boolean.valueOf(_leavingCall));
		// Repeated calls return at once. The flag is never reset, so leaveCall has effect at most
		// once per call object.
		if (_leavingCall) {
			return;
		}
		_leavingCall = true;
		checkForActiveCall();
		// callEnding goes out before the listeners are removed, so they still receive it.
		generateCallEndingEvent();
		_callService.leaveCall(_callId);
		// make sure we clean up listeners here; that might not be done yet if its connection leave connection is not generated
		_listenerManager.removeAllListeners();
		deactivateCall();
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#lockCall()
	 */
	public void lockCall() throws TelephonyServiceException {
		entering("lockCall", null); //$NON-NLS-1$
		checkForActiveCall();
		_callService.lockCall(_callId);
		// The local flag is set only after the service returns, so a failed service call leaves it
		// unchanged. The same pattern holds for mute, recording and unlock.
		_isLocked = true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#mergeCalls(com.ibm.collaboration.realtime.telephony.Call)
	 */
	public void mergeCalls(Call call) throws TelephonyServiceException {
		entering("mergeCalls", call); //$NON-NLS-1$
		if (call == null) {
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.null_parameter));
		}
		checkForActiveCall();
		_callService.mergeCalls(((CallInternal)call).getCallId(), _callId);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#muteCall()
	 */
	public void muteCall() throws TelephonyServiceException {

		entering("muteCall", null); //$NON-NLS-1$
		checkForActiveCall();
		_callService.muteCall(_callId);
		_isMuted = true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#pauseCall()
	 */
	public void pauseCall() throws TelephonyServiceException 
	{
		// Runs asynchronously in a job. Failures are only logged, never thrown to the caller. The
		// paused flag is set only after the service call succeeds.
		Job job = new Job("CallImpl.pauseCall") //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor) {
				entering("pauseCall", null);  //$NON-NLS-1$
				try {
	            checkForActiveCall();
	            _callService.pauseCall(_callId);
	            _isPaused = true;
	            } catch (TelephonyServiceException e) {
	        		if (_logger.isLoggable(Level.SEVERE)) {
	        			_logger.log(Level.SEVERE, e.getMessage(), e);
	        		}
	            }
	            return Status.OK_STATUS;
			}	
		};
		job.schedule();
	}

	/**
	 * Used internally
	 */
	public void redirectIncomingCall(Address address) 
	throws TelephonyServiceException {
		entering("redirectIncomingCall", address); //$NON-NLS-1$
		_callManager.redirectIncomingCall(getId(), address);
	}

	/**
	 * Used internally
	 */
	public void rejectIncomingCall() throws TelephonyServiceException {
		entering("rejectIncomingCall", null); //$NON-NLS-1$
		_callManager.rejectIncomingCall(getId());
		entering("rejectIncomingCall", null); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#removeListener(com.ibm.collaboration.realtime.telephony.CallListener)
	 */
	public void removeListener(CallListener listener) throws TelephonyServiceException {
		_listenerManager.removeListener(listener);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#removeModerator(java.lang.String)
	 */
	public void removeModerator(String id) throws TelephonyServiceException {
		validateId(id);
		checkForActiveCall();
		_callService.removeModerator(_callId, id);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#removeParticipant(java.lang.String)
	 */
	public void removeParticipant(String id) throws TelephonyServiceException {
		validateId(id);
		checkForActiveCall();
		_callService.removeParticipant(_callId, id);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#removeParticipants(java.util.List)
	 */
	public void removeParticipants(List ids) throws TelephonyServiceException {
		if ((ids == null) || (ids.size() == 0)) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		checkForActiveCall();
		_callService.removeParticipants(_callId, ids);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#resumeCall()
	 */
	public void resumeCall() throws TelephonyServiceException {
		// Runs asynchronously. Failures are only logged, and _isPaused stays true when the resume
		// fails.
		Job job = new Job("CallImpl.resumeCall") //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor) {
				entering("resumeCall", Boolean.valueOf(_isPaused)); //$NON-NLS-1$
				try
	            {
	            checkForActiveCall();
	            _isResuming = true;  // Lets canStartVideo succeed while the resume is in progress
	            _callService.resumeCall(_callId);
	            _isPaused = false;
	            }
	            catch (TelephonyServiceException e)
	            {
	        		if (_logger.isLoggable(Level.SEVERE)) {
	        			_logger.log(Level.SEVERE, e.getMessage(), e);
	        		}
	            } finally {
					// The resuming flag is cleared on success and failure alike.
					_isResuming = false;
				}

				exiting("resumeCall", Boolean.valueOf(_isPaused)); //$NON-NLS-1$
				return Status.OK_STATUS;
			}	
		};
		job.schedule();
	}   

	/**
	 * Used internally
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallInternal#setEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor)
	 */
	public void setEndpoint(EndpointDescriptor endpoint) throws TelephonyServiceException {
		entering("setEndpoint", endpoint); //$NON-NLS-1$
		// A null endpoint may be set on an inactive call. Setting a real endpoint requires an
		// active call.
		if (endpoint != null) {
			checkForActiveCall();
		}
		
		// The endpoint is compared by identity. Listeners are told first, then the call is
		// detached from the old endpoint and attached to the new one.
		if (endpoint != _endpoint) {
			EndpointDescriptor oldEndpoint = _endpoint;
			_endpoint = endpoint;
			firePropertyChange("endpoint", oldEndpoint, _endpoint);  //$NON-NLS-1$
			if (oldEndpoint != null) {
				((EndpointDescriptorInternal)oldEndpoint).removeCall(this);
			}
			if (endpoint != null) {
				((EndpointDescriptorInternal)endpoint).addCall(this);
			}
		}
	}


	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#setParticipantProperty(java.lang.String, java.lang.String)
	 */
	public synchronized void setParticipantProperty(String name, String value) throws TelephonyServiceException {

		entering("setParticipantProperty", name, value); //$NON-NLS-1$
		validateId(name);
		checkForActiveCall();

		// The capability is checked before any participant ids are collected.
		if (!_callService.isCapabilitySupported("setParticipantProperty")) { //$NON-NLS-1$
			ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(
					Errors.unsupported_capability));
		}

		ArrayList idList = new ArrayList();

		for (Participant participant : _participants) {
			String participantId = participant.getId();
			// Participants with null or blank ids are skipped. If none remain, the call fails with
			// no_call_participants.
			if (participantId != null && participantId.trim().length() > 0) {
				idList.add(participantId);
			}
		}

		if (idList.size() > 0) {
			_callService.setParticipantsProperty(
					_callId, idList, name, value);
		} else {
			ExceptionThrower.throwServiceException(new TelephonyServiceException(
					Errors.no_call_participants));
		}
	} 


	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String name, String value) throws TelephonyServiceException {
		entering("setProperty", name, value);//$NON-NLS-1$
		validateId(name);
		checkForActiveCall();
		_callService.setCallProperty(_callId, name, value);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#sendDtmfDigits()
	 */
	public void sendDtmfDigits(String stringOfDigits) throws TelephonyServiceException {

		entering("sendDtmfDigits", stringOfDigits); //$NON-NLS-1$
		checkForActiveCall();
		_callService.sendDtmfDigits(_callId, stringOfDigits);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#sendDtmfEvent()
	 */
	public void sendDtmfEvent(int digit) throws TelephonyServiceException {
		entering("sendDtmfEvent", Integer.valueOf(digit)); //$NON-NLS-1$

		checkForActiveCall();
		_callService.sendDtmfEvent(_callId, digit);
	}

	/**
	 * Starts an outgoing Call.
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.Call#startCall(List,
	 * com.ibm.collaboration.realtime.telephony.CallOptions)
	 */
	public void startCall(List addresses, CallOptions options) throws TelephonyServiceException {
		entering("startCall", addresses, options); //$NON-NLS-1$
		_callManager.startCall(this, addresses, options);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#startLocalVideo
	 */
	public void startLocalVideo(Canvas panel)   //Desktop specific      
	throws TelephonyServiceException {
		entering("startLocalVideo", panel); //$NON-NLS-1$
		getVideoCallServiceProvider().startLocalVideo(_callId,
				panel);
		// The video flag is set only after the provider starts video. Stopping video never clears
		// it here; only callEndVideo does.
		_isVideoCall = true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#startRecording()
	 */
	public void startRecording(CallRecordingOptions options) throws TelephonyServiceException {
		entering("startRecording", options); //$NON-NLS-1$
		checkForActiveCall();
		_callService.startRecording(_callId, options);
		_isRecording = true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#startRemoteVideo(Canvas)
	 */
	public void startRemoteVideo(Canvas panel)  //Desktop specific       
	throws TelephonyServiceException {
		entering("startRemoteVideo", panel); //$NON-NLS-1$
		getVideoCallServiceProvider().startRemoteVideo(_callId,
				panel);
		_isVideoCall = true;
	}

	public void startVideo(Canvas localPanel,
			Canvas remotePanel) 
	throws TelephonyServiceException { 
		entering("startVideo", localPanel, remotePanel); //$NON-NLS-1$
		getVideoCallServiceProvider().startVideo(_callId, 
				localPanel, remotePanel);
		_isVideoCall = true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#stopLocalVideo()
	 */
	public void stopLocalVideo() throws TelephonyServiceException {
		entering("stopLocalVideo", null); //$NON-NLS-1$
		getVideoCallServiceProvider().stopLocalVideo(_callId);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#stopRecording()
	 */
	public void stopRecording() throws TelephonyServiceException {
		entering("stopRecording", null); //$NON-NLS-1$
		checkForActiveCall();
		_callService.stopRecording(_callId);
		_isRecording = false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#stopRemoteVideo()
	 */
	public void stopRemoteVideo() throws TelephonyServiceException {
		entering("stopRemoteVideo", null); //$NON-NLS-1$
		getVideoCallServiceProvider().stopRemoteVideo(_callId);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#stopVideo()
	 */
	public void stopVideo() throws TelephonyServiceException {
		entering("stopVideo", null); //$NON-NLS-1$
		getVideoCallServiceProvider().stopVideo(_callId);
	}

	/**
	 * Transfers the call to the specified address.
	 * <p>
	 * <b>Services Used and Timing Requirements</b>
	 * <p>
	 * <b>Errors</b>
	 * 
	 * @throws TelephonyServiceException if: 
	 * <ul> 
	 * 	<li> the call is inactive;
	 * 	<li> a service is not reachable;
	 * 	<li>or an internal error has occurred.</li> 
	 * </ul>
	 */
	public void transferCall(Address address) throws TelephonyServiceException {
		entering("transferCall", address); //$NON-NLS-1$
		checkForActiveCall();
		_callService.transferCall(_callId, address);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#unlockCall()
	 */
	public void unlockCall() throws TelephonyServiceException {
		entering("unlockCall", null); //$NON-NLS-1$
		checkForActiveCall();
		_callService.unlockCall(_callId);
		_isLocked = false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#unmuteCall()
	 */
	public void unmuteCall() throws TelephonyServiceException {
		entering("unmuteCall", null); //$NON-NLS-1$
		checkForActiveCall();
		_callService.unmuteCall(_callId);
		_isMuted = false;
	}

	public void broadcastSupportedCapabilities() throws TelephonyServiceException {
		entering("broadcastSupportedCapabilities", null); //$NON-NLS-1$
		checkForActiveCall();
		_callService.broadcastSupportedCapabilities(_callId);
	}

	/**
	 * Used internally
	 */
	public CallId getCallId() {
		return _callId;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallInternal#getCommunityId()
	 */
	public String getCommunityId() {
		// The result is cached once options exist, even when no id is found. Changing the options
		// later does not update it. An empty value counts as absent.
		if (!_communityIdChecked && (_options != null)) {
			Properties props = _options.getProperties();
			if (props != null) {
				String id = props.getProperty("communityId"); //$NON-NLS-1$
				if ((id != null) && (id.length() > 0)) {
					_communityId = id;
				}
			}
			_communityIdChecked = true;
		}
		return _communityId;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.Call#getCallServiceProvider()
	 */
	public CallServiceProvider getCallServiceProvider() {
		return _callService;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallInternal#getServiceProvider()
	 */
	public ServiceProvider getServiceProvider() {
		return _serviceProvider;
	}

	/**
	 * Used internally
	 */
	public Set<String> getSupportedCapabilities() throws TelephonyServiceException {
		checkForActiveCall();
		return _callService.getSupportedCapabilities(_callId);
	}

	/**
	 * Used internally
	 */
	public void setCallId(CallId callId) throws TelephonyServiceException {
		if (callId == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
		}
		// Only a change between two different non-null ids is rejected. Setting the same id again,
		// or filling in an id that was null, is allowed.
		if ((_callId != null) && (_callId.getId() != null) 

				&& !_callId.getId().equals(callId.getId()))
		{
			ExceptionThrower.throwServiceException(new InvalidOperationException(Errors.cannot_change_call_id));
		}

		// With an id already present, the object is only replaced. The call is already active, and
		// no queue drain is scheduled.
		if (_callId != null) {
			_callId = callId;
			return;
		}

		// The flag and the id are set together under the queue lock. An event arriving right after
		// the id is set is still queued behind the earlier ones, not handled ahead of them.
		synchronized (_pendingEvents) {
			_queueAllEvents = true;
			_callId = callId;
		}

		// The call becomes usable only once it has an id. Before this, every checkForActiveCall
		// throws.
		_isActive = true;

		Job job = new Job("CallImpl process pending call events job") //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)  {
				processPendingEvents();
				return Status.OK_STATUS;
			}
		};
		// Process the events queued before the id was known shortly afterwards
		job.schedule(500);
	}

	/**
	 * Used internally
	 */
	public void setCallOptions(CallOptions options) {
		entering("setCallOptions", options); //$NON-NLS-1$
		_options = options;

		// The service provider is resolved only for internal options. It comes from the options'
		// provider id and community id.
		if ((options != null) && (options instanceof CallOptionsInternal)) {
			String spid = ((CallOptionsInternal)options).getServiceProviderId();
			String communityID = options.getProperties().getProperty("communityId"); //$NON-NLS-1$
			_serviceProvider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(spid, communityID);
		}

		// Options can only turn the video flag on, never off.
		if ((options != null) && options.isVideoCall()) {
			_isVideoCall = true;
		}
	}

	/**
	 * Used internally
	 */
	public void setInitialAddresses(List addresses) {
		// The invited count is reset to the size of this list, not added to.
		_addresses.addAll(addresses);
		_participantInvitedCount = addresses.size();
	}

	/**
	 * Used internally
	 */
	public void setInitiator(ParticipantInternal initiator) {
		ParticipantInternal oldInitiator = _initiator;
		_initiator = initiator;
		firePropertyChange("initiator", oldInitiator, _initiator);  //$NON-NLS-1$
	}

	/**
	 * Used internally
	 */
	public void setIsAudioCall(boolean isAudioCall) {
		boolean oldAudio = _isAudioCall;
		_isAudioCall = isAudioCall;
		firePropertyChange("audioCall", oldAudio, _isAudioCall);  //$NON-NLS-1$
	}

	/**
	 * Used internally
	 */
	public void setIsPaused(boolean isPaused) {
		boolean oldIsPaused = _isPaused;
		_isPaused = isPaused;
		firePropertyChange("paused", oldIsPaused, _isPaused);  //$NON-NLS-1$
	}

	/**
	 * Used internally
	 */
	public void setIsReady(boolean isReady) {
		_isReady = isReady;
	}

	/**
	 * Used internally
	 */
	public void setIsTelephoneCall(boolean isTelephoneCall) {
		boolean oldTelephone = _isTelephoneCall;
		_isTelephoneCall = isTelephoneCall;
		firePropertyChange("telephoneCall", oldTelephone, _isTelephoneCall);  //$NON-NLS-1$
	}

	/**
	 * Used internally
	 */
	public synchronized void setParticipants(List<ParticipantInternal> participants) throws TelephonyServiceException {
		// The list may be supplied only once, while the current one is empty. After that it
		// changes only through events.
		if ((_participants != null) && (_participants.size() > 0)) {
			ExceptionThrower.throwServiceException(new InvalidOperationException(Errors.cannot_replace_participant_list));
		}
		ReadonlyList<ParticipantInternal> newList = new ReadonlyList();
		Iterator iter = participants.iterator();
		while (iter.hasNext()) {
			newList.addInternal((ParticipantInternal)iter.next());
		}
		_participants = newList;
	}

	/**
	 * Used internally
	 */
	public void setProperties(Properties properties) {
		_properties = properties;
	}

	/**
	 * Used internally
	 */
	public void setStatus(CallStatusInternal status) {
		CallStatusInternal oldStatus = _status;
		_status = status;
		firePropertyChange("status", oldStatus, _status);  //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallInternal#processCallEvent(CallEvent)
	 */
	public void processCallEvent(CallEvent event) throws TelephonyServiceException {

		if (event == null) {
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.null_parameter));
		}

		String type = event.getEventType();
		if (type == null) {
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_event_type));
		}

		if (_logger.isLoggable(Level.FINE)) {
			// Exclude the frequent participant start/end talking messages (so we don't pollute logs)
			if (!"participantBeginTalking".equals(type) //$NON-NLS-1$
					&& !"participantEndTalking".equals(type)) { //$NON-NLS-1$
				_logger.log(Level.FINE, NLS.bind(LogMessages.processCallEvent, 
						new Object[] { type, event.getCallId(), event.getParticipantId() }));
			}
		}

		// Provider events are not handled by the call
		if ("providerProperties".equals(type) || //$NON-NLS-1$
				"providerPropertyChange".equals(type)) { //$NON-NLS-1$
			// Provider-level events are dropped before queueing or dispatch.
			return;
		}

		// Ignore events that are not for a call
		if (event.getCallId() == null) {
			// Events without a call id are dropped before queueing, so they are never replayed.
			return;
		}

		// If the Call has not been initialized queue all incoming Call events
		// in order to prevent a NPE in case of rapidly arriving events.
		synchronized (_pendingEvents) {
			// Events are queued while the call has no id, and also after setCallId until the
			// delayed job drains the queue. This keeps later events from overtaking earlier ones.
			// The check and the add happen under the same lock that setCallId uses, so no event
			// can slip between the two states.
			if ((_callId == null) || _queueAllEvents) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine(LogMessages.queueingCallEvent);
				}
				_isEventPending = true;
				_pendingEvents.add(event);
				return;
			}
		}

		// Any queued events are drained before the current one is handled, so events reach
		// listeners in arrival order.
		processPendingEvents();

		// _callId is non-null here, because a null id made the event queue and return above.
		if (_callId.getId().equals(event.getCallId()) == false) {
			// The event belongs to a different call
			return;
		}

		// When this returns true the event is held for later per-participant processing and is not
		// dispatched now.
		if (queueParticipantEvent(event)) {
			return;
		}

		boolean processedParticipantEvent = false;
		boolean potentialCallEnded = false;
		try {

			if ("callBeginRecording".equals(type)) { //$NON-NLS-1$
				boolean oldRecording = _isRecording;
				_isRecording = true;
				firePropertyChange("recording", oldRecording, _isRecording);  //$NON-NLS-1$
			}

			else if ("callBeginVideo".equals(type)) { //$NON-NLS-1$
				boolean oldIsVideoCall = _isVideoCall;
				_isVideoCall = true;
				firePropertyChange("videoCall", oldIsVideoCall, _isVideoCall);  //$NON-NLS-1$
			}

			else if ("callEndRecording".equals(type)) { //$NON-NLS-1$
				boolean oldRecording = _isRecording;
				_isRecording = false;
				firePropertyChange("recording", oldRecording, _isRecording);  //$NON-NLS-1$
			}

			else if ("callEndVideo".equals(type)) { //$NON-NLS-1$
				if (_isVideoCall) {
					boolean oldIsVideoCall = _isVideoCall;
					_isVideoCall = false;
					_participants.iterator();
					firePropertyChange("videoCall", oldIsVideoCall, _isVideoCall);  //$NON-NLS-1$
				}
			}

			else if ("callLocked".equals(type)) { //$NON-NLS-1$
				boolean oldLocked = _isLocked;
				_isLocked = true;
				firePropertyChange("locked", oldLocked, _isLocked);  //$NON-NLS-1$
			}
			else if ("callMuted".equals(type)) { //$NON-NLS-1$
				boolean oldMuted = _isMuted;
				_isMuted = true;
				firePropertyChange("muted", oldMuted, _isMuted);  //$NON-NLS-1$
			}

			else if ("callPaused".equals(type)) { //$NON-NLS-1$

				boolean oldIsPaused = _isPaused;
				_isPaused = true;

				firePropertyChange("paused", oldIsPaused, _isPaused);  //$NON-NLS-1$
			}

			else if ("callProperties".equals(type)) { //$NON-NLS-1$
				// The whole property set is replaced. A later callPropertyChange adds to this set,
				// creating it first if none exists.
				_properties = ((CallPropertiesEvent)event).getProperties();
			}

			else if ("callPropertyChange".equals(type)) { //$NON-NLS-1$
				String name = ((PropertyChangeEvent)event).getPropertyName();
				String value = ((PropertyChangeEvent)event).getPropertyValue();
				validateId(name);
				if (_properties == null) {
					_properties = new Properties();
				}
				_properties.setProperty(name, value);
			}

			else if ("callReady".equals(type)) { //$NON-NLS-1$
				updateStatus(event, "ready"); //$NON-NLS-1$
			}

			else if ("callResumed".equals(type)) { //$NON-NLS-1$
				boolean oldIsResumed = _isPaused;
				_isPaused = false;
				firePropertyChange("paused", oldIsResumed, _isPaused);  //$NON-NLS-1$
			}

			else if ("callTerminated".equals(type)) { //$NON-NLS-1$
				// The event is processed only if it matches the current call.
				if (TelephonyCoreUtil.checkForSipCallClosedEventValidity(event, getCallId())) {
					// A call counts as missed when the local participant never reached connected
					// during its lifetime. _wasConnected is never cleared.
					_isMissedCall = ! _wasConnected;
					_endTime = new Date(System.currentTimeMillis());
					// Fixes the duration at termination. For example, a start at 1,000 ms and an
					// end at 91,000 ms give 90,000 ms. From then on getDuration returns this value
					// instead of a live one.
					_duration = _endTime.getTime() - _startTime.getTime();
					// The endpoint is detached while the call is still active. Passing null skips
					// the active check anyway.
					setEndpoint(null);
					_status.setStatus("terminated", event.getDetails()); //$NON-NLS-1$

					boolean oldConnected = _isConnected;
					_isConnected = false;
					firePropertyChange("connected", oldConnected, _isConnected);   //$NON-NLS-1$

					boolean oldEnded = _isEnded;
					_isEnded = true;
					firePropertyChange("ended", oldEnded, _isEnded);  //$NON-NLS-1$

					// The call is deactivated before participants are marked disconnected. The
					// status updates below do not check for an active call.
					deactivateCall();

					potentialCallEnded = true;

					if(event.getReason() == null){
						event.setReason("callTerminated"); //$NON-NLS-1$
					}

					final Iterator iter = _participants.iterator();
					while (iter.hasNext()) {
						ParticipantInternal participant = (ParticipantInternal)iter.next(); 
						// The same event object is reused for every participant. After the loop,
						// the dispatched event carries the id of the last participant, and its
						// reason is callTerminated when none was given.
						event.setParticipantId(participant.getId());
						updateParticipantStatus(event, "disconnected"); //$NON-NLS-1$
					}
				}
			}
			else if ("callTransferred".equals(type)) { //$NON-NLS-1$
				// A transfer to a device changes the endpoint and leaves the call status as it
				// was. Any other transfer sets the status to transferred.
				if(!"callTransferredToDevice".equals(event.getReason())) //$NON-NLS-1$
					updateStatus(event, "transferred"); //$NON-NLS-1$
				else 
					setEndpoint(EndpointManagerInternal.getEndpointForAddressUri(event.getAddressUri()));
			}

			else if ("callUnlocked".equals(type)) { //$NON-NLS-1$
				boolean oldLocked = _isLocked;
				_isLocked = false;
				firePropertyChange("locked", oldLocked, _isLocked);  //$NON-NLS-1$
			}

			else if ("callUnmuted".equals(type)) { //$NON-NLS-1$
				boolean oldMuted = _isMuted;
				_isMuted = false;
				firePropertyChange("muted", oldMuted, _isMuted);  //$NON-NLS-1$
			}

			else if ("incomingCallStale".equals(type)) { //$NON-NLS-1$
				// A stale incoming call is marked missed and ends this call after dispatch.
				_isMissedCall = true;
				potentialCallEnded = true;
			}

			else if ("incomingCallRedirected".equals(type)) { //$NON-NLS-1$
				potentialCallEnded = true;
			}

			else if ("participantAdded".equals(type)) { //$NON-NLS-1$
				handleParticipantAdded((ParticipantAddedEvent)event);
				processedParticipantEvent = true;
			}

			else if ("participantBeginTalking".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsTalking(true);
			}

			else if ("participantBusy".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "busy"); //$NON-NLS-1$
			}

			else if ("participantConnected".equals(type)) { //$NON-NLS-1$
				ParticipantInternal part = findParticipant(event.getParticipantId());
				String status = part.getStatus().getStatus();
				// A paused participant may report connected instead of resumed
				if( "connected".equals(status) && part.isPaused()){ //$NON-NLS-1$
					part.setIsPaused(false);
				} else {
					// For calls without video, a repeated connected event is marked ignored.
					// Returning here skips dispatch and the capability manager. Video calls always
					// process it again.
					if (! _isVideoCall && 
							"connected".equals(_status.getStatus()) && //$NON-NLS-1$
							"connected".equals(part.getStatus().getStatus())) { //$NON-NLS-1$

						// Already connected; ignore the repeated connection event
						if (_logger.isLoggable(Level.FINE)) {
							_logger.fine(LogMessages.ignoringConnectionEvent);
						}

						((CallEventInternal)event).ignore();
						return;
					}

					updateParticipantStatus(event, "connected"); //$NON-NLS-1$

					// Only the local participant drives _isConnected and _wasConnected. Remote
					// participants connecting do not mark the call connected.
					if (part.isLocalUser()) {
						boolean oldIsConnected = _isConnected;
						_isConnected = true;
						_wasConnected = true;
						firePropertyChange("connected", oldIsConnected, _isConnected);   //$NON-NLS-1$
					}

					String callStatus = _status.getStatus();
					// The call status moves to connected only from ready or unknown. Other states
					// such as error or transferred are kept.
					if ("ready".equals(callStatus) || "unknown".equals(callStatus)) { //$NON-NLS-1$ //$NON-NLS-2$
						_status.setStatus("connected", null); //$NON-NLS-1$
					}
				}
			}

			else if ("participantConnecting".equals(type)) { //$NON-NLS-1$
				// Ignore repeated connecting events once the participant is connected
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				// A participant whose id is unknown falls through to updateParticipantStatus
				// below, which throws UnknownParticipantException.
				if ((participant != null) && ("connected".equals(_status.getStatus())) && //$NON-NLS-1$
						"connected".equals(participant.getStatus().getStatus())) { //$NON-NLS-1$
					if(_logger.isLoggable(Level.FINE)) {
						_logger.fine(LogMessages.ignoringConnectionEvent);
					}

					((CallEventInternal)event).ignore();
					return;
				}

				updateParticipantStatus(event, "connecting"); //$NON-NLS-1$
			}
			else if ("participantDisconnected".equals(type)) { //$NON-NLS-1$
				ParticipantInternal part = findParticipant(event.getParticipantId());
				String reasonPhrase = event.getReason();
				// The local user disconnecting clears the call's connected flag and endpoint. It
				// does not deactivate the call.
				if (part.isLocalUser()) {
					boolean oldConnected = _isConnected;
					_isConnected = false;
					firePropertyChange("connected", oldConnected, _isConnected);  //$NON-NLS-1$
					setEndpoint(null);
				}
				String status = part.getStatus().getStatus();

				// Statuses that already describe a failed or unanswered invite are kept, so they
				// are not overwritten by a generic disconnected.
				if (!("busy".equals(status) || //$NON-NLS-1$
						"inviteDeclined".equals(status) || //$NON-NLS-1$
						"inviteCancelled".equals(status) || //$NON-NLS-1$
						"inviteError".equals(status) || //$NON-NLS-1$
						"inviteNoResponse".equals(status) || //$NON-NLS-1$
						"noAnswer".equals(status))) { //$NON-NLS-1$

					updateParticipantStatus(part, "disconnected", event.getDetails(),reasonPhrase); //$NON-NLS-1$
				}
			}

			else if ("participantAssociatedId".equals(type)) { //$NON-NLS-1$
				// Nothing to do for associated id events
			}

			else if ("participantDisplayed".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsVisible(true);
			}

			else if ("participantEndTalking".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsTalking(false);
			}

			else if ("participantHidden".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsVisible(false);
			}

			else if ("participantInvited".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "invited", true); //$NON-NLS-1$
			}

			else if ("participantInviteAccepted".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = getParticipantInternal(event.getParticipantId());
				// An unknown participant is skipped here instead of throwing. A late acceptance
				// never downgrades a connected or error status.
				if (participant != null &&
						!"connected".equals(participant.getStatus().getStatus()) && //$NON-NLS-1$
						!"error".equals(participant.getStatus().getStatus())) { //$NON-NLS-1$
					updateParticipantStatus(participant, "inviteAccepted", event.getDetails(),null); //$NON-NLS-1$
				} 
			}

			else if ("participantInviteCancelled".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "inviteCancelled", true); //$NON-NLS-1$
			}

			else if ("participantInviteDeclined".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "inviteDeclined", true); //$NON-NLS-1$
				// The call may end only when the decliner is the local person of the event's
				// community.
				if (event instanceof IncomingCallEvent) {
					// The call may end when the local user declined it
					potentialCallEnded = PeopleUtil.getLocalPerson(((IncomingCallEvent)event).getCommunityId()).getContactId()
							.equals(event.getParticipantId());
				}
			}

			else if ("participantInviteNoResponse".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "inviteNoResponse", true); //$NON-NLS-1$
			}

			else if ("participantInviteError".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "inviteError", true); //$NON-NLS-1$
			}

			else if ("participantModeratorAdded".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				if (! _moderators.contains(participant)) {
					System.out.println("***** adding moderator" + participant); //$NON-NLS-1$
					_moderators.addInternal(participant);
				}
			}

			else if ("participantModeratorRemoved".equals(type)) { //$NON-NLS-1$
				final ParticipantInternal participant = findParticipant(event.getParticipantId());
				_moderators.removeInternal(participant);
			}

			else if ("participantMuted".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsAudioMuted(true);
				participant.setIsTalking(false);
			}

			else if ("participantMutedByModerator".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsAudioMutedByModerator(true);
				participant.setIsTalking(false);
			}

			else if ("participantSilenced".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsSilenced(true);
				participant.setIsTalking(false);
			}

			else if ("participantMuteLocked".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsSilenced(true);
				participant.setIsMuteLocked(true);
				participant.setIsTalking(false);
			}

			else if ("participantMuteUnLocked".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				// Lifting a mute lock also marks the participant as talking.
				participant.setIsSilenced(false);       // Release from silence
				participant.setIsMuteLocked(false);
				participant.setIsTalking(true);
			}

			else if ("participantUnmuteRequested".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsUnmuteRequested(true);
			}

			else if ("participantUnmuteRequestCancelled".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsUnmuteRequested(false);
			}

			else if ("participantNoAnswer".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "noAnswer"); //$NON-NLS-1$
			}

			else if ("participantPaused".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				participant.setIsPaused(true);
				participant.setIsTalking(false);
			}

			else if ("participantPropertyChange".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				String name = ((PropertyChangeEvent)event).getPropertyName();
				String value = ((PropertyChangeEvent)event).getPropertyValue();
				validateId(name);
				if (name.equals("com.ibm.telephony.conferencing.property.ParticipantDisplayName")) { //$NON-NLS-1$
					participant.setDisplayName(value);
				}
				Properties properties = participant.getProperties();
				if (properties == null) {
					properties = new Properties();
					participant.setProperties(properties);
				}
				properties.setProperty(name, value);
			}

			else if ("participantRemoved".equals(type)) { //$NON-NLS-1$
				// The status is set to removed before the participant leaves the list, so status
				// listeners still see it. An unknown id throws before anything is removed.
				ParticipantInternal participant = updateParticipantStatus(event, "removed"); //$NON-NLS-1$
				_participants.removeInternal(participant);
			}

			else if ("participantResumed".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				// A resume for a participant who is not paused is marked ignored and returns
				// early, without dispatch.
				if (participant.isPaused() == false) {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Ignoring participantResumed, participant not paused");  //$NON-NLS-1$
					}
					((CallEventInternal)event).ignore();
					return;
				}

				participant.setIsPaused(false);

				// Only a remote participant still in unknown or added is promoted to connected on
				// resume.
				if (! participant.isLocalUser()) {
					// The status of the local participant is not updated here
					final String status = participant.getStatus().getStatus();
					if ( "unknown".equals(status) //$NON-NLS-1$
							|| "added".equals(status)){ //$NON-NLS-1$
						updateParticipantStatus(event, "connected"); //$NON-NLS-1$
					}
				}
			}

			else if ("participantRinging".equals(type)) { //$NON-NLS-1$
				updateParticipantStatus(event, "ringing"); //$NON-NLS-1$
			}

			else if ("participantServiceError".equals(type)) { //$NON-NLS-1$
				if(getParticipantInternal(event.getParticipantId()) != null) {
					updateParticipantStatus(event, "error"); //$NON-NLS-1$
				}
			}

			else if ("participantUnmuted".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsAudioMuted(false);
			}

			else if ("participantUnmutedByModerator".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsAudioMutedByModerator(false);
			}

			else if ("participantUnsilenced".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsSilenced(false);
			}

			else if ("participantVideoMuted".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsVideoMuted(true);
			}

			else if ("participantVideoMutedByModerator".equals(type)) { //$NON-NLS-1$
				ParticipantInternal participant = findParticipant(event.getParticipantId());
				// Moderators are never flagged as video-muted by a moderator.
				if (!_moderators.contains(participant))
					participant.setIsVideoMutedByModerator(true);
			}

			else if ("participantVideoUnmuted".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsVideoMuted(false);
			}

			else if ("participantVideoUnmutedByModerator".equals(type)) { //$NON-NLS-1$
				findParticipant(event.getParticipantId()).setIsVideoMutedByModerator(false);
			}

			else if ("providerPropertyChange".equals(type)) { //$NON-NLS-1$
				String participantId = event.getParticipantId();
				if (participantId == null) {
					_callId.setProviderData(event.getProviderData());
				} else {
					findParticipant(participantId).setProviderData(event.getProviderData());
				}
			}

			else if ("callServiceError".equals(type)) { //$NON-NLS-1$
				updateStatus(event, "error"); //$NON-NLS-1$
			}

			// The event reaches the call's listeners only when this check accepts it for the
			// current call id. State changes made above have already been applied either way.
			if (TelephonyCoreUtil.checkForSipCallClosedEventValidity(event, getCallId())) {
				// In this method the event is processed only if it matches the current call.
				_listenerManager.dispatchEvent(event);				
			}
			if (processedParticipantEvent) {
				processPendingParticipantEvents(event.getParticipantId());
			}

			// The capability manager exists only once getCapabilityManager has been called. It
			// sees each event after the listeners do.
			if (_capabilityManager != null) {
				_capabilityManager.processCallEvent(event);
			}

			// Deactivation and listener removal come after dispatch, so listeners still see the
			// event that ended the call.
			if (potentialCallEnded) {
				deactivateCall();
				_listenerManager.removeAllListeners();
			}
		} catch (ClassCastException cce) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_event_object_type, cce));
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallInternal#getRealCallServiceProvider()
	 */
	public CallServiceProvider getRealCallServiceProvider() {
		CallServiceProvider provider = getCallServiceProvider();
		// A facade is unwrapped to the provider serving this call id. Null comes back when the
		// lookup fails.
		if (provider instanceof CallServiceProviderFacade) {
			try {
				provider = ((CallServiceProviderFacade)provider).getCallServiceProvider(getCallId());
			} catch (TelephonyServiceException tse) {
				provider = null;
			}
		}
		return provider;
	}

	private CallImpl() { }  

	/**
	 * Checks to see if a call is active and throws an exception if it is not.
	 * 
	 * @throws TelephonyServiceException if the call is not active.
	 */
	private void checkForActiveCall() throws TelephonyServiceException {
		if (_isActive == false) {
			ExceptionThrower.throwServiceException(new InactiveCallException(Errors.inactive_call));
		}
	}

	private void deactivateCall() {
		_isActive = false;
	}

	/**
	 * A call still active when it is collected is ended through the service.
	 */
	protected void finalize() throws Throwable {
		if (_isActive) {
			deactivateCall();
			_callService.endCall(_callId);
		}
	}

	private ParticipantInternal findParticipant(String id) throws TelephonyServiceException {
		validateParticipantId(id);
		ParticipantInternal participant = getParticipantInternal(id);
		if (participant == null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Participant not found with id : " + id); //$NON-NLS-1$
			}
			ExceptionThrower.throwServiceException(
					new UnknownParticipantException(Errors.unknown_participant));
		}
		return participant;
	}

	private void generateCallEndingEvent() {
		// callEnding is produced only for a connected call and goes through the call manager. A
		// failure is logged, and the caller carries on ending or leaving.
		if (isConnected()) {
			final CallEvent event = CallEventFactory.getInstance().createCallEvent();
			event.setEventType("callEnding"); //$NON-NLS-1$
			event.setCallId(_callId.getId());

			try {
				_callManager.processCallEvent(event);
			} catch (TelephonyServiceException tse) {
				_logger.log(Level.WARNING, new StringBuilder("callEnding") //$NON-NLS-1$
				.append(':').append(tse.getMessage()).toString(), tse);
			}
		}
	}

	/**
	 * Used internally
	 */
	private synchronized ParticipantInternal getParticipantInternal(String id) {
		ParticipantInternal result = null;
		// Ids are compared after normalising both sides with beautifyContactId, ignoring case. A
		// null id passed in reaches equalsIgnoreCase on compareId.
		String compareId = PeopleUtil.beautifyContactId(id);

		if (_logger.isLoggable(Level.FINER)) {
			_logger.log(Level.FINER, new StringBuilder("getParticipantInternal normalizedId: ").append(compareId).toString()); //$NON-NLS-1$
		}

		Iterator it = _participants.iterator();

		while (it.hasNext()) {
			ParticipantInternal participant = (ParticipantInternal)it.next();
			String participantId =  PeopleUtil.beautifyContactId(participant.getId());

			if (_logger.isLoggable(Level.FINEST)) {
				_logger.log(Level.FINEST, new StringBuilder("getParticipantIntenal - iterating - participant: ").append(participantId).toString()); //$NON-NLS-1$
			}

			if (compareId.equalsIgnoreCase(participantId)) {
				result = participant;
				break;
			}
		}

		return result;
	}

	private synchronized ParticipantInternal getActiveParticipantInternalByAddressUri(final String addressUri)
	{
		ParticipantInternal result = null;
		if (addressUri != null)
		{
			Iterator it = _participants.iterator();

			while (it.hasNext())
			{
				ParticipantInternal participant = (ParticipantInternal)it.next();
				// A phone-number match counts only for an active participant. The first active
				// match wins.
				if (TelephonyCoreUtil.isSamePhoneNumber(addressUri, participant.getAddressUri()))
				{
					if (participant.isActive())
					{
						result = participant;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Every video operation needs an active call and the video capability. Otherwise it throws
	 * before reaching the provider.
	 */
	private CallServiceProvider getVideoCallServiceProvider() throws TelephonyServiceException {

		checkForActiveCall();
		if (!_callService.isCapabilitySupported("video")) { //$NON-NLS-1$
			ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
		}

		return _callService;
	}   

	private synchronized void handleParticipantAdded(ParticipantAddedEvent event) throws TelephonyServiceException { 
		String id = event.getParticipantId();
		validateParticipantId(id);

		// A participantAdded for an id already in the list changes nothing, and no added status is
		// set.
		if (getParticipantInternal(id) == null) {
			String displayName;
			String addressUri = event.getAddressUri();

			ParticipantInternal newParticipant = _callFactory.createParticipantInternal(id, this, addressUri, event.getCommunityId());

			displayName = event.getDisplayName();
			// When the display name is null or starts with $xn$, the person's own display name is
			// used if it differs. Otherwise Messages.guest is used. Without a person object the
			// name is left unset.
			if (TelephonyCoreUtil.isExternalNumberContactId(displayName)) {
				if (displayName == null || displayName.startsWith("$xn$")) { //$NON-NLS-1$
					if (newParticipant.getPerson() != null) {
						String personDisplayName = newParticipant.getPerson().getDisplayName();
						if (personDisplayName != null && !personDisplayName.equals(displayName)) {
							// It must be an external number, but the person object (from PeopleService) has a display name
							newParticipant.setDisplayName(personDisplayName);
						} else {
							newParticipant.setDisplayName(Messages.guest);
						}
					}
				}
			} else {
				newParticipant.setDisplayName(displayName);
			}
			if (id.startsWith("$xn$") && id.equals(newParticipant.getPerson().getDisplayName())) { //$NON-NLS-1$
				newParticipant.getPerson().setDisplayName(newParticipant.getDisplayName());
			}
			// A person whose display name still equals the raw id is asked to refresh it.
			if (id.equals(newParticipant.getPerson().getDisplayName())) {
				// The display name is still the id, so try to refresh it
				TelephonyCoreUtil.updatePersonDisplayName(newParticipant.getPerson());
			}
			newParticipant.setProperties(event.getProperties());
			if (event.isInitiator()) {
				// The initiator is assigned directly here, without the initiator property change
				// fired by setInitiator.
				_initiator = newParticipant;
			}
			if (event.isModerator()) {
				_moderators.addInternal(newParticipant);
			}
			// The participant is added before the event fires and the status is set, so listeners
			// and updateParticipantStatus can already find it by id.
			_participants.addInternal(newParticipant);
			firePropertyChange("participantAdded", null, newParticipant);  //$NON-NLS-1$
			updateParticipantStatus(event, "added"); //$NON-NLS-1$
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, NLS.bind(LogMessages.addedParticipantToCall, 
						new Object[] { id, event.getCallId(), _participants.size() }));
			}
		}
	}

	private boolean isDuplicateAddress(Address address) {
		ParticipantInternal participant = getParticipantInternal(address.getParticipantId());
		if (participant == null) {
			participant = getActiveParticipantInternalByAddressUri(address.getAddressUri());
		}
		// An address counts as a duplicate only when the matching participant is active. A
		// participant found by id but inactive makes the address count as new.
		if (participant != null && participant.isActive()) {
			return true;
		}
		return false;
	}

	/**
	 * Drains the events queued before the call id was known. Both flags are cleared before the
	 * loop. The recursive processCallEvent calls then take the normal path instead of queueing the
	 * same events again. The lock is reentrant, so those nested calls can enter it again on this
	 * thread.
	 */
	private void processPendingEvents() {
		synchronized (_pendingEvents) {
			if (_isEventPending) {
				_isEventPending = false;
				_queueAllEvents = false;
				Iterator iter = _pendingEvents.iterator();
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, NLS.bind(LogMessages.processingQueuedEvents, 
							Integer.valueOf(_pendingEvents.size())));
				}

				while (iter.hasNext()) {
					CallEvent event = (CallEvent)iter.next();
					// Each queued event is processed on its own. A failure is logged, and the
					// remaining events are still delivered.
					try {
						processCallEvent(event);
					} catch (Throwable t) {
						_logger.log(Level.WARNING, t.toString(), t);
					}
				}
				// The queue is cleared only after every event has been tried. Events that failed
				// are not retried.
				_pendingEvents.clear();
			} else {
				// Nothing is pending, but the queue-everything flag must still be dropped.
				// Otherwise every later event would keep being queued.
				_queueAllEvents = false;
			}
		}
	}

	/**
	 * 
	 * Process participant events which queued.
	 * @param participantId - id of participant
	 */
	private void processPendingParticipantEvents(String participantId) {
	}

	private boolean queueParticipantEvent(CallEvent event) {
		return false;
	}   

	private void updateParticipantStatus(ParticipantInternal participant,
			String statusString, String statusDetails, String reason) {
		ParticipantStatusInternal status = _callFactory.createParticipantStatusInternal();
		status.setStatus(statusString, statusDetails, reason);
		ParticipantStatusInternal oldStatus = (ParticipantStatusInternal)participant.getStatus();

		// Avoid double-firing status change events
		if (oldStatus == null || !oldStatus.equals(status)) {
			participant.setStatus(status);
		}

		// Explicitly clear out the state that differs from the normal resting state.
		if ("disconnected".equals(statusString)) { //$NON-NLS-1$
			participant.setIsTalking(false);
			participant.setIsPaused(false);
			participant.setIsAudioMuted(false);
			participant.setIsAudioMutedByModerator(false);
			participant.setIsSilenced(false);
			participant.setIsVideoMuted(false);
			participant.setIsVideoMutedByModerator(false);
		}
	}

	/**
	 * This form checks the id and throws for an unknown participant. The three-argument form with
	 * ignoreError true returns null instead.
	 */
	private ParticipantInternal updateParticipantStatus(CallEvent event, String status) throws TelephonyServiceException {
		validateParticipantId(event.getParticipantId());
		return updateParticipantStatus(event, status, false);
	}

	/**
	 * Returns null only when the participant is unknown and ignoreError is true.
	 */
	private ParticipantInternal updateParticipantStatus(CallEvent event, String status, boolean ignoreError) throws TelephonyServiceException {
		ParticipantInternal participant = getParticipantInternal(event.getParticipantId());
		if (participant == null) {
			if (ignoreError == false) {
				ExceptionThrower.throwServiceException(
						new UnknownParticipantException(Errors.unknown_participant));         
			}
			return null;
		}
		updateParticipantStatus(participant, status, event.getDetails(),event.getReason());
		return participant;
	}

	private void updateStatus(CallEvent event, String statusString) {
		// _status is changed in place, so the old value has to be copied first. Passing the same
		// object as both old and new would make firePropertyChange see equal values and fire
		// nothing.
		CallStatusInternal oldStatus  = new CallStatusImpl();
		oldStatus.setStatus(_status.getStatus());
		_status.setStatus(statusString, event.getDetails());
		firePropertyChange("status", oldStatus, _status);  //$NON-NLS-1$
	}

	/**
	 * Rejects null and whitespace-only names with invalid_parameter. validateParticipantId does
	 * the same with an event-specific error.
	 */
	private void validateId(String id) {
		if ((id == null) || (id.trim().length() == 0)) {
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
	}

	private void validateParticipantId(String id) {
		if ((id == null) || (id.trim().length() == 0)) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_event_participant_id));
		}
	}

	private void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.logp(Level.FINEST, CNAME, "firePropertyChange", "propertyName=" + propertyName + " newValue=" + newValue);
		}
		// No event is fired when both values are non-null and equal. A null on either side always
		// fires, for example participantAdded with a null old value.
		if (  (oldValue != null) && (newValue != null) && oldValue.equals(newValue)  )
			return;
		java.beans.PropertyChangeEvent cevent = new java.beans.PropertyChangeEvent(this, propertyName, oldValue, newValue);
		PropertyChangeListener[] listeners = _propertyChange.getPropertyChangeListeners();
		// Each listener is called inside its own try block, so one failing listener does not stop
		// the others.
		for (int i = 0; i < listeners.length; i++) {
			try {
				listeners[i].propertyChange(cevent);
			} catch (Exception e) {
				final String msg = NLS.bind("Exception thrown which handling property change in {0}", listeners[i]);
				System.out.println(msg);
				_logger.log(Level.WARNING, msg, e);
			}
		}
	}

	/**
	 * Log that we are "entering" a method 
	 * 
	 * @param methodName			Log the method as the source class.
	 * @param parameter				Log a single method parameter, if non-null.
	 */
	private void entering(String methodName, Object parameter) {
		// A null parameter is logged as no parameters.
		Object[] parms = parameter == null ? NO_PARAMS : new Object[] {parameter};
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(_sourceClass, methodName, parms);
		}
		if (_diagnostics != null) {
			_diagnostics.entering(methodName, parms);
		}
	}

	/**
	 * Support two parameter calls.  An overload of entering with an Object[] would get ambiguous with Object overload above.  
	 * 
	 * @param methodName
	 * @param parameter1
	 * @param parameter2
	 */
	private void entering(String methodName, Object parameter1, Object parameter2) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(_sourceClass, methodName, new Object[] {parameter1, parameter2});
		}
		if (_diagnostics != null) {
			_diagnostics.entering(methodName, new Object[] {parameter1, parameter2});
		}
	}

	/**
	 * Log the return of a method.
	 * 
	 * @param methodName			Log the method as the source class.
	 * @param result				Log the result value, if non-null.
	 */
	private void exiting(String methodName, Object result) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(_sourceClass, methodName, result);
		}
		if (_diagnostics != null) {
			_diagnostics.exiting(methodName, result);
		}
	}

	/**
	 * Log data relevant for a top level developer (not to be confused with service expert.
	 * 
	 * @param data
	 */
	private void fine(String data) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(data);
		}
		if (_diagnostics != null) {
			_diagnostics.fine(data);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("Call object { "); //$NON-NLS-1$
		str.append("callId= "); //$NON-NLS-1$
		if (_callId == null) {
			str.append("null"); //$NON-NLS-1$
		} else {
			str.append(_callId.getId());
		}
		str.append(", isActive= ").append(_isActive); //$NON-NLS-1$
		str.append(", isAudioCall= ").append(_isAudioCall); //$NON-NLS-1$
		str.append(", isConnected= ").append(_isConnected); //$NON-NLS-1$
		str.append(", isEnded= ").append(_isEnded); //$NON-NLS-1$
		str.append(", isEventPending= ").append(_isEventPending); //$NON-NLS-1$
		str.append(", isLocked= ").append(_isLocked); //$NON-NLS-1$
		str.append(", isMuted= ").append(_isMuted); //$NON-NLS-1$
		str.append(", isPaused= ").append(_isPaused); //$NON-NLS-1$
		str.append(", isRecording= ").append(_isRecording); //$NON-NLS-1$
		str.append(", isTelephoneCall= ").append(_isTelephoneCall); //$NON-NLS-1$
		str.append(", isVideoCall= ").append(_isVideoCall); //$NON-NLS-1$
		str.append(" }"); //$NON-NLS-1$
		return str.toString();
	}

	/**
	 * @see com.ibm.rcp.internal.isa.util.ISAComponentSummary#getTitle()
	 */
	public String getTitle() {
		return CNAME;
	}


	/**
	 * Writes a summary of this call.
	 * @see com.ibm.rcp.internal.isa.util.ISAComponentSummary#write(java.io.PrintWriter)
	 */
	public void write(PrintWriter writer) {
		//id, status, getCallOptions(), getProperties(), getProviderData(), getSupportedCapabilities(), getParticipants(), toString
		writer.println(toString());
		// getProperties and getParticipants throw for an inactive call. The summary then stops
		// after the lines already written.
		try {
			writer.println("Id=" + getId()); //$NON-NLS-1$
			CallStatus status = getStatus();  
			writer.println("status=" + (status != null ? status.getStatus() : "unknown")); //$NON-NLS-1$ //$NON-NLS-2$
			writer.println("options=" + getCallOptions()); //$NON-NLS-1$
			writer.println("properties=" + getProperties()); //$NON-NLS-1$
			writer.println("Provider data=" + getProviderData()); //$NON-NLS-1$
			writer.println("Capabilities=" + getCapabilities()); //$NON-NLS-1$
			writer.println("Participant Summary:"); //$NON-NLS-1$ 
			int i = 1;
			for (Participant participant : (List<Participant>)getParticipants()) {
				writer.println("participant " + i + "="); //$NON-NLS-1$ //$NON-NLS-2$
				writer.println(((ParticipantImpl)participant).toString());
				i++;
			}
		} catch (TelephonyServiceException tse) {
			// the summary is cut short when the call is no longer active
		}
	}


	private String getCapabilities() {
		StringBuilder summary = new StringBuilder();
		summary.append("Capabilities:"); //$NON-NLS-1$
		try {
			// Capabilities are listed only when the call is active. The fixed list below is
			// printed either way, and shows false for an inactive call.
			for(String capability :  getSupportedCapabilities()){
				summary.append(" \n" + " \t" + capability + ":" +  isCapabilitySupported(capability));
			}
		} catch (TelephonyServiceException te) {
			te.printStackTrace();
		}
		summary.append("\n \t" + "addParticipantModeratorOnly:" + isCapabilitySupported("addParticipantModeratorOnly"));
		summary.append("\n \t" + "combinedLocalRemoteVideo:" + isCapabilitySupported("combinedLocalRemoteVideo"));
		summary.append("\n \t" + "conferenceCall:" + isCapabilitySupported("conferenceCall"));
		summary.append("\n \t" + "dtmfDigits:" + isCapabilitySupported("dtmfDigits"));
		summary.append("\n \t" + "dtmfEvent:" + isCapabilitySupported("dtmfEvent"));
		summary.append("\n \t" + "executeCommand:" + isCapabilitySupported("executeCommand"));
		summary.append("\n \t" + "mergeCalls:" + isCapabilitySupported("mergeCalls"));
		summary.append("\n \t" + "playAudioFile:" + isCapabilitySupported("playAudioFile"));
		summary.append("\n \t" + "playVideoFile:" + isCapabilitySupported("playVideoFile"));
		summary.append("\n \t" + "delayStartVideo:" + isCapabilitySupported("delayStartVideo"));
		summary.append("\n \t" + "enableVideoForCTCCallType:" + isCapabilitySupported("enableVideoForCTCCallType"));
		summary.append("\n \t" + "requestParticipantUnmute:" + isCapabilitySupported("requestParticipantUnmute"));
		summary.append("\n \t" + "transferCall:" + isCapabilitySupported("transferCall"));
		summary.append("\n \t" + "transferToDevice:" + isCapabilitySupported("transferToDevice"));
		return summary.toString();
	}



	public List<String> getAllowedVideoLayouts(boolean p_fromMainCallWindow) 
	{
		entering("getAllowedVideoLayouts", null);
		try
		{
			// Returns null instead of throwing when the call is inactive or lacks video.
			return getVideoCallServiceProvider().getAllowedVideoLayouts(_callId, p_fromMainCallWindow);
		}
		catch (TelephonyServiceException tse) // can happen when there is no valid video call service provider
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("Warning: CallServiceProvider.getAllowedVideoLayouts throwing the exception: " + tse.getMessage());
			return null;
		}
	}

	/**
	 * @see Call#setVideoLayout
	 */
	public void setVideoLayout(String layout)
	{
		entering("setVideoLayout", null);
		try
		{
			getVideoCallServiceProvider().setVideoLayout(_callId, layout);
		}
		catch (TelephonyServiceException tse) // can happen when there is no valid video call service provider
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("Warning: CallServiceProvider.setVideoLayout throwing the exception: " + tse.getMessage());
		}
	}

	public void dockUndockCallWindow(Canvas mainWindowCanvas)
	{
		entering("dockUndockCallWindow", mainWindowCanvas);
		try
		{
			getVideoCallServiceProvider().dockUndockCallWindow(_callId, mainWindowCanvas);
		}
		catch (TelephonyServiceException tse)
		{
			tse.printStackTrace();
		}
	}

	public void aboutToDockUndockCallWindow()
	{
		entering("aboutToDockUndockCallWindow", null);
		try
		{
			getVideoCallServiceProvider().aboutToDockUndockCallWindow(_callId);
		}
		catch (TelephonyServiceException tse)
		{
			tse.printStackTrace();
		}
	}

	public void showHideVideoCanvasCitrix(boolean show) throws TelephonyServiceException {
		executeCommand("showHideVideoCanvasCitrix", Boolean.valueOf(show)); //$NON-NLS-1$
	}
}
