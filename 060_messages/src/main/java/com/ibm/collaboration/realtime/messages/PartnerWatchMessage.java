/*
 * Typed wrapper for a PartnerWatch message event that carries connection details, a watch list id,
 * one trigger partner's id and alias, a set of partners and a resolve-request flag as event
 * properties. Most getters are plain casts; getPartners instead logs a failed cast at WARNING and
 * returns null, and getPartnerDisplayName falls back from alias to id. The resolve-request flag is
 * written as a boolean but stored and read back as a string.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PartnerWatchMessage extends Message
{

  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PartnerWatch;
  /**
   * Named after the package, so java.util.logging settings for that package govern its level.
   */
  private static final Logger logger = Logger.getLogger(PartnerWatchMessage.class.getPackage().getName());

  public class Prop extends MsgProp
  {
    public static final String CONNECTION_SERVER = "connectionServer";
    public static final String CONNECTION_SERVER_ID = "connectionServerID";
    public static final String LIST_ID = "listID";
    public static final String PARTNER_ALIAS = "partnerAlias";
    public static final String PARTNER_ID = "partnerID";
    /**
     * Same "partners" string as MsgProp.PARTNERS, so both constants reach one property.
     */
    public static final String PARTNERs = "partners";
    /**
     * Hides MsgProp.RESOLVE_REQUEST with an identical string.
     */
    public static final String RESOLVE_REQUEST = "resolveRequest";
  }

  public PartnerWatchMessage()
  {
    super(MessageEventConstants.PartnerWatch);
  }

  public PartnerWatchMessage(int type)
  {
    super(MessageEventConstants.PartnerWatch, type);
  }

  public PartnerWatchMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    msgHandler.handleMessage(this);
  }

  /**
   * @return connection server
   */
  public String getConnectionServer()
  {
    return (String) getMessageEvent().getProperty(Prop.CONNECTION_SERVER);
  }

  public void setConnectionServer(String connectionServer)
  {

    (getMessageEvent()).setProperty(Prop.CONNECTION_SERVER, connectionServer);
  }

  /**
   * @return the connection server ID
   */
  public String getConnectionServerID()
  {
    return (String) getMessageEvent().getProperty(Prop.CONNECTION_SERVER_ID);
  }

  public void setConnectionServerID(String serverID)
  {
    (getMessageEvent()).setProperty(Prop.CONNECTION_SERVER_ID, serverID);
  }
  /**
   * @return connection UID
   */
  public String getConnectionUID()
  {
    // CONNECTION_UID is inherited from MsgProp, since Prop does not declare it.
    return (String) getMessageEvent().getProperty(Prop.CONNECTION_UID);
  }

  public void setConnectionUID(String connectionUID)
  {

    (getMessageEvent()).setProperty(Prop.CONNECTION_UID, connectionUID);
  }

  /**
   * @return the partner watch list ID
   */
  public String getListID()
  {
    return (String) getMessageEvent().getProperty(Prop.LIST_ID);
  }

  public void setListID(String ID)
  {
    (getMessageEvent()).setProperty(Prop.LIST_ID, ID);
  }

  /**
   * @return the alias of the trigger partner
   */
  public String getPartnerAlias()
  {
    return (String) getMessageEvent().getProperty(Prop.PARTNER_ALIAS);
  }

  public void setPartnerAlias(String alias)
  {
    (getMessageEvent()).setProperty(Prop.PARTNER_ALIAS, alias);
  }

  /**
   * @return the partner alias, or the partner ID if no alias is set
   */
  public String getPartnerDisplayName()
  {
    // With alias "alias1" and id "u1" this returns "alias1"; when the alias property is null the
    // result is "u1".
    String ret = getPartnerAlias();
    if (ret == null)
      ret = getPartnerID();

    return ret;
  }

  /**
   * @return the user ID of the message trigger partner
   */
  public String getPartnerID()
  {
    return (String) getMessageEvent().getProperty(Prop.PARTNER_ID);
  }

  public void setPartnerID(String ID)
  {
    (getMessageEvent()).setProperty(Prop.PARTNER_ID, ID);
  }

  /**
   * @return get the partners in the watchList
   */
  public Set<?> getPartners()
  {
    Set<?> ret = null;
    try
    {
      // Only the Set type is checked at run time; element types are not, because of the wildcard
      // and erasure.
      ret = (Set<?>) getMessageEvent().getProperty(Prop.PARTNERs);
    }
    catch (Throwable t)
    {
      // A stored value that is not a Set is logged with its stack trace and reported as null
      // rather than thrown.
      if (logger.isLoggable(Level.WARNING))
      {
        logger.log(Level.WARNING, t.getMessage(), t);
      }
      ret = null;
    }
    return ret;
  }

  public void setPartners(Set<?> partner) {
    (getMessageEvent()).setProperty(Prop.PARTNERs, partner);
  }


  /**
   * @return the resolve request mode
   */
  public String getResolveRequest()
  {
    // Returns the string written by setResolveRequest, "true" or "false", so compare it with
    // MsgProp.VALUE_TRUE rather than casting to Boolean.
    return (String) getMessageEvent().getProperty(Prop.RESOLVE_REQUEST);
  }

  /**
   * Boolean.toString(true) stores "true", matching MsgProp.VALUE_TRUE.
   */
  public void setResolveRequest(boolean resolveRequest)
  {
    (getMessageEvent()).setProperty(Prop.RESOLVE_REQUEST, Boolean.toString(resolveRequest));
  }
}
