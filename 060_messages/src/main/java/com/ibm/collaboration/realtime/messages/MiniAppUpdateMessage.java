/*
 * Typed wrapper for a MiniAppUpdate message event that names a mini app by id and carries an
 * update type string and a Boolean value in the wrapped event's properties. Getters read those
 * properties back with plain casts, so each one depends on the sender having stored the matching
 * type.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class MiniAppUpdateMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.MiniAppUpdate;
  public static final String VISIBLE = "visible";
  public static final String COLLAPSE = "collapse";
  public static final String MAXIMIZE = "maximize";

  public class Prop extends MsgProp
  {
    public static final String MINI_APP_ID = "miniAppId";
    /**
     * The stored key is "type", so renaming the constant is harmless but changing the string stops
     * this class reading values written under the old key.
     */
    public static final String UPDATE_TYPE = "type";
    public static final String UPDATE_VALUE = "value";
  }

  public MiniAppUpdateMessage()
  {
    super(MessageEventConstants.MiniAppUpdate);
  }

  public MiniAppUpdateMessage(int type)
  {
    super(MessageEventConstants.MiniAppUpdate, type);
  }

  public MiniAppUpdateMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    msgHandler.handleMessage(this);
  }

  public String getMiniAppId()
  {
    return (String) getMessageEvent().getProperty(Prop.MINI_APP_ID);
  }

  public void setMiniAppId(String id)
  {
    (getMessageEvent()).setProperty(Prop.MINI_APP_ID, id);
  }

  public String getUpdateType()
  {
    return (String) getMessageEvent().getProperty(Prop.UPDATE_TYPE);
  }

  public void setUpdateType(String type)
  {
    (getMessageEvent()).setProperty(Prop.UPDATE_TYPE, type);
  }

  public Boolean getUpdateValue()
  {
    return (Boolean) getMessageEvent().getProperty(Prop.UPDATE_VALUE);
  }

  /**
   * The primitive argument is autoboxed, so a value set here reads back through getUpdateValue as
   * Boolean.TRUE or Boolean.FALSE.
   */
  public void setUpdateValue(boolean value)
  {
    (getMessageEvent()).setProperty(Prop.UPDATE_VALUE, value);
  }
}
