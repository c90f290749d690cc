/*
 * Typed wrapper for a MiniAppInitAddition message event with no accessors; its only behaviour is
 * routing itself to the handler's handleMessage overload for this type.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class MiniAppInitAdditionMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.MiniAppInitAddition;

  public class Prop extends MsgProp
  {}

  public MiniAppInitAdditionMessage()
  {
    super(MessageEventConstants.MiniAppInitAddition);
  }

  public MiniAppInitAdditionMessage(int type)
  {
    // Passes the caller's type value to the superclass together with the MiniAppInitAddition code.
    super(MessageEventConstants.MiniAppInitAddition, type);
  }

  public MiniAppInitAdditionMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    msgHandler.handleMessage(this);
  }

}
