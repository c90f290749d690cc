package com.ibm.collaboration.realtime.filetransfer.p2p.common;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.Hashtable;
import java.util.Map;

/**
 * Wraps a received instant message event.
 */
public class InstantMessage {

	/** specifies the message code we got the message with */
	public final MessageEventCode messageEventCode;

	/** the connection uid this message received with */
	public final String connectionUID;

	/** the conversation uid this message received with */
	public final String conversationID;

	/** the contact id of partner who sent us this message */
	public final String partnerID;

	/** the contact uid of partner who sent us this message */
	public final String partnerUID;

	/** the contact alias of partner who sent us this message */
	public final String partnerAlias;

	/** the contact display-name of partner who sent us this message */
	public final String partnerDisplayName;

	/** the text of the message */
	public final String text;

	public final MessageProcessor mp;

	protected Hashtable propertiesMap;

	/**
	 * @param mp
	 *            the message processor
	 * @param me
	 *            the message event causing this message to be created
	 */
	@SuppressWarnings("unchecked")
	public InstantMessage(MessageProcessor mp, MessageEvent me) {
		this.mp = mp;
		this.messageEventCode = me.getMessageEventCode();
		this.propertiesMap = (Hashtable) me.getPropertiesMap();

		// extract information about partner who sent this message
		this.connectionUID = (String) propertiesMap
				.get("connectionUID"); //$NON-NLS-1$
		this.conversationID = (String) propertiesMap
				.get("conversationID"); //$NON-NLS-1$
		this.partnerID = (String) propertiesMap
				.get("partnerID"); //$NON-NLS-1$
		this.partnerUID = (String) propertiesMap
				.get("partnerUID"); //$NON-NLS-1$
		this.partnerAlias = (String) propertiesMap
				.get("partnerAlias"); //$NON-NLS-1$

		// compute partner display name
		this.partnerDisplayName = this.partnerAlias == null ? this.partnerID
				: this.partnerAlias;

		this.text = (String) propertiesMap
				.get("text"); //$NON-NLS-1$
	}

	/**
	 * Sends a response text.
	 * 
	 * @param msgText
	 *            the response to send
	 */
	public void sendResponse(String msgText) {
		if (msgText == null) {
			return;
		}
		// create the message
		MessageEvent me = new MessageEvent(
				MessageEventConstants.ImTextSend);
		me.setPropertiesMap(propertiesMap);
		me.setProperty("text", msgText); //$NON-NLS-1$

		this.mp.postMessageEvent(me);
	}
	/**
	 * Posts the typing status as a typing request and as a typing event.
	 * 
	 * @param recipient
	 *            the partner alias to set on the typing event, may be null
	 * @param isTyping
	 *            true, if the user is typing
	 */
	public void sendTypingStatus(String recipient, boolean isTyping) {
			// create the message
			MessageEvent me = new MessageEvent(MessageEventConstants.ImTextTypingRequest);
			me.setPropertiesMap(propertiesMap);
			me.setProperty("isTyping", (isTyping ? Boolean.TRUE : Boolean.FALSE));

			this.mp.postMessageEvent(me);

			MessageEvent me2 = new MessageEvent(MessageEventConstants.ImTextTyping);
			me2.setPropertiesMap(propertiesMap);
			me2.setProperty("isTyping", (isTyping ? Boolean.TRUE : Boolean.FALSE));
			if (recipient != null) {
				me2.setProperty("partnerAlias", recipient); //$NON-NLS-1$
			}
			this.mp.postMessageEvent(me2);

	}
	
	/**
	 * Does nothing.
	 */
	public void consoleOut(String txt1, String txt2) {
	}

	public Object getProperty(String name) {
		return propertiesMap.get(name);
	}

	/**
	 * Allows to modify the message events property map.
	 */
	public void setProperty(String name, Object value) {
		if (value == null) {
			propertiesMap.remove(name);
		} else {
			propertiesMap.put(name, value);
		}
	}

	/**
	 * Returns a copy of the message events property map.
	 */
	public Map getPropertiesMap() {
		return (Map) propertiesMap.clone();
	}

}
