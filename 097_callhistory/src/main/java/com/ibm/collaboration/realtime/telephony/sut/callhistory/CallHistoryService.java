/*
 * Records call history from telephony call events into the call log manager. A service-hub
 * listener waits for an event of type 1 for the telephony service type, with SUT or SUT lite
 * enabled and the telephony UI shown. It then schedules a job that registers an inner call
 * listener with the call manager; stop removes that listener again. The inner listener logs
 * started and incoming calls only when their call options name an accepted service provider. It
 * keeps pending incoming and started call ids in two maps, so later events can mark those calls
 * missed, refresh them or change their type. Offline logs arriving in a "callHistory" event are
 * added locally, after which a delete command is sent to the server.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.internal.telephony.exported.CallHistoryLog;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The constructor stores each new instance as the static one, so getInstance returns the most
 * recently constructed service, or null before any exists.
 */
public class CallHistoryService implements ServiceListener {

    /**
     * A single listener object per service, so start and stop add and remove the same instance on
     * the call manager.
     */
    private final CallListener _callListener = new CallHistoryCallListener();
    private static CallHistoryService _instance;
    /**
     * Guarded by the synchronized start and stop, so repeated start calls register the listener
     * only once.
     */
    private boolean _started = false;
    final static String TELEPHONY_SERVICE = "com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider";
    final static String VOIP_SERVICE = "com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider";

    public CallHistoryService() {
        _instance = this;
    }

    static CallHistoryService getInstance() {
        return _instance;
    }

    /**
     * Every event is ignored while the telephony UI is hidden, or when neither SUT nor SUT lite is
     * enabled. Of the rest, only an event of type 1 for the telephony service provider type leads
     * to start; other service types, the voice chat one included, are ignored here.
     */
    public void handleServiceEvent(ServiceEvent event) {
        // Disable call history service from automatically getting called
        if(TelephonyUIPlugin.isHideTelephonyUI()) {
        	return;
        }
        if (PlatformUtil.isSutEnabled() || TelephonyCoreUtil.isSutLiteEnabled()) {
            if (TELEPHONY_SERVICE.equals(event.getServiceType())
                && event.getType() == 1) {
                // Start listening for calls once the telephony service has been added.
                new Job("AddClickToCallListener") {
                    protected IStatus run(IProgressMonitor monitor) {
                        start();
                        return Status.OK_STATUS;
                    }
                }.schedule(1000L);
            }
        } 
    }

    /** 
     * Start the Call History Service
     */
    synchronized void start() {
        if (!_started) {
            _started = true;
            try {
                // the manager the calls are started through and looked up in (101's), which alone
                // tells of callStarted
                CallManager cmngr = TelephonyCallHandler.getCallManager();
                cmngr.addListener(_callListener);
            } catch (Throwable t) {
                // Any failure, a null manager included, is logged by message only and leaves
                // _started true, so later start calls do not try to register again.
                CallHistoryActivator.getLogger().severe(t.getMessage());
            }
        }
    }

    /**
     * Stop the Call History Service
     */
    synchronized void stop() {
        if (_started) {
            // The flag is cleared before removal, so a later start can register again even if
            // removal throws.
            _started = false;
            CallManager cmngr = TelephonyCallHandler.getCallManager();
            // The manager may be null here; then only the flag is reset.
            if (cmngr != null) {
                try {
                    cmngr.removeListener(_callListener);
                } catch (TelephonyServiceException e) {
                    CallHistoryActivator.getLogger().severe(e.getMessage());
                }
            }
        }
    }


    /**
     * For a conference, each participant id except the local user's is resolved to a person, and
     * ids that do not resolve are dropped. Example: ids [local, a, b] give two persons and the
     * array overload; [local, a] give one person and the single-person overload with the extra
     * true flag. If no person remains, the empty array goes to the array overload.
     */
    private void addIncomingCall(IncomingCallEvent event) {
        String callId = event.getCallId();
        Date date = new java.util.Date();
        if (event.isConferenceCall()) {
            String localUserId = PeopleUtil.getLocalPerson(
                event.getCommunityId()).getContactId();
            List<Person> persons = new ArrayList<Person>();
            List<String> participantIds = event.getConferenceParticipantIds();
            for (String contactId : participantIds) {
                // skip the local user
                if (contactId.equals(localUserId)) {
                    continue;
                }
                Person person = getPerson(contactId, event.getCommunityId());
                if (person != null) {
                    persons.add(person);
                }
            }
            Person[] ps = persons.toArray(new Person[persons.size()]);
            if (ps.length == 1) {
                CallLogManager.getInstance().addCallLog(callId, ps[0], date, CallLog.CALL_TYPE_INCOMING, true);
            }
            else {
                CallLogManager.getInstance().addCallLog(callId, ps, date, CallLog.CALL_TYPE_INCOMING);
            }
        } else {
            // A call that is not a conference is logged with the one caller named by the event's
            // participant id.
            Person p = getPerson(event.getParticipantId(), event.getCommunityId());
            CallLogManager.getInstance().addCallLog(callId, p, date, CallLog.CALL_TYPE_INCOMING);
        }
    }

    /**
     * Only the type of an existing log changes; the listener calls this just for ids still pending
     * in its incoming map.
     */
    private void missedIncomingCall(String callId) {
        CallLogManager.getInstance().changeCallType(callId, CallLog.CALL_TYPE_MISSED);
    }

    /**
     * Outgoing logs hold one person per address, in address order, each resolved through
     * getPerson.
     */
    private void addStartedCall(CallStartedEvent event) {
        String callId = event.getCallId();
        Person[] persons = getPeople(event.getAddresses());
        Date date = new java.util.Date();
        CallLogManager.getInstance().addCallLog(callId, persons, date, CallLog.CALL_TYPE_OUTGOING);
    }

    /**
     * Adds the newly joined participant to the log already kept under this call id.
     */
    private void addCallParticipant(ParticipantAddedEvent event) {
        String callId = event.getCallId();
        Person person = getPerson(event.getParticipantId(), event.getCommunityId());
        CallLogManager.getInstance().updateCallLog(callId, person);
    }

    /**
     * Each server log becomes a local log with a single caller, resolved in the default community,
     * and with the server's timestamp. Returns true only when at least one log was given, and that
     * result tells the listener to delete the logs on the server. A null or empty array adds
     * nothing and returns false.
     */
    private boolean addCallLogs(CallHistoryLog[] callHistoryLogs) {
        if (callHistoryLogs != null && callHistoryLogs.length>=1) {
            for (int i = 0; i < callHistoryLogs.length; i++) {
                String callId = callHistoryLogs[i].getCallId();
                Person person = getPerson(callHistoryLogs[i].getCallerId(), null);
                Date date = callHistoryLogs[i].getTime();
                int type = getType(callHistoryLogs[i].getType());
                CallLogManager.getInstance().addCallLog(callId, person, date, type);
            }
            return true;
        }
    return false;      
    }
    /**
     * Maps server type codes to local log types: codes 1 and 2 both give incoming, 3 gives missed,
     * and any other code gives 0.
     */
    private int getType(int type){
     switch(type){
        case 1 :
            return CallLog.CALL_TYPE_INCOMING;
        case 2 :
            return CallLog.CALL_TYPE_INCOMING;
        case 3 :
            return CallLog.CALL_TYPE_MISSED;
        default :
            return 0;    
    }    
        
    }
    /**
     * Looks the id up in the people directory first. Only on a miss does it fall back to the
     * telephony contact lookup, using the default community when communityId is null and flagging
     * ids that count as external numbers.
     */
    private Person getPerson(String contactId, String communityId) {
        PersonInternal person = PeopleUtil.getPersonById(contactId);
        if (person == null) {
            person = TelephonyCoreUtil.getPersonForContact(contactId, 
                                                           communityId == null ? 
                                                               CommunityUtil.getDefaultCommunityId() : 
                                                               communityId,
                                                           isExternalNumber(contactId));
        }
        return person;
    }

    private Person[] getPeople(List<Address> addresses) {
        Person[] persons = new Person[addresses.size()];
        for (int i = 0; i < persons.length; i++) {
            Address address = addresses.get(i);
            persons[i] = getPerson(address.getParticipantId(), address.getCommunityId());
        }
        return persons;
    }
    private boolean isExternalNumber(String contactId) {
        // See if we should record this call as external.
        return TelephonyCoreUtil.isExternalNumberContactId(contactId, true);
    }

    /**
     * Called for both callEnding and callTerminated, each time with the current time.
     */
    private void setEndTime(CallEvent event) {
        String callId = event.getCallId();
        CallLogManager.getInstance().setEndTime(callId, new Date());
    }

    /**
     * Receives the call manager's call events. An id stays in _incomingCalls from incomingCall
     * until it is accepted, connected by the local user, disconnected or stale. An id stays in
     * _startedCalls from callStarted until a non-local participant connects or the call ends.
     */
    class CallHistoryCallListener implements CallListener {

        private static final long serialVersionUID = 1L;
        private static final String DELETE_CALL_HISTORY_COMMAND_ID = "deleteCallHistory";

        /**
         * The values are always TRUE; only whether a key is present is ever read.
         */
        private final Map<String, Boolean> _incomingCalls = new HashMap<String, Boolean>();
        private final Map<String, Boolean> _startedCalls = new HashMap<String, Boolean>();

        public void processCallEvent(CallEvent event) throws TelephonyServiceException {
            String callId = event.getCallId();

            String eventType = event.getEventType();
            Logger logger = CallHistoryActivator.getLogger();
            
            // Begin-talking and end-talking events are left out of this fine-level trace.
            if (logger.isLoggable(Level.FINE)
                && !"participantBeginTalking".equals(eventType)
                && !"participantEndTalking".equals(eventType)) {
                logger.fine(MessageFormat.format(
                                                 "CALL HISTORY: Call event: {0} {1}", callId, eventType));
            }

            if ("callStarted".equals(eventType)) {
                //Add Started Call to CallLog in the CallView only for SUT, SUT lite and in case of VOIP calls
                if(!isNOTSUTCall(event, logger) || !isNOTSIPCall(event,logger))
                {
                // The call is logged when either check accepts it. Example: options naming the
                // sipphone provider make isNOTSIPCall false, so the call is logged even though
                // isNOTSUTCall returns true.
                CallHistoryService.this.addStartedCall((CallStartedEvent)event);
                // Tracked so that, if the call ends before any non-local participant connects, its
                // type is changed to 16.
                _startedCalls.put(callId, Boolean.TRUE);
                }
            } else if ("incomingCall".equals(eventType)) {
                //Add Incoming Call to CallLog in the CallView only for SUT, SUT lite and in case of VOIP calls
                if(!isNOTSUTCall(event, logger) || !isNOTSIPCall(event,logger))
                {
                CallHistoryService.this.addIncomingCall((IncomingCallEvent)event);
                // Stays pending until accepted or locally connected; a disconnect or a stale
                // invitation (withdrawn by the caller, or not answered in time) while still
                // pending marks it missed.
                _incomingCalls.put(callId, Boolean.TRUE);
                }
            } else if ("incomingCallAccepted".equals(eventType)) {
                // Accepted calls leave the pending map, so a later disconnect does not mark them
                // missed.
                _incomingCalls.remove(callId);
            } else if ("participantDisconnected".equals(eventType) || "incomingCallStale".equals(eventType)) {
                // Only calls still pending become missed. Removing the id first makes a second
                // disconnect or stale event for the same call a no-op.
                if (_incomingCalls.containsKey(callId)) {
                    _incomingCalls.remove(callId);
                    CallHistoryService.this.missedIncomingCall(callId);
                }
            } else if ("callHistory".equals(eventType)) {                
                // A null array passes through the cast, and addCallLogs then returns false, so
                // nothing is logged or deleted.
                CallHistoryLog callHistoryLogs[] = (CallHistoryLog[])event.getProviderData();
                if(addCallLogs(callHistoryLogs)) {                
                // The count is passed as a String, so it is inserted as is. The delete command
                // below is sent only after the logs were added locally.
                logger.log(Level.FINEST,
                           "CALL HISTORY: received offline logs from server, number of logs added {0}",
                           callHistoryLogs.length+"");       
                //Delete the call logs on the server
                TelephonyCallHandler.getCallManager().executeCommand(DELETE_CALL_HISTORY_COMMAND_ID, null);
                }
            } else if ("participantAdded".equals(eventType)) {
                // This is not filtered by provider; it only updates the log already stored under
                // the call id.
                CallHistoryService.this.addCallParticipant((ParticipantAddedEvent)event);
            } else if ("participantConnected".equals(eventType)) {
                addLocalCallParticipantConnected(event);
            } else if ("callEnding".equals(eventType)) {
                // Ending and terminated events run the same steps. Removing the id makes the type
                // change happen once, while the end time is set on each of the two events.
                if (_startedCalls.containsKey(callId)) {
                    _startedCalls.remove(callId);
                    CallLogManager.getInstance().changeCallType(callId,
                                                                16);
                }
                CallHistoryService.this.setEndTime(event);
            } else if ("callTerminated".equals(eventType)) {
                if (_startedCalls.containsKey(callId)) {
                    _startedCalls.remove(callId);
                    CallLogManager.getInstance().changeCallType(callId,
                                                                16);
                }
                CallHistoryService.this.setEndTime(event);
            } else if ("serviceUnavailable".equals(eventType)) {
                // Nothing to do
            }
        }

        /**
         * The participant named in the event is looked up on the call. If it is the local user, a
         * pending incoming call is treated as answered; if it is anyone else, a pending started
         * call counts as connected. In both cases the id leaves its map and the log is refreshed,
         * so later end or disconnect events no longer change its type. Lookup failures are ignored
         * and leave both maps unchanged.
         */
        private void addLocalCallParticipantConnected(CallEvent event) {
            String callId = event.getCallId();
            Call call = CallHandler.getCall(callId);
            if (call != null) {
                try {
                    Participant participant = call.getParticipant(event.getParticipantId());
                    if (participant != null) {
                        if (TelephonyCoreUtil.isLocalPerson(getPerson(participant.getId(), null))) {
                            if (_incomingCalls.containsKey(callId)) {
                                _incomingCalls.remove(callId);
                                CallLogManager.getInstance().refreshCallLog(callId);
                            }
                        } else {
                            if (_startedCalls.containsKey(callId)) {
                                _startedCalls.remove(callId);
                                CallLogManager.getInstance().refreshCallLog(callId);
                            }
                        }
                    }
                } catch (InvalidParameterException ipe) {
                    // Do nothing.
                } catch (TelephonyServiceException tse) {
                    // Do nothing.
                }
            }
        }
        
        //Method to identify SIP Call
        private boolean isNOTSIPCall(CallEvent event, final Logger logger) {
            // Returns true unless the ServiceProviderId option names the sipphone provider, or
            // names the conference service provider for a telephone call. Options come from the
            // event's CallOptions for incomingCall, and from the manager's Call for callStarted;
            // for any other event type, or when no options are found, the result stays true.
            boolean isNOTSIPcall=true;
            String callId = event.getCallId();
            Properties options = null;
            boolean isTelephone = false;
            //In incomingCall, the call options are being received in the event
            if ("incomingCall".equals(event.getEventType())) {
                Object providerData = event.getProviderData();
                if (providerData != null && providerData instanceof CallOptions) {
                    CallOptions callOptions = (CallOptions)event.getProviderData();
                    options = callOptions.getProperties();
                    if (event instanceof IncomingCallEvent) {
                        isTelephone = ((IncomingCallEvent)event).isTelephoneCall();
                    }
                }
            }
            if ("callStarted".equals(event.getEventType())) {
                try {
                    // In others, we have to get Call object and its options
                    Call call = null;
                    if (callId != null) {
                        call = TelephonyCallHandler.getCallManager().getCall(callId);
                    }
                    if (call != null) {
                        options = call.getCallOptions().getProperties();
                        isTelephone = call.isTelephoneCall();
                    }
                } catch (TelephonyServiceException e) {
                    // The exception is logged only when the id was null; other failures pass
                    // silently and leave the result true.
                    if(callId==null) {
                         logger.log(Level.INFO, "Call History: received event " + event.getEventType() +
                          ", but call id received is null");
                    }
                }
            }
            if(options!=null) {
                if(options.containsKey("ServiceProviderId")) {
                    String serviceProvider = options.getProperty("ServiceProviderId");
                    if( (serviceProvider.equals("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService") && 
                        isTelephone) || serviceProvider.equals("com.ibm.collaboration.realtime.telephony.sipphone")) {
                        isNOTSIPcall=false;
                    } 
                }                
            }
            return isNOTSIPcall;
        }
        
        /**
         * Returns false only when the ServiceProviderId option equals the sti service id. Options
         * are read the same way as in isNOTSIPCall, but here a null CallOptions from the Call is
         * skipped, and any manager exception is swallowed, so the result stays true.
         */
        private boolean isNOTSUTCall(CallEvent event, final Logger logger) {
            
            boolean isnotsut = true;
            Properties options = null;
            
            if ("callStarted".equals(event.getEventType())) {

                //In others, we have to get Call object and its options
                String callId = event.getCallId();
                try {
                Call call = TelephonyCallHandler.getCallManager().getCall(callId);
                 if(call != null)
                  {
                  CallOptions callOptions = call.getCallOptions();
                  if(callOptions!=null)
                    options= callOptions.getProperties();
                  }
                 } catch (TelephonyServiceException e) {
                 }
            }
             //In incomingCall, the call options are being received in the event
            if ("incomingCall".equals(event.getEventType())) {
                Object providerData = event.getProviderData();
                if(providerData != null && providerData instanceof CallOptions) {
                CallOptions callOptions = (CallOptions) event.getProviderData();
                options = callOptions.getProperties();
                }
            }
            
            if(options!=null) {
                if(options.containsKey("ServiceProviderId")){
                    String serviceprovider = options.getProperty("ServiceProviderId");
                    if("com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceprovider)) {
                        isnotsut = false;
                    }
                }
            }        
            // Logged at finest level on every check, together with its outcome.
            logger.log(Level.FINEST, "CALL HISTORY: received event " + event.getEventType()+", isnotsut " + isnotsut);
            
            return isnotsut;
        }
    }
}
