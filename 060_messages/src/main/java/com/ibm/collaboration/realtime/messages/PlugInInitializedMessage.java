/*
 * Typed wrapper for a PlugInInitialized message event with no properties of its own, differing
 * from PlugInInitializedAllMessage only in its event code.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

public class PlugInInitializedMessage extends Message
{

  public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.PlugInInitialized ;

  public class Prop extends MsgProp
  {}

  public PlugInInitializedMessage()
  {
    super(StandardMessageEventConstants.PlugInInitialized);
  }

  public PlugInInitializedMessage(int type)
  {
    super(StandardMessageEventConstants.PlugInInitialized, type);
  }

  public PlugInInitializedMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    // The static type of this picks the PlugInInitializedMessage overload of handleMessage.
    msgHandler.handleMessage(this);
  }

}
