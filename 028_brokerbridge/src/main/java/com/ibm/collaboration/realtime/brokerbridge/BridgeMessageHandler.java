package com.ibm.collaboration.realtime.brokerbridge;

import org.w3c.dom.Document;

/**
 * BridgeMessageHandler defines the basic callback to processes messages
 * delivered to senders.
 *
 */
public interface BridgeMessageHandler {
   /**
    * Process an incoming message
    *
    * @param doc
    *           Message delivered to the sender. The message is encoded as an
    *           XML document
    */
   public void processMessage(Document doc);
}
