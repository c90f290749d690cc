/*
 * Keeps the presence document for one watched person as a table of contacts keyed by contact id,
 * with a default contact under the empty-string id that getDefaultContact asserts is present.
 * Presence-service callbacks for status, capabilities, attributes and location update the stored
 * contacts and then fire the matching notify methods; several handlers compare against the stored
 * state first and notify only on a real change. Status and location are copied onto every contact,
 * while capabilities are kept per contact: a contact is created when a capability report names an
 * unknown id and dropped when its last capability goes. "Custom" capability values are parsed from
 * semicolon-separated key=value text into separate capabilities, and "CustomLocation" values
 * become custom attributes on the default contact's location, held back while no location exists.
 * Static helpers convert between numeric status codes and status names.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.person.PersonContact;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.core.types.STUserStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @brief Implement person presence document.
 */
public class STPersonDocument extends PersonDocument  implements 
                                                          STPresenceServiceListener
{
	
    // Default contact id
    static final String DEFAULT_CONTACT = "";
    
    private static final Logger _logger = Logger
        .getLogger(STPersonDocument.class.getName());
    
    /**
     * Custom location attributes parsed while the default contact had no location; locationChanged
     * attaches them to the next Location it builds and then resets this field to null.
     */
    private Properties customLocationAttributes=null; 
    
    /**
     * Builds a document that holds only an offline default contact, created by
     * createDefaultContact.
     */
    public STPersonDocument()
    {
        super();
        createDefaultContact();
    }
    
    /**
     * @brief Constructor
     * @param user the person being watched
     */
    public STPersonDocument(STWatchedUser user, RtcSession session)
    {
        super(STRtcSession.createPresentityKey(user), session);

        String displayName = user.getDisplayName();

        Location location = null;
        String status = toRtcStatus(user.getStatus().getStatusType());
        // The default contact starts with the user's current status and description, no location
        // and an empty capabilities list.
        PersonContact defaultContact = new STPersonContact(DEFAULT_CONTACT, status, 
                               user.getStatus().getStatusDescription(), 
                               location,
                               new CapabilitiesList());
        _contacts.put(DEFAULT_CONTACT, defaultContact);
        
        _displayName = displayName;
    }
    
    // Signals that the service is shutting down.
    public void serviceDown()
    {
        // Resets the display name and drops every contact, then recreates the offline default so
        // later callbacks still find one; no notification is sent.
        _displayName = "";
        _contacts.clear();
        createDefaultContact();
    }
    
    private void createDefaultContact()
    {
        // toRtcStatus((short) 0) yields "offline", so the new default contact is offline with an
        // empty description, no location and no capabilities; the put replaces any entry already
        // under the empty id.
        PersonContact defaultContact = new STPersonContact(DEFAULT_CONTACT, 
                toRtcStatus((short) 0), "", null, 
                            new CapabilitiesList());
        _contacts.put(DEFAULT_CONTACT, defaultContact);
    }
    
    // The presence document should hold a default contact - until it raises
    // an event partitioning its info, so that there is always a valid status,
    // location or capabilities list.
    private STPersonContact getDefaultContact() 
    {
        // The cast relies on every contact in _contacts being an STPersonContact, which holds for
        // every put in this class; a missing default contact raises AssertionError.
        STPersonContact defaultContact = (STPersonContact) getContact(DEFAULT_CONTACT);
        if (defaultContact == null) throw new AssertionError();
        return defaultContact;
    }

    public void contentChanged(PresenceServicePresentityEvent event)
    {
        // Content changes are not expected through this listener method, so any call fails.
        throw new AssertionError("Unreachable code");
    }
    
    /**
     * A display name is taken only if it is non-null, non-empty and different, so a blank name
     * never wipes a known one; a null status then ends processing. The online check runs first:
     * with the default contact offline and a new code 32, status "active" is copied to all
     * contacts and only a turned-online event fires, never a status-changed one.
     */
    public void userStatusChanged(STWatchedUser user) {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {_key.getId(),
                new Integer(user.getStatus().getStatusType()),
                user.getStatus().getStatusDescription()};
            _logger.entering(STPersonDocument.class.getName(),
                    "userStatusChanged", args);
        }
        String displayName = user.getDisplayName();
        if (displayName != null && !displayName.equals("") 
                && !displayName.equals(_displayName))
            _displayName = displayName;
        
        String networkIconUrl = user.getIconUrl();
        
        STUserStatus userStatus = user.getStatus();
        if (userStatus==null)
        {
        	return;
        }
        String status = toRtcStatus(userStatus.getStatusType());
        String statusDesc = userStatus.getStatusDescription();
        if (checkTurnedOnline(status, statusDesc, networkIconUrl))
            return;
        
        // Offline reports go to handleTurnedOffline; every other status is compared with the
        // stored one.
        if (status.equals("offline")) {
            handleTurnedOffline(networkIconUrl);
        }
        else {
            checkStatusChanged(status, statusDesc, networkIconUrl);
        }
    }

    
    /**
     * Group clearing needs no change to this document.
     */
    public void groupCleared(STWatchedUser user)
    {
        // Nothing to do here.
    }

    /**
     * Acts only when the default contact is not already offline, so repeated offline reports
     * notify once. The default contact loses its location and capabilities, every other contact is
     * discarded, and a single turned-offline event fires with no per-contact removal events.
     */
    protected void handleTurnedOffline(String networkIconUrl)
    {
        _logger.entering(STPersonDocument.class.getName(), 
            "checkTurnedOffline");

        STPersonContact defaultContact = getDefaultContact();
        if (!defaultContact.getStatus().equals("offline")) {
            defaultContact.setStatus("offline", "", networkIconUrl);
            defaultContact.setLocation(null);
            defaultContact.setCapabilities(new CapabilitiesList());
            _contacts.clear();
            _contacts.put(DEFAULT_CONTACT, defaultContact);
            notifyTurnedOffline();
        }
    }
    
    /**
     * Returns true only for an offline-to-online transition, after copying the new status,
     * description and icon to every contact; the caller then skips the offline and status-changed
     * paths.
     */
    protected boolean checkTurnedOnline(String status, String statusDesc, String networkIconUrl)
    {
        _logger.entering(STPersonDocument.class.getName(), 
            "checkTurnedOnline");

        STPersonContact defaultContact = getDefaultContact();
        if (defaultContact.getStatus().equals("offline")) {
            if (!status.equals("offline")) {
                Enumeration e = _contacts.elements();
                while (e.hasMoreElements()) {
                    STPersonContact contact = (STPersonContact)e.nextElement();
                    contact.setStatus(status, statusDesc, networkIconUrl);
                }
                notifyTurnedOnline();
                return true;
            }
        }
        return false;
    }
    
    /**
     * The icon test is null-safe both ways: stored null and new "x" hits the first branch, stored
     * "x" and new null hits the second, and two nulls count as unchanged. Any difference in
     * status, description or icon is copied to every contact and reported once through the default
     * contact.
     */
    protected void checkStatusChanged(String status, String statusDesc, String networkIconUrl)
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {_key, status, statusDesc};
            _logger.entering(STPersonDocument.class.getName(),
                    "checkStatusChanged", args);
        }
        
        PersonContact defaultContact = getDefaultContact();
        boolean iconChanged = false;
        if (networkIconUrl != null && !networkIconUrl.equals(defaultContact.getNetworkIconUrl()))
            iconChanged = true;
        else if (defaultContact.getNetworkIconUrl() != null &&
                !defaultContact.getNetworkIconUrl().equals(networkIconUrl))
            iconChanged = true;
        if (!status.equals(defaultContact.getStatus()) 
                || !statusDesc.equals(defaultContact.getStatusDescription())
                || iconChanged) {
            Enumeration e = _contacts.elements();
            while (e.hasMoreElements()) {
                STPersonContact contact = (STPersonContact)e.nextElement();
                contact.setStatus(status, statusDesc, networkIconUrl);
            }            
            notifyStatusChanged(defaultContact);
        }
    }

    
    
    /**
     * "Custom" values are diffed by handleCustomCapabilityChange. Other keys are ignored when the
     * stored value already equals the new one; otherwise the value is stored, written back with
     * setCapabilities and reported, and a NullValueException is turned into an AssertionError.
     */
    private void contactCapabilityChanged(STPersonContact contact, 
        String capabilityKey, String value) 
    {
    	if (_logger.isLoggable(Level.FINER)) {
    		_logger.finer("Capability [" + capabilityKey + "] "
    				+ "Value [" + value 
    				+ "] received for contact " +contact.getContactId());
    	}
        CapabilitiesList capabilities = contact.getCapabilities();
        if (capabilityKey.equals("Custom"))
        {
        	handleCustomCapabilityChange(contact, capabilityKey, value);
        	return;
        }
        String currValue = capabilities.getCapabilityByKey(capabilityKey);
        if (currValue != null && currValue.equals(value))
            return;
        try {
            capabilities.put(capabilityKey, value);
        }
        catch (NullValueException e) {
            throw new AssertionError("null capability");
        }
        contact.setCapabilities(capabilities);
        notifyCapabilityChanged(contact, capabilityKey, value);
    }

    /**
     * For a non-default contact whose list becomes empty, the whole contact is removed and only a
     * contact-removed event fires; the default contact is kept even with no capabilities.
     */
    private void contactCapabilityRemoved(String capabilityKey, STPersonContact contact)
    {
        CapabilitiesList capabilities = contact.getCapabilities();
        if (capabilityKey.equals("Custom"))
        {
        	handleCustomCapabilityRemoval(contact, capabilityKey);
        }
        else
        {
	        capabilities.remove(capabilityKey);
	        if ( ! DEFAULT_CONTACT.equals(contact.getContactId())
	                && capabilities.getKeys().isEmpty() )
	        {
	            _contacts.remove(contact.getContactId());
	            notifyContactRemoved(contact);
	        }
	        else {
	            contact.setCapabilities(capabilities);
	            notifyCapabilityRemoved(contact, capabilityKey);
	        }
	    }
    }

    /**
     * A "Custom" value is parsed and each pair becomes its own capability, so "a=1;b=2" gives
     * capabilities a=1 and b=2; the parsed Properties are also kept on the contact so later
     * "Custom" updates can be diffed against them.
     */
    private void contactAdded(String contactId, String capabilityKey, String capabilityValue)
    {
        CapabilitiesList capabilities = new CapabilitiesList();
        Properties customCapabilities=null;
        try {
        	
        	if(capabilityKey.equals("Custom"))
        	{
            	customCapabilities = parseCustomCapabilityString(capabilityValue);
        		
        		Iterator iter = customCapabilities.keySet().iterator();
        		while(iter.hasNext())
        		{
        			String currKey = (String)iter.next();
        			String currValue = (String)customCapabilities.get(currKey);
        			capabilities.put(currKey, currValue);
        		}
        	}
        	else
        	{
        		capabilities.put(capabilityKey, capabilityValue);
        	}
        }
        catch (NullValueException e) {
            throw new AssertionError();
        }
        
        PersonContact defaultContact = getDefaultContact();
        // A new contact takes the default contact's current status, description and location, so
        // it matches the person's shared state from the start.
        PersonContact contact = new STPersonContact(contactId, 
            defaultContact.getStatus(), 
            defaultContact.getStatusDescription(), 
            defaultContact.getLocation(), capabilities);
        if(customCapabilities!=null)
        {
        	((STPersonContact) contact).setCustomCapabilities(customCapabilities);
        }
        _contacts.put(contactId, contact);
        notifyContactAdded(contact);
    }

    /**
     * Reconciles a full snapshot of one capability key, given as contact id to value. Contacts now
     * holding the key are collected first (for "Custom", those with a non-empty custom set), those
     * absent from the snapshot lose it, and each snapshot entry is then added as a new contact or
     * updated. Collecting into a Vector lets removals from _contacts happen after its enumeration
     * is finished.
     */
    public void contactsCapabilityChanged(String capabilityKey, Hashtable contactCapabilities, 
                                          PresentityKey personKey, String groupId) 
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {_key, capabilityKey, new Integer(contactCapabilities.size()),
                personKey.getId(), groupId};
            _logger.entering(STPersonDocument.class.getName(),
                    "capabilityChanged", args);
        }

        
        // For "CustomLocation" only the value under the first key in enumeration order is used,
        // and no contact reconciliation takes place.
        if(capabilityKey.equals("CustomLocation"))
        {
        	Enumeration en = contactCapabilities.keys();
        	String loginId = (String) en.nextElement();
        	handleCustomLocationAttributes(capabilityKey, (String) contactCapabilities.get(loginId));
        	return;
        }
        
        // First remove the old
        Vector contactsWithCapability = new Vector();
        
        Enumeration e = _contacts.elements();
        while (e.hasMoreElements()) {
            STPersonContact contact = (STPersonContact)e.nextElement();
            contact.getContactId();
            if (capabilityKey.equals("Custom"))//Get the contacts with Custom Capability
            {
               if(contact.getCustomCapabilities()!=null && ! contact.getCustomCapabilities().isEmpty())
               {
            	   contactsWithCapability.add(contact);
               }
            }
            else
            {
            	if (contact.getCapabilities().exists(capabilityKey))
            	{
            		contactsWithCapability.add(contact);
            	}
            }
        }
        
        for (int i=0; i<contactsWithCapability.size(); i++) {
            STPersonContact contact = (STPersonContact)contactsWithCapability.get(i);
            String contactId = contact.getContactId();
            // The default contact is never stripped of a capability here, even when it is missing
            // from the snapshot.
            if (contactId.equals(DEFAULT_CONTACT))
                continue;
            if (!contactCapabilities.containsKey(contactId)) {
                contactCapabilityRemoved(capabilityKey, contact);
            }
        }
        
        Enumeration e1 = contactCapabilities.keys();
        while (e1.hasMoreElements()) {
            String contactId = (String)e1.nextElement();
            String value = (String)contactCapabilities.get(contactId);
            // Unknown ids create contacts; known ones go through the same change path as single
            // updates, including the "Custom" diff.
            if (!_contacts.containsKey(contactId)) {
                contactAdded(contactId, capabilityKey, value);
            }
            else {
                STPersonContact contact = (STPersonContact) getContact(contactId);
                contactCapabilityChanged(contact, capabilityKey, value);
            }
        }
    }


    /**
     * Capabilities reported for the person as a whole are stored on the default contact, except
     * "CustomLocation", which feeds the location's custom attributes.
     */
    public void userCapabilityChanged(String capabilityKey, String capabilityValue, PresentityKey personKey, String groupId) 
    {
        STPersonContact defaultContact = getDefaultContact(); 
        if(capabilityKey.equals("CustomLocation"))
        {
        	handleCustomLocationAttributes(capabilityKey, capabilityValue);
        	return;
        }
        contactCapabilityChanged(defaultContact, capabilityKey, 
                        capabilityValue);
    }

    /**
     * Unlike contactCapabilityRemoved, this never removes the default contact and notifies even if
     * the key was not present.
     */
    public void userCapabilityRemoved(String capabilityKey, PresentityKey personKey, String groupId) 
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {capabilityKey, personKey.getId(), groupId};
            _logger.entering(STPersonDocument.class.getName(),
                    "userCapabilityRemoved", args);
        }

        STPersonContact defaultContact = getDefaultContact();
        
        if(capabilityKey.equals("Custom"))
        {        	
        	handleCustomCapabilityRemoval(defaultContact, capabilityKey);
        }
        else
        {
        	CapabilitiesList capabilities = defaultContact.getCapabilities();
            capabilities.remove(capabilityKey);
            defaultContact.setCapabilities(capabilities);
            notifyCapabilityRemoved(defaultContact, capabilityKey);
        }
    }

    
    /**
     * Attribute changes are not stored on any contact; they are passed straight to the
     * notification.
     */
    public void userAttributeChanged(int attributeKey, String attributeValue, PresentityKey personKey, String groupId) 
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {new Integer(attributeKey), 
                            attributeValue, personKey.getId(), groupId};
            _logger.entering(STPersonDocument.class.getName(),
                    "userAttributeChanged", args);
        }
        notifyAttributeChanged(attributeKey, attributeValue);
    }

    /**
     * Attribute removals are likewise only forwarded as a notification.
     */
    public void userAttributeRemoved(int attributeKey, PresentityKey personKey, String groupId) 
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {new Integer(attributeKey), personKey.getId(), groupId};
            _logger.entering(STPersonDocument.class.getName(),
                    "userAttributeRemoved", args);
        }
        notifyAttributeRemoved(attributeKey);
    }
 
	/**
	 * With a current location, the parsed attributes are set on that Location object and a
	 * location change is reported without comparing old and new values; with none, they are parked
	 * in customLocationAttributes for locationChanged.
	 */
	private void handleCustomLocationAttributes(String capabilityKey,
	    String capabilityValue) 
	{
	    // Notifications are always sent to the default contact (contact has no Contact Id).
	    STPersonContact defaultContact = getDefaultContact();
	    Location currentLocation = defaultContact.getLocation();
	    
	    Properties customLocAttrs=parseCustomCapabilityString(capabilityValue);
		if(currentLocation!=null)
		{
			currentLocation.setCustomAttributes(customLocAttrs);
			notifyLocationChanged(defaultContact);
		}
		else
		{
			customLocationAttributes = customLocAttrs;
		}
	   
	}
 

	/**
	 * The stored custom set is replaced first, then each new pair is stored and reported only if
	 * the key is absent or its value differs; keys only in the old set are then removed. Example:
	 * old {a=1, b=2} and new "a=1;c=3" give no event for a, a change event for c and a removal for
	 * b.
	 */
	private void handleCustomCapabilityChange(STPersonContact contact,
		String capabilityKey, String newValue) 
	{
		
		CapabilitiesList capabilities = contact.getCapabilities();
		
		Properties newCustomCapList = parseCustomCapabilityString(newValue);
		Properties oldCustomCapList = contact.getCustomCapabilities();
		contact.setCustomCapabilities(newCustomCapList);
		
		Iterator iter = newCustomCapList.keySet().iterator();
		//Set/Update the new set of Custom Capabilities
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			String value = (String)newCustomCapList.get(key);
			try {
				if(capabilities.exists(key))
				{
					String currentValue = capabilities.getCapabilityByKey(key);
					if(!currentValue.equals(value))
					{
						capabilities.put(key, value);  
						contact.setCapabilities(capabilities); 
						notifyCapabilityChanged(contact, key, value);
					}
				}
				else
				{
					 capabilities.put(key, value);
					 contact.setCapabilities(capabilities);
					 notifyCapabilityChanged(contact, key, value);
				}
				 
			} catch (NullValueException e) {
				// A NullValueException here is only printed and the loop goes on with the next
				// key.
				e.printStackTrace();
			}
		}
 
		//Remove the stale set of Custom Capabilities.
		if(oldCustomCapList!=null)
		{
			Set oldCustomCapKeys = oldCustomCapList.keySet();
			Set newCustomCapKeys = newCustomCapList.keySet();
			// removeAll works on the key-set view, so it empties those keys from the old
			// Properties object, which is no longer attached to the contact.
			oldCustomCapKeys.removeAll(newCustomCapKeys);
			Iterator iter1 = oldCustomCapKeys.iterator();
			while(iter1.hasNext())
			{ 
				String key = (String) iter1.next();
				if(capabilities.exists(key)) 
					capabilities.remove(key);
				// The empty-list check runs once per stale key, either removing a non-default
				// contact or reporting the single capability removal.
				if ( ! DEFAULT_CONTACT.equals(contact.getContactId())&& capabilities.getKeys().isEmpty() )
				{
					_contacts.remove(contact.getContactId());
					notifyContactRemoved(contact);
				}
				else
				{
					contact.setCapabilities(capabilities);
					notifyCapabilityRemoved(contact, key);
				}			 
			}
			
		}
  
	}
    
    /**
     * The custom set is cloned before it is cleared so its keys can still be walked; the same, now
     * empty, object stays on the contact. Each former custom key is removed from the capability
     * list, and a non-default contact left with no capabilities is removed from the table.
     */
    private void handleCustomCapabilityRemoval(STPersonContact contact, String capabilityKey)
    {
    	
    	Properties customCaps = contact.getCustomCapabilities();
    	CapabilitiesList capabilities = contact.getCapabilities();
    	Properties customCapsClone = (Properties) customCaps.clone();
    	customCaps.clear();
    	
    	contact.setCustomCapabilities(customCaps);
    	
    	Iterator iter = customCapsClone.keySet().iterator();
    	while(iter.hasNext())
    	{
    		String currentKey = (String)iter.next();   
    			if( capabilities.exists(currentKey))
    			capabilities.remove(currentKey);
				if ( ! DEFAULT_CONTACT.equals(contact.getContactId())	&& capabilities.getKeys().isEmpty())
				{
					_contacts.remove(contact.getContactId());
					notifyContactRemoved(contact);
				}
				else
				{
					contact.setCapabilities(capabilities);
					notifyCapabilityRemoved(contact, currentKey);
				}    			
    	}
    }
  
	/**
	 * Splits on ";" and then "=", keeping only pieces with exactly two parts, and a later
	 * duplicate key overwrites an earlier one. Example: "a=1;b;c=2=3;e=;d=4" gives {a=1, d=4},
	 * since "b" and "e=" split into one part and "c=2=3" into three; an empty string gives an
	 * empty result.
	 */
	Properties parseCustomCapabilityString(String value) 
	{
		Properties temp = new Properties();
		String[] capabilities = value.split(";");
		for(int i=0; i<capabilities.length; i++)
		{
			try
			{
			String[] keyValuePairs = capabilities[i].split("=");
			if(keyValuePairs.length==2)
				temp.put(keyValuePairs[0], keyValuePairs[1]);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				System.out.println(capabilities[i]);
				e.printStackTrace();
			}
		}
		return temp;
		
	}
   
    /**
     * Both 0 and -32768 map to "offline", so converting back with toSametimeStatus always yields 0
     * for either. Codes without a case come back as decimal text, for example 12 becomes "12".
     */
    public static String toRtcStatus(short stStatus)
    {
        switch (stStatus) {
        
            case 32 :
                return "active";
                
            case 96 :
                return "away";
        
            case 128 :
                return "busy";        
                
            case 8 :
                return "inMeeting";
                
            case 64 :
                return "idle";
                
            case 0 :
                return "offline";
             
            case 544 :
                return "mobile active";
        
            case 608 :
                return "mobile away";
        
            case 640 :
                return "mobile busy";        
                
            case 520 :
                return "mobile meeting";
                
            case -32768 :
                return "offline";
                
            default:
                return new Integer(stStatus).toString();
        }
    }
    
    /**
     * Known names map back to their codes; any other text is parsed as a number and cast to short,
     * so "12" gives 12 and "70000" wraps to 70000 - 65536 = 4464. Text that is neither a name nor
     * a number gives 0, the same code as "offline".
     */
    public static short toSametimeStatus(String rtcStatus)
    {
        if (rtcStatus.equals("offline"))
            return 0;
        if (rtcStatus.equals("active"))
            return 32;
        if (rtcStatus.equals("away"))
            return 96;
        if (rtcStatus.equals("busy"))
            return 128;
        if (rtcStatus.equals("idle"))
            return 64;
        if (rtcStatus.equals("inMeeting"))
            return 8;
        if (rtcStatus.equals("mobile active"))
            return 544;
        if (rtcStatus.equals("mobile away"))
            return 608;
        if (rtcStatus.equals("mobile busy"))
            return 640;
        if (rtcStatus.equals("mobile meeting"))
            return 520;
        // There are Sametime extended values that do not map to a defined
        // constant and don't have a name either.
        try {
            int num = Integer.parseInt(rtcStatus);
            return (short)num;
        }
        catch (NumberFormatException e) {
        }
        return 0;
    }
    


	/**
	 * A null location is ignored. The fields are copied into a new Location, and pending custom
	 * attributes are attached only when non-empty, then cleared. If the default contact has no
	 * location or a different one, the same new object is set on every contact and a single change
	 * is reported through the default contact.
	 */
	public void locationChanged(com.lotus.sametime.location.Location stLocation) 
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {_key.getId()};
            _logger.entering(STPersonDocument.class.getName(),
                    "locationChanged", args);
        }
        
        if (stLocation == null)
            return;
        
        Location location = new Location();
        location.setCallMe(stLocation.getCallMe());
        location.setCity(stLocation.getCity());
        location.setCountryName(stLocation.getCountryName());
        location.setState(stLocation.getState());
        location.setPhoneNumber(stLocation.getPhoneNumber());
        location.setUserDefinedLocationName(stLocation.getUserDefinedLocationName());
        location.setPostalCode(stLocation.getZipCode());
        location.setTimeZoneId(stLocation.getTimeZoneId());
        location.setActualTimeZoneId(stLocation.getActualTimeZoneId());
        if(customLocationAttributes!=null && !customLocationAttributes.isEmpty())
        {
        	location.setCustomAttributes(customLocationAttributes);
        	customLocationAttributes=null;
        }
        
        STPersonContact defaultContact = getDefaultContact();
        Location currentLocation = defaultContact.getLocation();
        if (currentLocation == null || !location.equals(currentLocation)) {
            Enumeration e = _contacts.elements();
            while (e.hasMoreElements()) {
                STPersonContact contact = (STPersonContact)e.nextElement();
                contact.setLocation(location);
            }            
            notifyLocationChanged(defaultContact);
        }
    }


    /**
     * The argument is not read; locations are cleared on all contacts only when the default
     * contact still has one, so repeated removals notify once.
     */
    public void locationRemoved(com.lotus.sametime.location.Location stLocation) 
    {
        if (_logger.isLoggable(Level.FINER)) {
            Object[] args = {_key.getId()};
            _logger.entering(STPersonDocument.class.getName(),
                    "locationRemoved", args);
        }
        
        STPersonContact defaultContact = getDefaultContact();
        if (defaultContact.getLocation() != null) {
            Enumeration e = _contacts.elements();
            while (e.hasMoreElements()) {
                STPersonContact contact = (STPersonContact)e.nextElement();
                contact.setLocation(null);
            }            
            notifyLocationRemoved(defaultContact);        
        }
    }

}
