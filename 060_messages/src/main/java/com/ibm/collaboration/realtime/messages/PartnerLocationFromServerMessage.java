/*
 * Typed wrapper for a PartnerLocationFromServer message event carrying a user id, a location
 * string, a timestamp and a no-location flag. The Boolean and Date getters catch any Throwable
 * from the cast and return null, while the String getters let a ClassCastException propagate, so
 * callers must handle the two styles differently.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.util.Date;

public class PartnerLocationFromServerMessage extends Message
{
  public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PartnerLocationFromServer ;

  public class Prop extends MsgProp
  {
    public static final String USER_ID = "userID";
    /**
     * Hides MsgProp.LOCATION with the same "location" string, so either constant names one
     * property.
     */
    public static final String LOCATION = "location";
    public static final String TIMESTAMP = "timestamp";
    public static final String NO_LOCATION_AVAILABLE = "noLocationAvailable";
  }

  public PartnerLocationFromServerMessage()
  {
    super(MessageEventConstants.PartnerLocationFromServer);
  }

  public PartnerLocationFromServerMessage(int type)
  {
    super(MessageEventConstants.PartnerLocationFromServer, type);
  }

  public PartnerLocationFromServerMessage(MessageEvent msgEvt)
  {
    super(msgEvt);
  }

  @Override
  protected void dispatchTo(MessageHandler msgHandler)
  {
    msgHandler.handleMessage(this);
  }

  public String getLocation()
  {
    return (String) getMessageEvent().getProperty(Prop.LOCATION);
  }

  public void setLocation(String location)
  {
    (getMessageEvent()).setProperty(Prop.LOCATION, location);
  }

  /**
   * @return the noLocationAvailable property, or null if it is missing or not a Boolean
   */
  public Boolean getNoLocationAvailable()
  {
    Boolean ret = null;

    try
    {
      // If the stored value is, say, the string "true" instead of a Boolean, the cast fails and
      // the catch below yields null.
      ret = (Boolean) getMessageEvent().getProperty(Prop.NO_LOCATION_AVAILABLE);
    }
    catch (Throwable t)
    {
      ret = null;
    }
    return ret;
  }

  public void setNoLocationAvailable(boolean noLocationAvailable)
  {
    // Stores the shared Boolean constants, so getNoLocationAvailable returns Boolean.TRUE or
    // Boolean.FALSE for values set here.
    if(noLocationAvailable)
    {
      (getMessageEvent()).setProperty(Prop.NO_LOCATION_AVAILABLE, Boolean.TRUE);
    }
    else
    {
      (getMessageEvent()).setProperty(Prop.NO_LOCATION_AVAILABLE, Boolean.FALSE);
    }
  }

  /**
   * @return the timestamp property, or null if it is missing or not a Date
   */
  public Date getTimestamp()
  {
    Date ret = null;

    try
    {
      // A value of any type other than Date falls into the catch and comes back as null.
      ret = (Date) getMessageEvent().getProperty(Prop.TIMESTAMP);
    }
    catch (Throwable t)
    {
      ret = null;
    }
    return ret;
  }

  public void setTimestamp(Date timestamp)
  {
    (getMessageEvent()).setProperty(Prop.TIMESTAMP, timestamp);
  }

  /**
   * @return the id for the userId property in the message
   */
  public String getUserId()
  {
    // Unlike the Boolean and Date getters, a value of the wrong type here throws instead of giving
    // null.
    return (String) getMessageEvent().getProperty(Prop.USER_ID);
  }

  public void setUserId(String userId)
  {
    (getMessageEvent()).setProperty(Prop.USER_ID, userId);
  }
}
