package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

/**
 * <p>The message Processor event listener.</p>
 */

public interface MessageProcessorListener {

    /**
     * Invoked from a background Eclipse Job. Exceptions are caught and logged by the notifier.
     */
    public void handleMessageProcessorEvent(MessageProcessorEvent event);
    
}
