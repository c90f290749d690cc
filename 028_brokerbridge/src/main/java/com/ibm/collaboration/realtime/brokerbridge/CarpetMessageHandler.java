package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Project - com.ibm.collaboration.realtime.brokerbridge
 * File    - CarpetMessageHandler.java
 *
 * Handles messages to be forwarded to the carpet
 */

public class CarpetMessageHandler implements BridgeMessageHandler {

	
	///////////////////////////////////////// Members /////////////////////////////////////////
	
	private BridgeCarpetClient _bcc = null;
	
	/** client that has interface to the broker */
	private BridgeBrokerClient _bbc;	
	
	
	///////////////////////////////////////// Handlers /////////////////////////////////////////
	
	/**
	 * Constructs with reference to messaging client so that can send messages to the carpet
	 *   
	 * @param someCarpet = BridgeCarpetClient to be used for registering messages
	 */
	public CarpetMessageHandler(BridgeCarpetClient someCarpet) {
		// _bbc is not set here. setBrokerClient must be called before any process method, since
		// all of them read server data from it.
		_bcc = someCarpet;
		
		// NOTE see if we can reimplement in terms of singleton objects
		// to avoid need for this routine
	}
	
	
	/**
	 * Leaves _bcc null until setCarpetClient is called.
	 */
	public CarpetMessageHandler() {
		// Allow for default constructor for use of interface
	}
	
	public void setBrokerClient(BridgeBrokerClient someBroker) {
		_bbc = someBroker;
	}

	public void setCarpetClient(BridgeCarpetClient someCarpet) {
		_bcc = someCarpet;
	}
	

	
	/**
	 * Generic handler that transcribes underlying XML to name-value pairs and then sends
	 * them along to the messaging client for forwarding on to the carpet implementation
	 * 
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processMessage(Document doc) {
		
		// get bogus stuff to seed list and allow for final adjusts
		Properties serverData = _bbc.getServerData();
        // Copied so per-message entries never change the broker's server data. Message fields with
        // the same name override server values.
        Map nvPairs = new HashMap( serverData );
		
		String  messageName = null;
		
		// get XML tree for message being sent
	    NodeList nl = doc.getDocumentElement().getChildNodes();
	    
	    // loop through tree and pick up all high level entries, picking up name of message as we go
	    Element lastChild = null;
	    // Every top-level element except "signature" is visited. The last one becomes messageName
	    // and supplies the fields.
	    for (int i = 0; i < nl.getLength(); i++) {
	        Node  n   = nl.item(i);
	        
	        if ( n.getNodeType() == Node.ELEMENT_NODE && !n.getNodeName().equals("signature")) {
	        	
	        	lastChild   = (Element) n;
	        	messageName = n.getNodeName();   // the message is represented by high level tag
	        	
	        	// special-case processing when need focus to activate for certain message classes
	        	if ("ImTextConnectionOpen".equals(messageName)) {
	        		// Set when any visited element matches, even if a later element becomes the
	        		// message name.
	        		nvPairs.put("forceFocus", Boolean.TRUE);
	        	} else if ("nwayChatConnectionOpen".equals(messageName)) {
	        		nvPairs.put("forceFocus", Boolean.TRUE);
	        	}
	        }
	    }
	    
	    // stash information associated with this event-type into a name value pair list
	    if ( lastChild != null ) {
	    	// Only direct element children become pairs. The value is the first child's node value,
	    	// or an empty string when there is no first child.
	    	NodeList children = lastChild.getChildNodes();
	    	for ( int i=0; i<children.getLength(); i++ ) {	
	    		Node n = children.item(i);
	    		if ( n.getNodeType() == Node.ELEMENT_NODE ) {
	    			Node first = ((Element)n).getFirstChild();
	    			nvPairs.put( n.getNodeName(), first == null ? "" : first.getNodeValue() ); 
	    		}
	    	}
	    }

        // send name value pairs on to messaging client
	    _bcc.publishArrived(messageName, nvPairs);
	}

	
	
	/**
	 * Process N-way chat invitation messages.
	 * 
	 * This routine will transcribe the chat topic and list of recipients into a MessageEvent
	 * and post it
	 * 
	 * @param doc = message document
	 */
	public void processNWayChat(Document doc) {
		
		// chat topic
		NodeList nl = doc.getElementsByTagName("chatTopic");
		Element  rootElement   = null;
		String   chatTopic = null;
		
		// A missing chatTopic element gives an empty topic rather than null.
		if ( nl != null ) {
			rootElement = (Element)nl.item(0);
			if ( rootElement != null && rootElement.getFirstChild() != null ) {
				chatTopic = rootElement.getFirstChild().getNodeValue();
			}
		}
		if (chatTopic == null) {
			chatTopic = "";  // set to empty string if absent
		}
		
		// get referenced string array with recipients userIDs
		String[] invitees = XMLUtilities.parseStringArray( (Element) doc.getElementsByTagName("stringArray").item(0) );

		// Set up property map to forward on to carpet
        Properties serverData = _bbc.getServerData();
        // Copied so the invite entries do not change the broker's server data.
        Map inviteProperties = new HashMap( serverData );
        
		// Set up key properties needed by carpet for making invite arrive
		inviteProperties.put("connectionUID", inviteProperties.get("communityID") );
		inviteProperties.put("inviteList", invitees );
		inviteProperties.put("inviteTopic", chatTopic   );
		inviteProperties.put("forceFocus", Boolean.TRUE );   // pull up the chat
		
		// Build multiway invite event and post it
		MessageEvent me = new MessageEvent(MessageEventConstants.ManyToManyInviteOthers);
		me.setPropertiesMap(inviteProperties);
		
		MessageProcessor.getInstance().postMessageEvent(me);
	}
	
	

	/**
	 * Process Chat request
	 * Transcribe the ID of the partner and then send information on to the Carpet
	 * 
	 * @param doc = message document
	 */
	public void processChat(Document doc) {
		
		// partner
		String partnerID  = ((Element) doc.getElementsByTagName("partnerID") .item(0)) .getFirstChild().getNodeValue();

		// community
        Properties serverData  = _bbc.getServerData();
        // The partner is looked up in the community taken from server data.
        String communityID = (String) serverData.get("communityID");
		
		// set up arguments for message and post
		PersonInternal p = PeopleUtil.getPerson(partnerID, communityID, false, false);
		
		// Start chat if person exists ................... we have bad ID if person doesn't exist
		if ( p != null ) {
			// An unknown partner ID posts nothing and sends no reply.
			MessageEvent me = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
			
			me.setProperty("connectionUID", communityID);
			me.setProperty("partnerUID",    p.getId());
			me.setProperty("partnerID",     p.getContactId());
			me.setProperty("forceFocus", Boolean.TRUE);    // pull up the chat
			
			// set offline chat property if person is offline and can still chat
			int status = p.getStatus();
			// offlineChat is added only for these status values, and only when PeoplePlugin allows
			// offline chat with this person.
			if ( (status == 3 || status == 8 || status == 0) && 
				 (PeoplePlugin.getDefault().canOfflineChatWith(p))
				 ) {
				me.setProperty("offlineChat", Boolean.TRUE);
			}
			MessageProcessor.getInstance().postMessageEvent(me);
		}
	}
	

}
