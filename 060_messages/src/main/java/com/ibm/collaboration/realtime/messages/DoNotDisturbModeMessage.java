package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Message for Do not disturb mode.  
 * 
 */
public class DoNotDisturbModeMessage extends Message
{
    /**
     * MsgProp class for the DoNotDisturbModeMessage class.
     */
    public class Prop extends MsgProp
    {
    }

    /**
     * Messages unique MessageEventCode.
     */
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.DoNotDisturbMode;

    /**
     * Constructs a DoNotDisturbModeMessage with the DoNotDisturbMode MessageEventCode.
     */
    public DoNotDisturbModeMessage()
    {
        // The code passed here equals MESSAGE_EVENT_CODE, which getMessageEventCode reads by
        // reflection without building an instance. The two must stay the same.
        super(MessageEventConstants.DoNotDisturbMode);
    }

    /**
     * Constructs a DoNotDisturbModeMessage with the DoNotDisturbMode MessageEventCode
     * and the given delivery flags.
     * 
     * @param flags
     */
    public DoNotDisturbModeMessage(int flags)
    {
        super(MessageEventConstants.DoNotDisturbMode, flags);
    }

    /**
     * Constructs a DoNotDisturbModeMessage with the specified event.
     * 
     * @param event
     */
    public DoNotDisturbModeMessage(MessageEvent event)
    {
        // The event's own code is kept. This constructor does not check that it is
        // DoNotDisturbMode.
        super(event);
    }

    /**
     * Dispatches "this" message to the specified MessageHandler object.
     * 
     * @param handler
     */
    protected void dispatchTo(MessageHandler handler)
    {
        // this has static type DoNotDisturbModeMessage, so the compiler picks the overload for
        // this class. A subclass that does not override dispatchTo is delivered the same way.
        handler.handleMessage(this);
    }

    /**
     * Set the active state of this message.
     * 
     * @param enabled a <code>boolean</code> that indicates the enabled state of this message.
     */
    public void enable(boolean enabled)
    {
        // The "active" key must match the one isEnabled reads.
        this.getMessageEvent().setProperty("active", Boolean.valueOf(enabled));
    }

    /**
     * Retrieve the state of the enablement.
     * 
     * @return a <code>boolean</code> that indicates the state of this message.
     */
    public boolean isEnabled()
    {
        boolean ret = false;
        // A missing property reads as disabled. A value that is not a Boolean throws
        // ClassCastException.
        Boolean value = (Boolean) this.getMessageEvent().getProperty("active");
        if (value != null)
        {
            ret = value.booleanValue();
        }
        return ret;
    }
}
