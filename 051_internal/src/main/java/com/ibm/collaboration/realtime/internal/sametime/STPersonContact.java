package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.presence.person.PersonContact;

import java.util.Properties;

/**
 * Sametime-side contact. Its package-private setters let classes in this package update a contact
 * in place instead of building a new one.
 */
public class STPersonContact extends PersonContact
{
    /**
     * Parsed pairs from the "Custom" capability. Null until first set. The reference passed in is
     * stored as is.
     */
    Properties customCaps = null;
    
    /**
     * @brief Constructs a new STPersonContact object.
     * @param contactId contact ID
     * @param status contact RTC status 
     * @param statusDescription contact status description
     * @param location contact location
     * @param capabilities contact capabilities
     */
    STPersonContact(String contactId, String status, String statusDescription, Location location, CapabilitiesList capabilities)    
    {
        super(contactId, status, statusDescription, location, capabilities);
    }

    /**
     * @brief Set status info.
     */
    void setStatus(String status, String statusDescription, String networkIconUrl)
    {
        _status = status;
        _statusDescription = statusDescription;
        _networkIconUrl = networkIconUrl;
    }

    /**
     * @brief Set location info.
     */
    void setLocation(Location location)
    {
        _location = location;
    }

    /**
     * @brief Set capabilities info.
     */
    void setCapabilities(CapabilitiesList capabilities)
    {
        _capabilities = capabilities;
    }
    
    void setCustomCapabilities(Properties customCapabilities)
    {
    	this.customCaps = customCapabilities;
    	
    }
    
    Properties getCustomCapabilities()
    {
    	return this.customCaps;
    }
}
