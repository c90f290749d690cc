package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;

import java.util.Date;

/**
 * All object creation in the telephony package is handled by the singleton
 * instance of this class.
 */
public abstract class CallFactoryInternal extends CallFactory {
    /**
     * Created lazily by getInstanceInternal and always a CallFactoryImpl; never reset once set.
     */
    private static volatile CallFactoryInternal _callFactory = null;

    /**
     * Creates an internal object which implements the internal interface for the inherited public
     * interface.
     * @param callId the unique call identifier
     * @param service The active provider for this call
     * @param callManager the callManager that created this call
     * @param startTime the time the call was established
     * @param status the status of this call
     * @return the internal representation of this new call
     * @throws TelephonyServiceException
     */
    abstract public CallInternal createCallInternal(CallId callId, CallServiceProvider service,
            CallManagerInternal callManager, Date startTime, CallStatusInternal status) throws TelephonyServiceException;

    /**
     * Retrieve an instance of a status object.
     * @return the status object
     */
    abstract public CallStatusInternal createCallStatusInternal();

    /**
     * Creates an internal object which implements the internal interface for the inherited public
     * interface.
     * @param id the participant id
     * @param call the associated call
     * @param addressUri the address URI of the participant
     * @return the participant object
     */
    abstract public ParticipantInternal createParticipantInternal(String id,
            CallInternal call, String addressUri);

    /**
     * Retrieve an instance of a participant status.
     * @return the participant status object
     */
    abstract public ParticipantStatusInternal createParticipantStatusInternal();

    /**
     * @return the CallFactoryInternal singleton
     */
    public static CallFactoryInternal getInstanceInternal() {
        // The unlocked check skips locking once the factory exists. The second check inside the
        // lock makes only one thread create it when several pass the first check together.
        if (_callFactory == null) {
            synchronized (CallFactoryInternal.class) {
                if (_callFactory == null) {
                    _callFactory = new CallFactoryImpl();
                }
            }
        }
        return _callFactory;
    }
}
