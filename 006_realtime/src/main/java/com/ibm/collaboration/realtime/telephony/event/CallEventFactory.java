/*
 * Abstract factory for every call, capability, provider, participant and service event type.
 * Callers obtain the single shared instance through getInstance and create events only through the
 * abstract methods, so they never name a concrete event class.
 */
package com.ibm.collaboration.realtime.telephony.event;

import com.ibm.collaboration.realtime.internal.telephony.event.CallEventFactoryImpl;

import java.util.Properties;
import java.util.Set;

/**
 * Factory class used to create telephone call events delivered to view-components.
 */
public abstract class CallEventFactory
{

    /**
     * Null until the first getInstance call, and assigned nowhere else.
     */
    private static CallEventFactory _eventFactory = null;

    public CallEventFactory()
    {
    }

    public abstract CallEvent createCallEvent();

    public abstract CapabilityEvent createCapabilityEvent(String capability, boolean isSupported);

    public abstract ProviderPropertiesEvent createProviderPropertiesEvent(Properties properties, Set<String> capabilities);

    public abstract CallPropertiesEvent createCallPropertiesEvent();

    public abstract CallStartedEvent createCallStartedEvent();

    public abstract IncomingCallEvent createIncomingCallEvent();

    public abstract ParticipantAddedEvent createParticipantAddedEvent();

    public abstract PropertyChangeEvent createPropertyChangeEvent();

    /**
     * The available, unavailable and plain service creators all return the general ServiceEvent
     * type.
     */
    public abstract ServiceEvent createServiceAvailableEvent();

    public abstract ServiceErrorEvent createServiceErrorEvent();

    public abstract ServiceEvent createServiceEvent();

    public abstract ServiceInitializedEvent createServiceInitializedEvent();

    public abstract ServiceEvent createServiceUnavailableEvent();

    public static CallEventFactory getInstance()
    {
        // The concrete class is fixed to CallEventFactoryImpl; the first call builds it, and every
        // later call returns that same instance.
        if( _eventFactory == null )
        {
            _eventFactory = new CallEventFactoryImpl();
        }

        return _eventFactory;
    }
}
