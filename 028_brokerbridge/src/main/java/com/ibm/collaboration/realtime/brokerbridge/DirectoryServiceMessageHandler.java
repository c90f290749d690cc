package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Project - com.ibm.collaboration.realtime.brokerbridge
 * File    - DirectoryServiceMessageHandler.java
 *
 * Handles DirectoryService queries from the CarPet
 *
 */

public class DirectoryServiceMessageHandler implements BridgeMessageHandler {

	
	
	// Member data
	/** client that has interface to the broker */
	private BridgeBrokerClient _bbc;	
	
	
	public DirectoryServiceMessageHandler() {
	}
	

	public void setBrokerClient(BridgeBrokerClient someBroker) {
		_bbc = someBroker;
	}


	
	/**
	 * Starts a directory user lookup for the name in the message; results are
	 * reported back through the broker by the lookup listener
	 * 
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processMessage(Document doc) {
		
		// Expects a lookupName element with a text first child, otherwise this throws.
		String  lookupName = ((Element) doc.getElementsByTagName("lookupName").item(0)).getFirstChild().getNodeValue();
		
		// Get back to directory service
		CommunityInternal comIntern = (CommunityInternal) CommunityUtil.getCommunityMgr().getDefaultCommunity();
    	RtcSession rtcSession = comIntern.getRtcSession();
        // Without a session no lookup starts and no reply is sent.
        if (rtcSession != null)
        {
         	DirectoryServiceFactory dsFactory = (DirectoryServiceFactory) comIntern.getService(DirectoryServiceFactory.SERVICE_TYPE);
         	DirectoryService ds = dsFactory.getDirectoryService(rtcSession);

         	// listener that reports lookup results
         	BridgeDirectoryServiceListener dsl = new BridgeDirectoryServiceListener();
            	
         	// A new listener is made for each request. It publishes the results through this
         	// broker client, so setBrokerClient must have been called first.
         	dsl.setBrokerClient(_bbc);   // replies go back through the broker

         	Lookup lookup = ds.createUserLookup();
         	// The listener is attached before lookup starts so no result is missed.
         	lookup.addLookupListener(dsl);
         	lookup.lookup(lookupName);
        }
	}
}
