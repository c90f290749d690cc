package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * GroupSearchRequest is the request message for a group search.
 */
public class GroupSearchRequestMessage extends Message {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.GroupSearchRequest;

	/** Properties associated with the GroupSearchRequest message */
	public class Prop extends MsgProp {
	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public GroupSearchRequestMessage() {
		// No version is passed, so Message chooses the default version for this event code.
		super(GroupSearchRequestMessage.MESSAGE_EVENT_CODE);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public GroupSearchRequestMessage(int version) {
		super(GroupSearchRequestMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public GroupSearchRequestMessage(MessageEvent event) {
		// Builds the message around an existing event; MESSAGE_EVENT_CODE is not passed or checked
		// here.
		super(event);
	}

	/**
	 * @see Message#dispatchTo(MessageHandler).
	 */
	@Override
	protected void dispatchTo(MessageHandler handler) {
		// Passing this with its concrete type selects the matching handleMessage overload at
		// compile time.
		handler.handleMessage(this);
	}
}
