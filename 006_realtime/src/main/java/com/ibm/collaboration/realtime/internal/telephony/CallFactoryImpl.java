/*
 * Hands out the telephony objects for the process and caches one call manager per requested
 * service type. CallFactoryInternal.getInstanceInternal builds the single instance through the
 * package-private constructor, so every caller shares the same manager cache. createCallManager
 * looks a manager up by its exact type name first, then by the kind of provider an existing
 * manager holds, and builds a new CallManagerImpl only when both fail. The other methods create a
 * new implementation object on each call, and CallManagerImpl uses the internal ones to build
 * calls and statuses.
 */
package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.internal.telephony.exported.AddressImpl;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ThirdPartyCallManager;
import com.ibm.collaboration.realtime.telephony.VoipCallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.ClickToCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provide an implementation of the CallFactory that is compliant with the
 * CallManager interface, as well as creating the specializations needed for
 * Click-to-call, VoiP, and Video chat.
 * 
 */
public class CallFactoryImpl extends CallFactoryInternal {
    
    /**
     * Maps each service type name passed to createCallManager to its CallManagerImpl. Entries are
     * only added, never removed, so a manager whose provider lookup failed stays cached under its
     * name.
     */
    private final Hashtable callManagers = new Hashtable(3);
    
    /**
     * default constructor
     */
    CallFactoryImpl() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createAddress()
     */
    public Address createAddress() {
        return new AddressImpl();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createCallManager(java
     * .lang.String)
     */
    public synchronized CallManager createCallManager(String serviceType) {
        // A null type is rejected here, before it can reach the Hashtable lookup, which does not
        // accept null keys.
        if (serviceType == null) {
            ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
        }
        
        CallManager cm = (CallManager) callManagers.get(serviceType);
        // With no entry under this exact name, an existing manager can still serve the request
        // when its provider implements the interface that matches one of the three well-known
        // service types.
        if ( cm == null ) {
            // if not a match, check if the hashtable already has an instance of a service with same type
            for ( Enumeration en = callManagers.elements(); en.hasMoreElements();) {
                CallManagerInternal manager = (CallManagerInternal) en.nextElement();
                // Uses the no-init getter because getCallServiceProvider would initialize the
                // manager, registering it as a provider listener and possibly throwing, just to
                // inspect it. The provider is null when the ServiceHub lookup failed or returned
                // something that is not a CallServiceProvider.
                CallServiceProvider provider = manager.getCallServiceProviderNoInit();
                if( provider != null ) {
                    // Example: asking for SERVICE_TYPE_VIDEO_CHAT when a manager cached under
                    // another name holds a VideoChatServiceProvider returns that manager. No entry
                    // is added under the requested name, so each later request repeats this scan.
                    if ( (CallManager.SERVICE_TYPE_CLICK_TO_CALL.equals(serviceType) && provider instanceof ClickToCallServiceProvider ) ||
                            (CallManager.SERVICE_TYPE_VIDEO_CHAT.equals(serviceType) && provider instanceof VideoChatServiceProvider ) ||
                            (CallManager.SERVICE_TYPE_VOICE_CHAT.equals(serviceType) && provider instanceof VoiceChatServiceProvider ))
                    {
                            cm = manager;
                            break;
                    }
                }
            }
        }
        
        if ( cm == null ) {
            // The constructor looks the provider up in ServiceHub and records any failure instead
            // of throwing. The new manager is therefore cached and returned even when its service
            // is unavailable, and initialize reports the recorded cause later.
            cm = new CallManagerImpl(serviceType);
            callManagers.put(serviceType, cm);          
        }
        return cm;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createCallOptions()
     */
    public CallOptions createCallOptions() {
        return new CallOptionsImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createCallRecordingOptions()
     */
    public CallRecordingOptions createCallRecordingOptions() {
        return new CallRecordingOptionsImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.telephony.CallFactory#
     * createEndpointDescriptor()
     */
    public EndpointDescriptor createEndpointDescriptor() {
        return new EndpointDescriptorImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createEndpointDescriptor
     * (java.lang.String)
     */
    public EndpointDescriptor createEndpointDescriptor(String endpointName) {
        return new EndpointDescriptorImpl(endpointName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createThirdPartyCallManager
     * ()
     */
    public ThirdPartyCallManager createThirdPartyCallManager() {
        // The cast holds because every cached manager is a CallManagerImpl, which implements
        // ThirdPartyCallManager.
        return (ThirdPartyCallManager) createCallManager(ClickToCallServiceProvider.SERVICE_TYPE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.telephony.CallFactory#createVoipCallManager()
     */
    public VoipCallManager createVoipCallManager() {
        // The cast holds for the same reason, since CallManagerImpl also implements
        // VoipCallManager.
        return (VoipCallManager) createCallManager(VoiceChatServiceProvider.SERVICE_TYPE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.internal.telephony.
     * CallFactoryInternal#createCallInternal(com.ibm.collaboration.realtime.telephony.
     * service.CallId,
     * com.ibm.collaboration.realtime.telephony.service.CallServiceProvider,
     * com.ibm.collaboration.realtime.internal.telephony.CallManagerInternal,
     * java.util.Date,
     * com.ibm.collaboration.realtime.internal.telephony.CallStatusInternal)
     */
    public CallInternal createCallInternal(CallId callId, CallServiceProvider csvc,
    		CallManagerInternal callManager, Date startTime, CallStatusInternal status)
            throws TelephonyServiceException {
        // CallManagerImpl passes null for the id, start time and status, then sets the id with
        // setCallId once the provider has returned it.
        return new CallImpl(callId, csvc, callManager, startTime, status);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.internal.telephony.CallFactoryInternal#createCallStatusInternal
     * ()
     */
    public CallStatusInternal createCallStatusInternal() {
        // Each call returns a fresh status object. CallManagerImpl.acceptIncomingCall uses it to
        // record the accepted invite.
        return new CallStatusImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.internal.telephony.
     * CallFactoryInternal#createParticipantInternal()
     */
    public ParticipantInternal createParticipantInternal(String id, CallInternal call,
            String addressUri) {
        return new ParticipantImpl(id, call, addressUri);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.internal.telephony.
     * CallFactoryInternal#createParticipantStatusInternal()
     */
    public ParticipantStatusInternal createParticipantStatusInternal() {
        return new ParticipantStatusImpl();
    }

}
