package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * PhraseSearchRequestMessage is the request message for a phrase search.
 */
public class PhraseSearchRequestMessage extends Message {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.PhraseSearchRequest;

	/** Properties associated with the PhraseSearchRequest message */
	public class Prop extends MsgProp {
	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public PhraseSearchRequestMessage() {
		super(PhraseSearchRequestMessage.MESSAGE_EVENT_CODE);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public PhraseSearchRequestMessage(int version) {
		super(PhraseSearchRequestMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public PhraseSearchRequestMessage(MessageEvent event) {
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
