package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Carries only the id of the action taken for an alert. Unlike most messages here, it has no
 * constructor taking message options.
 */
public class AlertUserActionMessage extends Message {
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.AlertUserAction;

    public class Prop extends MsgProp {
        public static final String ACTION_ID = "actionId";
    }

    public AlertUserActionMessage() {
        super(MessageEventConstants.AlertUserAction);
    }
    
    public AlertUserActionMessage(MessageEvent e) {
        super(e);
    }

    /**
     * Get an identifier for the action taken for this alert, which could be custom for this client type.
     * 
     * @return a String identifier for the action taken
     */
    public String getActionId() {
        // The cast means a non-String value stored under this key throws ClassCastException.
        return (String) getProperty(Prop.ACTION_ID);
    }
    
    public void setActionId(String actionId) {
        setProperty(Prop.ACTION_ID, actionId);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.messages.Message#dispatchTo(com.ibm.collaboration.realtime.messages.MessageHandler)
     */
    protected void dispatchTo(MessageHandler msgHandler) {
        // Overloads are chosen by the static type of this, so each subclass needs its own copy of
        // this call.
        msgHandler.handleMessage(this);
    }
}
