/*
 * Typed wrapper for a MiniAppDelete message event that carries no properties of its own; handlers
 * receive it through the handleMessage overload chosen in dispatchTo.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class MiniAppDeleteMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.MiniAppDelete;

  /**
   * Adds no keys; only the shared names inherited from MsgProp apply.
   */
  public class Prop extends MsgProp
  {}

  public MiniAppDeleteMessage()
  {
    super(MessageEventConstants.MiniAppDelete);
  }

  public MiniAppDeleteMessage(int type)
  {
    super(MessageEventConstants.MiniAppDelete, type);
  }

  public MiniAppDeleteMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    msgHandler.handleMessage(this);
  }
}
