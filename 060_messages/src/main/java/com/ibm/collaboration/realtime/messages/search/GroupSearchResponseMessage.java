package com.ibm.collaboration.realtime.messages.search;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * GroupSearchResponseMessage is the response message for a group search.
 */
public class GroupSearchResponseMessage extends Message {

    /** Message event code */
    public static final MessageEventCode MESSAGE_EVENT_CODE = SearchEventConstants.GroupSearchResponse;

    /** Properties associated with the GroupSearchResponse message */
    public class Prop extends MsgProp {
    }

    /**
     * Constructor that initializes object to default version.
     */
    public GroupSearchResponseMessage() {
        // No version is passed here, so the version choice is left to Message.
        super(GroupSearchResponseMessage.MESSAGE_EVENT_CODE);
    }

    /**
     * Constructor that initializes object with known version.
     *
     * @param version The known version.
     */
    public GroupSearchResponseMessage(int version) {
        super(GroupSearchResponseMessage.MESSAGE_EVENT_CODE, version);
    }

    /**
     * Constructor that initializes object with a latent message event.
     *
     * @param event The message event with which to initialize.
     */
    public GroupSearchResponseMessage(MessageEvent event) {
        // Builds the message around an existing event; this constructor neither passes nor checks
        // MESSAGE_EVENT_CODE.
        super(event);
    }

    /**
     * @see Message#dispatchTo(MessageHandler).
     */
    @Override
    protected void dispatchTo(MessageHandler handler) {
        // Overload resolution uses the static type of this, so each subclass must keep its own
        // override to reach its own handleMessage overload.
        handler.handleMessage(this);
    }
}
