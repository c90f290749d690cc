package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class QueryWasAtLocationMessage extends Message
{

    // convenience handy constant
    public static final MessageEventCode MESSAGE_EVENT_CODE =
      MessageEventConstants.QueryWasAtLocation;
  
    public class Prop extends MsgProp {}
  
    /**
     * Create new Message of type QueryWasAtLocation.
     *
     */
    public QueryWasAtLocationMessage()
    {
      // Uses the same code as MESSAGE_EVENT_CODE, so both always agree.
      super(MessageEventConstants.QueryWasAtLocation);
    }
  
    /**
     * Create new Message of type QueryWasAtLocationMessage.
     *
     * @param options default properties
     */
    public QueryWasAtLocationMessage(int options)
    {
      super(MessageEventConstants.QueryWasAtLocation, options);
    }
  
    /** Create new Message from MessageEvent instance. */
    public QueryWasAtLocationMessage(MessageEvent evt)
    {
      super(evt);
    }
  
    // convenience method for avoiding switch/if-instanceof in common methods
    protected void dispatchTo(MessageHandler handler)
    {
      // The static type of this selects the handleMessage overload for this class at compile time,
      // so each subclass must repeat this method rather than inherit it.
      handler.handleMessage(this);
    }
  
  }
