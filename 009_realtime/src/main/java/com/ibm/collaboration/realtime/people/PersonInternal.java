package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.rcp.realtime.livenames.LiveNameInternal;

import java.util.Vector;

/**
 * Internal view of a person that adds setters and lookups beyond Person and LiveNameInternal.
 */
public interface PersonInternal extends Person, LiveNameInternal {
    
    /**
     * Property names are kept as constants so that whoever sets a property and whoever reads it
     * use the same string.
     */
    public static final String PROP_ALERTS = "alerts";
    
    public static final String PROP_LOCATION = "location";
    public static final String PROP_GATEWAY_COMMUNITY = "gatewayCommunity";
    public static final String PROP_EXTERNAL = "external";
    
    public static final String PROP_STATUS_IMG_KEY = "statusImgKey";
    
    public static final String PROP_IS_ANONYMOUS = "isAnonymous";
    
    // person "data" keys
    public static final String DATA_TCSPI_PERSON = "tcspiPerson";
    /**
     * The singular and plural keys are separate entries in the data map and are not aliases.
     */
    public static final String DATA_MATCHING_PHONE_NUMBER = "matchingPhoneNumber";
    public static final String DATA_MATCHING_PHONE_NUMBERS = "matchingPhoneNumbers";
    public static final String DATA_ADDRESS_URI = "addressUri";
    public static final String DATA_PHONE_PASSCODE = "phonePasscode";
    public static final String DATA_PHONE_EXTENSION = "phoneExtension";
    
    // additional status value
    public static final int STATUS_CONNECTING = 9;

    // person types
    public static final String TYPE_PHONE_NUMBER = "telephoneNumber";
    public static final String TYPE_DUMMY = "dummy";
    public static final String TYPE_UNKNOWN = "unknown";
    
    /**
     * Creates a new alerts list with the specified alerts list.
     * @param alerts list of Alert objects
     */
    void setAlerts(Vector<Alert> alerts);

    /**
     * Returns the Vector of alerts from the Alerts subprotocol.
     * @return list of Alert objects
     */
    Vector<Alert> getAlerts();

    /**
     * Clears the Vector of alerts from the Alerts subprotocol.
     */
    void clearAlerts();

    /**
     * @return true if there are alerts, otherwise false
     */
	boolean hasAlerts();
	
    
    /**
     * Gets all the capabilities list.  A capabilities list contains all the
     * Address entries of this Person.
     *
     * @return capability list
     */
    CapabilitiesList getCapabilitiesList();

    /**
     * Gets the capabilities list for the given capability SUID.  A capabilities
     * list contains the Address(es) of this Person for this capability.
     *
     * @param capability SUID of a capability
     * @return capability list
     */
    CapabilitiesList getCapabilitiesList(String capability);

    /**
     * Returns the value stored for the capability; the second form also selects by id.
     */
    String getCapablityValue(String capability);

    String getCapablityValue(String capability, String id);
    
    public String getCommunityProviderId();

    /**
     * Returns the value of this person's user-defined property.
     * @param key the key of the user-defined property
     * @return the value of this person's user-defined property associated with the string 
     *          <code>key</code>
     */
    Object getData(String key);

    /**
     * Counterpart of setData. It takes the same keys, such as the DATA_ constants.
     */
    Object removeData(String key);
    
    /**
     * @return the Location
     */
    Location getLocation();

    /**
     * Note that this returns the listener type from the presence package, not the PersonListener
     * in this package.
     */
    com.ibm.collaboration.realtime.presence.person.PersonListener getPersonListener();

    /**
     * @param address  Address to look for or null which means to return an arbitrary
     *                 PersonLogin
     * @return An existing PersonLogin, or null if not found
     */
    IPersonLogin getPersonLogin(String address);

    /**
     * @param address                Address to look for or null which means to return an arbitrary
     *                               PersonLogin
     * @param addTrustedLoginIfNeeded If true, then add a PersonLogin if one doesn't already exist and
     *                               the login is a trusted login.
     * @return PersonLogin which may be a newly added trusted login, or null if not found
     */
    IPersonLogin getPersonLogin(String address, boolean addTrustedLoginIfNeeded);
    
    /**
     * Retrieves the PersonLogin for one of the given addresses.
     *
     * @param addresses the addresses to look for
     * @return the matching login
     */
    IPersonLogin getPersonLogin(String[] addresses, boolean alreadyHint);

    /**
     * @return An array of known PersonLogins, or an empty array if none are known
     */
    IPersonLogin[] getPersonLogins();
    
    /**
     * Returns the IPresentity key
     * 
     * @return The IPresentityKey
     */
    PresentityKey getPresentityKey();

    StatusImageKey getStatusImgKey();   
    
    /**
     * Subscription count, which subscriptionAdded and subscriptionRemoved raise and lower.
     */
    int getSubscriptionCount();

    boolean isCapabilitySupported(String capability);

    /**
     * @return return true if this person represents a telephone number,
     * false otherwise.
     */
    boolean isTelephoneNumber();

    /**
     * Intended to be compared against the TYPE_ constants above.
     */
    boolean isType(String type);
    
    /**
     * mark this person as representing a telephone
     * number (typically a phone number entered using the keypad of a
     * phone).
     * 
     * @param isTelephoneNumber
     */
    void setIsTelephoneNumber(boolean isTelephoneNumber);
    
    /**
     * Set the last chat time on the person.
     * 
     * @param time
     */
    void setLastChatTime(long time);

    /**
     * Sets the value of this person's user-defined property.
     * @param key the key of the user-defined property
     * @param data the data of the user-defined property associated with the string
     *             <code>key</code>
     */
    void setData(String key, Object data);

    /**
     * Besides the Person status values, this also accepts STATUS_CONNECTING (9).
     */
    void setStatus(int status);

    void setBroadcastRtcEvents(boolean broadcastRtcEvents);
	
	void setCommunityId(String communityId);
	
	void setStatusImgKey(StatusImageKey key);
	void setStatusText(String statusText);
	
    /**
	 * registers a service with the <code>Person</code>. This 
	 * indicates the number of subscriptions on this alias.
	 */
	public void subscriptionAdded();
	
	/**
	 * unregisters a service with the <code>Person</code>. This 
	 * indicates the number of subscriptions on this alias.
	 */
	public void subscriptionRemoved();

    boolean isAnonymous();

    void setIsAnonymous(boolean isAnonymous);
}
