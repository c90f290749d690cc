package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * InteractiveSearchRequestMessage is the request message for an interactive
 * search.
 */
public class InteractiveSearchRequestMessage extends Message {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.InteractiveSearchRequest;

	/** Properties associated with the InteractiveSearchRequest message */
	public class Prop extends MsgProp {
	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public InteractiveSearchRequestMessage() {
		// Leaves the version to Message by passing only the event code.
		super(InteractiveSearchRequestMessage.MESSAGE_EVENT_CODE);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public InteractiveSearchRequestMessage(int version) {
		super(InteractiveSearchRequestMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public InteractiveSearchRequestMessage(MessageEvent event) {
		// Wraps an existing event as is; MESSAGE_EVENT_CODE is not applied or compared by this
		// constructor.
		super(event);
	}

	/**
	 * @see Message#dispatchTo(MessageHandler).
	 */
	@Override
	protected void dispatchTo(MessageHandler handler) {
		// The call binds to the handleMessage overload for InteractiveSearchRequestMessage because
		// this has that static type here.
		handler.handleMessage(this);
	}
}
