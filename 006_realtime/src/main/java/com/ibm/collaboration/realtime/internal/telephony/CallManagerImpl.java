package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.AudioDeviceController;
import com.ibm.collaboration.realtime.telephony.AudioFilePlayer;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.IncomingCallHandler;
import com.ibm.collaboration.realtime.telephony.ThirdPartyCallManager;
import com.ibm.collaboration.realtime.telephony.VoipCallManager;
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
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

/**
 * The main class into the Telephony API
 * Provides creation API for starting and accepting calls through tightly integrated
 * controllers.  Simple access to the call service provider through the API and intelligent
 * handling of call events.
 *
 */
public class CallManagerImpl implements CallManagerInternal, VoipCallManager, ThirdPartyCallManager
{

   /**
    * Maps the provider's call id string to the call object. An entry is added only after the
    * provider returns an id. It is removed on termination or transfer, or when getCall finds the
    * call inactive.
    */
   private final Hashtable _calls = new Hashtable();
   /**
    * Null when the service lookup failed or returned something else. _serviceUnavailableCause is
    * then set, and initialize throws it before this field is used.
    */
   private CallServiceProvider _callService = null;
   /**
    * Created on the first addIncomingCallHandler; null means no handler was ever added.
    */
   private ListenerList _incomingCallHandlers = null;
   /**
    * Set only after the provider initialized without error. Until then every
    * getCallServiceProvider call goes through initialize.
    */
   private boolean _initialized = false;
   /**
    * Becomes true on the first global or call listener. Before that, events are held in
    * _pendingEvents instead of dispatched.
    */
   private boolean _listenerAdded = false;
   /**
    * Call objects are registered here and receive each event before _globalListeners.
    */
   private final ListenerManager _callListeners = new ListenerManager();
   private final ListenerManager _globalListeners = new ListenerManager();
   /**
    * Events that arrived before any listener existed. They are replayed to the first global
    * listener, or discarded if a call listener is added first.
    */
   private final Vector _pendingEvents = new Vector();
   /**
    * Holds provider events that arrive while initialize runs. It is also the lock guarding
    * _queuingEvents.
    */
   private Vector _eventsQueuedWhileIniting = new Vector();
   /**
    * Starts true, so any event before a successful initialize is queued. Only initialize sets it
    * to false, and nothing sets it back.
    */
   private boolean _queuingEvents = true;

   /**
    * Once set, initialize rethrows this cause on every call. This includes a cause recorded by an
    * earlier failed initialize, so after a failure the provider is not initialized again.
    */
   private TelephonyServiceException _serviceUnavailableCause = null;
   /**
    * <code>serialVersionUID</code>.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Create a new instance and attempt to find the requested service provider
    * The service type will likely be one of:
    *  - CallManager.SERVICE_TYPE_CLICK_TO_CALL,
    *  - CallManager.SERVICE_TYPE_VIDEO_CHAT and
    *  - CallManager.SERVICE_TYPE_VOICE_CHAT
    *
    * @param serviceType the name of the service to load
    */
   CallManagerImpl(String serviceType)
   {
      if (serviceType == null) {
          ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
      }

      // A missing or wrong provider does not fail construction. The cause is stored and thrown on
      // first use.
      try {
          final Object svc = ServiceHub.getService(serviceType);
          if (svc instanceof CallServiceProvider ) {
              _callService = (CallServiceProvider) svc;
          }
          else
          {
              _serviceUnavailableCause = new ServiceUnavailableException(Errors.invalid_service_type);
          }
      } catch (ServiceException se) {
          _serviceUnavailableCause = new ServiceUnavailableException(Errors.provider_not_found, se);
      }
   }


   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#acceptIncomingCall(java.lang.String, com.ibm.collaboration.realtime.telephony.CallListener)
    */
   public Call acceptIncomingCall(String callId, CallListener callListener) throws TelephonyServiceException
   {
      // Fetching the provider first runs initialize, so an unavailable service throws before any
      // call object is created.
      CallServiceProvider svc = getCallServiceProvider();
      CallInternal call = createCallInternal();
      // The call is registered before the provider accepts, so events the provider dispatches
      // during acceptance already reach it. Registering also ends pending-event buffering.
      addCallListener(call);
      call.addListener(callListener);
      CallId cid = svc.acceptIncomingCall(callId);
	  call.setCallId(cid);

      CallFactoryInternal callFactory = CallFactoryInternal.getInstanceInternal();
      final CallStatusInternal status = callFactory.createCallStatusInternal();
      status.setStatus("inviteAccepted");
      _calls.put(cid.getId(), call);
      return call;
   }


   /**
    * Add an IncomingCallHandler to receive callbacks when the call service is notified of an incoming call.
    * <p>Example code: the following code sets up a CallManager instance to call back on the MyIncomingCallHandler.handleIncomingCall method when a call arrives.</p>
    * <code><pre>
    * CallManager callManager = CallFactory.getInstance().createCallManager(CallManager.SERVICE_TYPE_CLICK_TO_CALL);
    * MyIncomingCallHandler handler = new MyIncomingCallHandler();
    * callManager.addIncomingCallHandler(handler);
    * ...
    *
    * public class MyIncomingCallHandler implements IncomingCallHandler {
    *   public String handleIncomingCall(IncomingCallEvent evt) {
    *     // Using the incoming call description in the event, notify the user
    *     // of who is calling and ask whether or not they want to accept the
    *     // call.  If they choose accept, record the call Id for use later
    *     // if they reject, you can record this as a rejected call for displaying
    *     // later in a history or log.
    *
    *     // post to client UI thread the code for user to select to accept
    *     // the call
    *     return CallManager.ACCEPT;
    *   }
    * }
    * </pre></code>
    *
    * @param handler the IncomingCallHandler to add
    * @throws TelephonyServiceException
    */
   public void addIncomingCallHandler(IncomingCallHandler handler) throws TelephonyServiceException
   {
      if (handler == null) {
          ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
      }
      if (_incomingCallHandlers == null) {
          _incomingCallHandlers = new ListenerList();
      }
      _incomingCallHandlers.add(handler);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#addListener(com.ibm.collaboration.realtime.telephony.CallListener)
    */
   public void addListener(CallListener listener) throws TelephonyServiceException
   {
      if (listener == null)
      {
         ExceptionThrower.throwRuntimeException(
               new InvalidParameterException(Errors.null_parameter));
      }
      _globalListeners.addListener(listener);
      // dispatch any pending events
      if (_listenerAdded == false) {
         _listenerAdded = true;
         Iterator pevs = _pendingEvents.iterator();
         try
         {
            while (pevs.hasNext()) {
               listener.processCallEvent((CallEvent) pevs.next());
               pevs.remove();
            }
         }
         catch (TelephonyServiceException tse)
         {
            // not much we can do with a failure to process pending
            // events on first listener added
            _pendingEvents.clear();
         }
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#connectIncomingCall(java.lang.String, com.ibm.collaboration.realtime.telephony.CallOptions, com.ibm.collaboration.realtime.telephony.CallListener)
    */
   public Call connectIncomingCall(String callId, CallOptions options, CallListener callListener)
         throws TelephonyServiceException
   {
      // Same ordering as acceptIncomingCall: initialize, register the call, then let the provider
      // connect.
      CallServiceProvider svc = getCallServiceProvider();
      CallInternal call = createCallInternal();
      addCallListener(call);
      call.addListener(callListener);
      CallId cid = svc.connectIncomingCall(callId, options);
	   call.setCallId(cid);
      call.setCallOptions(options);
      _calls.put(cid.getId(), call);
      return call;
   }


   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#connectIncomingCall(java.lang.String, java.util.Properties, com.ibm.collaboration.realtime.telephony.CallListener)
    */
   public Call connectIncomingCall(String callId, Properties properties, CallListener callListener)
         throws TelephonyServiceException
   {
      return connectIncomingCall(callId, CallUtil.getOptionsFromProperties(properties), callListener);
   }

   public void destroy() throws TelephonyServiceException
   {
	   // A manager that was never initialized does not touch its provider.
	   if (_initialized) {
		   CallServiceProvider svc = getCallServiceProvider();
		   svc.destroy();
	   }
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#executeCommand(java.lang.String, java.lang.Object)
    */
   public Object executeCommand(String cmd, Object params) throws TelephonyServiceException
   {
      return getCallServiceProvider().executeCommand(cmd, params, null, null);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getAudioDeviceController()
    */
   public AudioDeviceController getAudioDeviceController() throws TelephonyServiceException
   {
       // The voice chat device controller is assumed to also implement AudioDeviceController;
       // otherwise this cast throws ClassCastException.
       return (AudioDeviceController) getVoiceChatDeviceController();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getAudioFilePlayer()
    */
   public AudioFilePlayer getAudioFilePlayer() throws TelephonyServiceException
   {
       return (AudioFilePlayer) getAudioPlayer();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getAudioPlayer()
    */
   public MediaPlayer getAudioPlayer() throws TelephonyServiceException
   {
       return getCallServiceProvider().getAudioPlayer(null);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getAudioRecordingFileTypes()
    */
   public List getAudioRecordingFileTypes() throws TelephonyServiceException
   {
       return getCallServiceProvider().getAudioRecordingFileTypes();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getCall(java.lang.String)
    */
   public Call getCall(String callId) throws TelephonyServiceException
   {
      // Null or empty ids are a caller error (runtime exception). Unknown or inactive ids are a
      // service exception.
      if ((callId == null) || (callId.length() == 0)) {
          ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
      }
      Call call = (Call) _calls.get(callId);
      if (call == null)
      {
    	  ExceptionThrower.throwServiceException(new UnknownCallException(Errors.unknown_call));
      }
      // Inactive calls are pruned here: the first lookup after a call stops being active removes
      // it and reports it like an id that never existed.
      if (call.isActive() == false) {
    	  _calls.remove(callId);
          ExceptionThrower.throwServiceException(new UnknownCallException(Errors.unknown_call));
      }
      return call;
   }

   /**
    * Get the service provider without intiializing the manager.
    * @return the service provider
    */
   public CallServiceProvider getCallServiceProviderNoInit()
   {
      // Does not initialize, and is null when the provider lookup failed.
      return _callService;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getEndpoints()
    */
   public List getEndpoints() throws TelephonyServiceException
   {
      return getCallServiceProvider().getEndpoints();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getPhoneDeviceController()
    */
   public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException
   {
      return getCallServiceProvider().getPhoneDeviceController();
   }

   public void redirectIncomingCall(String callId, Address addressUri) throws TelephonyServiceException
   {
	  getCallServiceProvider().redirectIncomingCall(callId, addressUri);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getIncomingCallTimeoutSeconds()
    */
   public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException
   {
      return getCallServiceProvider().getIncomingCallTimeoutSeconds();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getMaximumUsers()
    */
   public int getMaximumUsers() throws TelephonyServiceException
   {
      return getCallServiceProvider().getMaximumUsers();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.VoipCallManager#getMaximumVideoUsers()
    */
   public int getMaximumVideoUsers() throws TelephonyServiceException
   {
       // Throws UnsupportedCapabilityException when the provider is not a video chat provider.
       return (getVideoChatServiceProvider()).getMaximumVideoUsers();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getServiceUnavailableCause
    */
   public Exception getServiceUnavailableCause()
   {
	   return _serviceUnavailableCause;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getServiceVersion()
    */
   public String getServiceVersion() throws TelephonyServiceException
   {
      return getCallServiceProvider().getServiceVersion();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getVideoChatDeviceController()
    */
   public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException
   {
	   return (getVideoChatServiceProvider()).getVideoChatDeviceController();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getVideoPlayer()
    */
   public MediaPlayer getVideoPlayer() throws TelephonyServiceException
   {
       return (getVideoChatServiceProvider()).getVideoPlayer(null);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#getVoiceChatDeviceController()
    */
   public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException
   {
       return (getVoiceChatServiceProvider()).getVoiceChatDeviceController();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#isServiceAvailable()
    */
   public boolean isServiceAvailable()
   {
      // Does not initialize, so a missing provider reports false instead of throwing.
      if (_callService == null) {
          return false;
      }
      return _callService.isServiceAvailable();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#init()
    */
   public void initialize() throws TelephonyServiceException {
       boolean completeInit = true;
       synchronized(this) {
           // Repeated calls return here, before the replay below.
           if ( _initialized ) {
               return;
           }
           if ( _serviceUnavailableCause != null ) {
        	   ExceptionThrower.throwServiceException(_serviceUnavailableCause);
           }

           // start listening to call events and initialize the provider
        	   try
        	   {
			         // Listening starts before the provider initializes, so events fired during
			         // its initialization reach processCallEvent. They are queued there because
			         // _queuingEvents is still true.
			         _callService.addListener(this);
        	       _callService.initialize();
        	   }
        	   catch(Exception iex)
        	   {
        	       // stop listening and drop queued events; the manager stays
        	       // uninitialized so a later call may try again
				_callService.removeListener(this);
				// Events queued during the failed attempt are discarded. _queuingEvents stays
				// true, so later events keep being queued.
				_eventsQueuedWhileIniting.removeAllElements();
                _serviceUnavailableCause = new ServiceUnavailableException(NLS.bind(Errors.initialization_error, iex.getLocalizedMessage()), iex );
                ExceptionThrower.throwServiceException(_serviceUnavailableCause);
        	   }

           _initialized = completeInit;
       }
       // The replay runs outside the manager lock but holds the queue lock. Events arriving
       // concurrently block in processCallEvent until the queued ones are delivered, which keeps
       // arrival order. With the flag cleared first, replayed events are dispatched rather than
       // queued again.
       synchronized (_eventsQueuedWhileIniting){
           _queuingEvents = false;
           for (final Enumeration events = _eventsQueuedWhileIniting.elements(); events.hasMoreElements();){
               processCallEvent((CallEvent) events.nextElement());
           }
           _eventsQueuedWhileIniting.removeAllElements();
       }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#rejectIncomingCall(java.lang.String)
    */
   public void rejectIncomingCall(String callId) throws TelephonyServiceException
   {
	  // Only null is rejected here; an empty id is passed on to the provider.
	  if (callId == null) {
		  ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
	  }
      getCallServiceProvider().rejectIncomingCall(callId);
   }

   /**
    * Remove a previously added IncomingCallHandler instance
    * @param handler the instance to remove
    *
    * @throws TelephonyServiceException
    */
   public void removeIncomingCallHandler(IncomingCallHandler handler) throws TelephonyServiceException
   {
      if (handler == null) {
          ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
      }
      // Removing before any handler was added is a no-op.
      if (_incomingCallHandlers != null) {
          _incomingCallHandlers.remove(handler);
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#removeListener(com.ibm.collaboration.realtime.telephony.CallListener)
    */
   public void removeListener(CallListener listener) throws TelephonyServiceException
   {
      if (listener == null) {
          ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
      }
      _globalListeners.removeListener(listener);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#requestProviderProperties(java.lang.String)
    */
   public void requestProviderProperties(String requestId) throws TelephonyServiceException
   {
      getCallServiceProvider().requestProviderProperties(requestId);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#saveEndpoints(java.util.List)
    */
   public void saveEndpoints(List endpoints) throws TelephonyServiceException
   {
      getCallServiceProvider().saveEndpoints(endpoints);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#setAudioPort(java.lang.String)
    */
   public void setAudioPort(String port) throws TelephonyServiceException
   {
      (getVoiceChatServiceProvider()).setAudioPort(port);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#setIncomingCallTimeoutSeconds(int)
    */
   public void setIncomingCallTimeoutSeconds(int seconds) throws TelephonyServiceException
   {
      getCallServiceProvider().setIncomingCallTimeoutSeconds(seconds);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor, com.ibm.collaboration.realtime.telephony.EndpointDescriptor)
    */
   public void setPreferredEndpoint(EndpointDescriptor endpointDesc, EndpointDescriptor causedBy)
           throws TelephonyServiceException
   {
	   getCallServiceProvider().setPreferredEndpoint(endpointDesc, causedBy);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor, com.ibm.collaboration.realtime.telephony.EndpointDescriptor, boolean)
    */
   public void setPreferredEndpoint(EndpointDescriptor endpointDesc, EndpointDescriptor causedBy, boolean manualChange)
      throws TelephonyServiceException
   {
      getCallServiceProvider().setPreferredEndpoint(endpointDesc, causedBy, manualChange);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#setVideoPort(java.lang.String)
    */
   public void setVideoPort(String port) throws TelephonyServiceException
   {
	   (getVideoChatServiceProvider()).setVideoPort(port);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#startCall(java.util.List, com.ibm.collaboration.realtime.telephony.CallOptions, com.ibm.collaboration.realtime.telephony.CallListener)
    */
   public Call startCall(List addresses, CallOptions options, CallListener listener)
         throws TelephonyServiceException
   {
	   // callStarting goes straight to the global listeners before the provider is fetched.
	   // Listeners see it even if initialization or startCall then throws, and a listener added
	   // later never sees it.
	   CallEvent callStarting = CallEventFactory.getInstance().createCallEvent();
	   callStarting.setEventType("callStarting");
	   // Null options count as audio-only. Example: options == null gives true; a video call gives
	   // false.
	   callStarting.setIsAudioOnly(options == null || options.isVideoCall() == false);
	   _globalListeners.dispatchEvent(callStarting);

      CallServiceProvider svc = getCallServiceProvider();
      CallInternal call = createCallInternal();
	  // the call itself receives the events dispatched by this manager
	  addCallListener(call);
	  // the caller's listener receives the events of this call
      call.addListener(listener);
      // If the provider throws, the call is removed as a call listener, is not tracked,
      // and callStarted is not sent.
      CallId callId = null;
      try {
          callId = svc.startCall(addresses, options);
      } finally {
          if (callId == null) {
              _callListeners.removeListener(call);
          }
      }
      call.setCallId(callId);
      call.setCallOptions(options);
      call.setInitialAddresses(addresses);
      _calls.put(callId.getId(), call);

       // callStarted is sent only after the call is in _calls, so a listener can already look it
       // up by id.
       CallStartedEvent callStarted = CallEventFactory.getInstance().createCallStartedEvent();
       callStarted.setCallId(callId.getId());
       callStarted.setAddresses(addresses);
       callStarted.setIsAudioOnly(options == null || options.isVideoCall() == false);
       _globalListeners.dispatchEvent(callStarted);

       return call;
   }

   /**
    * Starts a call with call options built from the given properties.
    */
   public Call startCall(List addresses, Properties options, CallListener listener)
         throws TelephonyServiceException
   {
      return startCall(addresses, CallUtil.getOptionsFromProperties(options), listener);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.internal.telephony.CallManager#processCallEvent(com.ibm.collaboration.realtime.telephony.event.CallEvent)
    */
   public void processCallEvent(CallEvent event) throws TelephonyServiceException
   {
      // if we're not done with initialization, queue event to be dispatched later
      synchronized (_eventsQueuedWhileIniting) {
          // The check and the add share the lock that initialize holds while clearing the flag. An
          // event is therefore either queued before the replay or dispatched after it.
          if (_queuingEvents) {
              _eventsQueuedWhileIniting.add(event);
              return;
          }
      }

      // Incoming-call handlers run before any listener, in registration order.
      if ((event instanceof IncomingCallEvent) && (_incomingCallHandlers != null) && (_incomingCallHandlers.isEmpty() == false)) {
          // let the handlers decide what to do with the incoming call
          Object[] handlers = _incomingCallHandlers.getListeners();
          for (int i=0; i<handlers.length; i++) {
              IncomingCallHandler handler = (IncomingCallHandler) handlers[i];
              String result = handler.handleIncomingCall((IncomingCallEvent) event);
              // "ignore" ends processing: no listener sees the event and no tracking is updated.
              if ("ignore".equals(result)) {
                  return;
              }
              // The first "accept" or "reject" sets the action and stops the scan. Any other
              // result, including null, passes the event to the next handler.
              if ("accept".equals(result) || "reject".equals(result)) {
                  ((IncomingCallEvent) event).setAction(result);
                  break; // we only get one action
              }
          }
      }

      // Without any listener, the event is kept for replay, including any action a handler set.
      if (_listenerAdded == false) {
         _pendingEvents.add(event);
      } else {
    	  _callListeners.dispatchEvent(event);
          _globalListeners.dispatchEvent(event);
      }

      // update the call tracker to remove the calls as it ends
      if ("callTerminated".equals(event.getEventType())) {
          // A terminated call is dropped only if it reports itself ended. Otherwise it stays
          // tracked until getCall finds it inactive.
          String callId = event.getCallId();
          if (callId != null) {
              Call call = (Call) _calls.get(callId);
              if (call != null) {
                  if (call.isEnded()) {
                      unregisterCallListener(callId);
                  }
              }
          }
      }
      // a transferred call is no longer tracked here, unless it was moved to another device
      else if ("callTransferred".equals(event.getEventType())) {
          // A call moved to another device stays tracked; any other transfer drops it.
          if (!"callTransferredToDevice".equals(event.getReason())) {
              unregisterCallListener(event.getCallId());
          }

      }

   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.CallManager#isCapabilitySupported(java.lang.String)
    */
   public boolean isCapabilitySupported(String cap)
   {
       // Any failure, including a failed initialization, is reported as unsupported instead of
       // thrown.
       try {
    	   return getCallServiceProvider().isCapabilitySupported(cap);
       } catch (TelephonyServiceException tse) {
    	   tse.printStackTrace();
    	   return false;
       }
   }

   /* (non-Javadoc)
    * @see java.lang.Object#finalize()
    */
   protected void finalize() throws Exception
   {
      // Detaches this manager so the provider stops dispatching to it.
      if ( _callService != null ) {
          _callService.removeListener(this);
      }
   }

   /**
    * Prevent instances from being created without a service type
    * or call service provider.
    */
   private CallManagerImpl()
   {
   }

   /**
    * Utility method for adding a listener.
    * This won't receive pending events, but will be called first in order of received listeners
    * this ensures that call-specific listeners get events before other listeners
    *
    * @param listener the listener to add
    * @throws TelephonyServiceException
    */
   private void addCallListener(CallListener listener) throws TelephonyServiceException
   {
      // A call listener arriving first ends buffering. The pending events are discarded and no
      // later global listener receives them.
      if (_listenerAdded == false) {
         _listenerAdded = true;
         // drop pending events
         _pendingEvents.clear();
      }
      _callListeners.addListener(listener);
   }

   /**
    * Create a call on the service provider, initializing the provider if needed.
    * @return the Call object
    * @throws TelephonyServiceException
    */
   private CallInternal createCallInternal() throws TelephonyServiceException
   {
       final CallServiceProvider svc = getCallServiceProvider();
       CallFactoryInternal callFactory = CallFactoryInternal.getInstanceInternal();
       // The id, start time and status are left null; callers set the id after the provider
       // returns it.
       return callFactory.createCallInternal(null, svc, this, null, null);
   }


   /**
    * Get the service provider, initializing it if needed
    * @return the service provider
    *
    * @throws TelephonyServiceException
    */
   private CallServiceProvider getCallServiceProvider() throws TelephonyServiceException {
      // Unlocked check; initialize checks again under the manager lock.
      if (_initialized == false) {
         initialize();
      }
      return _callService;
   }

   /**
    * Get the video-specific service provider implementation much like
    * getCallServiceProvider returns the base class instance.
    * @return the video specific CallService
    * @throws TelephonyServiceException
    */
   private VideoChatServiceProvider getVideoChatServiceProvider() throws TelephonyServiceException {
	   final CallServiceProvider svc = getCallServiceProvider();
	   // Throws UnsupportedCapabilityException when the provider lacks the video chat interface.
	   if (( svc instanceof VideoChatServiceProvider) == false ) {
		   ExceptionThrower.throwServiceException( new UnsupportedCapabilityException(Errors.unsupported_capability));
	   }
	   return (VideoChatServiceProvider) svc;
   }

   /**
    * Get the voice-chat specific service provider implementation much like
    * getCallServiceProvider returns the base class instance.
    * @return the voice specific CallService
    * @throws TelephonyServiceException
    */
   private VoiceChatServiceProvider getVoiceChatServiceProvider() throws TelephonyServiceException {
	   final CallServiceProvider svc = getCallServiceProvider();
	   // Throws UnsupportedCapabilityException when the provider lacks the voice chat interface.
	   if (( svc instanceof VoiceChatServiceProvider) == false ) {
		   ExceptionThrower.throwServiceException( new UnsupportedCapabilityException(Errors.unsupported_capability));
	   }
	   return (VoiceChatServiceProvider) svc;
   }


   /**
    * Utility method to complete the unregistration of a call being completed.
    *
    * @param callId The unique identifier of the call
    */
   private void unregisterCallListener(String callId) {
	   if ( callId != null ) {
		   // The tracked call is itself the registered call listener, so one removal from _calls
		   // yields the listener to unregister.
		   final CallListener listener = (CallListener) _calls.remove(callId);
		   if (listener != null) {
			   _callListeners.removeListener(listener);
		   }
	   }
   }
}
