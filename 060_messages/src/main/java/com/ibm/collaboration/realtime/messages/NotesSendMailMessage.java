/*
 * Typed wrapper for a NotesSendMail message event whose single property, stored under "to", is
 * read and written as a string through getTo and setTo.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class NotesSendMailMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.NotesSendMail;

  public class Prop extends MsgProp
  {
    public static final String TO = "to";
  }

  public NotesSendMailMessage()
  {
    super(MessageEventConstants.NotesSendMail);
  }

  public NotesSendMailMessage(int type)
  {
    super(MessageEventConstants.NotesSendMail, type);
  }

  public NotesSendMailMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    // Selects the NotesSendMailMessage overload of handleMessage.
    msgHandler.handleMessage(this);
  }

  /**
   * @return the "to" property of a notes sendMail message
   */
  public String getTo()
  {
    // A non-String value under this key makes the cast throw ClassCastException rather than return
    // null.
    return (String) getMessageEvent().getProperty(Prop.TO);
  }

  public void setTo(String toID)
  {
    (getMessageEvent()).setProperty(Prop.TO, toID);
  }
}
