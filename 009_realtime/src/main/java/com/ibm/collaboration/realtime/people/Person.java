package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.LocationInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * Represents Persons from the outside world and their identities.
 */
public interface Person extends LiveName
{
	/**
	 * Capability keys. These carry boolean-style values checked through isCapabilitySupported,
	 * unlike CAPABILITY_PRODUCT_VERSION, which holds a version string and falls back to
	 * CAPABILITY_PRODUCT_VERSION_UNKNOWN when the version cannot be determined. Changing a key's
	 * text changes which capability is looked up.
	 */
	public final static String CAPABILITY_MICROPHONE = "microphone";
	public final static String CAPABILITY_SPEAKER = "speaker";
	public final static String CAPABILITY_CAMERA = "camera";
	public final static String CAPABILITY_VOIP = "voip";
	public final static String CAPABILITY_TELEPHONY = "telephony";
	public final static String CAPABILITY_RICH_TEXT = "richText";
	public final static String CAPABILITY_AUDIO_VIDEO = "audioVideo";
	public final static String CAPABILITY_FILE_TRANSFER = "fileTransfer";
	public final static String CAPABILITY_P2P_FILE_TRANSFER = "p2pFileTransfer";
	/** Not a boolean value as the other capabilities are, but rather a String representing the product version the user is running */
	public static final String CAPABILITY_PRODUCT_VERSION = "com.ibm.st.cap.prodVersion";
	/** The value of a capability to be used when we cannot determine the exact product version a user is running */
	public static final String CAPABILITY_PRODUCT_VERSION_UNKNOWN = "unknown";
	
	/**
	 * The contactId key of the property 
	 */
	public final static String PROP_CONTACT_ID = "contactId"; 
	
	/**
	 * The community key of the property 
	 */
	public final static String PROP_COMMUNITY_ID = "communityId";
	
	/**
	 * The directory info key of the property
	 */
	public final static String PROP_DIRECTORY_INFO = "directoryInfo";
	
	/**
	 * The name key of the property
	 */
	public final static String PROP_DISPLAY_NAME = "displayName";
	
	/**
	 * The status key of the property
	 */
	public final static String PROP_STATUS = "status";
	
	/**
	 * The status text key of the property
	 */
	public final static String PROP_STATUS_TEXT = "statusText";
	
	/**
	 * A property key like the PROP_ names above. The status values that follow are negative
	 * (STATUS_INVALID is -2 and STATUS_OVER_LIMIT is -3), so a test such as status < 0 matches
	 * both of them.
	 */
	public static final String PROP_EVICTED_FROM_WATCHLIST = "evictedFromWatchList";
	
	/**
	 * Represents an invalid Person, or the state of a Person that cannot be
	 * subscribed to.
	 * 
	 */
	public static final int STATUS_INVALID = -2;
	
	/**
	 * The status value, which indicates that the unsubscribable Person is over-limit for watchList.
	 */
	public static final int STATUS_OVER_LIMIT	= -3; 
	
	/**
	 * The hover text is a human-friendly representation of some aspect of the Person's state.
	 *
	 * @return the hover text
	 */
	public String getHoverText();

	/**
	 * Gets the location info of the person.
	 *
	 * @return the info
	 */
	public LocationInfo getLocationInfo();
	
	/**
	 * @return the directoryInfo of the person
	 */
	public DirectoryInfo getDirectoryInfo();
	
	/**
	 * Adds a JavaBean property change listener.
	 *
	 * @param listener the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Removes a JavaBean property change listener.
	 *
	 * @param listener the listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Checks if is capability supported.
	 *
	 * @param service the service
	 * @param capability the capability
	 *
	 * @return true, if is capability supported
	 */
	public boolean isCapabilitySupported(String service, String capability);
	
	/**
	 * Refresh the status for the person.
	 */
	public void refreshStatus();
	
	/**
	 * Sets the directoryInfo of this person
	 */
	public void setDirectoryInfo(DirectoryInfo info);
	
	/**
	 * 
	 * @return the capabilities related values for @param field
	 */
	public Map<String, String> getCapabilities(String field);
	
	/**
	 * Sets the display name of this person
	 * 
	 * @param displayName the new displayName
	 */
	public void setDisplayName(String displayName);
	
	/**
	 * 
	 * @return timestamp last chat time
	 */
	public long getLastChatTime();
	
	/**
	 * @return name of the gateway community of an external user
	 */
	public String getGatewayCommunity();
	
	/**
	 * Indicates whether this Person is from another community other than this community.
	 * 
	 * @return a boolean value representing whether this Person is external
	 */
	public boolean isExternal();

}
