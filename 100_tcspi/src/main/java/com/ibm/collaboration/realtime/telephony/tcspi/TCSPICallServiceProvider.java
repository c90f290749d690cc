package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownCallException;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.service.AbstractCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

public class TCSPICallServiceProvider extends AbstractCallServiceProvider implements PhoneGridListener {

  private static final Logger logger = Logger.getLogger(TCSPICallServiceProvider.class.getPackage().getName());
  private static final String CNAME = "TCSPICallServiceProvider"; //$NON-NLS-1$
  public static final String INTERNAL_SERVICE_PROVIDER_PREFIX = "com.ibm.mediaserver."; //$NON-NLS-1$

  private boolean initialized = false;

  /**
   * Maps place id to the pending IncomingCallEvent. An entry exists only while an invitation
   * thread is waiting.
   */
  private final Hashtable invitations = new Hashtable();
  /**
   * Maps place id to the answer for the waiting invitation thread. The entry is removed as soon as
   * that thread reads it.
   */
  private final Hashtable invitationResponses = new Hashtable();
  /**
   * Default 30000 ms, that is 30 s, for an invitation to be answered.
   */
  private int invitationTimeoutMsec = 30 * 1000;
  /**
   * Default 3000 ms to wait for a person's status in telephone call detection.
   */
  private int checkPersonStatusTimoutMsec = 3 * 1000;
  /**
   * This is overwritten by each startCall, joinPlace and connectCall. It is shared by all calls.
   */
  private String localUserId = null;
  /**
   * These user ids already have a PersonPropertyChangeListener.
   */
  private Vector localUserIds = new Vector();
  private final Hashtable localUserPhoneNumbers = new Hashtable();
  /**
   * Integer.MAX_VALUE means no limit until a provider reports MaximumConferenceUsers.
   */
  private int maximumUsers = Integer.MAX_VALUE;
  private String preferredAddressUri = null;
  /**
   * These are the service keys of available telephony-enabled configs. The set is non-empty
   * exactly when isServiceAvailable is true.
   */
  private Set<String> telephonyServiceKeys = new HashSet<String>(4);
  private final Map<String, Properties> externalServiceConfigs = new Hashtable<String, Properties>(3);
  private final Map<String, Properties> internalServiceConfigs = new Hashtable<String, Properties>(3);
  // placeId => PlaceMonitor
  private final HashMap<String, PlaceMonitor> placeIdToMonitorMap = new HashMap<String, PlaceMonitor>();
  // communityId => isLoggedOut
  private final Map<String, Boolean> communityLoggedOutMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
  // communityId => didFail
  private final Map<String, Boolean> removeFailureMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
  // communityId => MonitorPlacePart
  private final Map<String, MonitorPlacePart> monitorForcedDownMap = Collections.synchronizedMap(new HashMap<String, MonitorPlacePart>());
  // key: placeId / call id
  private final Map<String, Call> callIDsToCall = Collections.synchronizedMap(new HashMap<String, Call>());
  /**
   * Kept as a field so that the listener can remove itself after the start event.
   */
  private MessageProcessorStartListener messageProcessorStartListener = new MessageProcessorStartListener();

  /**
   * These capabilities are reported when no per-call or per-config list applies.
   */
  private static final List<String> DEFAULT_CAPABILITIES = Arrays.asList(new String[] { "addParticipant", //$NON-NLS-1$
      "conferenceCall", "connectIncomingCall", "detectVoiceActivity", "getCallProperty", "getEndpoints", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
      "getParticipantProperty", "getParticipantVolume", "incomingCallTimeout", "leaveCall", "lockCall", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
      "muteCall", "muteParticipant", "executeCommand", "redirectIncomingCall", "rejectIncomingCall", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
      "removeParticipant", "requestParticipantUnmute", "requestProviderProperties", "setCallProperty", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "setModerator", "setParticipantProperty", "setParticipantVolume", "setPreferredEndpoint", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "silenceParticipant", "telephony", "pauseCall" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  /**
   * Constructor.
   */
  public TCSPICallServiceProvider() {
    try {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.TCSPICallServiceProvider_0);
      }
    } catch (Throwable exc) {
      if (logger.isLoggable(Level.SEVERE)) {
        logger.log(Level.SEVERE, LogMessages.TCSPICallServiceProvider_1, exc);
      }
    }
  }

  /**
   * This runs once, guarded by initialized. Properties are requested only for the first logged-in
   * community whose TcspiSvcAvail policy is Boolean true. Other communities are picked up through
   * policy change events.
   */
  public void initialize() {
    if (!initialized) {
      // init message processor
      initializeMessageProcessor();

      // ok when we have been initialized
      initialized = true;

      // determine if there are communities with the tcspi available
      @SuppressWarnings("unchecked")
      List<Community> communities = (List<Community>) (List) CommunityUtil.getAllCommunities();
      for (Iterator<Community> communityIt = communities.iterator(); communityIt.hasNext();) {
        Community community = communityIt.next();
        if (!community.isLoggedIn()) {
          continue;
        }

        Policy policy = PolicyCache.getInstance().getPolicy(community.getId(), "TcspiSvcAvail"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("TcspiSvcAvail=" + policy); //$NON-NLS-1$
        }
        if (policy == null) {
          continue;
        }

        Object callProvSuppValObj = policy.getAttrValue();
        // A missing policy or a non-Boolean value is skipped like false.
        if ((callProvSuppValObj instanceof Boolean) && ((Boolean) callProvSuppValObj).booleanValue()) {
          requestProviderProperties(community.getId());
          break;
        }
      }
      // observe incoming calls from the phone grid client
      Client.getInstance().addCallObserver(this);
    }
  }

  // ///////////////////////////////////////////////////////
  // Message Processor handling, start listening to policy
  // events etc here
  // ///////////////////////////////////////////////////////

  // init and add message processor listener when MessageProcessor is started
  private void initializeMessageProcessor() {
    // The policy and disconnect listener must be registered only after the message processor has
    // started. Otherwise the start event is awaited.
    if (MessageProcessor.isStarted()) {
      logger.fine("Message Process is already started");
      addMessageProcessorEventListener();
    } else {
      logger.fine("Message Process is NOT started yet, waiting for its start event");
      MessageProcessor.addMessageProcessorListener(messageProcessorStartListener);
    }
  }

  /**
   * Type 1 is the started event. The listener removes itself first, so the event listener is
   * registered only once.
   */
  private class MessageProcessorStartListener implements MessageProcessorListener {
    public void handleMessageProcessorEvent(MessageProcessorEvent event) {
      // type 1: message processor started
      if (1 == event.getType()) {
        logger.fine("Message Process is started now, adding Message Processor Event listener");
        MessageProcessor.removeMessageProcessorListener(messageProcessorStartListener);
        addMessageProcessorEventListener();
      }
    }
  }

  private void addMessageProcessorEventListener() {
    logger.fine("adding Message Processor Event listener for policy change and disconnect events");
    MessageEventListener msgEvntListener = new MessageEventListener();
    MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEvntListener);
    MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImDisconnected, msgEvntListener);
  }

  /**
   * Every monitored place is left under the map lock, and the map is emptied. Forced-down and
   * failure records are kept.
   */
  public void destroy() {
    synchronized (placeIdToMonitorMap) {
      for (Iterator<String> placeMonitorKeyIt = placeIdToMonitorMap.keySet().iterator(); placeMonitorKeyIt.hasNext();) {
        String key = placeMonitorKeyIt.next();
        PlaceMonitor placeMonitor = placeIdToMonitorMap.get(key);
        if (placeMonitor != null) {
          placeMonitor.leavePlace();
        }
      }
      placeIdToMonitorMap.clear();
    }
  }

  /**
   * Determines whether a service provider id is an internal provider
   *
   * @param serviceProviderId
   *          service provider ID to check
   *
   * @return true if an internal service provider id
   */
  public boolean isInternalServiceProviderId(String serviceProviderId) {
    boolean internal = false;
    // For example, "com.ibm.mediaserver.a" is internal, while null or any other prefix is
    // external.
    if ((serviceProviderId != null) && serviceProviderId.startsWith(INTERNAL_SERVICE_PROVIDER_PREFIX)) {
      internal = true;
    }
    return internal;
  }

  // //////////////////////////////////////////////////////////////////////////////////
  // AbstractCallServiceProvider overrides
  // //////////////////////////////////////////////////////////////////////////////////

  protected Map<String, Properties> getInternalServiceConfigs() {
    return internalServiceConfigs;
  }

  protected Map<String, Properties> getExternalServiceConfigs() {
    return externalServiceConfigs;
  }

  /**
   * The ids are joined without a separator. For example, "c1" and "p" give "c1p".
   */
  protected String getServiceKey(String communityId, String serviceProviderId) {
    return communityId + serviceProviderId;
  }

  /**
   * Requests that a previously muted participant be allowed to unmute.
   *
   * @param id
   *          call to request unmute in
   * @param participantId
   *          participant to unmute
   * @param unmuteRequested
   *          true if unmute is requested, false if counter-request to mute is made
   *
   * @throws TelephonyServiceException
   *           call not ready
   */
  public void requestParticipantUnmute(CallId id, String participantId, boolean unmuteRequested)
      throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot request unmute for participant " + participantId //$NON-NLS-1$
          + " because call " + id + " is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.requestParticipantUnmute(participantId, unmuteRequested);
  }

  /**
   * Requests the service provider properties for the specified community.
   *
   * @param communityId
   *          community for which service properties are requested
   */
  public void requestProviderProperties(String communityId) {
    // The request object is not kept.
    new ConfigRequest(this, getSession(communityId), communityId);
  }

  public void addModerator(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (call != null) {
      call.setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Role", //$NON-NLS-1$
          "com.ibm.telephony.conferencing.property.ModeratorUserRole"); //$NON-NLS-1$
    }
  }

  public void removeModerator(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (call != null) {
      call.setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Role", //$NON-NLS-1$
          "com.ibm.telephony.conferencing.property.ParticipantUserRole"); //$NON-NLS-1$
    }
  }

  /**
   * Starts a call with specified addresses and call options.
   *
   * @param addresses
   *          list of addresses to call
   *
   * @param callOptions
   *          call options
   *
   * @throws TelephonyServiceException
   *           call cannot be started
   */
  @SuppressWarnings("unchecked")
  @Override
  public CallId startCall(List addresses, CallOptions callOptions) throws TelephonyServiceException {

    // The caller's Properties object is modified here: moderatorId, MaximumConferenceUsers and
    // CallMedia are added. CallMedia is 1 for audio and 3 for video.
    Properties callProperties = callOptions.getProperties();
    if (callProperties == null) {
      throw new InvalidParameterException(Errors.null_parameter);
    }

    String communityId = callProperties.getProperty("communityId"); //$NON-NLS-1$
    localUserId = getLocalUserId(communityId);

    // add moderatorId to callProperties for Call
    callProperties.setProperty("moderatorId", localUserId); //$NON-NLS-1$

    callProperties.setProperty("MaximumConferenceUsers", Integer.toString(this.maximumUsers)); //$NON-NLS-1$
    // call media
    int callMedia = 1; // default audio
    if (callOptions.isVideoCall()) {
      callMedia = 3; // video
    }
    callProperties.setProperty("CallMedia", String.valueOf(callMedia)); //$NON-NLS-1$

    Call call = null;

    // A Call already registered under this place id (by joinPlace) is re-initialised and reused.
    // Otherwise a new Call is created, and it is not added to callIDsToCall.
    if (callIDsToCall.get(callProperties.getProperty("placeId")) == null) { //$NON-NLS-1$
      call = new Call(getSession(communityId), getLocalUserId(communityId), communityId, addresses, callProperties,
          this);
    } else {
      call = callIDsToCall.get(callProperties.getProperty("placeId")); //$NON-NLS-1$
      call.initialize(getSession(communityId), getLocalUserId(communityId), communityId, addresses, callProperties, this);
    }

    call.start();
    CallId id = new CallId(call.getId(), call);
    CallOptionsInternal callOptionsInternal = (CallOptionsInternal) callOptions;
    // The audio flag is always the inverse of the telephone flag.
    id.setIsAudioCall(!callOptionsInternal.isTelephoneCall());
    id.setIsTelephoneCall(callOptionsInternal.isTelephoneCall());
    // The call counts as a conference when it has more than two participants or a meeting room, so
    // a one-to-one meeting-room call counts as well.
    if (call.getParticipantCount() > 2 || call.getMeetingRoomId() != null) {
      id.setIsConferenceCall(true);
    }
    id.setCommunityId(call.getCommunityId());
    return id;
  }

  /**
   * An unknown place id is ignored. A known call leaves its place and is then forgotten.
   */
  public void leavePlace(String placeId) throws TelephonyServiceException {
    if (callIDsToCall.get(placeId) != null) {
      callIDsToCall.get(placeId).leavePlace();
      callIDsToCall.remove(placeId);
    }

  }

  /**
   * This uses the same property handling as startCall, but joins the place instead of starting. A
   * new Call is registered under its own id. startCall and connectCall look it up by the placeId
   * property, so they find it only when the two ids are equal. A room's controller may join its
   * place from two threads at once: each built a Call, and the one not registered stayed in the
   * place once the room was left.
   */
  public synchronized void joinPlace(List addresses, CallOptions callOptions) throws TelephonyServiceException {
    Call call = null;
    Properties callProperties = callOptions.getProperties();
    if (callProperties == null) {
      throw new InvalidParameterException(Errors.null_parameter);
    }

    String communityId = callProperties.getProperty("communityId"); //$NON-NLS-1$
    localUserId = getLocalUserId(communityId);

    // add moderatorId to callProperties for Call
    callProperties.setProperty("moderatorId", localUserId); //$NON-NLS-1$

    callProperties.setProperty("MaximumConferenceUsers", Integer.toString(this.maximumUsers)); //$NON-NLS-1$
    // call media
    int callMedia = 1; // default audio
    if (callOptions.isVideoCall()) {
      callMedia = 3; // video
    }
    callProperties.setProperty("CallMedia", String.valueOf(callMedia)); //$NON-NLS-1$

    if (callIDsToCall.get(callProperties.getProperty("placeId")) == null) { //$NON-NLS-1$
      call = new Call(getSession(communityId), getLocalUserId(communityId), communityId, addresses, callProperties,
          this);
      callIDsToCall.put(call.getId(), call);
    } else {
      call = callIDsToCall.get(callProperties.getProperty("placeId")); //$NON-NLS-1$
      call.initialize(getSession(communityId), getLocalUserId(communityId), communityId, addresses, callProperties, this);
    }
    call.joinPlace();
  }

  /**
   * Accepts an incoming call.
   *
   * @param callId
   *          identifies incoming call to accept
   *
   * @throws TelephonyServiceException
   *           call cannot be accepted
   */
  @Override
  public CallId acceptIncomingCall(String callId) throws TelephonyServiceException {
    return acceptIncomingCall(callId, null);
  }

  /**
   * Accepts an incoming call with the specified phone number as the endpoint.
   *
   * @param callId
   *          identifies incoming call to accept
   *
   * @param phoneNumber
   *          the phone number as an endpoint on which to accept the call
   *
   * @throws TelephonyServiceException
   *           call cannot be accepted
   */
  public CallId acceptIncomingCall(String callId, String phoneNumber) throws TelephonyServiceException {
    CallId localCallId = new CallId(callId);

    // The conference flag and community are read from the pending invitation before
    // sendInvitationResponse removes it. Reversing these steps would lose both values.
    IncomingCallEvent incomingCallEvent = (IncomingCallEvent) invitations.get(callId);
    if (incomingCallEvent != null) {
      localCallId.setIsConferenceCall(incomingCallEvent.isConferenceCall());
      localCallId.setCommunityId(incomingCallEvent.getCommunityId());
    }

    // Status 1 means accepted. Nothing is sent if the invitation already timed out or was
    // answered.
    sendInvitationResponse(callId, 1 /* accepted */, phoneNumber);

    // need to inform placeMonitor in case it was handling the telephonyInvite
    PlaceMonitor placeMonitor = null;
    synchronized (placeIdToMonitorMap) {
      placeMonitor = placeIdToMonitorMap.get(callId);
    }

    if (placeMonitor != null) {
      placeMonitor.callAccepted();
    }

    return localCallId;
  }

  /**
   * Connects to a call that has already been accepted.
   *
   * @param callId
   *          callId to connect to
   * @param callOptions
   *          the call options to connect with
   *
   * @throws TelephonyServiceException
   *           call cannot be connected
   */
  public void connectCall(CallId callId, CallOptions callOptions) throws TelephonyServiceException {
    // Unlike startCall, this adds neither moderatorId nor MaximumConferenceUsers and passes no
    // addresses. Only CallMedia is added.
    Call call = null;
    Properties callProperties = callOptions.getProperties();
    if (callProperties == null) {
      throw new InvalidParameterException(Errors.null_parameter);
    }
    String communityId = callProperties.getProperty("communityId"); //$NON-NLS-1$
    localUserId = getLocalUserId(communityId);

    // call media
    int callMedia = 1; // default audio
    if (callOptions.isVideoCall()) {
      callMedia = 3; // video
    }
    callProperties.setProperty("CallMedia", String.valueOf(callMedia)); //$NON-NLS-1$

    if (callIDsToCall.get(callProperties.getProperty("placeId")) == null) { //$NON-NLS-1$
      call = new Call(getSession(communityId), localUserId, communityId, null, callProperties, this);
    } else {
      call = callIDsToCall.get(callProperties.getProperty("placeId")); //$NON-NLS-1$
      call.initialize(getSession(communityId), localUserId, communityId, null, callProperties, this);
    }

    if (((CallOptionsInternal) callOptions).isTelephoneCall()) {
      callId.setIsTelephoneCall(true);
    }
    // The dial-request flag must be set before join(), which runs with it.
    call.setDialRequestNeeded(((CallOptionsInternal) callOptions).isDialRequestNeeded());
    // The Call is attached to the CallId so that getCall can find it in later operations on this
    // id.
    callId.setProviderData(call);
    call.join();
  }

  /**
   * Accepts an incoming call using the specified CallOptions to customize the call.
   *
   * @param callId
   *          identifies incoming call to connect
   * @param callOptions
   *          the call options to connect with
   *
   * @throws TelephonyServiceException
   *           call cannot be accepted
   *
   * @see com.ibm.collaboration.realtime.telephony.CallFactory
   * @see com.ibm.collaboration.realtime.telephony.CallOptions
   */
  @Override
  public CallId connectIncomingCall(String callId, CallOptions callOptions) throws TelephonyServiceException {
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", "connectIncomingCall", "entered for callId " + callId + //$NON-NLS-1$ //$NON-NLS-2$
          ", CallOptions is " + callOptions); //$NON-NLS-1$
    }

    // initialize active device addressUrl to null
    String addressUri = null;

    Properties callProperties = callOptions.getProperties();
    if (callProperties != null) {
      // the addressUri of the answering endpoint is passed on with the invitation response
      addressUri = callProperties.getProperty("addressUri"); //$NON-NLS-1$

      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "connectIncomingCall", "For callId " + callId + //$NON-NLS-1$ //$NON-NLS-2$
            ", addressUri is " + addressUri); //$NON-NLS-1$
      }

      // An empty addressUri is normalised to null, so the invitation response carries no phone
      // number instead of an empty one.
      if (addressUri != null && addressUri.length() == 0) {
        addressUri = null;
      }
    }

    // The accept step must come first, because it consumes the pending invitation and produces the
    // CallId that connectCall attaches the Call to.
    CallId localCallId = acceptIncomingCall(callId, addressUri);
    connectCall(localCallId, callOptions);
    return localCallId;
  }

  /**
   * Rejects an incoming call.
   *
   * @param callId
   *          identifies incoming call to reject
   */
  public void rejectIncomingCall(String callId) {
    sendInvitationResponse(callId, 0 /* rejected */);
  }

  /**
   * This returns null for a null id or for an id whose provider data is not a Call, such as a
   * CallId built from an invitation id alone.
   */
  protected Call getCall(CallId id) throws TelephonyServiceException {
    Call call = null;
    if (id != null) {
      Object providerData = id.getProviderData();
      if (providerData instanceof Call) {
        call = (Call) providerData;
      }
    }
    return call;
  }

  // ////////////////////////////////////////////////////////////////
  // Commands
  // ////////////////////////////////////////////////////////////////

  public Object executeCommand(String command, Object callOptions, CallId callId, String callerId)
      throws TelephonyServiceException {
    Object result = null;
    // Command names match exactly. An unknown command does nothing and returns null.
    if (command.equals("StartMonitoringCall")) { //$NON-NLS-1$
      result = startMonitoringCall(callOptions, callId, callerId);
    } else if (command.equals("StopMonitoringCall")) { //$NON-NLS-1$
      result = stopMonitoringCall(callOptions, callId);
    } else if (command.equals("ChangeModeratorRoleOfParticipant")) { //$NON-NLS-1$
      result = changeModeratorRoleOfParticipant(callOptions);
    }
    return result;
  }

  /**
   * Failures are logged and not propagated. If the place has no monitor or no conference
   * controller, nothing changes.
   */
  private Object changeModeratorRoleOfParticipant(Object callOptions) {
    Object result = null;

    try {
      CallOptions callOptionsObj = (CallOptions) callOptions;
      Properties callProperties = callOptionsObj.getProperties();
      if (callProperties == null) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No CallOptions properties available for monitoring call")); //$NON-NLS-1$
      }

      String communityId = callProperties.getProperty("communityId"); //$NON-NLS-1$
      if (communityId == null) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No communityId available for monitoring call")); //$NON-NLS-1$
      }

      PlaceMonitor placeMonitor = null;
      String placeId = callProperties.getProperty("placeId"); //$NON-NLS-1$
      if ((placeId == null)) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No placeId available for monitoring call")); //$NON-NLS-1$
      }
      String callerId = callProperties.getProperty("participantId"); //$NON-NLS-1$

      placeMonitor = placeIdToMonitorMap.get(placeId);
      if (placeMonitor != null && placeMonitor.getConferenceController() != null) {
        // changeToModerator is read with get rather than getProperty, so it must be stored as a
        // Boolean object, not a string.
        if (((Boolean) callOptionsObj.getProperties().get("changeToModerator")).booleanValue()) { //$NON-NLS-1$
          placeMonitor.getConferenceController().setUserProperty(callerId,
              "com.ibm.telephony.conferencing.property.Role", //$NON-NLS-1$
              "com.ibm.telephony.conferencing.property.ModeratorUserRole", //$NON-NLS-1$
              "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType"); //$NON-NLS-1$
        } else {
          placeMonitor.getConferenceController().setUserProperty(callerId,
              "com.ibm.telephony.conferencing.property.Role", //$NON-NLS-1$
              "com.ibm.telephony.conferencing.property.ParticipantUserRole", //$NON-NLS-1$
              "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType"); //$NON-NLS-1$
        }
      }
    } catch (Throwable exc) {
      logger.logp(Level.SEVERE, "TCSPICallServiceProvider", "changeModeratorRoleOfParticipant", exc.getMessage(), exc); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return result;
  }

  /**
   * Determines whether the specified participant muted his or her microphone audio.
   *
   * @param callId
   *          identifies the call
   * @param participantId
   *          identifies the participant
   *
   * @throws TelephonyServiceException
   *           could not determine status
   */
  protected boolean isParticipantSelfMuted(CallId callId, String participantId) throws TelephonyServiceException {
    Call call = getCall(callId);
    if (call == null) {
      return false;
    }
    return call.isParticipantSelfMuted(participantId);
  }

  protected boolean isParticipantSelfMutedVideo(CallId callId, String participantId) throws TelephonyServiceException {
    Call call = getCall(callId);
    if (call == null) {
      return false;
    }
    return call.isParticipantSelfMutedVideo(participantId);
  }

  /**
   * Ends a call.
   *
   * @param callId
   *          identifies the call to end
   *
   * @throws TelephonyServiceException
   *           call cannot be ended or call does not exist
   */
  public void endCall(CallId callId) throws TelephonyServiceException {
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", "endCall", "endCall called for CallId " + callId); //$NON-NLS-1$ //$NON-NLS-2$
    }

    Call call = getCall(callId);
    if (call != null) {
      call.end();
    }
    // dispatch a call terminated event
    CallEvent event = CallEventFactory.getInstance().createCallEvent();
    event.setEventType("callTerminated"); //$NON-NLS-1$
    event.setCallId(callId.getId());
    Object call1 = callIDsToCall.get(callId);

    dispatchEvent(event);

  }

  /**
   * Leaves an ended or ending call.
   *
   * @param callId
   *          identifies the call to leave
   *
   * @throws TelephonyServiceException
   *           call cannot be left or call does not exist
   */
  public void leaveCall(CallId callId) throws TelephonyServiceException {
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", "leaveCall", "leaveCall called for CallId " + callId); //$NON-NLS-1$ //$NON-NLS-2$
    }

    Call call = getCall(callId);
    if (call != null) {
      // A community recorded as logged out cannot be told about the leave. The leave then goes
      // ahead locally, and the event carries reason serviceTerminated.
      boolean canCommunicate = !isCommunityLoggedOut(call.getCommunityId());

      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "leaveCall", //$NON-NLS-1$ //$NON-NLS-2$
            "for leaveCall, canCommunicate is " + canCommunicate); //$NON-NLS-1$
      }

      if (!canCommunicate) {
        // A failed removal is recorded only for calls with an active place monitor, keyed by the
        // call's community.
        if (getPlaceMonitor(call.getId()) != null) {
          if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, "TCSPICallServiceProvider", "leaveCall", //$NON-NLS-1$ //$NON-NLS-2$
                "for leaveCall, adding " + localUserId + " to removeFailureNameMap for communityId " + //$NON-NLS-1$ //$NON-NLS-2$
                    call.getCommunityId() + " because canCommunicate is false"); //$NON-NLS-1$
          }
          markRemoveFailed(call.getCommunityId());
        }
      }

      // The participant is the local user this call was made with, the user of its community.
      String participantId = call.getLocalUserId();
      call.removeParticipant(participantId);

      call.leave(canCommunicate, false);

      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "leaveCall", //$NON-NLS-1$ //$NON-NLS-2$
            "Sending participantDisconnected for participant " + participantId); //$NON-NLS-1$
      }

      // dispatch a participant disconnected event
      CallEvent event = CallEventFactory.getInstance().createCallEvent();
      event.setEventType("participantDisconnected"); //$NON-NLS-1$
      event.setCallId(callId.getId());
      event.setParticipantId(participantId);
      Object call1 = callIDsToCall.get(callId);
      if (!canCommunicate) {
        event.setReason("serviceTerminated"); //$NON-NLS-1$
      }
      dispatchEvent(event);
    } else {
      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "leaveCall", //$NON-NLS-1$ //$NON-NLS-2$
            "Not sending participantDisconnected for participant " + localUserId + " because no TCSPI Call object"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  /**
   * Returns the maximum number of users that can or are allowed to participate in a conference call.
   *
   * @return maximum number of users
   *
   * @throws TelephonyServiceException
   *           property could not be retrieved
   */
  public int getMaximumUsers() throws TelephonyServiceException {
    return this.maximumUsers;
  }

  /**
   * Returns the service provider's version.
   *
   * @return service provider version
   */
  public String getServiceVersion() throws TelephonyServiceException {
    return "1.0"; //$NON-NLS-1$
  }

  /**
   * Determines whether the service provider is available.
   *
   * @return whether the service provider is available for use
   */
  public boolean isServiceAvailable() {
    return !telephonyServiceKeys.isEmpty();
  }

  /**
   * Locks the call.
   *
   * @param id
   *          identifies the call to lock
   *
   * @throws TelephonyServiceException
   *           call cannot be locked or call does not exist
   */
  public void lockCall(CallId id) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot lock call because " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.lock();
  }

  /**
   * Unlocks the call.
   *
   * @param id
   *          identifies the call to unlock
   *
   * @throws TelephonyServiceException
   *           call cannot be unlocked or call does not exist
   */
  public void unlockCall(CallId id) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot unlock because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.unlock();
  }

  /**
   * Mutes the call.
   *
   * @param id
   *          identifies the call to mute
   *
   * @throws TelephonyServiceException
   *           call cannot be muted or call does not exist
   */
  public void muteCall(CallId id) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot mute because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.setMute(true);
  }

  /**
   * Unmutes the call.
   *
   * @param id
   *          identifies the call to unmute
   *
   * @throws TelephonyServiceException
   *           call cannot be unmuted or call does not exist
   */
  public void unmuteCall(CallId id) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot unmute because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.setMute(false);
  }

  /**
   * Adds participants to a call.
   *
   * @param id
   *          identifies the call
   * @param aParticipants
   *          addresses of the participants
   *
   * @throws TelephonyServiceException
   *           participant cannot be added
   */
  @SuppressWarnings("unchecked")
  public void addParticipants(CallId id, List aParticipants) throws TelephonyServiceException {
    Call call = getCall(id);
    Iterator participantIt = aParticipants.iterator();
    while (participantIt.hasNext()) {
      Address participant = (Address) participantIt.next();
      call.addParticipant(participant);
    }
    // more than two participants make this a conference call
    if (call.getParticipantCount() > 2) {
      id.setIsConferenceCall(true);
    }
  }

  /**
   * Removes a participant from a call.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   *
   * @throws TelephonyServiceException
   *           participant cannot be removed
   */
  public void removeParticipant(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot remove participant " + participantId //$NON-NLS-1$
          + " because call " + id + " is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.removeParticipant(participantId);
  }

  /**
   * Removes multiple participants from a call.
   *
   * @param id
   *          identifies the call
   * @param participantIds
   *          identifies the participants to remove
   *
   * @throws TelephonyServiceException
   *           participants cannot be removed
   */
  @SuppressWarnings("unchecked")
  public void removeParticipants(CallId id, java.util.List participantIds) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot remove participants because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.removeParticipants(participantIds);
  }

  /**
   * Sets a property for the call.
   *
   * @param id
   *          identifies the call
   * @param name
   *          identifies the property
   * @param value
   *          property value
   *
   * @throws TelephonyServiceException
   *           property cannot be set
   */
  public void setCallProperty(CallId id, String name, String value) throws TelephonyServiceException {
    Call call = getCall(id);

    // invitationMessage may be set before the call is ready. placeId is read-only and is ignored
    // without error. Any other property requires a ready call.
    if ("invitationMessage".equals(name)) { //$NON-NLS-1$
      call.setInvitiationMessage(value);
    } else if ("placeId".equals(name)) { //$NON-NLS-1$
      // read only property, can't be set
    } else if (call.isReady()) {
      call.setProperty(name, value);
    } else {
      throw new TelephonyServiceException("Cannot set property " + name + " to " + //$NON-NLS-1$ //$NON-NLS-2$
          value + " because call " + id + " is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * Returns a property associated with a participant.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   * @param name
   *          identifies the property
   *
   * @return property value
   *
   * @throws TelephonyServiceException
   *           property could not be retrieved
   */
  public Object getParticipantProperty(CallId id, String participantId, String name) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot get property " + name + //$NON-NLS-1$
          " for participant " + participantId + " in call " + id + //$NON-NLS-1$ //$NON-NLS-2$
          " because call is not ready"); //$NON-NLS-1$
    }
    return call.getParticipantProperty(participantId, name);
  }

  /**
   * Sets a property for a single participant in a call.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   * @param name
   *          identifies the property
   * @param value
   *          property value
   *
   * @throws TelephonyServiceException
   *           property cannot be set
   */
  public void setParticipantProperty(CallId id, String participantId, String name, String value)
      throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException(NLS.bind(LogMessages.warn_cannot_set_property_call_not_ready,
          new String[] { name, value, participantId, id.getId() }));
    }
    call.setParticipantProperty(participantId, name, value);
  }

  /**
   * Sets a property for multiple participants in a call.
   *
   * @param id
   *          identifies the call
   * @param participantIds
   *          identifies the participants
   * @param name
   *          identifies the property
   * @param value
   *          property value
   *
   * @throws TelephonyServiceException
   *           property cannot be set
   */
  @SuppressWarnings("unchecked")
  public void setParticipantsProperty(CallId id, java.util.List participantIds, String name, String value)
      throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot set participants' property " + name + " to " + value //$NON-NLS-1$ //$NON-NLS-2$
          + " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.setParticipantProperty(participantIds, name, value);
  }

  /**
   * Returns the volume for a participant.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   *
   * @return volume setting
   *
   * @throws TelephonyServiceException
   *           volume could not be retrieved
   */
  public double getParticipantVolume(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot get participant volume for " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return call.getParticipantVolume(participantId);
  }

  /**
   * Sets the volume for a participant.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   * @param volume
   *          volume level
   *
   * @throws TelephonyServiceException
   *           volume cannot be set
   */
  public void setParticipantVolume(CallId id, String participantId, double volume) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot set volume for " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.setParticipantVolume(participantId, volume);
  }

  /**
   * Mutes the specified participant.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   *
   * @throws TelephonyServiceException
   *           participant cannot be muted
   */
  public void muteParticipant(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot mute participant " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.muteParticipant(participantId, true);
  }

  /**
   * Unmutes the specified participant.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   *
   * @throws TelephonyServiceException
   *           participant cannot be unmuted
   */
  public void unmuteParticipant(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot unmute participant " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.muteParticipant(participantId, false);
  }

  /**
   * Silences the audio from a call on the specified participant's client. There is a difference between muting a
   * participant and silencing his audio.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   *
   * @throws TelephonyServiceException
   *           participant cannot be silenced
   */
  public void silenceParticipant(CallId id, String participantId) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot silence participant " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.silenceParticipant(participantId, true);
  }

  /**
   * Sets the audio silence status for the specified participant.
   *
   * @param id
   *          identifies the call
   * @param participantId
   *          identifies the participant
   * @param silence
   *          True to silence the participant, false to un-silence
   *
   * @throws TelephonyServiceException
   *           participant cannot be silenced
   */
  public void silenceParticipantAudio(CallId id, String participantId, boolean silence) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot silence participant " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.silenceParticipantAudio(participantId, silence);
  }

  public void pauseCall(CallId id) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot pause because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.pause();
  }

  public void resumeCall(CallId id) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot resume because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.resume();
  }

  public void transferCall(CallId id, Address target) throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot transfer because call " + id //$NON-NLS-1$
          + " is not ready"); //$NON-NLS-1$
    }
    call.transfer(target);
    // the call goes on without the local user, who is not to end it for the others
    CallEvent event = CallEventFactory.getInstance().createCallEvent();
    event.setEventType("callTerminated"); //$NON-NLS-1$
    event.setCallId(id.getId());
    dispatchEvent(event);
  }

  /**
   * The held call (the one whose window asks for the merge) takes in the parties of the active
   * call, which the local user then leaves.
   */
  public void mergeCalls(CallId activeCallId, CallId heldCallId) throws TelephonyServiceException {
    Call call = getCall(heldCallId);
    Call other = getCall(activeCallId);
    if (!call.isReady() || other == null) {
      throw new TelephonyServiceException("cannot merge call " + activeCallId + " into call " //$NON-NLS-1$ //$NON-NLS-2$
          + heldCallId);
    }
    call.merge(other);
    leaveCall(activeCallId);
  }

  // //////////////////////////////////////////////////////////////////////////////////
  // Utility methods
  // //////////////////////////////////////////////////////////////////////////////////

  public void setProviderProperties(String communityId, String serviceProviderId, Properties serviceConfig) {
    // The subclass hook runs first, so logging, the maximum-user check and the stored config all
    // see the prepared properties.
    prepareProviderProperties(serviceConfig);

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(LogMessages.TCSPICallServiceProvider_16
          + getProviderPropertiesAsString(serviceConfig));
    }

    boolean isInternalServiceProvider = (
        (serviceProviderId != null) && isInternalServiceProviderId(serviceProviderId));

    // Only a non-internal service provider updates the maximumUsers property
    if (!isInternalServiceProvider) {
      String maxUsers = serviceConfig.getProperty("MaximumConferenceUsers"); //$NON-NLS-1$
      if (maxUsers != null) {
        boolean containsValidUserNumber = false;
        try {
          int intMaxUsers = Integer.valueOf(maxUsers);
          if (intMaxUsers > 1) {
            maximumUsers = intMaxUsers;
            containsValidUserNumber = true;
          }
        } catch (NumberFormatException exc) {
          // ignore - handle below
        }

        if (!containsValidUserNumber) {
          if (logger.isLoggable(Level.WARNING)) {
            logger.warning(NLS.bind(LogMessages.TCSPICallServiceProvider_20, maxUsers));
          }
        }
      }
    }

    // The capabilities event is dispatched before availability is marked. Listeners therefore know
    // the capabilities before they receive the service available event.
    Set<String> supportedCapabilities = getSupportedCapabilities(serviceConfig);
    CallEvent providerPropertiesEvent = CallEventFactory.getInstance().createProviderPropertiesEvent(serviceConfig,
        supportedCapabilities);

    dispatchEvent(providerPropertiesEvent);

    // The availability key uses the config's ServiceProviderId property, not the serviceProviderId
    // parameter.
    markServiceAvailability(communityId, true, serviceConfig);
  }

  /**
   * Subclasses may adjust the config here, before it is logged, checked and stored.
   */
  protected void prepareProviderProperties(Properties serverConfig) {
    // do nothing by default
  }

  /**
   * Given a DU address, returns true if that DU is a computer endpoint
   */
  protected boolean isComputer(String addressUri) {
    boolean isComputer = false;
    if (addressUri != null) {
      try {
        List endpoints = CallFactory.getInstance().createCallManager().getEndpoints();
        for (int idx = 0; idx < endpoints.size(); idx++) {
          EndpointDescriptor desc = (EndpointDescriptor) endpoints.get(idx);
          if (addressUri.equals(desc.getAddressUri()) && desc.isComputer()) {
            isComputer = true;
            break;
          }
        }
      } catch (TelephonyServiceException exc) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "isComputer", exc.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
            exc);
      }
    }
    return isComputer;
  }

  /**
   * Returns a list of endpoints for the signed-in user.
   *
   * @throws TelephonyServiceException
   *           if the endpoints could not be retrieved
   */
  public synchronized List getEndpoints() throws TelephonyServiceException {
    // This returns endpoints only after some external provider config is available. It reports one
    // corporate telephone endpoint per logged-in community whose local person has a valid
    // directory number.
    Vector endpoints = new Vector();

    if (!externalServiceConfigs.isEmpty()) {

      @SuppressWarnings("unchecked")
      List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
      for (Iterator<CommunityInternal> communityIt = communities.iterator(); communityIt.hasNext();) {
        CommunityInternal community = communityIt.next();
        if (community.isLoggedIn()) {
          Person localPerson = PeopleUtil.getLocalPerson(community);
          if (localPerson != null) {
            String id = localPerson.getId();
            // register property change listener
            if (!localUserIds.contains(id)) {
              localUserIds.add(id);
              localPerson.addPropertyChangeListener(new PersonPropertyChangeListener());
            }

            // check directory info
            PeopleUtil.getPeopleService().loadPersonData(new Person[] { localPerson });
            if (localPerson.getDirectoryInfo() != null) {
              String telephoneNumber = (String) localPerson.getDirectoryInfo().get("Telephone"); //$NON-NLS-1$
              if (isValidEndpoint(telephoneNumber)) {
                // The number is recorded so that PersonPropertyChangeListener can tell whether a
                // later directory update is a real change.
                localUserPhoneNumbers.put(id, telephoneNumber);

                EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor(localPerson.getId());
                endpoint.setLabel(Messages.corporate);
                endpoint.setDisplayValue(telephoneNumber);
                endpoint.setIsTelephone(!TelephonyCoreUtil.isSipUri(telephoneNumber));
                endpoint.setIsUserDefined(false);
                endpoint.setIsVideoDevice(false);
                endpoint.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(telephoneNumber));

                endpoints.add(endpoint);
              }
            }
          }
        }
      }
    }

    return endpoints;
  }

  // A plain phone number is not used when SUT is enabled and the STI service provider is present
  private boolean isValidEndpoint(String telephoneNumber) {
    if ((telephoneNumber == null) || (telephoneNumber.trim().length() == 0)) {
      return false;
    }

    // SIP and H.323 URIs are always valid. A plain number is valid unless SUT is enabled and the
    // sti service provider is registered.
    if (TelephonyCoreUtil.isSipUri(telephoneNumber) || TelephonyCoreUtil.isH323Uri(telephoneNumber)) {
      return true;
    }

    if (!PlatformUtil.isSutEnabled()) {
      return true;
    } else {
      if (ProviderFactory.getInstance().createServiceProviderManager()
          .getProvider("com.ibm.collaboration.realtime.telephony.sti.service") == null) { //$NON-NLS-1$
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the endpoints in a list that are no longer valid for the current user. Not supported by this provider.
   *
   * @param endpoints
   *          endpoints to check
   *
   * @return always null
   *
   * @throws TelephonyServiceException
   *           if the endpoints could not be retrieved
   */
  public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> endpoints)
      throws TelephonyServiceException {
    return null;
  }

  /**
   * Sets the preferred endpoint used for a call.
   *
   * @param endpoint
   *          endpoint to set as preferred; may be null
   * @param previousEndpoint
   *          previously preferred endpoint; may be null
   * @param preferred
   *          true indicates the endpoint should be preferred, false should be un-preferred
   *
   * @throws TelephonyServiceException
   *           the endpoint could not be set as preferred
   */
  public void setPreferredEndpoint(EndpointDescriptor endpoint, EndpointDescriptor previousEndpoint, boolean preferred)
      throws TelephonyServiceException {
    // Only telephone endpoints become preferred. If neither endpoint is a telephone, the previous
    // preference is kept. The preferred flag is not consulted.
    if ((endpoint != null) && endpoint.isTelephone()) {
      preferredAddressUri = endpoint.getAddressUri();
    } else if ((previousEndpoint != null) && previousEndpoint.isTelephone()) {
      preferredAddressUri = previousEndpoint.getAddressUri();
    }
  }

  /**
   * Returns the timeout for an incoming call.
   *
   * @return timeout, in seconds
   *
   * @throws TelephonyServiceException
   *           if the timeout could not be retrieved
   */
  public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException {
    // The timeout is stored in milliseconds, and the result is truncated. For example, 30000 ms
    // returns 30 and 1500 ms returns 1.
    return this.invitationTimeoutMsec / 1000;
  }

  /**
   * Sets the timeout for an incoming call.
   *
   * @param timeoutSeconds
   *          timeout, in seconds
   *
   * @throws TelephonyServiceException
   *           if the timeout could not be set
   */
  public void setIncomingCallTimeoutSeconds(int timeoutSeconds) throws TelephonyServiceException {
    // The value is multiplied by 1000 as an int. For example, 45 stores 45000. Values above
    // 2147483 seconds overflow int.
    this.invitationTimeoutMsec = timeoutSeconds * 1000;
  }

  // ///////////////////////////////////////////////////////
  // Accessors
  // ///////////////////////////////////////////////////////

  protected String getPreferredAddressUri() {
    return preferredAddressUri;
  }

  /**
   * This returns null when the community has no RtcSession. Callers such as getLocalUserId need a
   * session.
   */
  protected synchronized STSession getSession(String communityId) {
    STSession session = null;
    CommunityInternal community = CommunityUtil.getCommunityMgr().getCommunityInternal(communityId);
    RtcSession rtcSession = community.getRtcSession();
    if (rtcSession != null) {
      session = (STSession) rtcSession.getProtocolSession();
    }
    return session;
  }

  /**
   * Every CallPropertiesEvent that passes through here also updates maximumUsers from
   * MaximumConferenceUsers. As in setProviderProperties, only values above 1 are accepted.
   */
  protected void dispatchEvent(CallEvent event) {
    // an unparsable MaximumConferenceUsers is ignored, and a properties event
    // carrying nothing else is not sent
    if (event instanceof CallPropertiesEvent) {
      Properties properties = ((CallPropertiesEvent) event).getProperties();
      // A properties event without properties is dropped without dispatch.
      if (properties == null) {
        return;
      }
      // check MaximumConferenceUsers property
      String property = properties.getProperty("MaximumConferenceUsers"); //$NON-NLS-1$
      if ((property != null) && (property.trim().length() > 0)) {
        try {
          int value = Integer.parseInt(property);
          if (value > 1) {
            maximumUsers = value;
          }
        } catch (NumberFormatException numberformatexception) {
          // If MaximumConferenceUsers does not parse and is the only property, the event is
          // dropped. With other properties present, the event is still dispatched.
          if (properties.size() == 1) {
            return;
          }
        }
      }
    }
    try {
      // Listener failures are logged, so one faulty listener does not break the caller's flow.
      _listenerManager.dispatchEvent(event);
    } catch (Throwable exc) {
      if (logger.isLoggable(Level.SEVERE)) {
        logger.log(Level.SEVERE, LogMessages.TCSPICallServiceProvider_19, exc);
      }
    }
  }

  /**
   * This reads the id from the session's login, so it requires a logged-in community.
   */
  protected String getLocalUserId(String communityId) {
    CommunityService communityService = (CommunityService) getSession(communityId)
        .getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
    return communityService.getLogin().getMyUserInstance().getId().getId();
  }

  public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
    Call call = getCall(callId);
    if (call == null) {
      throw new UnknownCallException(Errors.unknown_call);
    }
    return call.getSupportedCapabilities();
  }

  public boolean isCapabilitySupported(String capability) {
    return DEFAULT_CAPABILITIES.contains(capability);
  }

  /**
   * Null arguments are rejected. A known Call answers for itself. A still-pending invitation id
   * uses the default list. Any other id is unknown.
   */
  public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
    boolean isSupported = false;

    if (capability == null || callId == null) {
      throw new InvalidParameterException(Errors.null_parameter);
    }

    Call call = getCall(callId);
    if (call != null) {
      isSupported = call.isCapabilitySupported(capability);
    } else if (isCallIdValid(callId)) {
      isSupported = isCapabilitySupported(capability);
    } else {
      throw new UnknownCallException(Errors.unknown_call);
    }

    return isSupported;
  }

  // /////////////////////////////////////////////////////////////
  // Listeners and Invitations
  // /////////////////////////////////////////////////////////////

  /**
   * Handles conference call invitations arriving from the client.
   *
   * @param in_invite
   *          the invite to handle
   */
  public void conferenceCallIncoming(CallInvite in_invite) {
    // NOP
  }

  /**
   * Handles a generic error coming back from the client.
   */
  public void error(int in_reqId, String in_msgId, int in_errLevel) {
    // NOP
  }

  /**
   * A telephony invitation as the phone grid hands it over: an audio invitation to a place,
   * without the conference's room, moderator and key. Its provider is the community's telephony
   * service, whose configuration this provider holds.
   */
  public TelephonyInvite telephonyInviteIncoming(String communityId, String contactId, String placeId,
      String message, int numInvitees, String productRelease) {
    String serviceProviderId = null;
    for (Properties serviceConfig : externalServiceConfigs.values()) {
      String id = serviceConfig.getProperty("ServiceProviderId", ""); //$NON-NLS-1$ //$NON-NLS-2$
      if (telephonyServiceKeys.contains(getServiceKey(communityId, id))) {
        serviceProviderId = id;
      }
    }
    return telephonyInviteIncoming(communityId, contactId, contactId, placeId, message, numInvitees,
        productRelease, Call.MEDIA_AUDIO, null, serviceProviderId, null, null);
  }

  /**
   * Handles a generic incoming telephony invitations coming from the client.
   */
  public TelephonyInvite telephonyInviteIncoming(String communityId, // community id
      String participantId, String caller,
      String placeId, // place id
      String details,
      int participantCount,
      String meetingNumber,
      int flags, // call media
      String meetingRoomId, String serviceProviderId, String moderatorId,
      String encryptionKey) {

    TelephonyInviteInternal response = null;

    // Only the first invitation for a place id is processed. While it is pending in invitations, a
    // repeat for the same id gets status 4 at once and raises no event. Note that the
    // place id also serves as the call id.
    IncomingCallEvent event = CallEventFactory.getInstance().createIncomingCallEvent();
    boolean isNewInvitation = false;
    synchronized (invitations) {
      if (!invitations.containsKey(placeId)) {
        invitations.put(placeId, event);
        isNewInvitation = true;
      }
    }
    if (isNewInvitation) {
      try {

        // Generate an event for any listening in to process the invitation
        event.setCallId(placeId);
        String callId = placeId;
        // the call id doubles as the place id
        event.setPlaceId(callId);
        event.setCommunityId(communityId);
        if ((participantCount > 2) || (meetingRoomId != null)) {
          event.setIsConferenceCall(true);
        }
        event.setParticipantId(participantId);
        event.setCallerName(caller);
        event.setDetails(details);
        CallOptions callOptions = CallFactory.getInstance().createCallOptions();

        Properties props = new Properties();
        if (meetingRoomId != null) {
          props.setProperty("MeetingRoomId", meetingRoomId); //$NON-NLS-1$
        }

        // set the encryption key if applicable
        if (encryptionKey != null) {
          props.setProperty("EncryptionKey", encryptionKey); //$NON-NLS-1$
        }

        // Check the service config to determine whether we can get the endpoint for the person
        if (serviceProviderId != null) {
          props.setProperty("ServiceProviderId", serviceProviderId); //$NON-NLS-1$
          String serviceKey = getServiceKey(communityId, serviceProviderId);
          // The config is looked up by community id plus provider id, with internal configs first
          // and external configs as the fallback.
          Properties serviceConfig = internalServiceConfigs.get(serviceKey);
          if (serviceConfig == null) {
            serviceConfig = externalServiceConfigs.get(serviceKey);
          }
          if (serviceConfig != null) {
            Boolean.parseBoolean(serviceConfig.getProperty("SIPConferenceEnabled", Boolean.FALSE.toString())); //$NON-NLS-1$
          }

          // The telephone decision depends on TelephoneConferenceEnabled in this provider's
          // config. Without a config, or with the flag off, the call is never a telephone call.
          // External providers always give a telephone call. Internal providers decide by the
          // participant's status.
          boolean isTelephoneEnabled = (
              serviceConfig != null ? Boolean.valueOf(serviceConfig.getProperty("TelephoneConferenceEnabled", //$NON-NLS-1$
                  Boolean.FALSE.toString())).booleanValue() : false);
          boolean isTelephoneCall = false;
          if (isTelephoneEnabled) {
            // determine if we have the status for the person to determine if SIP or non-SIP user
            if (isInternalServiceProviderId(serviceProviderId)) {
              if (((Person) PeopleUtil.getPerson(participantId, communityId)).getStatus() == 0) {
                if ((participantId == null) || participantId.startsWith("sip:")) { //$NON-NLS-1$
                  isTelephoneCall = true;
                } else {
                  int totalMsec = 0;
                  // This waits up to checkPersonStatusTimoutMsec (3000 ms by default), polling
                  // every 200 ms for at most 15 polls. If the person's status stays 0 for the
                  // whole window, this is a telephone call. The first non-zero status ends the
                  // wait and marks it a non-telephone call.
                  while (totalMsec < checkPersonStatusTimoutMsec) {
                    Thread.sleep(200L);
                    if (((Person) PeopleUtil.getPerson(participantId, communityId)).getStatus() != 0) {
                      isTelephoneCall = false;
                      break;
                    }
                    totalMsec += 200;
                    isTelephoneCall = true;
                  }
                }
              }
            } else {
              // external service providers are telephony only
              isTelephoneCall = true;
            }
          }

          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, "TCSPICallServiceProvider", "telephonyInviteIncoming", //$NON-NLS-1$ //$NON-NLS-2$
                "isTelephoneCall being set to " + isTelephoneCall); //$NON-NLS-1$
          }
          event.setIsTelephoneCall(isTelephoneCall);

        } else {
          // no service provider: telephone call
          event.setIsTelephoneCall(true);
        }

        // set the moderator of the conference
        if (moderatorId != null) {
          props.setProperty("moderatorId", moderatorId); //$NON-NLS-1$
        }
        callOptions.setProperties(props);
        // flags is the call media: 1 audio, 2 video, 3 both. Any other value marks neither. The
        // audio flag is set only for non-telephone calls, so a telephone call with flag 1 is
        // neither an audio nor a video call.
        switch (flags) { // call media
        case 1: // audio
          if (!event.isTelephoneCall()) {
            event.setIsAudioCall(true);
          }
          break;

        case 2: // video
          callOptions.setVideoCall(true);
          event.setIsVideoCall(true);
          break;

        case 3: // audio and video
          callOptions.setVideoCall(true);
          event.setIsVideoCall(true);
          if (!event.isTelephoneCall()) {
            event.setIsAudioCall(true);
          }
          break;
        default:
          break;
        }
        // The call options travel with the event so that listeners can connect using the offered
        // media and properties.
        event.setProviderData(callOptions);

        // The invitation must be registered before dispatch. A listener may accept or reject
        // synchronously inside dispatchEvent, and sendInvitationResponse only answers ids that are
        // still in this table.
        invitations.put(placeId, event);

        // give other components a moment when the place is already monitored or known
        try {
          // When the place already has a monitor or a known Call, dispatch waits one second first.
          // This gives other components a moment before listeners see the invitation.
          if ((placeIdToMonitorMap != null && placeIdToMonitorMap.containsKey(placeId)) ||
              (callIDsToCall != null && callIDsToCall.containsKey(placeId))) {

            Thread currentThread = Thread.currentThread();
            currentThread.sleep(1000);
            System.out.println("************* wait complete for incoming call");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        dispatchEvent(event);

        // wait for the call to either be accepted, rejected, or the call times out
        int totalMsec = 0;
        // This blocks the calling client thread until an answer or the timeout. The thread polls
        // every 200 ms, so the default 30000 ms timeout allows 150 polls. remove() consumes each
        // response, so it is acted on once. The status codes are 0 rejected, 1 accepted, 2
        // timeout, 3 error, 4 existing and 5 stale.
        while (totalMsec < invitationTimeoutMsec) {
          Thread.sleep(200L);
          // Responses are put here by sendInvitationResponse (accept or reject) or by
          // telephonyInviteCancelled (stale). Those calls run on other threads and already removed
          // or checked the invitations entry.
          response = (TelephonyInviteInternal) invitationResponses.remove(placeId);
          if (response != null) {
            // The same IncomingCallEvent object is re-dispatched with a new type. Listeners that
            // kept a reference to the incoming event will see its type change.
            if (response.getStatus() == 0 /* rejected */) {
              event.setEventType("participantInviteDeclined"); //$NON-NLS-1$
              event.setParticipantId(getLocalUserId(communityId));
              dispatchEvent(event);

              return response;
            } else {
              // The incoming call could be stale - the invitation could have been cancelled already
              if (response.getStatus() == 5 /* stale */) {
                invitations.remove(placeId);
                event.setEventType("incomingCallStale"); //$NON-NLS-1$
                dispatchEvent(event);
              }
              return response;
            }
          }
          totalMsec += 200;
        }

        // invite timed out
        response = new TelephonyInviteInternal();
        response.setStatus(2 /* timeout */);
        event.setEventType("incomingCallStale"); //$NON-NLS-1$
        dispatchEvent(event);
        invitations.remove(placeId);

      } catch (InterruptedException exc) {
        // interrupted - an error status is returned below
        invitations.remove(placeId);
      }
    } else { // block duplicate invitations
      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
            "telephonyInviteIncoming", //$NON-NLS-1$
            "Found existing invitation for placeId " + placeId //$NON-NLS-1$
                + ". Automatically declining this request"); //$NON-NLS-1$
      }

      response = new TelephonyInviteInternal();
      response.setStatus(4 /* existing */);
    }

    // response is still null only when a sleep was interrupted, in either the status wait or the
    // answer wait. The client then receives status 3.
    if (response == null) {
      response = new TelephonyInviteInternal();
      response.setStatus(3 /* error */);
    }

    return response;
  }

  /**
   * This is called when a waiting incoming call is cancelled.
   */
  public void telephonyInviteCancelled(String callId) {
    // This only posts status 5 for an invitation that is still pending. The waiting thread turns
    // it into an incomingCallStale event and returns it to the client.
    IncomingCallEvent event = (IncomingCallEvent) invitations.get(callId);
    if (event != null) {
      // Mark the invitation stale for the waiting "telephonyInviteIncoming" call
      TelephonyInviteInternal response = new TelephonyInviteInternal();
      response.setStatus(5 /* stale */);
      invitationResponses.put(callId, response);
    }
  }

  /**
   * Only invitations still pending are valid. The entry is removed on accept, reject or timeout.
   */
  public boolean isCallIdValid(String callId) {
    boolean isValid = false;

    if (callId != null) {
      if (invitations.containsKey(callId)) {
        isValid = true;
      }
    }

    return isValid;
  }

  /**
   * Indicates whether a callId refers to an existing or active call.
   */
  public boolean isCallIdValid(CallId callId) {
    // Lookup failures are logged and treated as invalid, so this never throws.
    boolean isValid = false;

    try {
      if (getCall(callId) != null) {
        isValid = true;
      } else if (callId != null) {
        isValid = isCallIdValid(callId.getId());
      }
    } catch (Throwable exc) {
      logger.throwing(TCSPICallServiceProvider.class.getName(), "isCallIdValid", exc); //$NON-NLS-1$
    }
    return isValid;
  }

  private void sendInvitationResponse(String placeId, int response) {
    sendInvitationResponse(placeId, response, null);
  }

  /**
   * This answers only an invitation that is still pending. Removing it first makes a second accept
   * or reject for the same id a no-op. The waiting telephonyInviteIncoming thread then picks up
   * the response by place id.
   */
  protected void sendInvitationResponse(String placeId, int response, String phoneNumber) {
    if (invitations.remove(placeId) != null) {
      TelephonyInviteInternal invitationResponse = new TelephonyInviteInternal();
      invitationResponse.setStatus(response);
      // A null phone number leaves the response without an endpoint. connectIncomingCall passes
      // null for a missing or empty addressUri.
      if (phoneNumber != null) {
        if (logger.isLoggable(Level.FINER)) {
          logger.logp(Level.FINER, "TCSPICallServiceProvider", "sendInvitationResponse", "Setting TelephonyInviteInternal phoneNumber to " + phoneNumber); //$NON-NLS-1$ //$NON-NLS-2$
        }
        invitationResponse.setPhoneNumber(phoneNumber);
      }
      invitationResponses.put(placeId, invitationResponse);
    }
  }

  protected void markServiceAvailability(String communityId, boolean serviceAvailable) {
    // Enumerate over configs to see if this is service is registered
    List configs = new ArrayList();
    // Both config maps are copied into a list before the loop. markServiceAvailability(3 args)
    // removes entries from those maps, and iterating their live views while removing would fail.
    configs.addAll(getInternalServiceConfigs().values());
    configs.addAll(getExternalServiceConfigs().values());

    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
          "markServiceAvailability", //$NON-NLS-1$
          new StringBuffer().append("communityId=") //$NON-NLS-1$
              .append(communityId).append(" available=") //$NON-NLS-1$
              .append(serviceAvailable).append(" configs size=") //$NON-NLS-1$
              .append(configs.size()).toString());
    }

    for (int index = 0; index < configs.size(); index++) {
      Properties serviceConfig = (Properties) configs.get(index);

      // Only configs whose communityId property equals the given id are re-marked. Each one is
      // then withdrawn by its own ServiceProviderId key.
      String curCommId = serviceConfig.getProperty("communityId", ""); //$NON-NLS-1$ //$NON-NLS-2$
      if (curCommId.equals(communityId)) {
        markServiceAvailability(communityId, serviceAvailable, serviceConfig);
      }
    }
  }

  /**
   * Record a service available event for the given community.
   *
   * @param communityId
   *          the community id whose value as a change has occurred.
   *
   * @param serviceAvailable
   *          Boolean indication of whether the service is available.
   * @param serviceConfig
   *          Property based service configuration
   */
  protected void markServiceAvailability(String communityId, boolean serviceAvailable, Properties serviceConfig) {
    // A config without ServiceProviderId is keyed by the community id alone. It is never treated
    // as internal, because isInternalServiceProviderId needs the prefix.
    String serviceProviderId = serviceConfig.getProperty("ServiceProviderId", ""); //$NON-NLS-1$ //$NON-NLS-2$
    if (logger.isLoggable(Level.FINE)) {
      if (serviceProviderId == null) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
            "markServiceAvailability", "WARNING: Missing service provider ID"); //$NON-NLS-1$
      }
      logger.logp(Level.FINE, "TCSPICallServiceProvider", "markServiceAvailability", //$NON-NLS-1$ //$NON-NLS-2$
          new StringBuffer().append("communityId=")//$NON-NLS-1$
              .append(communityId)//
              .append(" serviceProviderId=").append(serviceProviderId)//$NON-NLS-1$
              .append(" available=") //$NON-NLS-1$
              .append(serviceAvailable)//
              .append(" serviceConfig=")//$NON-NLS-1$
              .append(getProviderPropertiesAsString(serviceConfig))//
              .toString());
    }

    boolean serviceAvailabilityChanged = false;
    boolean isTelephonyEnabled = Boolean.valueOf(
        serviceConfig.getProperty("TelephoneConferenceEnabled", Boolean.FALSE.toString())).booleanValue(); //$NON-NLS-1$
    boolean isSipEnabled = Boolean.valueOf(
        serviceConfig.getProperty("SIPConferenceEnabled", Boolean.FALSE.toString()))//$NON-NLS-1$
            .booleanValue();
    // The key is community id and provider id joined without a separator. For example, "c1" and
    // "com.ibm.mediaserver.a" give "c1com.ibm.mediaserver.a".
    String serviceKey = getServiceKey(communityId, serviceProviderId);
    // Availability is tracked by presence in the config maps. Only a real transition (absent to
    // available, or present to unavailable) changes the maps and dispatches events, so repeated
    // calls with the same state are silent.
    boolean serviceWasAvailable = internalServiceConfigs.containsKey(serviceKey) ||
        externalServiceConfigs.containsKey(serviceKey);

    // Record the service availability change, if necessary
    if (serviceAvailable && !serviceWasAvailable) {
      serviceAvailabilityChanged = true;
      if ((serviceProviderId != null) && isInternalServiceProviderId(serviceProviderId)) {
        internalServiceConfigs.put(serviceKey, serviceConfig);
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(NLS.bind("Added internal service config, serviceKey:{0} serviceProvider:{1}", //$NON-NLS-1$
              serviceKey, serviceProviderId));
        }
      } else {
        externalServiceConfigs.put(serviceKey, serviceConfig);
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(NLS.bind("Added external service config, serviceKey:{0} serviceProvider:{1}", //$NON-NLS-1$
              serviceKey, serviceProviderId));
        }
      }
    } else if (!serviceAvailable && serviceWasAvailable) {
      serviceAvailabilityChanged = true;
      if ((serviceProviderId != null) && isInternalServiceProviderId(serviceProviderId)) {
        internalServiceConfigs.remove(serviceKey);
      } else {
        externalServiceConfigs.remove(serviceKey);
      }
    }

    // Dispatch the service availability change notification, if necessary; an available service
    // whose properties were asked for again is told again, to listeners added since (a room's)
    if (serviceAvailabilityChanged || serviceAvailable) {
      // Only telephony-enabled configs add or remove keys in telephonyServiceKeys.
      // isServiceAvailable is therefore true only while at least one such config is available.
      if (isTelephonyEnabled) {
        // at this point we need to synchronize the data structure
        synchronized (telephonyServiceKeys) {
          if (serviceAvailable && !telephonyServiceKeys.contains(serviceKey)) {
            telephonyServiceKeys.add(serviceKey);
          } else if (!serviceAvailable && telephonyServiceKeys.contains(serviceKey)) {
            telephonyServiceKeys.remove(serviceKey);
          }
        }

        // Prepare the service event
        ServiceEvent event = serviceAvailable ? CallEventFactory.getInstance().createServiceAvailableEvent()
                                              : CallEventFactory.getInstance().createServiceUnavailableEvent();
        event.setServiceType("typeTelephony"); //$NON-NLS-1$
        event.setProviderId(serviceProviderId);
        event.setCommunityId(communityId);
        event.setProviderData("typeTelephony"); //$NON-NLS-1$

        dispatchEvent(event);
      }

      // A config with both flags dispatches two events, one for telephony and one for audio/video.
      // A config with neither flag changes the maps but dispatches nothing.
      if (isSipEnabled) {
        // Prepare the service event
        ServiceEvent event = serviceAvailable ? CallEventFactory.getInstance().createServiceAvailableEvent()
                                              : CallEventFactory.getInstance().createServiceUnavailableEvent();
        event.setServiceType("typeAudioVideo"); //$NON-NLS-1$
        event.setProviderId(serviceProviderId);
        event.setCommunityId(communityId);
        event.setProviderData("typeAudioVideo"); //$NON-NLS-1$

        dispatchEvent(event);
      }
    }

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(new StringBuffer().append("Marked service availability, communityId=") //$NON-NLS-1$
          .append(communityId) //
          .append(" serviceProviderId=") //$NON-NLS-1$
          .append(serviceProviderId) //
          .append(" serviceAvailable=") //$NON-NLS-1$
          .append(serviceAvailable).toString());
    }
  }

  /**
   * Record a SIP service availability change for the given community.
   *
   * @param communityId
   *          the community id whose value as a change has occurred.
   *
   * @param available
   *          Boolean indication of whether the service is available.
   */
  protected void markSipServiceAvailability(String communityId, boolean available) {

    // the change is only logged

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(NLS.bind(LogMessages.tcspiSipServiceAvailable, Boolean.toString(available)));
    }
  }

  /**
   * Policy keys are compared exactly. Unknown keys are only logged.
   */
  protected void handlePolicyChanged(String communityId, Object key, Object value) {
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", "handlePolicyChanged", " communityId=" + communityId + //$NON-NLS-1$ //$NON-NLS-2$
          " policyKey=" + key + //$NON-NLS-1$
          " policyValue=" + value); //$NON-NLS-1$
    }
    // TcspiSvcAvail true re-requests the provider properties, and false withdraws every config of
    // the community. A non-Boolean value is ignored.
    if ("TcspiSvcAvail".equals(key)) { //$NON-NLS-1$
      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "handlePolicyChanged", //$NON-NLS-1$ //$NON-NLS-2$
            "received TCSPI_SVC_AVAILABLE=" + value); //$NON-NLS-1$
      }
      if ((value != null) && (value instanceof Boolean)) {
        boolean available = ((Boolean) value).booleanValue();
        if (available) {
          requestProviderProperties(communityId);
        } else {
          // no longer available
          if (communityId != null) {
            markServiceAvailability(communityId, false /* serviceAvailable */);
          }
        }
      }
    } else if ("TcspiSipSvcAvailable".equals(key)) { //$NON-NLS-1$
      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "handlePolicyChanged", //$NON-NLS-1$ //$NON-NLS-2$
            "received TCSPI_SIP_SVC_AVAILABLE=" + value); //$NON-NLS-1$
      }
      if ((value != null) && (value instanceof Boolean)) {
        boolean available = ((Boolean) value).booleanValue();
        if (communityId != null) {
          markSipServiceAvailability(communityId, available);
        }
      }
    }
  }

  /**
   * Validation failures and all other exceptions are logged here and never reach executeCommand's
   * caller. The result is always null.
   */
  protected Object startMonitoringCall(Object callOptions, CallId callId, String callerId)
      throws TelephonyServiceException {
    Object result = null;

    // Try to start the PlaceMonitor for the conference place
    try {
      CallOptions callOptionsObj = (CallOptions) callOptions;
      Properties callProperties = callOptionsObj.getProperties();
      if (callProperties == null) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No CallOptions properties available for monitoring call")); //$NON-NLS-1$
      }

      // Retrieve Community Id and the place id of the conference. Without a CallId the
      // placeId property is used.
      String communityId = callProperties.getProperty("communityId"); //$NON-NLS-1$
      if (communityId == null) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No communityId available for monitoring call")); //$NON-NLS-1$
      }

      String placeId = null;
      // An explicit CallId takes priority over the placeId property. The callerId argument
      // likewise takes priority over participantId.
      if (callId != null) {
        placeId = callId.getId();
      } else {
        placeId = callProperties.getProperty("placeId"); //$NON-NLS-1$
      }
      if (placeId == null) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No placeId available for monitoring call")); //$NON-NLS-1$
      }
      if (callerId == null) {
        callerId = callProperties.getProperty("participantId"); //$NON-NLS-1$
      }
      if (callerId == null) {
        ExceptionThrower.throwServiceException(new TelephonyServiceException(
            "No participantId available for monitoring call for placeId " + //$NON-NLS-1$
                placeId));
      }

      startMonitoringCall(placeId, communityId, callerId, false /* restart */);
    } catch (Throwable exc) {
      logger.logp(Level.SEVERE, "TCSPICallServiceProvider", "startMonitoringCall", exc.getMessage(), exc); //$NON-NLS-1$ //$NON-NLS-2$
    }

    return result;
  }

  protected Object startMonitoringCall(String placeId, String communityId, String callerId, boolean restart)
      throws TelephonyServiceException {

    PlaceMonitor placeMonitor = null;
    TelephonyServiceException monitorException = null;

    try {
      if (logger.isLoggable(Level.FINE)) {
        logger.logp(Level.FINE, "TCSPICallServiceProvider", "startMonitoringCall", "starting to monitor call for placeId " + //$NON-NLS-1$ //$NON-NLS-2$
            placeId);
      }

      // only one monitor per place; a further request is ignored
      boolean existingPlaceMonitor = false;
      // At most one monitor exists per place. It is stored and joined under the map lock, so two
      // concurrent requests cannot both join the same place.
      synchronized (placeIdToMonitorMap) {
        PlaceMonitor currentMonitor = placeIdToMonitorMap.get(placeId);
        if (currentMonitor == null) {
          currentMonitor = new PlaceMonitor(this, communityId, placeId, callerId, restart);
          // check that we have a valid session object
          if (currentMonitor.getSession() != null) {
            placeIdToMonitorMap.put(placeId, currentMonitor);
            currentMonitor.joinPlace();
            placeMonitor = currentMonitor;
          } else {
            monitorException = new TelephonyServiceException(
                "Failed to create STSession for community " + communityId); //$NON-NLS-1$
          }
        } else {
          existingPlaceMonitor = true;
          placeMonitor = currentMonitor;
        }
      }

      if (existingPlaceMonitor) {
        if (logger.isLoggable(Level.FINE)) {
          logger.logp(Level.FINE, "TCSPICallServiceProvider", "startMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
              "found existing PlaceMonitor for placeId " + placeId //$NON-NLS-1$
                  + ". Ignoring new request"); //$NON-NLS-1$
        }
      }
    } catch (Throwable exc) {
      logger.logp(Level.SEVERE, "TCSPICallServiceProvider", "startMonitoringCall", exc.getMessage(), exc); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // This is thrown outside the try block, so the catch-all above does not swallow it. Other
    // failures are only logged and return null. The Object-based wrapper logs even this exception.
    if (monitorException != null) {
      throw monitorException;
    }

    return placeMonitor;
  }

  /**
   * Without a CallId, the place id comes from the options' properties. A missing place id stops
   * nothing, and errors are only logged.
   */
  protected Object stopMonitoringCall(Object callOptions, CallId callId) throws TelephonyServiceException {
    Object result = null;

    try {
      String placeId = null;
      if (callId != null) {
        placeId = callId.getId();
      } else {
        CallOptions callOptionsObj = (CallOptions) callOptions;
        Properties callProperties = callOptionsObj.getProperties();
        placeId = callProperties.getProperty("placeId"); //$NON-NLS-1$
      }

      if (placeId != null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.logp(Level.FINE, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
              "stopping monitor for call with placeId " + placeId); //$NON-NLS-1$
        }

        stopMonitoringCall(placeId, false /* restart */);
      }
    } catch (Throwable exc) {
      logger.logp(Level.SEVERE, "TCSPICallServiceProvider", "stopMonitoringCall", exc.getMessage(), exc); //$NON-NLS-1$ //$NON-NLS-2$
    }

    return result;
  }

  protected synchronized Object stopMonitoringCall(String placeId, boolean restart) {
    return stopMonitoringCall(placeId, restart, false);
  }

  /**
   * This is synchronized on the provider, and the map has its own lock as well. Failures are
   * logged, and the removed monitor (or null) is returned.
   */
  protected synchronized Object stopMonitoringCall(String placeId, boolean restart, boolean forcedToLeave) {
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
          "stopMonitoringCall called for placeId " + placeId + ", restart=" + restart + ", forcedDown=" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
              forcedToLeave);
    }

    PlaceMonitor placeMonitor = null;

    try {
      if (placeId != null) {
        synchronized (placeIdToMonitorMap) {
          // The monitor is removed from the map before it leaves the place. The restart below can
          // then create a fresh monitor instead of finding the old one and ignoring the request.
          placeMonitor = placeIdToMonitorMap.remove(placeId);
        }

        if (placeMonitor != null) {
          if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
                "leaving place in PlaceMonitor for call with placeId " + placeId); //$NON-NLS-1$
          }

          // update restart flag if there is an existing monitor
          if (forcedToLeave) {
            if (logger.isLoggable(Level.FINE)) {
              logger.logp(Level.FINE, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
                  "stopMonitoringCall called for placeId " //$NON-NLS-1$
                      + placeId
                      + " adding entry to forcedDown map for " //$NON-NLS-1$
                      + " partipantId " //$NON-NLS-1$
                      + placeMonitor.getParticipantId()
                      + " and communityId " //$NON-NLS-1$
                      + placeMonitor.getCommunityId());
            }
            // A forced leave records one entry per community, with restart set to true. A later
            // forced leave in the same community overwrites it.
            monitorForcedDownMap.put(
                placeMonitor.getCommunityId(),
                new MonitorPlacePart(placeMonitor.getPlaceId(), placeMonitor.getParticipantId(), true));
          } else {
            // A voluntary stop does not remove the community's forced-down entry. It only clears
            // its restart flag.
            Object temp = monitorForcedDownMap.get(placeMonitor.getCommunityId());
            if (temp != null) {
              if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
                    "stopMonitoringCall called for placeId " + placeId //$NON-NLS-1$
                        + " indicating no restart in forcedDown map for " //$NON-NLS-1$
                        + " communityId " //$NON-NLS-1$
                        + placeMonitor.getCommunityId());
              }
              MonitorPlacePart temp1 = (MonitorPlacePart) temp;
              temp1.setRestartMonitor(false);
            }

          }
          placeMonitor.leavePlace();

          if (restart) {
            if (logger.isLoggable(Level.FINE)) {
              logger.logp(Level.FINE, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
                  "PlaceMonitor for id " + placeId + " being restarted"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // The replacement monitor reuses the old community and participant, and is created
            // with restart false.
            startMonitoringCall(placeId, placeMonitor.getCommunityId(), placeMonitor.getParticipantId(), /* restart */
                false);
          } else {
            if (logger.isLoggable(Level.FINER)) {
              logger.logp(Level.FINER, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
                  "PlaceMonitor for call with placeId " + placeId + //$NON-NLS-1$
                      " not restarted because restart not requested"); //$NON-NLS-1$
            }
          }
        } else {
          if (logger.isLoggable(Level.WARNING)) {
            logger.logp(Level.WARNING, "TCSPICallServiceProvider", "stopMonitoringCall", //$NON-NLS-1$ //$NON-NLS-2$
                "Did not find  PlaceMonitor for call with placeId " + placeId); //$NON-NLS-1$
          }
        }
      }
    } catch (Throwable exc) {
      logger.logp(Level.SEVERE, "TCSPICallServiceProvider", "stopMonitoringCall", exc.getMessage(), exc); //$NON-NLS-1$ //$NON-NLS-2$
    }

    return placeMonitor;
  }

  protected PlaceMonitor getPlaceMonitor(String callId) {
    PlaceMonitor result = null;

    synchronized (placeIdToMonitorMap) {
      result = placeIdToMonitorMap.get(callId);
    }

    return result;
  }

  // Records the place and participant of a monitor that was forced to leave its place
  static class MonitorPlacePart {
    private String placeId = null;
    private String participantId = null;
    private boolean restartMonitor = false;

    public MonitorPlacePart(String placeId, String participantId, boolean restartMonitor) {
      this.placeId = placeId;
      this.participantId = participantId;
      this.restartMonitor = restartMonitor;
    }

    public String getPlaceId() {
      return this.placeId;
    }

    public String getParticipantId() {
      return this.participantId;
    }

    public boolean getRestartMonitor() {
      return this.restartMonitor;
    }

    public void setRestartMonitor(boolean restartMonitor) {
      this.restartMonitor = restartMonitor;
    }
  }

  /**
   * Call events are routed through dispatchEvent, so property events also update maximumUsers.
   */
  class CallHandler implements CallListener {
    private static final long serialVersionUID = 1L;

    public void processCallEvent(CallEvent event) {
      dispatchEvent(event);
    }
  }

  private class MessageEventListener extends MessageEventAdapter {

    public boolean handleMessageEvent(MessageEvent event) {
      boolean eventHandled = false;

      // On disconnect, every config of that community is marked unavailable. A null community id
      // is ignored but still counts as handled.
      if (event.matches(MessageEventConstants.PolicyChanged)) {
        String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
        Object key = event.getProperty("policyKey"); //$NON-NLS-1$
        Object value = event.getProperty("policyValue"); //$NON-NLS-1$
        handlePolicyChanged(communityId, key, value);
        eventHandled = true;

      } else if (event.matches(MessageEventConstants.ImDisconnected)) {
        String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
        if (communityId != null) {
          markServiceAvailability(communityId, false /* serviceAvailable */);
        }
        eventHandled = true;
      }

      return eventHandled;
    }
  }

  private class PersonPropertyChangeListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent event) {
      if ("directoryInfo".equals(event.getPropertyName())) { //$NON-NLS-1$
        DirectoryInfo directoryInfo = (DirectoryInfo) event.getNewValue();
        if (directoryInfo != null) {
          String telephoneNumber = (String) directoryInfo.get("Telephone"); //$NON-NLS-1$
          if ((telephoneNumber != null) && (telephoneNumber.trim().length() > 0)) {
            // only do something if the value has changed
            Person person = (Person) event.getSource();
            // A change event fires only when the number differs from the last recorded one. Blank
            // numbers are ignored, and a person with no recorded number counts as changed.
            if ((person != null) && !telephoneNumber.equals(localUserPhoneNumbers.get(person.getId()))) {
              // update saved phone number
              localUserPhoneNumbers.put(person.getId(), telephoneNumber);

              // dispatch provider endpoint changed event
              CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
              callEvent.setEventType("providerEndpointChange"); //$NON-NLS-1$
              dispatchEvent(callEvent);
            }
          }
        }
      }

    }
  }

  // the current logged in UID for the provider
  public String getLocalUserId() {
    return localUserId;
  }

  public void setLocalUserId(String localUserId) {
    this.localUserId = localUserId;
  }

  /**
   * At FINER every property is listed, although Properties.list shortens values longer than 40
   * characters. Otherwise, label, message, title and error text keys are omitted to keep the log
   * short.
   */
  public String getProviderPropertiesAsString(Properties props) {
    String props2String = ""; //$NON-NLS-1$
    if (props != null) {
      String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

      if (logger.isLoggable(Level.FINER)) {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        props.list(out);
        props2String = lineSeparator + sw.toString();
      } else {
        // don't log all the Labels
        StringBuffer sb = new StringBuffer();
        for (Iterator itr = props.entrySet().iterator(); itr.hasNext();) {
          Map.Entry entry = (Map.Entry) itr.next();
          String key = (String) entry.getKey();
          if (!key.contains("Label") && //$NON-NLS-1$
              !key.contains("RequiredMsg") && //$NON-NLS-1$
              !key.contains("DialogTitle") && //$NON-NLS-1$
              !key.startsWith("com.ibm.telephony.conferencing.error")) { //$NON-NLS-1$
            sb.append(entry.toString()).append(lineSeparator);
          }
        }
        props2String = sb.toString();
      }
    }
    return props2String;
  }

  /**
   * Determines if the community has "logged out".
   *
   * @param communityId
   *          the community to check.
   *
   * @return the community log-out state
   */
  protected boolean isCommunityLoggedOut(String communityId) {
    // A community not present in the map counts as logged in. The entry is added on logout and
    // removed on login.
    boolean isLoggedOut = false;

    if (communityId != null) {
      Boolean temp = communityLoggedOutMap.get(communityId);
      if (temp != null) {
        isLoggedOut = temp.booleanValue();
      }
    }

    return isLoggedOut;
  }

  /**
   * Updates the community logged in/out state.
   *
   * @param isLoggedIn
   *          indication of whether the community has logged in or logged out
   *
   * @param communityId
   *          the community id whose login state has changed.
   *
   */
  protected void handleCommunityLoginLogout(boolean isLoggedIn, String communityId) {
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
          "handleCommunityLoginLogout", //$NON-NLS-1$
          "handleCommunityLoginLogout for communityId " + communityId + //$NON-NLS-1$
              ", loggedIn is " + isLoggedIn); //$NON-NLS-1$
    }

    if (isLoggedIn) {
      // No longer logged out - remove from saved list
      communityLoggedOutMap.remove(communityId);
    } else {
      // Record logged out state for the community
      communityLoggedOutMap.put(communityId, Boolean.TRUE);
    }
  }

  /**
   * Marks the community has an attempt to remove the local user from a conference Place failed.
   *
   * @param communityId
   *          the community which whose remove failed attempt is recorded.
   *
   */
  protected void markRemoveFailed(String communityId) {
    removeFailureMap.put(communityId, Boolean.TRUE);
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
          "markRemoveFailed", //$NON-NLS-1$
          new StringBuffer().append("Marked lastRemoveFailed for communityId=") //$NON-NLS-1$
              .append(communityId).toString());
    }
  }

  /**
   * Marks the community has an attempt to remove the local user from a conference Place succeeded.
   *
   * @param communityId
   *          the community which whose remove succeeded attempt is recorded.
   *
   */
  protected void unmarkRemoveFailed(String communityId) {
    removeFailureMap.remove(communityId);
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
          "unmarkRemoveFailed", //$NON-NLS-1$
          new StringBuffer().append("Unmarked lastRemoveFailed for communityId=") //$NON-NLS-1$
              .append(communityId).toString());
    }
  }

  /**
   * Queries if the last attempt to remove the local user from a conference Place failed.
   *
   * @param communityId
   *          the community which to query if last remove failed.
   *
   */
  protected boolean didLastRemoveFail(String communityId) {
    // A community with no record counts as not failed. Records are cleared only by
    // unmarkRemoveFailed.
    boolean removeFailed = false;

    Boolean temp = removeFailureMap.get(communityId);
    if (temp != null) {
      removeFailed = temp.booleanValue();
    }

    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, "TCSPICallServiceProvider", //$NON-NLS-1$
          "didLastRemoveFail", //$NON-NLS-1$
          new StringBuffer().append("didLastRemoveFail returning ") //$NON-NLS-1$
              .append(removeFailed).append(" for communityId ") //$NON-NLS-1$
              .append(communityId).toString());
    }
    return removeFailed;
  }

  /**
   * Properties rejects null values, so every optional key is set only when it is non-null.
   * ExpectedConferenceUsers and CallMedia are always present.
   */
  protected Properties getCallProperties(String communityId, String participantId, String caller, String placeId,
      String details, int expectedConferenceUsers, String meetingNumber, int callMedia, String meetingRoomId,
      String serviceProviderId, String moderatorId, String encryptionKey) {
    Properties props = new Properties();
    if (communityId != null) {
      props.setProperty("communityId", communityId); //$NON-NLS-1$
    }
    if (placeId != null) {
      props.setProperty("placeId", placeId); //$NON-NLS-1$
    }

    props.setProperty("ExpectedConferenceUsers", String.valueOf(expectedConferenceUsers)); //$NON-NLS-1$
    props.setProperty("CallMedia", String.valueOf(callMedia)); //$NON-NLS-1$
    if (meetingRoomId != null) {
      props.setProperty("MeetingRoomId", meetingRoomId); //$NON-NLS-1$
    }
    if (serviceProviderId != null) {
      props.setProperty("ServiceProviderId", serviceProviderId); //$NON-NLS-1$
    }

    if (moderatorId != null) {
      props.setProperty("moderatorId", moderatorId); //$NON-NLS-1$
    }

    if (encryptionKey != null) {
      props.setProperty("EncryptionKey", encryptionKey); //$NON-NLS-1$
    }

    return props;
  }

  protected boolean isSIPTrunkingEnabled(String communityID) {
    Policy policy = MediaPolicyResolver.getInstance().getMediaPolicy(communityID, "av.allowSIPTrunking"); //$NON-NLS-1$
    boolean trunkingEnabledValue = false;
    if (policy != null) {
      // The policy value is cast to Boolean. A missing policy means disabled.
      trunkingEnabledValue = ((Boolean) policy.getAttrValue()).booleanValue();
    }
    return trunkingEnabledValue;
  }

  protected boolean isAVEnabled(String communityID) {
    boolean isAVEnabledCheck = false;
    final String key = "av.avCapAvailableThroughSMS"; //$NON-NLS-1$
    int enabled = 0;

    Policy policy = MediaPolicyResolver.getInstance().getMediaPolicy(communityID, key);

    if (policy != null) {
      try {
        // The policy value may be an Integer or any value whose text parses as an int. A value
        // that does not parse throws NumberFormatException to the caller. Only values above 0
        // enable audio/video.
        enabled = (Integer) policy.getAttrValue();
      } catch (ClassCastException exc) {
        logger.logp(Level.WARNING, "TCSPICallServiceProvider", "isAVEnabled", exc.toString(), exc); //$NON-NLS-1$ //$NON-NLS-2$
        String valString = policy.getAttrValue().toString();
        enabled = Integer.parseInt(valString);
      }

      if (enabled > 0) {
        isAVEnabledCheck = true;
      }
    }
    return isAVEnabledCheck;
  }

  /**
   * Look up service configuration error code message text from message resources for a given error code.
   *
   * @param errorCode
   *          the error code as set in the key com.ibm.collaboration.realtime.multimedia.conferencing.errorCode by
   *          service configuration call results.
   *
   * @return message the text for the key provided by the errorCode input
   */
  protected String getErrorMessageText(String errorCode) {
    // This returns null for a null code, for a missing bundle and for a missing key.
    // MissingResourceException covers both missing cases.
    String msg = null;

    if (errorCode != null) {
      try {
        ResourceBundle resources = ResourceBundle
            .getBundle("com.ibm.collaboration.realtime.telephony.tcspi.strings.RequestFailures"); //$NON-NLS-1$
        msg = resources.getString(errorCode);
      } catch (MissingResourceException e) {
        if (logger.isLoggable(Level.WARNING)) {
          logger.warning(LogMessages.missing_resource_file);
        }
      }
    }

    return msg;
  }

  protected Set<String> getSupportedCapabilities(Properties serviceConfig) {
    // Start with the default list of capabilities
    Set<String> capabilities = new HashSet<String>(DEFAULT_CAPABILITIES);

    String sipTelephonyConfig = serviceConfig.getProperty("SIPConferenceEnabled", Boolean.FALSE.toString()); //$NON-NLS-1$
    // These flags count only when the value is exactly "true", compared case-sensitively.
    // markServiceAvailability reads the same flags with Boolean.valueOf, which ignores case.
    if (sipTelephonyConfig.equals(Boolean.TRUE.toString())) {
      capabilities.add("audio"); //$NON-NLS-1$
      capabilities.add("sipUri"); //$NON-NLS-1$
    } else {
      capabilities.remove("audio"); //$NON-NLS-1$
      capabilities.remove("sipUri"); //$NON-NLS-1$
    }

    String videoAvailable = serviceConfig.getProperty("VideoConferenceEnabled", Boolean.FALSE.toString()); //$NON-NLS-1$
    if (videoAvailable.equals(Boolean.TRUE.toString())) {
      capabilities.add("video"); //$NON-NLS-1$
    } else {
      capabilities.remove("video"); //$NON-NLS-1$
    }

    String telephonyAvailable = serviceConfig.getProperty("TelephoneConferenceEnabled", Boolean.FALSE.toString()); //$NON-NLS-1$
    if (telephonyAvailable.equals(Boolean.TRUE.toString())) {
      capabilities.add("telephony"); //$NON-NLS-1$
    } else {
      // "telephony" is in the default list, but it is removed unless TelephoneConferenceEnabled is
      // "true".
      capabilities.remove("telephony"); //$NON-NLS-1$
    }

    String h323Available = serviceConfig.getProperty("H323ConferenceEnabled", Boolean.FALSE.toString()); //$NON-NLS-1$
    if (h323Available.equals(Boolean.TRUE.toString())) {
      capabilities.add("capability_h323"); //$NON-NLS-1$
    } else {
      capabilities.remove("capability_h323"); //$NON-NLS-1$
    }

    String defaultProvider = serviceConfig.getProperty("defaultProvider", Boolean.FALSE.toString()); //$NON-NLS-1$
    if (defaultProvider.equals(Boolean.TRUE.toString())) {
      capabilities.add("defaultProvider"); //$NON-NLS-1$
    } else {
      capabilities.remove("defaultProvider"); //$NON-NLS-1$
    }

    return capabilities;
  }

  protected String getTelephoneAlias(Person person, boolean includePrefix)
      throws URISyntaxException, TelephonyException {
    String telephoneAlias = TelephonyCoreUtil.createTelephoneAlias(person);

    if (includePrefix) {
      Policy sutPrefixPolicy = MediaPolicyResolver.getInstance().getMediaPolicy(person.getCommunityId(),
          "av.SUTLiteClientPrefix"); //$NON-NLS-1$
      // The prefix goes right after ":+", or after the first ":" otherwise. For example, with
      // prefix 9, "tel:+4930" gives "tel:+94930" and "sip:4930" gives "sip:94930". Without a
      // prefix policy or a colon, the alias is unchanged.
      if ((sutPrefixPolicy != null) && (telephoneAlias.contains(":+"))) //$NON-NLS-1$
      {
        telephoneAlias = new StringBuffer().append(telephoneAlias)
            .insert(telephoneAlias.indexOf(":+") + 2, sutPrefixPolicy.getAttrValue()).toString(); //$NON-NLS-1$
      } else if ((sutPrefixPolicy != null) && (telephoneAlias.contains(":"))) //$NON-NLS-1$
      {
        telephoneAlias = new StringBuffer().append(telephoneAlias)
            .insert(telephoneAlias.indexOf(":") + 1, sutPrefixPolicy.getAttrValue()).toString(); //$NON-NLS-1$
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.logp(Level.FINE, "TCSPICallServiceProvider", "getTelephoneAlias", //$NON-NLS-1$ //$NON-NLS-2$
              new StringBuilder("Unable to append SUT Lite Prefix policy=").append(sutPrefixPolicy).append(" to telephonyAlias=").append(telephoneAlias).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    }

    return telephoneAlias;
  }

  public void associate(CallId id, String key, String value) throws TelephonyServiceException {
    Call call = getCall(id);
    if (call.isReady()) {
      call.associate(key, value);
    } else {
      throw new TelephonyServiceException(NLS.bind(LogMessages.warn_cannot_associate_call_not_ready, value, id.getId()));
    }
  }

  public List<String> getAllowedVideoLayouts(CallId id, boolean desktopLayout) throws TelephonyServiceException {
    return null;
  }

  public void setVideoLayout(CallId callId, String layout) throws TelephonyServiceException {

  }

  public void dockUndockCallWindow(CallId callId, Canvas canvas) throws TelephonyServiceException {

  }

  public void aboutToDockUndockCallWindow(CallId callId) throws TelephonyServiceException {

  }

  public void muteLockedParticipant(CallId id, String participantId, boolean muteRequested)
      throws TelephonyServiceException {
    Call call = getCall(id);
    if (!call.isReady()) {
      throw new TelephonyServiceException("cannot mute Lock participant " + participantId + //$NON-NLS-1$
          " in call " + id + " because call is not ready"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    call.muteLockParticipant(participantId, muteRequested);
  }

  public Properties getConfig(String providerId, String communityId) {
    String serviceKey = getServiceKey(communityId, providerId);
    Properties serviceConfig = internalServiceConfigs.get(serviceKey);
    if (serviceConfig == null) {
      serviceConfig = externalServiceConfigs.get(serviceKey);
    }
    return serviceConfig;
  }

}
