package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class SubmitLocationToServerMessage extends Message
{

    // convenience handy constant
    public static final MessageEventCode MESSAGE_EVENT_CODE =
      MessageEventConstants.SubmitLocationToServer;
  
    public class Prop extends MsgProp {}
  
    /**
     * Create new Message of type SubmitLocationToServer.
     *
     */
    public SubmitLocationToServerMessage()
    {
      // Uses the same code as MESSAGE_EVENT_CODE, so both always agree.
      super(MessageEventConstants.SubmitLocationToServer);
    }
  
    /**
     * Create new Message of type SubmitLocationToServerMessage.
     *
     * @param options default properties
     */
    public SubmitLocationToServerMessage(int options)
    {
      super(MessageEventConstants.SubmitLocationToServer, options);
    }
  
    /** Create new Message from MessageEvent instance. */
    public SubmitLocationToServerMessage(MessageEvent evt)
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
