package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.presence.PresenceService;

import java.util.List;

/**
 * These are community operations for use inside the client, beyond the public Community interface.
 * SVC_TYPE_RTCSESSION is RtcSession's fully qualified class name, so renaming or moving that class
 * changes the service key. getServerVersion signals an unknown version with SERVER_VERSION_UNKOWN;
 * compare against the constant, spelled as it stands, not a literal. getIcon may return null, and
 * a null status extension means none. getCurrentLoginConfig is the configuration in use for the
 * current login, while getConfig is the community's own configuration.
 */
public interface CommunityInternal extends Community
{
	/**
	 * The scope selectors are the plain ints 1 and 2. Code compares against these values, so they
	 * must stay distinct.
	 */
	public static final int SCOPE_ID = 1;
	public static final int SCOPE_NAME = 2;

	// service type name of the realtime session
	public static final String SVC_TYPE_RTCSESSION = RtcSession.class.getName();

	/**
	 * Constant representing that the server version is unknown.
	 */
	public static final String SERVER_VERSION_UNKOWN = "unknown";


	/**
	 * This community's configuration.
	 * @see Community#login()
	 *
	 * @return the community configuration.
	 */
	public CommunityConfig getConfig();


	/**
	 * Get the community configuration used for current login.
	 *
     * @see #reconnect()
	 * @return the community configuration currently being used.
	 */
	public CommunityConfig getCurrentLoginConfig();
	
	
	/**
	 * Use to reconnect to the community host.
	 * @see Community#login()
	 * @throws CommunityLoginException
	 */
	public void reconnect() throws CommunityLoginException;
	


	/**
	 * Use to cancel the login in progress.
	 * @see Community#login()
	 */
	public void cancelLogin();


	/**
	 * Used to determine if the community is currently auto-reconnecting.
	 * @return true if auto-reconnecting, false otherwise
	 */
	public boolean isAutoReconnecting();


	/**
	 * Use to get the Icon presently assigned to this community.
	 * @return the Icon representing this community. Can be null.
	 * @see #setIcon(ICommunityIcon)
	 */
	public ICommunityIcon getIcon();


	/**
	 * Use to set the Icon presently assigned to this community.
	 * @param icon the new icon
	 * @see #getIcon()
	 */
	public void setIcon(ICommunityIcon icon);


	/**
	 * @return the (custom) status message currently on the community
	 */
	public String getStatusMessage();


	/**
	 * Returns the text for the given status identifier based on the current
	 * session state.
	 * @param state the status, one of the STATUS_* constants
	 * @return the preferred text for the given status, in the current session context
	 */
	public String getCurrentStatusText(String state);


	/**
	 * Add a service for the community.
	 * @param serviceName name the service name
	 * @param service the service instance
	 */
	public void loadService(String serviceName, Object service);
	

	/**
	 * @return the serverId
	 */
	public String getServerId();


	/**
	 * @return the realtime session
	 */
	@Override
	public RtcSession getRtcSession();

	
    /**
     * @return an object providing information about presence status for other users.
     */
    public PresenceService getPresenceService();


    /**
	 * @return the object for dealing with things related to the community's
	 * meetings.
	 */
	public MeetingService getMeetingService();


	
	/**
	 * @return the community name
	 */
	public String getName();


	/**
	 * @return the community listeners currently registered with this community.
	 */
	public List<CommunityListener> getListeners();
	
	
	/**
	 * @return the loginAtStartup
	 */
	public boolean loginAtStartup();

	
	/**
	 * @return the alias
	 * This is a name visible in the list of communities for the users of the client
	 */
	public String getAlias();

	
	/**
	 * @return the alias combined with the user id
	 */
	public String getAliasWithUserId();
	
	
	/**
	 * @return the assigned community provider id
	 */
	public String getProviderId();

	
	/**
	 * Use to get the password.
	 * @return the password
	 */
	public String getPassword();
	
	
	/**
	 * @return the key
	 */
	public char[] getKey();


	/**
	 * @return a fake key
	 */
	public char[] getFakeKey();

	
	/**
	 * This is used to explicitly load the key for the community
	 * config from the credential store.
	 * @throws CredentialStoreException if there are problems loading the key
	 */
	public void loadKey() throws CredentialStoreException;


	/**
	 * @param key the key to set
	 */
	public void setKey(char[] key);
	
	
	/**
	 * Set the initial status of the community.
	 * @param initStatus an initial status
	 * @param statusMessage a status message to go with the status
	 */
	public void setInitialStatus(String initStatus, String statusMessage);


	/**
	 * Get the initial status set for the community.
	 * @return the initial status
	 */
	public String getInitialStatus();


	/**
	 * Set the status to be used on reconnect.
	 * @param status the status
	 */
	public void setReconnectStatus(String status);
	
	
	/**
     * Set the community location.
     * 
     * @param location a {@link Location}
     * @return the result of setting the location
     * @see #getLocation()
     */
    public boolean setLocation(Location location);
    
    
    /**
     * Get the community location.
     * 
     * @return {@link Location}
     * @see #setLocation(Location)
     */
    public Location getLocation();
    
    
    /**
     * Set any environment specific extension to be included with reported status.
	 * @param extension the environment specific extension, or null if none
     */
    public void setStatusExtension(String extension);
    
    
    /**
     * @return whether a particular status is supported.
     */
    public boolean isStatusSupported(String status);
    
    
    /**
     * Set whether this instance of the client is considered idle.
     * 
	 * @param isIdle <code>true</code> if this client is considered to be
	 * in 'idle' state.
     */
    public void setIsIdle(boolean isIdle, int reconnectStatus);
    
    
    /**
     * Get the server version for this community.
     * @return the server version, or {@link #SERVER_VERSION_UNKOWN} if unknown.
     */
    public String getServerVersion();
	
	/**
	 * Issues a request for a long term login token asynchronously
	 */
	public void getLoginTokenAsync();
	
	/**
	 * Generate a long-term login token
	 */
	public String generateLoginToken();
	
	/**
	 * Generate a long-term login token asynchronously
	 */
	public void generateLoginTokenAsync();
	
	/**
	 * Get an alternate community config
	 * @param altCfgId the identifier of the alternate community config
	 */
	public AltCommunityConfig getAltCommunityConfig(String altCfgId);
	
	    
	/**
	 * Credential handling
	 * @param configToProcess the community config being handled
	 */
	public void processCredentials(CommunityConfig configToProcess) throws CredentialStoreException;
}
