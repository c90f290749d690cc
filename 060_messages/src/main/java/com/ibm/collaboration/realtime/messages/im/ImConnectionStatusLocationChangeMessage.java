/*
 * Carries a change of the user's location as an ImMessage holding flags for active, location
 * unknown and not sharing, plus country code, location name, postal code and postal location.
 * Several properties have two accessor names that forward to one implementation, so either name
 * reads or writes the same key. Boolean flags that were never set read as false.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImConnectionStatusLocationChangeMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImConnectionStatusLocationChange;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public ImConnectionStatusLocationChangeMessage()
    {
        super(MessageEventConstants.ImConnectionStatusLocationChange);
    }
    
    public ImConnectionStatusLocationChangeMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImConnectionStatusLocationChange, initialCapacity);
    }
    
    public ImConnectionStatusLocationChangeMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    /**
     * Passing this with its concrete static type selects the MessageHandler overload for this
     * class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
    
    /**
     * Alias of isActive; both read the active key, with a missing value counted as false.
     */
    public boolean getActive()
    {
        return isActive();
    }
    
    public boolean isActive()
    {
        return getBooleanWithNullAsFalse("active");
    }
    
    public void setActive(boolean active)
    {
        getMessageEvent().setProperty("active", active);
    }
    
    /**
     * Reads the countryCode key; the cast throws ClassCastException if a non-String was stored
     * there.
     */
    public String getCountryCode()
    {
        return (String) getMessageEvent().getProperty("countryCode");
    }
    
    public void setCountryCode(String countryCode)
    {
        getMessageEvent().setProperty("countryCode", countryCode);
    }
    
    /**
     * getLocation and setLocation forward to the location-name accessors, so all four share the
     * location key.
     */
    public String getLocation()
    {
        return getLocationName();
    }
    
    public String getLocationName()
    {
        return (String) getMessageEvent().getProperty("location");
    }
    
    public void setLocation(String location)
    {
        setLocationName(location);
    }
    
    public void setLocationName(String locationName)
    {
        getMessageEvent().setProperty("location", locationName);
    }
    
    /**
     * Alias of isLocationUnkown, which reads the locationUnknown key written by
     * setLocationUnknown; an unset value is false.
     */
    public boolean getLocationUnkown()
    {
        return isLocationUnkown();
    }
    
    public boolean isLocationUnkown()
    {
        return getBooleanWithNullAsFalse("locationUnknown");
    }
    
    public void setLocationUnknown(boolean unknown)
    {
        getMessageEvent().setProperty("locationUnknown", unknown);
    }
    
    /**
     * getNotSharing and isNotShared read the same notSharing key, and setNotSharing forwards to
     * setNotShared, so either name may be used.
     */
    public boolean getNotSharing()
    {
        return isNotShared();
    }
    
    public boolean isNotShared()
    {
        return getBooleanWithNullAsFalse("notSharing");
    }
    
    public void setNotSharing(boolean notSharing)
    {
        setNotShared(notSharing);
    }
    
    public void setNotShared(boolean notSharing)
    {
        getMessageEvent().setProperty("notSharing", notSharing);
    }
    
    /**
     * Postal code and postal location are kept separately under postalCode and postalLocation,
     * each set and read on its own.
     */
    public String getPostalCode()
    {
        return (String) getMessageEvent().getProperty("postalCode");
    }
    
    public void setPostalCode(String postalCode)
    {
        getMessageEvent().setProperty("postalCode", postalCode);
    }

    public String getPostalLocation()
    {
        return (String) getMessageEvent().getProperty("postalLocation");
    }
    
    public void setPostalLocation(String postalLocation)
    {
        getMessageEvent().setProperty("postalLocation", postalLocation);
    }
}
