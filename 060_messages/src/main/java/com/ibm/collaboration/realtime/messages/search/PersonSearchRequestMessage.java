package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * PersonSearchRequestMessage is the request message for a person search.
 */
public class PersonSearchRequestMessage extends SearchMessage {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.PersonSearchRequest;

	/** Properties associated with the PersonSearchRequest message */
	public class Prop extends SearchMessage.Prop {
	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public PersonSearchRequestMessage() {
		// Passes version 6 explicitly instead of leaving the default to Message as the other
		// search messages do; keep it in step with PersonSearchResponseMessage.
		super(PersonSearchRequestMessage.MESSAGE_EVENT_CODE, 6);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public PersonSearchRequestMessage(int version) {
		super(PersonSearchRequestMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public PersonSearchRequestMessage(MessageEvent event) {
		// Wraps an existing event; the event code is not checked against MESSAGE_EVENT_CODE here.
		super(event);
	}

	/**
	 * @see Message#dispatchTo(MessageHandler).
	 */
	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}
}
