/*
 * Typed wrapper for a PlugInBroadcastInfo message event, whose code comes from
 * StandardMessageEventConstants, exposing a plugin alias and description as string properties.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

public class PlugInBroadcastInfoMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.PlugInBroadcastInfo;

  /**
   * Declares no keys; PLUGIN_ALIAS and PLUGIN_DESCRIPTION used below are inherited from MsgProp.
   */
  public class Prop extends MsgProp
  {}

  public PlugInBroadcastInfoMessage()
  {
    super(StandardMessageEventConstants.PlugInBroadcastInfo);
  }

  public PlugInBroadcastInfoMessage(int type)
  {
    super(StandardMessageEventConstants.PlugInBroadcastInfo, type);
  }

  public PlugInBroadcastInfoMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    // Selects the PlugInBroadcastInfoMessage overload of handleMessage, which is how the proxy's
    // generic dispatch reaches type-specific code.
    msgHandler.handleMessage(this);
  }

  /**
   * @return pluginAlias
   */
  public String getPluginAlias()
  {
    // Casts to String, so a non-String value throws ClassCastException.
    return (String) getMessageEvent().getProperty(Prop.PLUGIN_ALIAS);
  }

  public void setPluginAlias(String pluginAlias)
  {
    (getMessageEvent()).setProperty(Prop.PLUGIN_ALIAS, pluginAlias);
  }

  /**
   * @return pluginDescription
   */
  public String getPluginDescription()
  {
    return (String) getMessageEvent().getProperty(Prop.PLUGIN_DESCRIPTION);
  }

  public void setPluginDescription(String pluginDescription)
  {
    (getMessageEvent()).setProperty(Prop.PLUGIN_DESCRIPTION, pluginDescription);
  }
}
