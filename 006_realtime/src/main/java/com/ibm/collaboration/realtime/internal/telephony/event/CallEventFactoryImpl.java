/*
 * Builds the concrete call and service event objects for the CallEventFactory API. Each method
 * returns a new instance, which carries the event type its constructor sets or the default from
 * TelephonyEventImpl. The service available and unavailable methods are the exception, because
 * they set the type themselves. Public and internal creators share implementation classes: for
 * example, createCallEvent and createCallEventInternal both return a CallEventImpl. As a result,
 * an object returned under a public type also implements the matching internal interface.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CapabilityEvent;
import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantDisconnectedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceInitializedEvent;
import com.ibm.collaboration.realtime.telephony.service.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.service.event.CallEventInternal;
import com.ibm.collaboration.realtime.telephony.service.event.CallPropertiesEventInternal;
import com.ibm.collaboration.realtime.telephony.service.event.IncomingCallEventInternal;
import com.ibm.collaboration.realtime.telephony.service.event.ParticipantAddedEventInternal;
import com.ibm.collaboration.realtime.telephony.service.event.ParticipantDisconnectedEventInternal;
import com.ibm.collaboration.realtime.telephony.service.event.PropertyChangeEventInternal;
import com.ibm.collaboration.realtime.telephony.service.event.ServiceErrorEventInternal;

import java.util.Properties;
import java.util.Set;

/**
 * Event Factory.
 * <P>
 */
public class CallEventFactoryImpl
	extends CallEventFactory
{

	@Override
	public CallEvent createCallEvent()
	{
		return new CallEventImpl();
	}

	@Override
	public CallPropertiesEvent createCallPropertiesEvent()
	{
		return new CallPropertiesEventImpl();
	}

	@Override
	public CallStartedEvent createCallStartedEvent()
	{
		return new CallStartedEventImpl();
	}

	@Override
	public IncomingCallEvent createIncomingCallEvent()
	{
		return new IncomingCallEventImpl();
	}

	@Override
	public ParticipantAddedEvent createParticipantAddedEvent()
	{
		return new ParticipantAddedEventImpl();
	}

	/**
	 * A plain CallEventImpl serves as this event because it implements
	 * ParticipantDisconnectedEventInternal. No type is set here, so it reports the default
	 * "unknown" from TelephonyEventImpl until a caller sets one.
	 */
	public ParticipantDisconnectedEvent createParticipantDisconnectedEvent()
	{
		return new CallEventImpl();
	}

	@Override
	public PropertyChangeEvent createPropertyChangeEvent()
	{
		return new PropertyChangeEventImpl();
	}

	@Override
	public ServiceEvent createServiceAvailableEvent()
	{
		// ServiceEventImpl sets no type of its own, so the type that marks this as an availability
		// event is set here. createServiceUnavailableEvent follows the same pattern.
		ServiceEvent event = new ServiceEventImpl();
		event.setEventType("serviceAvailable");
		return event;
	}

	@Override
	public CapabilityEvent createCapabilityEvent(String capability, boolean isSupported)
	{
		// Unlike the other events, capability and provider-property events receive their data
		// through their constructors rather than through setters.
		return new CapabilityEventImpl(capability, isSupported);
	}

	@Override
	public ProviderPropertiesEvent createProviderPropertiesEvent(Properties properties, Set<String> capabilities)
	{
		return new ProviderPropertiesEventImpl(properties, capabilities);
	}

	@Override
	public ServiceErrorEvent createServiceErrorEvent()
	{
		return new ServiceErrorEventImpl();
	}

	@Override
	public ServiceEvent createServiceEvent()
	{
		// A generic service event keeps the default type until the caller sets one, unlike the
		// available and unavailable variants.
		return new ServiceEventImpl();
	}

	@Override
	public ServiceEvent createServiceUnavailableEvent()
	{
		ServiceEvent event = new ServiceEventImpl();
		event.setEventType("serviceUnavailable");
		return event;
	}

	@Override
	public CallEventInternal createCallEventInternal()
	{
		return new CallEventImpl();
	}

	@Override
	public CallPropertiesEventInternal createCallPropertiesEventInternal()
	{
		return new CallPropertiesEventImpl();
	}

	@Override
	public IncomingCallEventInternal createIncomingCallEventInternal()
	{
		return new IncomingCallEventImpl();
	}

	@Override
	public ParticipantAddedEventInternal createParticipantAddedEventInternal()
	{
		return new ParticipantAddedEventImpl();
	}

	@Override
	public ParticipantDisconnectedEventInternal createParticipantDisconnectedEventInternal()
	{
		// Returns the same class as createParticipantDisconnectedEvent, seen through the internal
		// interface.
		return new CallEventImpl();
	}

	@Override
	public PropertyChangeEventInternal createPropertyChangeEventInternal()
	{
		return new PropertyChangeEventImpl();
	}

	@Override
	public ServiceErrorEventInternal createServiceErrorEventInternal()
	{
		return new ServiceErrorEventImpl();
	}

    @Override
    public ServiceInitializedEvent createServiceInitializedEvent()
    {
        // The returned object's constructor sets its type to serviceInitialized.
        return new ServiceInitializedEventImpl();
    }

}
