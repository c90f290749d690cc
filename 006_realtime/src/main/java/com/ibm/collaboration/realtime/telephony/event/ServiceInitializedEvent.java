package com.ibm.collaboration.realtime.telephony.event;

/**
 * Service initialized events are sent when the call service is successfully started.
 */
public interface ServiceInitializedEvent
        extends ServiceEvent
{
}
