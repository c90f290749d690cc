package com.ibm.collaboration.realtime.telephony.tcspi;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class Call extends Properties implements Capability
{
// <editor-fold defaultstate="open" desc="declarations">

    private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());

    private static final String CNAME = Call.class.getName();
    /**
     * Fixed-size list backed by the array. Callers copy it before adding entries.
     */
    public static final List<String> IMPLICIT_CAPABILITIES;

    static{
        String[] implicitCapabilitiesList = {
            "conferenceCall",
            "connectIncomingCall",
            "getCallProperty",
            "getParticipantProperty",
            "getParticipantVolume",
            "leaveCall",
            "setCallProperty",
            "setModerator",
            "setParticipantProperty",
            "telephony"
        };

        IMPLICIT_CAPABILITIES = Arrays.asList(implicitCapabilitiesList);
    }

   /**
    * Transient, so it is not restored by Java serialization and is null in a deserialized copy.
    */
   private transient ConferenceController conferenceController;

   private TelephonyInviteInfo telephonyInviteInfo;

    // Capabilties for this TCS. Built when received a ConferenceDocument
    private List<String> callCapabilities = null;

    private String id;
    private String localUserId;
    private Properties properties;

    private boolean endCalled = false;
    private boolean joinFromStartCall = false;
    private boolean startCalled = false;

   // Did we early on dispatch a join Call Failed event
   private boolean serviceErrorDelivered = false;

   // For error handling the call start method, we need to know when we've
   // received the call start invoke and when we have received the result
   private boolean callStartPending = false;

    /**
     * Transient like the controller, so it is null after deserialization.
     */
    private transient TCSPICallServiceProvider service;


// </editor-fold>

// <editor-fold defaultstate="open" desc="error handling">


    /**
     * Process service error/warning message caused by incorrect parameters
     * or other errors.
     *
     * @param type Type of warning/error
     * @param details Details of warning/error.
     * @param reason Reason for warning/error.
     * @param participantId Participant the warning/error refers to, if any.
     */
    protected void
    processServiceError(String type, String details, String reason,
        String participantId)
    {
        // Example: id "c1", participant "p1", details "d", type "t" logs "c1:p1 :d:t". Without a
        // participant it logs "c1::d:t".
        logger.warning(id + ":" + ((participantId != null) ? (participantId + " ") : "") + ":" + details + ":" + type);

        String suppressedType = null;
        String eventParticipantId = null;
        // Falls back to the local user when participantId is null or only whitespace.
        String errorParticipantId;
        if (participantId != null &&
            participantId.trim().length() > 0)
        {
            errorParticipantId = participantId;
        }
        else
        {
            errorParticipantId = localUserId;
        }

        // Normalised so the endsWith check below cannot throw.
        if (details == null)
            details = "";

        boolean forceDelivery = false;
        String severity = "severe";
        // An empty type matches none of the special cases below. It also keeps the later equals
        // calls from throwing on null.
        if (type == null)
        {
            type = "";
        }
        else
        {
            // For example, details "dial:participantLimitExceeded" is reduced to exactly
            // "participantLimitExceeded" and always delivered.
            if (details.endsWith("participantLimitExceeded") &&
                type.equals("com.ibm.telephony.conferencing.error.DialFailure"))
            {
                forceDelivery = true;
                details = "participantLimitExceeded";
            }
            else if (type.equals("com.ibm.telephony.conferencing.error.DialBandwidthNoVideo"))
            {
                forceDelivery = true;
                suppressedType = "callDenyVideo";
                eventParticipantId = errorParticipantId;
                severity = "info";
            }
            else if (isBandwidthRelated(type))
            {
                forceDelivery = true;
                suppressedType = "callServiceError";
                eventParticipantId = errorParticipantId;
            }
        }

        // forceDelivery overrides suppression, so the participant-limit, no-video and bandwidth
        // cases are still reported after an earlier error has set serviceErrorDelivered.
        // shouldSuppress is called first either way, so it always looks up the participant.
        if (!shouldSuppress(errorParticipantId) || forceDelivery)
        {
            ServiceErrorEvent event = CallEventFactory.getInstance().createServiceErrorEvent();
            // A non-blank caller participant id with no special event type becomes
            // participantServiceError. In every other case the id is eventParticipantId, which is
            // null unless a bandwidth case set it.
            if ( participantId != null &&
                 participantId.trim().length() > 0 &&
                 suppressedType == null)
            {
                suppressedType = "participantServiceError";
                event.setParticipantId(participantId);
            }
            else
            {
                event.setParticipantId(eventParticipantId);
            }
            if (suppressedType != null)
            {
                event.setEventType(suppressedType);
            }
            event.setCallId(this.getId());
            // Empty details are replaced so the event never carries a blank message.
            if (details == null || details.length() == 0)
                details = Errors.unknown_service_error;
            event.setDetails(details);
            if (reason != null)
            {
               event.setReason(reason);
            }
            event.setErrorCode(type);
            event.setSeverity(severity);
            this.dispatchEvent(event);
            // Once set, every later error that is not forced is suppressed for the rest of this
            // call, because shouldSuppress checks this flag first and nothing shown resets it.
            serviceErrorDelivered = true;
        }

        // See if service error is relevant to a given participant

        if ( (type).equals("com.ibm.telephony.conferencing.error.ServiceUnavailable"))
        {
            // Mark the participant as disconnected, so that our getter
            // will return desired state
            
            // Assume call is lost if we see service being unavailable
            this.setParticipantProperty(errorParticipantId,
                                        "com.ibm.telephony.conferencing.property.Connection",
                                        "com.ibm.telephony.conferencing.property.Connection.Disconnected");



            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("callTerminated");
            event.setParticipantId(errorParticipantId);
            event.setDetails(details);
            if (reason != null)
            {
                event.setReason(reason);
            }
            this.dispatchEvent(event);
        }
        else if ( (type.equals("com.ibm.telephony.conferencing.error.DialFailure") &&
               !usingExternalServiceProvider() ) ||
               isBandwidthFailure(type) ||
               type.equals("com.ibm.telephony.conferencing.error.StartConferenceControlFailure") ||
               type.equals("com.ibm.telephony.conferencing.error.CreateConferenceFailure") )
        {
            // Mark the participant as disconnected, so that our getter
            // will return desired state
            if (!isBandwidthFailure(type) ||
                isBandwidthFailure(type) && errorParticipantId.equalsIgnoreCase(localUserId))
            {
                this.setParticipantProperty(errorParticipantId,
                                            "com.ibm.telephony.conferencing.property.Connection",
                                            "com.ibm.telephony.conferencing.property.Connection.Disconnected");
            }

            // If this is an unrecoverable error in starting the call,
            // we need to let the application know the user is
            // disconnected, else it will believe he is still in call
            // and will be unable to call again
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CNAME, "processServiceError",
                            "Service error requires disconnecting participant " +
                            errorParticipantId + ". Will generate disconnected event");
            }

            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("participantDisconnected");
            event.setParticipantId(errorParticipantId);
            this.dispatchEvent(event);
        }
       
        // A bandwidth-related error leaves a pending start in place. Otherwise a second
        // participantDisconnected may follow the one sent above for the same participant, and the
        // flag is cleared so this happens once per pending start.
        if (callStartPending && !isBandwidthRelated(type))
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CNAME,
                            "processServiceError", "Found callStartPending set to true. Will generate disconnected event");
            }
        
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("participantDisconnected");
            event.setParticipantId(errorParticipantId);
            event.setDetails(details);
            if (reason != null)
            {
                event.setReason(reason);
            }
            this.dispatchEvent(event);
            callStartPending = false;
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CNAME,
                                "processServiceError", "Set callStartPending to false");
            }
        }
    }

// </editor-fold>

// <editor-fold defaultstate="open" desc="implicit capabilities">



    boolean shouldSuppress(String errorParticipantId)
    {
        // Returns true once any error has been delivered. Otherwise it returns true only if the
        // document enabled SuppressServiceErrorMsg and the participant has a Connection property
        // and is neither connected nor connecting. A participant without a Connection property is
        // not suppressed by the second clause.
        Participant participant = getParticipant(errorParticipantId );

        // Suppress once an error has been delivered, or when configured to
        // suppress errors for participants already known to be disconnected
        if (serviceErrorDelivered ||
            (shouldSuppressServiceErrorsIfDisconnected &&
             participant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null &&
             !this.isConnected(errorParticipantId ) &&
             !this.isConnecting(errorParticipantId)))
        {
            return true;
        }
        return false;
    }

    private String promoteServiceProviderId = null;

    private String meetingRoomId = null;

    /** This flag is set to true if the conference document marks the
     * conference as SIP controlled.
     */
    private boolean sipConference = false;

    /**
     * Encryption Key when available
     */
    private String encryptionKey = null;

    private boolean shouldSuppressServiceErrorsIfDisconnected = false;

    private boolean callWaitingOnDocument = false;
    private boolean documentReceived = false;

    private boolean joinFromJoinConf = false;
    private boolean isPresenter = false;
   private boolean isCallMuted = false;
   private boolean isAutoMute = false;
   private boolean isLectureStyle = false;
   private boolean isCallMuteLocked = false;


    protected void
    processConferenceDocument( String conferenceDocumentString )
    {
        ConferenceDocument doc = new ConferenceDocument(conferenceDocumentString);
        Property property;
        // These flags are only ever switched on. A later document with the property false or
        // absent leaves them set.
        if ((property = doc.getProperty("com.ibm.telephony.conferencing.property.SIPControl")) != null)
        {
            if (property.getBooleanValue() == true)
                sipConference = true;
        }

        if ((property = doc.getProperty("com.ibm.telephony.conferencing.property.PromoteServiceProviderId")) != null)
        {
            promoteServiceProviderId = property.getValue();
        }

        if ((property = doc.getProperty("com.ibm.telephony.conferencing.property.SuppressServiceErrorMsg")) != null)
        {
            if (property.getBooleanValue() == true)
                shouldSuppressServiceErrorsIfDisconnected = true;
        }

        // A failure reading the key is logged and does not stop capability or property processing.
        // Surrounding whitespace is trimmed, and a blank key is ignored. Only the fact of receipt
        // is logged, never the key.
        try
        {
            property = doc.getProperty("com.ibm.telephony.conferencing.property.EncryptionKey");
            if (property != null)
            {
                String encKey = property.getValue();
                if ((encKey != null) && (encKey.trim().length() > 0))
                {
                    this.encryptionKey = encKey.trim();
                    if (logger.isLoggable(Level.FINE))
                    {
                       logger.logp(Level.FINE, CNAME, "processConferenceDocument", "Encryption key received from Conference Document");
                    }
                }
            }
        }
        catch (Exception exc)
        {
            logger.logp(Level.WARNING, CNAME, "processConferenceDocument", exc.getMessage(), exc);
        }

        // Capabilities and the properties event are built before documentReceived is set and
        // before processCallReady, so call-ready handling already sees this document's
        // capabilities.
        setCallCapabilites(doc);

        // Not all these are applicable to all types
        // (dial num specific to con type q; other conf information num
        // is type-generic), so only deliver if value is available
        dispatchCallPropertiesEvent(doc);

       documentReceived = true;

       // Pairs with the Available branch of processCallPropertyChanged: whichever of
       // Available=true and the document arrives second calls processCallReady. The flag is
       // cleared first, so call ready is processed only once.
       if (callWaitingOnDocument)
       {
          callWaitingOnDocument = false;
          // Call ready arrived before the conference document
          if (logger.isLoggable(Level.FINE))
          {
             logger.logp(Level.FINE, CNAME, "processConferenceDocument",
                         "calling processCallReady");
          }
          processCallReady();
       }
    }



    // Builds the call capabilities from the implicit capabilities and the
    //     features supported by the conference document

    protected void
    setCallCapabilites(ConferenceDocument doc)
    {
        List<String> constraints = doc.getSupportedFeatures();
        // Copied into a new ArrayList because the Arrays.asList list is fixed-size, so adding to
        // it would throw UnsupportedOperationException.
        callCapabilities = new ArrayList<String>(constraints.size() +
                                                 IMPLICIT_CAPABILITIES.size());

        // Implicit capabilities are always present
        callCapabilities.addAll(IMPLICIT_CAPABILITIES);

        Iterator<String> iter = constraints.iterator();
        while (iter.hasNext())
        {
            String thisOne = (iter.next());
            String method = ConferenceFeature.toCapability(thisOne);

            if (method != null)
            {
                callCapabilities.add(method);
            }
        }

        //if muteParticipant is supported, silenceParticipant must also be supported:
        if (callCapabilities.contains("muteParticipant"))
            callCapabilities.add("silenceParticipant");
    }


    /**
     * Always dispatches a callProperties event, even with no properties set. Document names are
     * mapped to short keys, for example ConferenceURI becomes "conferenceURI". Properties rejects
     * null values, so a present property whose value is null throws NullPointerException.
     */
    protected void
    dispatchCallPropertiesEvent(ConferenceDocument doc)
    {
        Property property;

        property = doc.getProperty("com.ibm.telephony.conferencing.property.TollFreeDialStatic");
        Property prop1 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.TollDialStatic");
        Property prop2 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.AuxDialStatic");
        Property prop3 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.Passcode");
        Property prop4 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.MaximumConferenceUsers");
        Property prop5 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.MaximumAudioConferenceUsers");
        Property prop6 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.MaximumVideoConferenceUsers");
        Property prop7 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.ConferenceURI");
        Property prop8 = property;

        Properties props = new Properties();
        if (prop1 != null)
            props.setProperty("CallinNumberTollFree",
                              prop1.getValue());
        if (prop2 != null)
            props.setProperty("CallinNumberToll",
                              prop2.getValue());
        if (prop3 != null)
            props.setProperty("CallinNumberAux",
                              prop3.getValue());
        if (prop4 != null)
            props.setProperty("Passcode",
                              prop4.getValue());
        if (prop5 != null)
            props.setProperty("MaximumConferenceUsers",
                              prop5.getValue());
        if (prop6 != null)
            props.setProperty("MaximumAudioConferenceUsers",
                              prop6.getValue());
        if (prop7 != null)
            props.setProperty("MaximumVideoConferenceUsers",
                              prop7.getValue());
        if (prop8 != null)
            props.setProperty("conferenceURI",
                              prop8.getValue());

        CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
        event.setEventType("callProperties");
        event.setProperties(props);
        dispatchEvent(event);
    }


    /**
     * TelephonyInvite property received
     * @param telephonyInviteData
     */
    protected void
    processTelephonyInvitePropertyChanged(String telephonyInviteData)
    {
         // An empty invitation property ends the call; otherwise report
         // the incoming invitation
         if (telephonyInviteData == null || telephonyInviteData.length() <= 0)
         {
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + "TelephonyInvite property is empty");
            }
            telephonyInviteInfo = null;
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("callTerminated");
            event.setCallId(getId());
            service.dispatchEvent(event);
         }
         else
         {
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + " received TelephonyInvite:\n" + telephonyInviteData);
            }
            if ((telephonyInviteInfo == null) &&
                !(meetingRoomId != null &&
                  (joinFromStartCall || joinFromJoinConf)))
            {
               try
               {
                   System.out.println("******* incoming call in call.java  processed");
                   
                   this.telephonyInviteInfo =
                                   TelephonyInviteInfo.fromStreamString(telephonyInviteData);

                   if (logger.isLoggable(Level.FINER)) {
                       logger.logp(Level.FINER, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + " processed TelephonyInvite\n" + telephonyInviteInfo);
                   }

               //call monitor method to inform about incoming call(internally receive an event)
               service.telephonyInviteIncoming( getCommunityId(), getLocalUserId(),  getLocalUserId(),
					    telephonyInviteInfo.getPlaceId(), telephonyInviteInfo.getMessage(),
					    telephonyInviteInfo.getNumInvitees(), telephonyInviteInfo.getProductRelease(),
					    telephonyInviteInfo.getMediaFlag(), telephonyInviteInfo.getMeetingRoomId(),
					    telephonyInviteInfo.getServiceProviderId(), telephonyInviteInfo.getModeratorId(),
					    telephonyInviteInfo.getEncryptionKey());
               }
               catch (Throwable t)
               {
                   // Any failure in parsing or notifying is logged and swallowed. If the failure
                   // comes from telephonyInviteIncoming, the parsed invitation is already held, so
                   // later invites are ignored as duplicates.
                   logger.logp(Level.SEVERE, CNAME, "processTelephonyInvitePropertyChanged", t.getMessage(), t);
               }
            }
            else
            {
               if (logger.isLoggable(Level.FINE)) {
                   logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + " apparently received duplicate TelephonyInvite. Ignoring.");
               }
            }
         }
   }


// </editor-fold>

// <editor-fold defaultstate="open" desc="call ready, call manipulation">


    /**
     * Process changes to a property that the caller is interested in.
     * Note that callers must be prepared for call being terminated
     * at any time if not terminated explicitly by this application.
     * @param propertyName
     * @param propertyValue
     */
    protected void
    processCallPropertyChanged(String propertyName, String propertyValue)
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, NLS.bind(LogMessages.Call_42, new Object[] { getId(), propertyName, propertyValue}));
        }

        // Every property is stored in this Properties before any event is sent, so listeners that
        // read it back see the new value. A null name or value throws NullPointerException here.
        super.setProperty(propertyName, propertyValue);

        // Matched case-insensitively, while Locked, UserDisconnected and AutoMute below compare
        // exactly.
        if (propertyName.equals("com.ibm.telephony.conferencing.property.Available") &&
            propertyValue.equalsIgnoreCase("true"))
        {
           if (documentReceived)
           {
              // Have received call ready and conf doc both. We're in business
              if (logger.isLoggable(Level.FINE))
              {
                 logger.logp(Level.FINE, CNAME, "processCallPropertyChanged",
                             "calling processCallReady");
              }
              processCallReady();
           }
           else
           {
              if (logger.isLoggable(Level.FINE))
              {
                 logger.logp(Level.FINE, CNAME, "processCallPropertyChanged",
                             "Waiting for conference document before calling processCallReady");
              }

              // Have received call ready but not conf doc. Wait for conf doc
              callWaitingOnDocument = true;
           }
        }
        else if (propertyName.equals( "ConferenceInvitationInfo"))
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINE, CNAME, propertyName,
                           "calling processTelephonyInvitePropertyChanged");
            }
            processTelephonyInvitePropertyChanged(propertyValue);
        }
        // This is a separate if rather than part of the chain above, so CallEnded is checked for
        // every property. The document check below starts yet another chain.
        if (propertyName.equals( "com.ibm.telephony.conferencing.property.CallEnded"))
        {
            // Read only here in the shown code: callTerminated is suppressed while either flag is
            // true.
            if (!endCalled && !startCalled &&
               propertyValue.equalsIgnoreCase("true"))
                                          // We started the call ending,
                                          // wait for confirmation instead
            {
               System.out.println("******* call ended event");        
               CallEvent event = CallEventFactory.getInstance().createCallEvent();
               event.setEventType("callTerminated");
               dispatchEvent(event);
            }
            // Clears the published invitation and the local copy so that a later invitation is not
            // ignored as a duplicate.
            if (telephonyInviteInfo != null &&
               propertyValue.equalsIgnoreCase("true"))
            {
               // Clear the invitation once the call has ended
               conferenceController.
                  setConferenceProperty(
                                       "ConferenceInvitationInfo",
                                       "",
                                       "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");
               telephonyInviteInfo = null;
            }
        }
        if (propertyName.equals( "com.ibm.telephony.conferencing.property.ConferenceDocument"))
        {
            processConferenceDocument(propertyValue);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.Locked"))
        {
            // Only exactly "true" or "false" dispatches an event and updates the place monitor.
            // Other values are ignored. The event is sent before the monitor changes.
            boolean locked = true;
            boolean lockChanged = true;
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            if (propertyValue.equals("true"))
            {
                event.setEventType("callLocked");
            }
            else if (propertyValue.equals("false"))
            {
                locked = false;
                event.setEventType("callUnlocked");
            }
            else
            {
                lockChanged = false;
            }
            if (lockChanged)
            {
                dispatchEvent(event);
                PlaceMonitor placeMonitor =
                    service.getPlaceMonitor(this.getId());
                if (placeMonitor != null)
                {
                    placeMonitor.setCallLocked(locked);
                }
            }
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.Muted"))
        {
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            // Only these two values dispatch an event and change isCallMuted. Any other value
            // leaves both unchanged.
            if (propertyValue.equals("com.ibm.telephony.conferencing.Muted.Muted"))
            {
                event.setEventType("callMuted");
                isCallMuted = true;
                dispatchEvent(event);
            }
            else if (propertyValue.equals("com.ibm.telephony.conferencing.property.Muted.UnMuted"))
            {
                event.setEventType("callUnmuted");
                isCallMuted = false;
                dispatchEvent(event);
            }
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.MaximumConferenceUsers"))
        {
            // Each limit change is sent as a one-key callProperties event, using the same key as
            // dispatchCallPropertiesEvent.
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("MaximumConferenceUsers", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.MaximumAudioConferenceUsers"))
        {
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("MaximumAudioConferenceUsers", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.MaximumVideoConferenceUsers"))
        {
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("MaximumVideoConferenceUsers", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.VideoInUse"))
        {
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("VideoInUse", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.startsWith("com.ibm.telephony.conferencing.property.UserDisconnected."))
        {
            if (propertyValue.equals("true"))
            {
                // Example: a property ending in ".42" gives member id "42". An empty suffix is
                // ignored.
                String internalMemberId = propertyName.substring("com.ibm.telephony.conferencing.property.UserDisconnected.".length());
                if (internalMemberId.length() > 0)
                {
                    String id;

                    // Assumes the controller is a PlacesConferenceController. Any other type
                    // throws ClassCastException.
                    id =
                        ((PlacesConferenceController)conferenceController).getUserNameForMemberId(internalMemberId);

                    if (id != null)
                    {
                        // Only a connected or connecting user yields an event, so repeated notices
                        // for the same member produce one participantDisconnected.
                        if (this.isConnected(id) || isConnecting(id))
                        {
                            Participant participant = getParticipant(id);
                            if (participant != null)
                            {
                                participant.setProperty("com.ibm.telephony.conferencing.property.Connection",
                                    "com.ibm.telephony.conferencing.property.Connection.Disconnected");
                            }
                            CallEvent event = CallEventFactory.getInstance().createCallEvent();
                            event.setEventType("participantDisconnected");
                            event.setParticipantId(id);
                            if (logger.isLoggable(Level.FINE))
                            {
                                logger.logp(Level.FINE, CNAME, "processCallPropertyChanged",
                                           "Found Call Property indicating Disconnected MemberId " +
                                           internalMemberId + " which is user" + id +
                                           ". Sending EVENT_PARTICIPANT_DISCONNECTED");
                            }
                            dispatchEvent(event);
                        }
                        else
                        {
                            if (logger.isLoggable(Level.FINER))
                            {
                                logger.logp(Level.FINER, CNAME, "processCallPropertyChanged",
                                           "Found Call Property indicating Disconnected MemberId " +
                                           internalMemberId + " which is user" + id + ". Ignoring because we already must know it is disconnected");
                            }
                        }
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, CNAME, "processCallPropertyChanged",
                                        "Found Call Property indicating Disconnected MemberId " + internalMemberId + ", but not found. Must be for user who we already got disconnect notification for");
                        }
                    }
                }
            }
        }
        else if(propertyName.startsWith("com.ibm.telephony.conferencing.property.MuteLocked"))
                {
                        // Reacts only to "true" while not yet mute-locked. The event goes only to
                        // a local user who is neither moderator nor presenter, but both flags are
                        // set either way. A "false" value leaves them unchanged.
                        if ((propertyValue.equals("true")) && (!isCallMuteLocked)) {
                                if (!isModerator(localUserId) && (!isPresenter)) {
                                        CallEvent event = CallEventFactory.getInstance()
                                                        .createCallEvent();
                                        event.setEventType("participantMuteLocked");
                                        event.setParticipantId(localUserId);
                                        dispatchEvent(event);
                                }
                                isLectureStyle = Boolean.parseBoolean(propertyValue);
                                isCallMuteLocked = Boolean.parseBoolean(propertyValue);
                        }
               } else if (propertyName
                       .startsWith("com.ibm.telephony.conferencing.property.AutoMute")) {
                       // Any value other than exactly "true" turns auto-mute off.
                       isAutoMute = propertyValue.equals("true");
               }
    }

// </editor-fold>

}
