package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * InteractiveSearchResponseMessage is the response message to the
 * InteractiveSearchRequest message.
 */
public class InteractiveSearchResponseMessage extends Message {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.InteractiveSearchResponse;

	/** Properties associated with the InteractiveSearchResponse message */
	public class Prop extends MsgProp {
	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public InteractiveSearchResponseMessage() {
		// Only the event code is passed, so the version is whatever Message uses by default.
		super(InteractiveSearchResponseMessage.MESSAGE_EVENT_CODE);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public InteractiveSearchResponseMessage(int version) {
		super(InteractiveSearchResponseMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public InteractiveSearchResponseMessage(MessageEvent event) {
		// Builds around an existing event; this constructor does not pass or compare
		// MESSAGE_EVENT_CODE.
		super(event);
	}

	/**
	 * @see Message#dispatchTo(MessageHandler).
	 */
	@Override
	protected void dispatchTo(MessageHandler handler) {
		// This must stay in the concrete class: here the static type of this picks the
		// handleMessage overload for this message.
		handler.handleMessage(this);
	}
}
