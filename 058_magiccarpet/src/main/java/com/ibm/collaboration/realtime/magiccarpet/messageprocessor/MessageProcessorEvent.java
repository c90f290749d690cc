/*
 * Immutable carrier of an event type code for message processor listeners; the only defined type
 * marks processor start.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

/**
 * <p>The message Processor event class.</p>
 */
public class MessageProcessorEvent {
    
    public static final int TYPE_MSG_PROCESSOR_STARTED = 1;

    private final int eventType;

    public MessageProcessorEvent(int type) {
        eventType = type;
    }
    
    public int getType() {
        return eventType;
    }
}
