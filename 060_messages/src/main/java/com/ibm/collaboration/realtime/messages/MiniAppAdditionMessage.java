/*
 * Gives typed access to a MiniAppAddition message event, storing an id string, a name string and
 * an SWT Control as properties of the wrapped event under the keys in Prop. MessageHandlerProxy
 * turns an incoming event into a Message through MessageFactory.getMessage and calls dispatchTo,
 * which hands this object to the handler's matching handleMessage overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import org.eclipse.swt.widgets.Control;

public class MiniAppAdditionMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.MiniAppAddition;

  public class Prop extends MsgProp
  {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CONTROL = "control";
  }

  public MiniAppAdditionMessage()
  {
    super(MessageEventConstants.MiniAppAddition);
  }

  public MiniAppAdditionMessage(int type)
  {
    super(MessageEventConstants.MiniAppAddition, type);
  }

  public MiniAppAdditionMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    // The static type of this selects the MiniAppAdditionMessage overload of handleMessage at
    // compile time.
    msgHandler.handleMessage(this);
  }

  public String getId()
  {
    return (String) getMessageEvent().getProperty(Prop.ID);
  }

  public void setId(String id)
  {
    (getMessageEvent()).setProperty(Prop.ID, id);
  }

  public String getName()
  {
    return (String) getMessageEvent().getProperty(Prop.NAME);
  }

  public void setName(String name)
  {
    (getMessageEvent()).setProperty(Prop.NAME, name);
  }

  public Control getControl()
  {
    // A property value of any other type makes this cast throw ClassCastException.
    return (Control) getMessageEvent().getProperty(Prop.CONTROL);
  }

  public void setControl(Control control)
  {
    (getMessageEvent()).setProperty(Prop.CONTROL, control);
  }
}
