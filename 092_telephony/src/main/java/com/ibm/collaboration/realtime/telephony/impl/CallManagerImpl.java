/*
 * Mediates between callers and one CallServiceProvider, which the constructor looks up from
 * ServiceHub. The provider is initialized lazily: the first provider-backed call runs initialize,
 * which registers this manager as the provider's listener, and most public methods then simply
 * delegate to the provider. Calls are kept in a table keyed by call id, guarded by synchronizing
 * on that table. Each call is also registered as a call-specific listener, so provider events
 * reaching processCallEvent are fanned out to those calls and then to global listeners, or queued
 * while no listener exists yet. Terminated or transferred calls are dropped from the table as
 * their events arrive, and the startUiCall overloads post a UI message event rather than
 * contacting the provider.
 */
package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.AudioFilePlayer;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.IncomingCallHandler;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownCallException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.impl.provider.ProviderFactoryInternal;
import com.ibm.collaboration.realtime.telephony.impl.provider.ServiceProviderManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.event.IncomingCallEventInternal;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

/**
 * Default {@link CallManagerInternal} implementation.
 */
public class CallManagerImpl implements CallManagerInternal {
  /** Fully qualified class name for use in logging */
  private static final String CNAME = CallManagerImpl.class.getName();

  /** {@code Logger} for this class. */
  private static final Logger LOGGER = Logger.getLogger(CallManagerImpl.class.getPackage().getName());

  /**
   * Marker inside a dialed number after which startUiCall looks for a passcode; for example
   * "12345;postd=99#" is split into the number "12345" and the passcode "99#".
   */
  private static final String PASSCODE_PARAMETER = ";postd=";

  /** Calls that have not ended. */
  private final Hashtable<String, Call> _calls = new Hashtable<String, Call>();

  /** Call service provider. */
  private transient CallServiceProvider _callService = null;

  /** True if initialize has been called on the call service provider. */
  private boolean _initialized = false;

  /** Name of the call service provider. */
  private static final String CALL_SERVICE_NAME = "CallServiceProvider";

  /** True once a listener has been added. */
  private boolean _listenerAdded = false;

  /** Call listeners for the Call Manager's own use. */
  private final transient ListenerManager _callListeners = new ListenerManager();

  /** Global listeners for external consumers */
  private final transient ListenerManager _globalListeners = new ListenerManager();

  /** Pending events that cannot be dispatched until a listener is added. */
  private final Vector<CallEvent> _pendingEvents = new Vector<CallEvent>();

  /** Provider manager utility class. */
  private ServiceProviderManagerInternal _serviceProviderManager = null;

  /** Explains why the service provider is not available. */
  private TelephonyServiceException _serviceUnavailableCause = null;

  /**
   * Null until addIncomingCallHandler first runs, so processCallEvent treats null and empty alike
   * and skips the handler pass.
   */
  private transient ListenerList _incomingCallHandlers = null;

  /** Serial Version UID */
  private static final long serialVersionUID = 1L;

  /** Returns a new instance. */
  CallManagerImpl() {
    // A ServiceException is caught rather than thrown, so construction still succeeds without a
    // provider; _callService then stays null and the recorded cause is rethrown by initialize on
    // the first provider-backed call.
    try {
      Object obj = ServiceHub.getService(CallServiceProvider.SERVICE_TYPE);
      // Any object other than a CallServiceProvider, including null, is treated as an unavailable
      // service.
      if (obj instanceof CallServiceProvider) _callService = (CallServiceProvider) obj;
      else {
        // Kept so getServiceUnavailableCause and initialize can report why the service is missing.
        _serviceUnavailableCause =
            new ServiceUnavailableException(NLS.bind(Errors.invalid_service_type, CALL_SERVICE_NAME));
        if (LOGGER.isLoggable(Level.WARNING)) LOGGER.warning(Errors.invalid_service_type);
      }
    } catch (ServiceException e) {
      // The original ServiceException is kept as the cause so the lookup failure stays visible to
      // callers.
      _serviceUnavailableCause = new ServiceUnavailableException(NLS.bind(Errors.provider_not_found, CALL_SERVICE_NAME), e);
      if (LOGGER.isLoggable(Level.WARNING)) LOGGER.log(Level.WARNING, Errors.provider_not_found, e);
    }
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Registers {@code listener} with the call before invoking call service provider.
   */
  @Override
  public Call acceptIncomingCall(String callId, CallListener listener) throws TelephonyServiceException {
    // Repeating the accept for a call that is already active returns the stored call and does not
    // contact the provider again.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "acceptIncomingCall", new Object[] {
        callId, listener});
    // The check runs under the table lock, but the lock is released before the new call is built
    // and accepted.
    synchronized (_calls) {
      Call call = _calls.get(callId);
      if (call != null && ((CallInternal) call).isActive()) {
        if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "acceptIncomingCall", call);
        return call;
      }
    }
    // The call is registered as a call listener and given the caller's listener before the
    // provider accepts, so events raised during the accept already reach both.
    CallInternal call = createCallInternal(callId);
    addCallListener(call);
    call.addListener(listener);
    call = (CallInternal) acceptIncomingCall(call);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "acceptIncomingCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Invoke the call service provider and if that succeeds the duplicate call check has passed and the call can be added to
   * the active call list.
   */
  @Override
  public Call acceptIncomingCall(CallInternal call) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "acceptIncomingCall", call);
    // The provider runs first and outside the lock; if it throws, the call is never stored in the
    // table.
    CallId callId = getCallServiceProvider().acceptIncomingCall(call.getId());
    synchronized (_calls) {
      // The CallId from the provider replaces the id set at creation, and the audio and telephone
      // flags are copied from it rather than from any options.
      call.setCallId(callId);
      call.setIsAudioCall(callId.isAudioCall());
      call.setIsTelephoneCall(callId.isTelephoneCall());
      // Only this accept path sets an explicit status; the connect and start paths leave the
      // call's status alone.
      CallStatusInternal callStatus = CallFactoryInternal.getInstanceInternal().createCallStatusInternal();
      callStatus.setStatus("inviteAccepted");
      call.setStatus(callStatus);
      // The key is read after setCallId, so it is whatever id the provider's CallId gives the
      // call.
      _calls.put(call.getId(), call);
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "acceptIncomingCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addIncomingCallHandler(IncomingCallHandler handler) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "addIncomingCallHandler", handler);
    // A null handler raises an unchecked InvalidParameterException before the list is touched.
    if (handler == null) ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    // Created on first use, which is why removeIncomingCallHandler and processCallEvent both allow
    // a null list.
    if (_incomingCallHandlers == null) _incomingCallHandlers = new ListenerList();
    _incomingCallHandlers.add(handler);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "addIncomingCallHandler");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addListener(CallListener listener) throws TelephonyServiceException {
    // Unlike removeListener, adding a global listener forces provider initialization.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "addListener", listener);
    if (listener == null) ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));

    // Initializing here attaches this manager to the provider before the listener can expect
    // events.
    if (!_initialized) initialize();

    _globalListeners.addListener(listener);

    // Only the first listener, whether added here or as a call listener in addCallListener, flips
    // the flag; events queued before then are handed, in arrival order, to the first global
    // listener only, each removed once it has been delivered.
    if (!_listenerAdded) {
      _listenerAdded = true;
      // Dispatch any pending events
      try {
        for (Iterator iterator = _pendingEvents.iterator(); iterator.hasNext();) {
          listener.processCallEvent((CallEvent) iterator.next());
          iterator.remove();
        }
      } catch (TelephonyServiceException e) {
        // If delivery fails, the rest of the queue is dropped and the exception is not passed on,
        // so addListener still succeeds.
        _pendingEvents.clear();
      }
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "addListener");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void alternateCall(Call call, Call otherCall) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "alternateCall", new Object[] {
        call, otherCall});
    // Both calls are cast to CallInternal, so they must be calls created by this manager.
    if (call == null || otherCall == null)
      ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
    getCallServiceProvider().alternateCall(((CallInternal) call).getCallId(), ((CallInternal) otherCall).getCallId());
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "alternateCall");
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Registers {@code listener} with the call before invoking call service provider.
   */
  @Override
  public Call connectIncomingCall(String callId, CallOptions callOptions, CallListener listener)
      throws TelephonyServiceException {
    // The Properties overload converts its options and ends up here.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "connectIncomingCall", new Object[] {
        callId, callOptions, listener});
    // As in acceptIncomingCall, an active call already stored under this id is returned without
    // asking the provider.
    synchronized (_calls) {
      Call call = _calls.get(callId);
      if (call != null && ((CallInternal) call).isActive()) {
        if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "connectIncomingCall", call);
        return call;
      }
    }
    // The listeners are attached before the provider connects, so events raised during the connect
    // are not missed.
    CallInternal call = createCallInternal(callId);
    addCallListener(call);
    call.addListener(listener);
    call = (CallInternal) connectIncomingCall(call, callOptions);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "connectIncomingCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Invoke the call service provider and if that succeeds the duplicate call check has passed and the call can be added to
   * the active call list.
   */
  @Override
  public Call connectIncomingCall(CallInternal call, CallOptions callOptions) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "connectIncomingCall", new Object[] {
        call, callOptions});
    // The provider is contacted before the lock is taken; a failure leaves the table unchanged.
    CallId callId = getCallServiceProvider().connectIncomingCall(call.getId(), callOptions);
    synchronized (_calls) {
      // Flags from an incoming event carried in the options can only set the CallId flags, never
      // clear them; for example an event marked as audio makes the call audio even if the
      // provider's CallId says otherwise.
      if (isAudioCall(callOptions)) callId.setIsAudioCall(true);
      if (isTelephoneCall(callOptions)) callId.setIsTelephoneCall(true);
      if (isConferenceCall(callOptions)) callId.setIsConferenceCall(true);

      call.setCallId(callId);
      call.setIsAudioCall(callId.isAudioCall());
      call.setIsTelephoneCall(callId.isTelephoneCall());
      call.setCallOptions(callOptions);
      // Stored under the id taken from the provider's CallId after setCallId.
      _calls.put(call.getId(), call);
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "connectIncomingCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Call createCall(String callId) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "createCall", callId);
    // A null id raises an unchecked exception; no provider call is made apart from the lazy
    // initialization inside createCallInternal.
    if (callId == null) ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    // The lookup, replacement and insert all happen under one lock, so concurrent callers asking
    // for the same id get the same call object.
    synchronized (_calls) {
      CallInternal call = (CallInternal) _calls.get(callId);
      if (call != null) {
        // If the call is still active then return it otherwise replace it.
        if (call.isActive()) {
          if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "createCall", call);
          return call;
        }
        // An inactive call under the same id is removed from the table and from the call listeners
        // before a fresh call replaces it.
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CNAME, "createCall", "removing previous inactive call, callId:" + callId);
        unregisterCallListener(callId);
      }
      // The new call is registered as a call listener before it is stored; that also clears any
      // queued events if it is the first listener.
      call = createCallInternal(callId);
      addCallListener(call);
      _calls.put(callId, call);
      if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "createCall", call);
      return call;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void destroy() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "destroy");
    // An uninitialized manager is not initialized just to be destroyed; _initialized is left
    // unchanged either way.
    if (_initialized) getCallServiceProvider().destroy();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "destroy");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object executeCommand(String command, Object parameter) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "executeCommand", new Object[] {
        command, parameter});
    // The two trailing nulls are passed as the provider's remaining command arguments.
    Object result = getCallServiceProvider().executeCommand(command, parameter, null, null);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "executeCommand", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MediaPlayer getAudioPlayer() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getAudioPlayer");
    // Passes null for the provider's player argument and returns whatever the provider supplies.
    MediaPlayer result = getCallServiceProvider().getAudioPlayer(null);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getAudioPlayer", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List getAudioRecordingFileTypes() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getAudioRecordingFileTypes");
    // Reported by the provider as-is, after lazy initialization.
    List result = getCallServiceProvider().getAudioRecordingFileTypes();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getAudioRecordingFileTypes", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getAudioVideoDeviceController");
    // Goes through the video capability check, so a provider lacking both the video and
    // avDeviceControl capabilities causes an UnsupportedCapabilityException.
    AudioVideoDeviceController result = getVideoCallServiceProvider().getAudioVideoDeviceController();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getAudioVideoDeviceController", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Call getCall(String callId) throws TelephonyServiceException {
    // Besides looking a call up, this also cleans up: a stored call that is no longer active is
    // removed on lookup.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getCall", callId);
    // Null or empty ids are caller errors and raise an unchecked exception; an unknown id raises
    // the checked UnknownCallException instead.
    if (callId == null || callId.length() == 0)
      ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
    Call call = null;
    synchronized (_calls) {
      call = _calls.get(callId);
      if (call == null) ExceptionThrower.throwServiceException(new UnknownCallException(Errors.unknown_call));
      // An inactive call is unregistered and then reported as unknown, so callers never get an
      // ended call from this method.
      if (!call.isActive()) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("REMOVECALL: " + callId);
        unregisterCallListener(callId);
        ExceptionThrower.throwServiceException(new UnknownCallException(Errors.unknown_call));
      }
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   *
   * @see Call#isPaused()
   */
  @Override
  public Call getActiveCall() {
    // Among active calls the first one found is kept until a later active call that is not paused
    // replaces it; the result is the last unpaused active call, or the first active one if all are
    // paused, or null if none is active.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getActiveCall");
    Call result = null;
    synchronized (_calls) {
      // For example, iterating over A (active, paused), B (active, unpaused) and C (active,
      // paused) picks A, then B replaces it, and C does not, so B is returned; Hashtable iteration
      // order is not defined, so ties between unpaused calls depend on it.
      for (Call call : _calls.values()) {
        if (call.isActive()) {
          if (result == null) result = call;
          else if (!call.isPaused()) result = call;
        }
      }
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getActiveCall");
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Call> getConnectedCalls() {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getConnectedCalls");
    // A new list is built under the lock, so callers may change it without touching the call
    // table.
    List<Call> result = new ArrayList<Call>();
    synchronized (_calls) {
      for (Call call : _calls.values()) if (call.isConnected()) result.add(call);
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getConnectedCalls");
    return result;
  }

  /**
   * Return the call service provider without initializing it.
   *
   * @return the call service provider.
   */
  @Override
  public CallServiceProvider getCallServiceProviderNoInit() {
    // Does not trigger initialize, so it returns null when the constructor's lookup failed and may
    // return a provider that is not yet initialized.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getCallServiceProviderNoInit");
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getCallServiceProviderNoInit", _callService);
    return _callService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List getEndpoints() throws TelephonyServiceException {
    // The provider is initialized on first use and its list returned unchanged.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getEndpoints");
    List result = getCallServiceProvider().getEndpoints();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getEndpoints", result);
    return result;
  }

  /**
   * A null or empty list returns null, not an empty list, and neither initializes nor contacts the
   * provider.
   */
  @Override
  public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> currentEndpoints) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getObsoleteEndpoints");
    List<EndpointDescriptor> result = null;
    if (currentEndpoints == null || currentEndpoints.isEmpty()) LOGGER.logp(Level.FINE, CNAME, "getObsoleteEndpoints",
        "No current endpoints defined, skipping call to service provider");
    else {
      result = getCallServiceProvider().getObsoleteEndpoints(currentEndpoints);
      if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getObsoleteEndpoints", result);
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getPhoneDeviceController");
    // Delegates after lazy initialization; no capability check is made for the phone device
    // controller.
    PhoneDeviceController result = getCallServiceProvider().getPhoneDeviceController();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getPhoneDeviceController", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void redirectIncomingCall(String callId, Address destination) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "redirectIncomingCall", new Object[] {
        callId, destination});
    // Either argument null raises an unchecked exception before the provider is initialized.
    if (callId == null || destination == null)
      ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    getCallServiceProvider().redirectIncomingCall(callId, destination);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "redirectIncomingCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getIncomingCallTimeoutSeconds");
    // The provider owns this value; setIncomingCallTimeoutSeconds writes to the same provider.
    int timeout = getCallServiceProvider().getIncomingCallTimeoutSeconds();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getIncomingCallTimeoutSeconds", Integer.valueOf(timeout));
    return timeout;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getMaximumUsers() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getMaximumUsers");
    // Delegates to the provider with no capability check, unlike getMaximumVideoUsers.
    int result = getCallServiceProvider().getMaximumUsers();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getMaximumUsers", Integer.valueOf(result));
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getMaximumVideoUsers() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getMaximumVideoUsers");
    // Requires the video or avDeviceControl capability before asking the provider.
    int result = getVideoCallServiceProvider().getMaximumVideoUsers();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getMaximumVideoUsers", Integer.valueOf(result));
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Exception getServiceUnavailableCause() {
    // Null while no failure has been recorded; set by a failed lookup in the constructor or a
    // failed initialize.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getServiceUnavailableCause");
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getServiceUnavailableCause", _serviceUnavailableCause);
    return _serviceUnavailableCause;
  }

  /**
   * Returns the call service provider version.
   */
  @Override
  public String getServiceVersion() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getServiceVersion");
    // Requesting the version initializes the provider if needed.
    String result = getCallServiceProvider().getServiceVersion();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getServiceVersion", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getVideoChatDeviceController");
    // Guarded by the video capability check.
    VideoChatDeviceController result = getVideoCallServiceProvider().getVideoChatDeviceController();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getVideoChatDeviceController", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MediaPlayer getVideoPlayer() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getVideoPlayer");
    // Passes null for the player argument after the video capability check.
    MediaPlayer result = getVideoCallServiceProvider().getVideoPlayer(null);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getVideoPlayer", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "getVoiceChatDeviceController");
    // Guarded by the audio capability check in getVoiceCallServiceProvider.
    VoiceChatDeviceController result = getVoiceCallServiceProvider().getVoiceChatDeviceController();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "getVoiceChatDeviceController", result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isServiceAvailable() {
    // Does not initialize the provider; it asks the provider directly even before initialize has
    // run.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "isServiceAvailable");
    if (_callService == null) {
      if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "isServiceAvailable", Boolean.valueOf(false));
      return false;
    }
    boolean result = _callService.isServiceAvailable();
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "isServiceAvailable", Boolean.valueOf(result));
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void initialize() throws TelephonyServiceException {
    // Synchronized so concurrent first uses initialize the provider once; _initialized is only set
    // after the provider's own initialize returns.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "initialize");
    if (_initialized) {
      if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "initialize");
      return;
    }
    // A cause recorded by the constructor or by an earlier failed attempt is rethrown at once, so
    // after one failure every later attempt fails the same way.
    if (_serviceUnavailableCause != null) ExceptionThrower.throwServiceException(_serviceUnavailableCause);
    // Created before this manager becomes the provider's listener, because processCallEvent passes
    // every event to it.
    _serviceProviderManager =
        (ServiceProviderManagerInternal) ProviderFactoryInternal.getInstanceInternal().createServiceProviderManager();

    try {
      // Listening starts before the provider initializes so events raised during initialization
      // reach processCallEvent.
      _callService.addListener(this);
      _callService.initialize();
    } catch (Exception e) {
      // On any failure the listener is detached and the cause recorded, which makes later
      // initialize calls fail at the check above.
      _callService.removeListener(this);
      _serviceUnavailableCause =
          new ServiceUnavailableException(NLS.bind(Errors.initialization_error, e.getLocalizedMessage()), e);
      ExceptionThrower.throwServiceException(_serviceUnavailableCause);
    }

    _initialized = true;
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "initialize");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void rejectIncomingCall(String callId) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "rejectIncomingCall", callId);
    // A null id is rejected without initializing the provider.
    if (callId == null) ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    getCallServiceProvider().rejectIncomingCall(callId);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "rejectIncomingCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeIncomingCallHandler(IncomingCallHandler handler) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "removeIncomingCallHandler", handler);
    }
    if (handler == null) {
      ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    }
    // Removing a handler before any was added does nothing.
    if (_incomingCallHandlers != null) {
      _incomingCallHandlers.remove(handler);
    }
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "removeIncomingCallHandler");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeListener(CallListener listener) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "removeListener", listener);
    if (listener == null) ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
    // Only global listeners are affected; call-specific listeners are managed by the manager
    // itself.
    _globalListeners.removeListener(listener);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "removeListener");
  }

  /**
   * Requests the properties from {@code providerName}.
   */
  @Override
  public void requestProviderProperties(String providerName) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "requestProviderProperties", providerName);
    // Delegates after lazy initialization; this method itself returns nothing.
    getCallServiceProvider().requestProviderProperties(providerName);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "requestProviderProperties");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void saveEndpoints(List endpoints) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "saveEndpoints", endpoints);
    // The list is handed to the provider unchanged.
    getCallServiceProvider().saveEndpoints(endpoints);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "saveEndpoints");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAudioPort(String port) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "setAudioPort", port);
    // Fails with UnsupportedCapabilityException when the provider lacks the audio capability.
    getVoiceCallServiceProvider().setAudioPort(port);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "setAudioPort");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setIncomingCallTimeoutSeconds(int seconds) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "setIncomingCallTimeoutSeconds", Integer.valueOf(seconds));
    // No range check is made here; the provider receives the value as given.
    getCallServiceProvider().setIncomingCallTimeoutSeconds(seconds);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "setIncomingCallTimeoutSeconds");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPreferredEndpoint(EndpointDescriptor endpoint, EndpointDescriptor causedBy) throws TelephonyServiceException {
    // This overload is not traced in the log and goes to the provider's two-argument form.
    getCallServiceProvider().setPreferredEndpoint(endpoint, causedBy);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPreferredEndpoint(EndpointDescriptor endpoint, EndpointDescriptor fallback, boolean inUse)
      throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "setPreferredEndpoint", new Object[] {
        endpoint, fallback, Boolean.valueOf(inUse)});
    // The inUse flag is passed through to the provider with both endpoints.
    getCallServiceProvider().setPreferredEndpoint(endpoint, fallback, inUse);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "setPreferredEndpoint");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVideoPort(String port) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "setVideoPort", port);
    // Requires the video or avDeviceControl capability before setting the port.
    getVideoCallServiceProvider().setVideoPort(port);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "setVideoPort");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Call startCall(List addresses, Properties callData, CallListener listener) throws TelephonyServiceException {
    // Properties are converted by CallUtil.createCallOptions and then follow the CallOptions path.
    return startCall(addresses, CallUtil.createCallOptions(callData), listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Call connectIncomingCall(String callId, Properties options, CallListener listener) throws TelephonyServiceException {
    // Converts the Properties with CallUtil.createCallOptions, then follows the string-id connect
    // path.
    return connectIncomingCall(callId, CallUtil.createCallOptions(options), listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AudioFilePlayer getAudioFilePlayer() throws TelephonyServiceException {
    // Relies on the provider's audio player implementing AudioFilePlayer; a player that does not
    // would cause a ClassCastException here.
    return (AudioFilePlayer) getAudioPlayer();
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Invoke the call service provider and if that succeeds the duplicate call check has passed and the call can be added to
   * the active call list.
   */
  @Override
  public Call startCall(List addresses, CallOptions callOptions, CallListener listener) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "startCall", new Object[] {
        addresses, callOptions, listener});

    // Create the call internal and add the listener
    CallInternal call = createCallInternal(getCallId(callOptions));
    // The call was created with the id from the options' placeId property, or with no id when that
    // property is absent.
    addCallListener(call);
    call.addListener(listener);
    // If the provider throws, the call is removed as a call listener again.
    boolean started = false;
    try {
      call = (CallInternal) startCall(call, addresses, callOptions);
      // The flag is only set after the inner startCall has fully returned, so an exception from
      // its event dispatch also leads to the cleanup in the finally block; the exception itself
      // still propagates.
      started = true;
    } finally {
      if (!started) _callListeners.removeListener(call);
    }
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Call startCall(CallInternal call, List addresses, CallOptions callOptions) throws TelephonyServiceException {
    // The parameter dump is built only when FINE logging is enabled, listing each address's
    // participant id, the option properties and the video settings.
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.entering(CNAME, "startCall", new Object[] {
          call, addresses, callOptions});

      CallUtil.logParticipantCapabilities(addresses);

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);

      Iterator i = addresses.iterator();

      while (i.hasNext()) {
        Address address = (Address) i.next();
        pw.println("participantId=" + address.getParticipantId());
      }

      try {
        // The options can hold non-string values, such as the incoming call event read by
        // getIncomingCallEvent, which Properties.list may fail to cast.
        callOptions.getProperties().list(pw);
      } catch (ClassCastException ex) {
        // Properties that cannot be listed are not an error here.
      }

      pw.println();
      pw.println("maximumVideoBitRate=" + callOptions.getMaximumVideoBitRate());
      pw.println("isVideoCall=" + callOptions.isVideoCall());
      LOGGER.logp(Level.FINE, CNAME, "startCall", "parameters=" + sw.toString());
    }
    // Notify global listeners a call is in the process of starting
    CallEvent callStartingEvent = CallEventFactory.getInstance().createCallEvent();
    // Sent to global listeners only, before the provider is contacted, so a listener can see a
    // call start even if the provider then fails.
    callStartingEvent.setEventType("callStarting");
    callStartingEvent.setCallId(call.getId());
    _globalListeners.dispatchEvent(callStartingEvent);
    // If the provider throws here, no callStarted event is sent and the call is not stored.
    CallId callId = getCallServiceProvider().startCall(addresses, callOptions);
    synchronized (_calls) {
      if (isAudioCall(callOptions)) callId.setIsAudioCall(true);
      if (isTelephoneCall(callOptions)) callId.setIsTelephoneCall(true);
      // The && binds tighter than ||, so a call counts as a conference when more than two
      // addresses are given or the options say so; for example three addresses, or two with
      // ExpectedConferenceUsers set to "3".
      if (addresses != null && addresses.size() > 2 || isConferenceCall(callOptions)) callId.setIsConferenceCall(true);

      call.setCallId(callId);
      call.setIsAudioCall(callId.isAudioCall());
      call.setIsTelephoneCall(callId.isTelephoneCall());
      call.setCallOptions(callOptions);
      // The addresses passed in are kept on the call as its initial participants.
      call.setInitialAddresses(addresses);
      // Stored under the id from the provider's CallId, so getCall works with that id.
      _calls.put(call.getId(), call);
    }
    // Notify global listeners a call has started
    CallStartedEvent callStartedEvent = CallEventFactory.getInstance().createCallStartedEvent();
    // Sent after the call is stored, so a listener reacting to it can already find the call with
    // getCall.
    callStartedEvent.setCallId(call.getId());
    callStartedEvent.setAddresses(addresses);
    _globalListeners.dispatchEvent(callStartedEvent);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startCall", call);
    return call;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startUiCall(Person[] persons, String callType) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "startUiCall", new Object[] {
        persons, callType});

    // Delegates with no provider data, so no tcspiProviderData property is set.
    startUiCall(persons, callType, null);

    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startUiCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startUiCall(Person[] persons, String callType, String initiatingProviderData) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.entering(CNAME, "startUiCall", new Object[] {
          persons, callType, initiatingProviderData});
      LOGGER.fine("startUiCall: persons = " + (persons == null ? "null" : Arrays.toString(persons)) + ", callType = "
          + callType);
    }
    // A null call type counts as valid; missing persons or an unknown type raise an unchecked
    // InvalidParameterException after a warning is logged.
    if (persons == null || persons.length == 0 || !isCallTypeValid(callType)) {
      InvalidParameterException e = new InvalidParameterException(Errors.invalid_parameter);
      if (LOGGER.isLoggable(Level.WARNING)) LOGGER.log(Level.WARNING, e.getMessage(), e);
      ExceptionThrower.throwRuntimeException(e);
    }
    // No provider call is made; the request is posted as a message event for whatever handles
    // voice connection requests, with the invite dialog suppressed.
    MessageEvent me = new MessageEvent(MessageEventConstants.ImVoiceConnectionOpen);
    me.setProperty("persons", persons);
    me.setProperty("callType", callType);
    me.setProperty("showInviteDialog", false);
    if (initiatingProviderData != null) me.setProperty("tcspiProviderData", initiatingProviderData);
    MessageProcessor.getInstance().postMessageEvent(me);

    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startUiCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startUiCall(String[] participantIds, String callType) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "startUiCall", new Object[] {
        participantIds, callType});
    // Delegates with no provider data.
    startUiCall(participantIds, callType, null);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startUiCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startUiCall(String[] participantIds, String callType, String initiatingProviderData) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.entering(CNAME, "startUiCall", new Object[] {
          participantIds, callType, initiatingProviderData});
      LOGGER.fine("startUiCall: participantIds = "
          + (participantIds == null ? "null" : Arrays.toString(participantIds)) + ", callType = " + callType);
    }
    // Unlike the Person overload, failures here raise the checked TelephonyServiceException.
    boolean hasErrors = participantIds == null || participantIds.length <= 0 || isCallTypeValid(callType) == false;
    Person[] persons = null;
    if (hasErrors == false) {
      persons = new Person[participantIds.length];
      // The loop stops at the first id that cannot be resolved; for example with ids a, b and c
      // where b is unknown, a is resolved, b fails, and c is never looked up.
      for (int i = 0; i < participantIds.length && hasErrors == false; i++) {
        persons[i] = PeopleUtil.getPerson(participantIds[i], null);
        if (persons[i] == null) {
          if (LOGGER.isLoggable(Level.FINE))
            LOGGER.fine("startUiCall: Unable to convert participant " + participantIds[i] + " to Person object");
          hasErrors = true;
        }
      }
    }
    if (hasErrors) {
      TelephonyServiceException e = new TelephonyServiceException(Errors.invalid_parameter);
      if (LOGGER.isLoggable(Level.WARNING)) LOGGER.log(Level.WARNING, e.getMessage(), e);
      ExceptionThrower.throwServiceException(e);
    }
    MessageEvent me = new MessageEvent(MessageEventConstants.ImVoiceConnectionOpen);
    me.setProperty("persons", persons);
    me.setProperty("callType", callType);
    me.setProperty("showInviteDialog", false);
    if (initiatingProviderData != null) me.setProperty("tcspiProviderData", initiatingProviderData);
    MessageProcessor.getInstance().postMessageEvent(me);

    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startUiCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startUiCall(String number) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "startUiCall", number);
    // Delegates with no provider data.
    startUiCall(number, null);
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startUiCall");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startUiCall(String number, String initiatingProviderData) throws TelephonyServiceException {
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.entering(CNAME, "startUiCall", new Object[] {
          number, initiatingProviderData});
      LOGGER.fine("startUiCall: number = " + number);
    }

    // The marker must appear after at least one character, since passcodePos must be greater than
    // zero, and something must follow it; "12345;postd=" keeps the whole string as the number.
    String passcode = null;
    int passcodePos = number != null ? number.indexOf(PASSCODE_PARAMETER) : -1;
    if (passcodePos > 0) {
      // For "12345;postd=99#" the marker is found at 5, so passcodePos becomes 12, the trimmed
      // suffix is "99#", and since it is valid the number becomes the first 5 characters, "12345".
      passcodePos += PASSCODE_PARAMETER.length();
      if (passcodePos < number.length()) {
        passcode = number.substring(passcodePos).trim();
        // When the suffix fails validation the number keeps the marker and suffix, while passcode
        // keeps the suffix and is still added to the event below.
        if (isPasscodeValid(passcode)) {
          number = number.substring(0, passcodePos - PASSCODE_PARAMETER.length());
          if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("startUiCall: Found a valid passcode, removing from the number: " + passcode);
          }
        } else if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("startUiCall: Invalid passcode found: " + passcode);
        }
      }
    }

    // Validation runs on the number after any valid passcode has been stripped; a failure raises
    // an unchecked InvalidParameterException.
    if (TelephonyCoreUtil.isPhoneNumber(number) == false) {
      InvalidParameterException e = new InvalidParameterException(Errors.invalid_parameter);
      if (LOGGER.isLoggable(Level.WARNING)) LOGGER.log(Level.WARNING, e.getMessage(), e);
      ExceptionThrower.throwRuntimeException(e);
    }
    // The call type is always c2c for a number, and no showInviteDialog property is set here.
    MessageEvent me = new MessageEvent(MessageEventConstants.ImVoiceConnectionOpen);
    me.setProperty("number", number);
    me.setProperty("callType", "c2c");
    if (passcode != null) me.setProperty("passcode", passcode);
    if (initiatingProviderData != null) me.setProperty("tcspiProviderData", initiatingProviderData);
    MessageProcessor.getInstance().postMessageEvent(me);

    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "startUiCall");
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Call events are replicated to all listeners registered for the call and the global listeners registered with
   * {@linkplain #addListener(CallListener) addListener}.
   */
  @Override
  public void processCallEvent(CallEvent e) throws TelephonyServiceException {
    // Called by the provider once initialize has registered this manager as its listener.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "processCallEvent", e);

    // Check for incoming call handlers and give them an opportunity
    // to do something with the incoming call event before it gets
    // dispatched.
    if (e instanceof IncomingCallEvent && _incomingCallHandlers != null && !_incomingCallHandlers.isEmpty()) {
      // Handlers are asked in the order returned by the ListenerList; ignore drops the event
      // completely, accept or reject is stored on the event and ends the loop, and any other
      // answer, including null, moves to the next handler.
      Object[] handlers = _incomingCallHandlers.getListeners();
      for (int i = 0; i < handlers.length; i++) {
        String action = ((IncomingCallHandler) handlers[i]).handleIncomingCall((IncomingCallEvent) e);
        if ("ignore".equals(action)) {
          if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "processCallEvent");
          return;
        } else if ("accept".equals(action) || "reject".equals(action)) {
          ((IncomingCallEventInternal) e).setAction(action);
          break;
        }
      }
    }
    // Every event not ignored reaches the provider manager, which initialize creates before this
    // manager starts listening.
    _serviceProviderManager.processCallEvent(e);
    // While no listener exists the event is only queued; later it is either delivered to the first
    // global listener or discarded by addCallListener.
    if (!_listenerAdded) _pendingEvents.add(e);
    else {
      // Call-specific listeners get every event except callServiceError, and they receive it
      // before the global listeners do.
      if (!e.getEventType().equals("callServiceError")) _callListeners.dispatchEvent(e);
      _globalListeners.dispatchEvent(e);
    }

    // Remove call that are terminated or transferred to a device
    // from the active list by removing its internal listener.
    if (("callTerminated".equals(e.getEventType()))
        || ("callTransferred".equals(e.getEventType()) && !"callTransferredToDevice".equals(e
            .getReason())))
      // Only need to check if a valid sipCallClosed event was fired if
      // there is already a Call associated with the event.
      if (_calls.get(e.getCallId()) != null
          && (TelephonyCoreUtil.checkForSipCallClosedEventValidity(e, ((CallInternal) _calls.get(e.getCallId())).getCallId())))
        unregisterCallListener(e.getCallId());
    // By this point, terminated calls and calls transferred anywhere other than to a device have
    // been removed from the table, provided a call is stored for the event and the close event
    // checks as valid.
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "processCallEvent");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isCapabilitySupported(String id) {
    if (LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CNAME, "isCapabilitySupported", id);
    // The provider is initialized on demand, and any TelephonyServiceException, including a failed
    // initialization, is logged and reported as false instead of being thrown.
    try {
      boolean result = getCallServiceProvider().isCapabilitySupported(id);
      if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "isCapabilitySupported", Boolean.valueOf(result));
      return result;
    } catch (TelephonyServiceException e) {
      if (LOGGER.isLoggable(Level.WARNING)) LOGGER.log(Level.WARNING, e.getMessage(), e);
      if (LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CNAME, "isCapabilitySupported", Boolean.valueOf(false));
      return false;
    }
  }

  /**
   * Cleans up this call manager.
   */
  @Override
  protected void finalize() throws Exception {
    // Detaches from the provider's listeners; nothing is done when the constructor's lookup left
    // no provider.
    if (_callService != null) _callService.removeListener(this);
  }

  /**
   * Adds {@code listener} as a call specific listener.
   * <p>
   * If no listener has been added yet, any pending events are discarded.
   *
   * @param listener new call listener.
   * @throws TelephonyServiceException If the listener cannot be added.
   */
  private void addCallListener(CallListener listener) throws TelephonyServiceException {
    // The first call listener marks listeners as present and discards queued events, so they are
    // never delivered to any listener.
    if (!_listenerAdded) {
      _listenerAdded = true;
      _pendingEvents.clear();
    }
    // Every call created by this manager is registered here, which is how it receives provider
    // events.
    _callListeners.addListener(listener);

    // Scrub ended calls
    scrubEndedCallListeners();
  }

  /**
   * Creates a new instance of the {@code CallInternal} implementation class.
   *
   * @param callId of new call or {@code null} to associate a call id with the call after creation.
   * @return a new call.
   * @throws TelephonyServiceException If there are errors creating the call.
   */
  private CallInternal createCallInternal(String callId) throws TelephonyServiceException {
    // A null id stays null so the call can be given one later; the factory is handed the provider,
    // initializing it if needed, and this manager.
    CallId callIdO = callId == null ? null : new CallId(callId);
    return CallFactoryInternal.getInstanceInternal().createCallInternal(callIdO, getCallServiceProvider(), this, null, null);
  }

  /**
   * Reads the placeId property from the options; null options, null properties or a missing entry
   * all give null, while a non-String value would raise a ClassCastException.
   */
  private String getCallId(CallOptions callOptions) {
    String callId = null;
    if (callOptions != null) {
      Properties properties = callOptions.getProperties();
      if (properties != null) callId = (String) properties.get("placeId");
    }
    return callId;
  }

  /**
   * Every provider-backed method goes through here, so the first use initializes the provider and
   * a recorded failure is rethrown.
   */
  private CallServiceProvider getCallServiceProvider() throws TelephonyServiceException {
    if (!_initialized) initialize();
    return _callService;
  }

  /**
   * The options can carry the originating incoming call event under the incomingCallEvent key;
   * without options, properties or that entry this returns null.
   */
  private IncomingCallEvent getIncomingCallEvent(CallOptions callOptions) {
    IncomingCallEvent incomingCallEvent = null;
    if (callOptions != null) {
      Properties properties = callOptions.getProperties();
      if (properties != null) incomingCallEvent = (IncomingCallEvent) properties.get("incomingCallEvent");
    }
    return incomingCallEvent;
  }

  /**
   * Checks that the call service providers supports video call capability and returns the call service provider.
   *
   * @return the call service provider
   * @throws TelephonyServiceException If a video call are not supported or there are errors initializing the call server
   *         provider.
   */
  private CallServiceProvider getVideoCallServiceProvider() throws TelephonyServiceException {
    // Either the video or the avDeviceControl capability is enough to pass.
    CallServiceProvider csp = getCallServiceProvider();
    if (!csp.isCapabilitySupported("video") && !csp.isCapabilitySupported("avDeviceControl"))
      ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return csp;
  }

  /**
   * Checks that the call service provider supports audio call capability and returns the call service provider.
   *
   * @return the call service provider
   * @throws TelephonyServiceException If audio calls are not supported or there are errors initializing the call server
   *         provider.
   */
  private CallServiceProvider getVoiceCallServiceProvider() throws TelephonyServiceException {
    // Only the audio capability is checked.
    CallServiceProvider csp = getCallServiceProvider();
    if (!csp.isCapabilitySupported("audio"))
      ExceptionThrower.throwServiceException(new UnsupportedCapabilityException(Errors.unsupported_capability));
    return csp;
  }

  /**
   * Returns true if it is possible to determine that the call is meant to be only an audio call.
   *
   * @param callOptions
   * @return
   */
  private boolean isAudioCall(CallOptions callOptions) {
    // False whenever the options carry no incoming call event, which is the case for outgoing
    // calls unless a caller adds one.
    boolean audioCall = false;
    IncomingCallEvent incomingCallEvent = getIncomingCallEvent(callOptions);
    if (incomingCallEvent != null) {
      audioCall = incomingCallEvent.isAudioCall();
    }
    return audioCall;
  }

  /**
   * Returns true if the call type is valid, else returns false. A valid call type is either a c2c, voice, video, or null
   * value.
   *
   * @param callType
   * @return
   */
  private boolean isCallTypeValid(String callType) {
    // Matching is exact and case-sensitive, so "Voice" is rejected.
    if (callType == null || "c2c".equals(callType) || "voice".equals(callType)
        || "video".equals(callType)) return true;
    else return false;
  }

  /**
   * Returns true if it is possible to determine that the call is meant to be a conference call.
   *
   * Checks for explicit call setting, and checks for number of people invited to the conference call.
   *
   * @param callOptions
   * @return
   */
  private boolean isConferenceCall(CallOptions callOptions) {
    // The incoming event's conference flag wins; otherwise ExpectedConferenceUsers decides, so "3"
    // gives true, "2" gives false, and a value that does not parse as an integer is ignored and
    // leaves the result false.
    boolean conferenceCall = false;
    if (callOptions != null) {
      IncomingCallEvent incomingCallEvent = getIncomingCallEvent(callOptions);
      if (incomingCallEvent != null && incomingCallEvent.isConferenceCall()) {
        conferenceCall = true;
      } else {
        Properties properties = callOptions.getProperties();
        if (properties != null) {
          String value = (String) properties.get("ExpectedConferenceUsers");
          if (value != null) {
            try {
              int numberOfInvitedPeople = Integer.parseInt(value);
              // This check may not be necessary after the call has started,
              // it should be possible to check the number of address that
              // that are present on the call. However, this check will do
              // since we know if it is an actual conference by checking by
              // counting the number of addresses passed to startCall().
              if (numberOfInvitedPeople > 2) conferenceCall = true;
            } catch (NumberFormatException nfe) {
            }
          }
        }
      }
    }
    return conferenceCall;
  }

  /**
   * Checks if the passcode is a valid SIP passcode: 0-9 #* and p are the valid charaters (p for the SIP standard pause)
   *
   * @param passcode
   */
  private boolean isPasscodeValid(String passcode) {
    // An empty string is rejected; for example "12#p" passes but "12-3" and "12P" fail, and
    // Character.isDigit also accepts non-ASCII digits.
    if (passcode == null || passcode.length() <= 0) return false;
    for (int i = 0; i < passcode.length(); i++) {
      final char c = passcode.charAt(i);
      if (Character.isDigit(c) == false && c != '#' && c != '*' && c != 'p') return false;
    }
    return true;
  }

  /**
   * Returns true if the incoming call event in {@code callOptions} marks the call as a telephone call.
   *
   * @param callOptions
   * @return
   */
  private boolean isTelephoneCall(CallOptions callOptions) {
    // False unless the options carry an incoming call event that reports a telephone call.
    boolean telephoneCall = false;
    IncomingCallEvent incomingCallEvent = getIncomingCallEvent(callOptions);
    if (incomingCallEvent != null) {
      telephoneCall = incomingCallEvent.isTelephoneCall();
    }
    return telephoneCall;
  }

  /**
   * Removes the listener registered with {@code callId} and removes any references to the call in call manager.
   *
   * @param callId id of call to unregister.
   */
  private void unregisterCallListener(String callId) {
    // A null id is ignored; the removed table entry is the same object that addCallListener
    // registered, so removing it from the call listeners stops its events too.
    if (callId != null) {
      synchronized (_calls) {
        CallListener listener = (CallListener) _calls.remove(callId);
        if (listener != null) _callListeners.removeListener(listener);
      }
    }
  }

  /**
   * Unregister listeners for calls that have ended.
   */
  private void scrubEndedCallListeners() {
    // The values are copied to an array first because unregisterCallListener removes entries from
    // the table while the loop runs.
    synchronized (_calls) {
      // Scrub ended calls
      Object calls[] = _calls.values().toArray();
      for (int i = 0; i < calls.length; i++) {
        CallInternal call = (CallInternal) calls[i];
        if (call.isEnded()) unregisterCallListener(call.getId());
      }
    }
  }
}
