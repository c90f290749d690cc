/*
 * Extends the public call event factory with abstract creators for this package's internal event
 * types, one per event interface. A concrete subclass must implement every one of them.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

/**
 * The superclass has the same simple name, so it is written with its full package name.
 */
public abstract class CallEventFactory extends
		com.ibm.collaboration.realtime.telephony.event.CallEventFactory
{
	public abstract CallEventInternal createCallEventInternal();
	public abstract CallPropertiesEventInternal createCallPropertiesEventInternal();
	public abstract IncomingCallEventInternal createIncomingCallEventInternal();
	public abstract ParticipantAddedEventInternal createParticipantAddedEventInternal();
	public abstract ParticipantDisconnectedEventInternal createParticipantDisconnectedEventInternal();
	public abstract PropertyChangeEventInternal createPropertyChangeEventInternal();
	public abstract ServiceErrorEventInternal createServiceErrorEventInternal();
}
