package com.ibm.collaboration.realtime.brokerbridge;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Project - com.ibm.collaboration.realtime.brokerbridge
 * File    - HeartbeatMessageHandler.java
 *
 * Handles heartbeat messages from the GUI application
 *
 * This is an example of an easy message response object.  Easy because it
 * replies directly to the broker without any further processing.
 */

public class HeartbeatMessageHandler implements BridgeMessageHandler {

	
	// Member data
	/** client that has interface to the broker */
	private BridgeBrokerClient _bbc;	
	
	

	/**
	 * Process heartbeat event on incoming message
	 * 
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processMessage(Document doc) {
	    
	    // create reply
	    Map[] replys = new Map[1];
	    // The reply is a single-entry name-value list in a Properties map.
	    replys[0] = new Properties();

	    // fill in the return structure
	    replys[0].put("ST_event_code", "heartbeatResponse");
	    // The status is always "1". The incoming document is not read, so any heartbeat gets the
	    // same reply.
	    replys[0].put("status",        "1");

	    // publish reply
	    _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(replys));
	}

	
	
	/**
	 * Sets the broker client helper class that feeds messages in and out to the Broker
	 * 
	 * @param someBroker = bridge broker client helper that interfaces to the broker
	 */
	public void setBrokerClient(BridgeBrokerClient someBroker) {
		// Must be set before processMessage, which publishes through it.
		_bbc = someBroker;
	}

	
}
