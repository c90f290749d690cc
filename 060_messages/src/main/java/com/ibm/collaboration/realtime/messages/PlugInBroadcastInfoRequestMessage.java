/*
 * Typed wrapper with no accessors for a PlugInBroadcastInfoRequest message event; its code comes
 * from StandardMessageEventConstants.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

public class PlugInBroadcastInfoRequestMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.PlugInBroadcastInfoRequest;

  public class Prop extends MsgProp
  {}

  public PlugInBroadcastInfoRequestMessage()
  {
    super(StandardMessageEventConstants.PlugInBroadcastInfoRequest);
  }

  public PlugInBroadcastInfoRequestMessage(int type)
  {
    super(StandardMessageEventConstants.PlugInBroadcastInfoRequest, type);
  }

  /**
   * Wraps an existing MessageEvent rather than building one for this code.
   */
  public PlugInBroadcastInfoRequestMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    // Selects the handleMessage overload for this class.
    msgHandler.handleMessage(this);
  }

}
