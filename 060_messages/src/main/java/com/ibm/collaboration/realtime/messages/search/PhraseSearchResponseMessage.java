package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * PhraseSearchResponseMessage is the response message to the
 * PhraseSearchRequest message.
 */
public class PhraseSearchResponseMessage extends Message {

	/** Message event code */
	public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.PhraseSearchResponse;

	/** Properties associated with the PhraseSearchResponse message */
	public class Prop extends MsgProp {

	}

	/**
	 * Constructor that initializes object to default version.
	 */
	public PhraseSearchResponseMessage() {
		super(PhraseSearchResponseMessage.MESSAGE_EVENT_CODE);
	}

	/**
	 * Constructor that initializes object with known version.
	 *
	 * @param version
	 *            The known version.
	 */
	public PhraseSearchResponseMessage(int version) {
		super(PhraseSearchResponseMessage.MESSAGE_EVENT_CODE, version);
	}

	/**
	 * Constructor that initializes object with a latent message event.
	 *
	 * @param event
	 *            The message event with which to initialize.
	 */
	public PhraseSearchResponseMessage(MessageEvent event) {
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
