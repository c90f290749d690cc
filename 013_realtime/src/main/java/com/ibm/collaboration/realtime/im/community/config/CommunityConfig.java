package com.ibm.collaboration.realtime.im.community.config;

import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExt;
import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExtMgr;
import com.ibm.collaboration.realtime.core.IValidatable;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.im.community.strings.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collection of configurable options associated with a Community.
 */
public class CommunityConfig implements Cloneable, IValidatable
{
    /** Username string used for labeling when a valid username is not available. */
    public static final String UNSPECIFIED_USERNAME = "<unspecified-username>"; //$NON-NLS-1$
    
    /** SAML auth type string. */
    public static final String SAML_AUTH_TYPE = "SAML"; //$NON-NLS-1$
    
    private final static Logger logger = Logger.getLogger(CommunityConfig.class.getPackage().getName());
    
    /**
     * Each container is built with its default text; idle and lock share the away text.
     */
    protected StatusMessageContainer activeMsgs = new StatusMessageContainer(Messages.iAmAvailable);
    protected StatusMessageContainer awayMsgs = new StatusMessageContainer(Messages.iAmAway);
    protected StatusMessageContainer inAMtgMsgs = new StatusMessageContainer(Messages.iAmInAMtg);
    protected StatusMessageContainer dndMsgs = new StatusMessageContainer(Messages.iAmBusy);
    protected StatusMessageContainer idleMsgs = new StatusMessageContainer(Messages.iAmAway);
    protected StatusMessageContainer lockMsgs = new StatusMessageContainer(Messages.iAmAway);
   
    protected String id;
    protected String name;
    /**
     * Once non-null, setName ignores changes and getName returns this value ahead of name.
     */
    protected String serverDefinedCommunityId;
    protected String username;
    protected String userId;
    /**
     * Cached password copy, filled only when no live community exists for this ID; getKey zeroes
     * and clears it.
     */
    private char[] cp;
    protected String email;
    protected String host;
    protected String providerId;
    protected String partnerIdType;
    protected String communityIconPath;
    protected String loginToken;
    protected String privateLoginToken;
    protected String loginTokenType; 
    protected String clientId;
    protected String authServerUrl;
    protected String authType;
    protected String samlLoginType;
    protected String samlUserNameTag;
    protected String samlPasswordTag;
    protected String samlSubmitTag;
    
    protected boolean removable = false;
    protected boolean samlAutoLogin = false;
    protected int port = 1533;
    protected int autoAwayTimeout;
    protected int watchLimit;
    protected boolean loginAtStartup;
    protected boolean savePassword;
    protected boolean alwaysEditActiveText = true;
    protected boolean alwaysEditAwayText = true;
    protected boolean alwaysEditDndText = true;
    protected boolean awayWhenLocked;
    protected boolean availableWhenUnlocked;
    protected boolean autoActiveEnabled;
    protected boolean autoAwayTimeoutEnabled;
    protected boolean retrieveBuddiesFromServer;
    protected boolean useCustomTextForAutoAway;
    protected boolean useGlobalConnContext = true;
    protected boolean logoutWhenIdle;
    protected boolean logoutWhenLocked;
    protected boolean lockWhenNotesLocked;
    protected boolean resolveLiveNames = false;
    protected boolean useServerForLookup = true;
    /**
     * Only recorded and reported; setName is gated by serverDefinedCommunityId, not by this flag.
     */
    private boolean isNameReadOnly;
    
    protected HashMap<String,String> services = new HashMap<String,String>();
    /**
     * Runtime-only values, not dirty-tracked; see getDataMap.
     */
    private Hashtable<String,Object> data;
    private boolean sendKeepAliveSignal = true;
    private boolean loginByToken;
    private boolean useOsPassword;
    private int keepAliveInterval = 60;

    protected ConnectionContext connCtx = new ConnectionContext();
    
    private String idleStatus;
    private String lockStatus;
    private String beforeIdleStatus; 
    private String beforeLockStatus; 
    private String beforeIdleMsg; 
    private String beforeLockMsg; 
    private boolean isInCalendarMeeting = false; 
    private String beforeCalMtgStatus; 
    private String beforeCalMtgMsg;
    private String calendarMsg;
    private boolean networkConnectionRegained = false;
    private String beforeNotesLockStatus; 
    private String beforeNotesLockMsg;
    protected boolean readNotesCanonicalSetting = false;
    
    /**
     * This object's own flag; isDirty also reports the connection context's flag.
     */
    private boolean isDirty;

    protected boolean cloud = false;
    protected List<String> editableProperties = new ArrayList<String>(); /* List that contains names of editable
                                                                            properties of community when logging into
                                                                            community in managed mode.  */
    protected boolean primry = false;
    
    /**
     * Managed is true when the community is managed.
     */
    protected boolean managed;
    /**
     * ManagedBySametimePolicy is true when the community is managed and it was policy based.
     */
    protected boolean managedBySametimePolicy;
    
    private String internetFilters;
    private boolean iconIsUserSpecified = false;
    private boolean hasAccount = false;
    private boolean isReconnect = false;
    private String sametimeID = null;
    
    public static final String SAML_LOGIN_TYPE_FORM = "Form"; //$NON-NLS-1$
    public static final String SAML_LOGIN_TYPE_BROWSER = "Browser"; //$NON-NLS-1$
    
    // backend PDACSSO cookie's id and sessionID values going to be used on this community object.
    private String cookiePdSessionId;
    private String cookiePdId;
    
    /**
     * Performs a simple data verification on this configuration object
     * 
     * @return a list of strings/error messages that describe the error(s); empty
     *         if the configuration is valid
     * @see com.ibm.collaboration.realtime.core.IValidatable#validate()
     */
    public String[] validate()
    {
        // Collects every problem instead of stopping at the first; an empty array means the
        // configuration passed.
        ArrayList<String> errors = new ArrayList<String>();
        
        // A blank host is accepted only when the connection goes through a reverse proxy;
        // usingReverseProxy needs a non-null connection context and connection type.
        if(host == null || "".equals(host.trim())) //$NON-NLS-1$
        {
       		if(!usingReverseProxy()) { 
                errors.add(ErrorMessages.missingServerHost);
            }
        }
        
        // A null username is always an error; a blank one is accepted only for token login.
        if(username == null || ("".equals(username.trim()) && !loginByToken)) //$NON-NLS-1$
        {
            errors.add(ErrorMessages.missingUsername);
        }
        
        // Zero is accepted; only negative ports are rejected.
        if(port <= -1)
        {
            errors.add(ErrorMessages.invalidServerPort);
        }
        
        // As with the port, zero passes and only negative intervals fail.
        if(keepAliveInterval <= -1)
        {
            errors.add(ErrorMessages.invalidKeepAliveInterval);
        }
        
		// connCtx must be non-null here; its errors are appended after this object's own.
		String[] connCtxErrrors = connCtx.validate();
		if (connCtxErrrors != null && connCtxErrrors.length > 0) {
			errors.addAll(Arrays.asList(connCtxErrrors));
		}
		
		if (loginByToken) {
			// The local variable shadows the authType field, which is read through this.authType.
			// When no extension is found, no provider checks run.
			AuthTypeExt authType = AuthTypeExtMgr.getInstance().getAuthTypeExtById(this.authType);
			if (authType != null) {
				// CommunityConfig.this is this same object; the provider sees the whole
				// configuration.
				String[] errs = authType.getAuthTypeProvider().validate(CommunityConfig.this);
				if (errs != null && errs.length > 0) {
					errors.addAll(Arrays.asList(errs));
				}
			}
		}
        
        return errors.toArray(new String[errors.size()]);
    }
    
    public Object clone() 
    {
        CommunityConfig clone = null;
       
        try
        {
            // Object.clone copies fields shallowly; the data table, connection context and
            // services map are copied below so that adding or removing entries on the clone does
            // not reach the original. The status message containers, editableProperties and the
            // cached key array are not copied and stay shared.
            clone = (CommunityConfig)super.clone();          
            // need to clone the hashtable of data if it exists
            if (this.data!=null)            
                clone.data = (Hashtable<String,Object>)this.data.clone();
            if(this.connCtx !=null)
            	clone.connCtx = (ConnectionContext)this.connCtx.clone();
            // Clone services hashmap
            if (this.services != null)
                clone.services = (HashMap<String,String>)this.services.clone();
        }
        catch (CloneNotSupportedException cloneException)
        {          
            // On failure the warning is logged and null is returned instead of throwing.
            logger.log(Level.WARNING, cloneException.getMessage(), cloneException);
        }

        return clone;
    }
    
    /**
     * Returns whether this configuration has been modified.
     * 
     * @return <code>true</code> if it has; <code>false</code> otherwise
     */
    public boolean isDirty()
    {
     	// Dirty if either this object's flag or the connection context's flag is set; a null
     	// context counts as clean.
     	boolean ctxIsDirty = false; 
    	
    	if ( connCtx!=null)    	
    		ctxIsDirty = connCtx.isDirty();
    	
       	if (ctxIsDirty || isDirty) 
    		return true;
    	else 
    		return false;
    }
    
    /**
     * Sets the dirty state on the config object.
     * 
     * @param isDirty dirty state that is true or false.
     */
     public void setIsDirty(boolean isDirty)
     {
    	// Only this object's flag changes; clearing it does not clear a dirty connection context,
    	// so isDirty can still return true after setIsDirty(false).
    	this.isDirty=isDirty;
     }
     
     /**
      * Sets a data value on this community configuration object. Data is simply custom information for 
      * which this object can act as a container. This information is not persisted in the configuration
      * storage, but is valid as long as this object is.
      * <p>
      * Data is stored in this object as a name/value pair, and can be of any object type.
      * 
      * @param key String key of the data to store; or <code>null</code>
      * @param data data value
      */
    public void setData(String key, Object data)
    {
        // Null keys are ignored. The table is a Hashtable, so a null data value makes put throw
        // NullPointerException; use removeData to clear an entry.
        if(key != null)
        {
            this.getDataMap().put(key, data);
        }
    }
    
    /**
     * Retrieves an object by key value that has been stored on this community configuration.
     * 
     * @param key String key of the data
     * @return Object that identifies the data value associated with this key
     */
    public Object getData(String key)
    {
        // Reading creates the table if needed; a null key throws NullPointerException because
        // Hashtable accepts no null keys.
        return this.getDataMap().get(key);
    }
    
    /**
     * Removes the data object associated with the specified key.
     *  
     * @param key key that identifies the data value
     * @return the value associated with the key; or <code>null</code>
     */
    public Object removeData(String key)
    {
        // A null key throws NullPointerException here as well.
        return this.getDataMap().remove(key);
    }
    
    /**
     * Retrieves the internal map of data value(s).
     * 
     * @return map
     */
    private Map<String,Object> getDataMap()
    {
        // Created lazily on first use; clone copies the table only when it exists.
        if(this.data == null)
        {
            this.data = new Hashtable<String,Object>();
        }
        
        return data;
    }
    
    /**
     * Question on whether this configuration is using reverse-proxy or not
     * 
     * @return <code>true</code> if it is; <code>false</code> otherwise
     */
    public boolean usingReverseProxy()
    {
    		// Throws NullPointerException when the connection context or its connection type is
    		// null.
    		if(this.getConnectionContext().getConnectionType().equals(ConnectionContext.CONN_TYPE_PROXY_REVERSE)) {
    			return true;
    		}
        return false;
    }
    
    /**
     * Retrieves a unique string identifier that describes this community account
     * Used for all purposes where a label/name is needed for the combination
     * of host and username of this configuration object.
     * <p>
     * The format returned is: <host>:<username>
     * 
     * @return string ID
     */
    public String getAlias()
    {
        return doGetAlias(true);
    }
    
    /**
     * Retrieves a unique string identifier that describes this configuration
     * object, using a generated userId instead of the username, which is generally 
     * less user friendly.
     * 
     * @see getAlias
     * @return string ID
     */
    public String getAliasWithUserId()
    {
        return doGetAlias(false);
    }
    
    /**
     * @see getAlias
     * @see getAliasWithUserId
     * @param useUsername <code>true</code> if using the username in the alias; <code>false</code> if using the userId
     * @return the formatted community alias string
     */
    public String doGetAlias(boolean useUsername)
    {
        // The host wins over the reverse-proxy URL; with neither, the alias starts with the colon.
        // Example: host "srv1" and username "user1" give "srv1:user1"; no host, no proxy and a
        // blank username give ":<unspecified-username>".
        StringBuffer alias = new StringBuffer();
        
        // Unlike the username, the host is not trimmed, so a host of spaces is used as is.
        if(this.host != null && !"".equals(this.host)) //$NON-NLS-1$
		{
            alias.append(this.host);
        }else if(this.usingReverseProxy()) {
        	alias.append(this.connCtx.getReverseProxyUrlString());
        }
        
        alias.append(":"); //$NON-NLS-1$
        
        if(!useUsername)
        {
            // The userId is appended even when null, which StringBuffer writes as "null", e.g.
            // "srv1:null".
            alias.append(this.userId);
        }
        else
        {
            // A blank username becomes UNSPECIFIED_USERNAME, which getName looks for.
            if(this.username != null && !"".equals(this.username.trim())) //$NON-NLS-1$
			{
                alias.append(this.username);
            }
            else
            {
                alias.append(CommunityConfig.UNSPECIFIED_USERNAME);
            }
        }
        
        return alias.toString();
    }

    /**
     * Retrieves the unique community ID
     * 
     * @return string community ID
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Sets the unique community ID.
     * 
     * @param id string community ID
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Retrieves the name of this configuration.  If one is not set, the Alias value will be returned instead.
     * 
     * @see #getAlias()
     * @return string name
     */
    public String getName()
    {
    	// Priority: server-defined ID, then a non-blank name, then the alias.
    	if (this.serverDefinedCommunityId != null && this.serverDefinedCommunityId.length() > 0)
    		return this.serverDefinedCommunityId;
    	
        if(this.name == null || "".equals(this.name.trim())) //$NON-NLS-1$
        {
            //No name is set; default to the alias
        	String alias = getAlias();
        	// Example: host "srv1" with a blank username gives the alias
        	// "srv1:<unspecified-username>", so "srv1" is returned. The raw host is returned,
        	// which is null or empty when the alias was built from the reverse-proxy URL.
        	if (alias.indexOf(UNSPECIFIED_USERNAME) > -1) { //then we don't have a username
        		alias = getHost();//do this to remove "<unspecified-username>" from the name
        	}
            return alias;
        }
        
        return this.name;
    }

    /**
     * Sets the name of this configuration.
     * 
     * @param name string name
     */
    public void setName(String name)
    {    	
    	// A change is applied only when the value differs (null-aware) and no server-defined ID is
    	// set; the isNameReadOnly flag is not consulted here. An equal value leaves the dirty flag
    	// untouched.
    	if(((name == null && this.name != null) ||
            (name != null && !name.equals(this.name))) && (this.serverDefinedCommunityId == null))//only allow setting name 
    	//                                       if server didn't provide a name for this community
        {
            this.name = name;
            this.setIsDirty(true);
        }
    }
    
    /**
     * Sets the community id obtained from the server.
     * Sets the name to the same value and makes the name read-only.
     * 
     */
    public void setServerDefinedCommunityId(String id)
    {
    	// Null or empty IDs are ignored. Order matters: setName must run before
    	// serverDefinedCommunityId is assigned, because setName refuses any change once that field
    	// is non-null. On a second call with a different ID, name keeps the first ID while
    	// serverDefinedCommunityId, and so getName, switch to the new one.
    	if(id != null && id.length() > 0) {
    		// Set the community id as the community name
    		// 
    		setName(id);
    		
    		// Disallow setting a new name
    		// 
    		setNameIsReadOnly(true); 
    		
    		// Set the community id
    		// 
    		this.serverDefinedCommunityId = id;
    	}
    }
    
    /**
     * 
     * @return the community id obtained from a server
     */
    public String getServerDefinedCommunityId() {
    	return this.serverDefinedCommunityId;
    }

    /**
     * Sets the values on whether the community name is mutable or not.
     * 
     * @param isReadOnly <code>true</code> if the name is read-only; <code>false</code> otherwise.
     */
    public void setNameIsReadOnly(boolean isReadOnly)
    {
    	if(isReadOnly != this.isNameReadOnly)
    	{
    		this.isNameReadOnly = isReadOnly;
    		setIsDirty(true);
    	}
    }

    /**
     * Queries whether this configuration object has its name value as read-only
     * or not.
     * 
     * @return <code>true</code> if the name is read-only; <code>false</code> otherwise
     */
    public boolean isNameReadOnly()
    {
        return this.isNameReadOnly;
    }

    /**
     * Query on whether this community should be logged into at startup or not.
     * 
     * @return <code>true</code> if it is to be logged into on startup; <code>false</code> otherwise
     */
    public boolean loginAtStartup()
    {
        return this.loginAtStartup;
    }

    /**
     * Sets whether this community should be logged into on startup or not.
     * 
     * @param loginAtStartup
     */
    public void setLoginAtStartup(boolean loginAtStartup)
    {
    	// Boolean setters mark dirty only on an actual change.
    	if(loginAtStartup != this.loginAtStartup)
    	{
    		this.loginAtStartup = loginAtStartup;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Retrieves the email address for this community.
     * 
     * @return string
     */
    public String getEmail()
    {
    	return this.email;
    }
    
    /**
     * Sets the email address associated with this community.
     * 
     * @param email string
     */
    public void setEmail(String email)
    {
    	// Null-aware comparison: the value is assigned and dirty is marked only when it differs,
    	// so setting the same value twice leaves the dirty flag unchanged. Most setters here
    	// follow this rule.
    	if((email == null && this.email != null) || ((email != null && !email.equals(this.email))))
    	{
    		this.email = email;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Retrieves the hostname for this community.
     * 
     * @return string hostname
     */
    public String getHost()
    {
        return this.host;
    }

    /**
     * Sets the hostname for this community.
     * 
     * @param host string hostname
     */
    public void setHost(String host)
    {
    	if((host == null && this.host != null) || ((host != null && !host.equals(this.host))))
    	{
    		this.host = host;
    		setIsDirty(true);
    	}
    }

    /**
     * Retrieves the password set for this community.
     * @return null
     */
    public String getPassword()
    {
        // Always null; the password is read through getKey instead.
        return null;
    }

    /**
     * Sets the password associated with this community.
     * 
     * @param password string password
     */
    public void setPassword(String password)
    {
        // The String itself cannot be cleared; only the char array made from it is passed on and
        // then zeroed by setKey. Null clears the key.
        if (password !=null) {
            setKey(password.toCharArray());
        } else {
            setKey(null);
        }

    }
    
    /**
     * Retrieves a copy of the cached password and clears the cached one.
     * @return key
     */
    public char[] getKey()
    {
    	// One-shot read: the cached key is copied, the cache is zeroed and dropped, so a second
    	// call returns null until setKey caches again. The caller owns the returned copy. Only the
    	// local cache is read; a key handed to a live community by setKey is not returned here.
    	char[] key = null;
		if (cp!=null) {
	    	key = Arrays.copyOf(cp, cp.length);
	    	CommunityUtil.zeroMemory(cp);
	    	cp = null;
	    	return key;
		}
		return null;
    }
    
    public char[]  getFakeKey() {
		// Returns null when no community is registered under this configuration's ID.
		CommunityInternal ci = CommunityUtil.getCommunity(this.getId());
		if (ci != null)
			return ci.getFakeKey();
		else 
			return null;
    }
  
    /**
     * Cached the password. 
     * @param newKey
     */
	public void setKey(char[] newKey) {
		// The caller's array is always zeroed before this method returns, so callers must not
		// expect its contents afterwards. A live community registered under this configuration's
		// ID takes the key; only when there is none is a private copy cached in cp.
		CommunityInternal ci = CommunityUtil.getCommunity(this.getId());
		if (ci != null)
			ci.setKey(newKey);
		else  {
			if (newKey == null)
				cp = null;
			else {
				// The copy is needed because newKey is zeroed just below; storing the reference
				// would leave an all-zero cache.
				cp = Arrays.copyOf(newKey, newKey.length);
			}
		}

    	//Make sure the newKey is not referenced anywhere so it actually zero out the char[] in the clients
    	CommunityUtil.zeroMemory(newKey);

	}

       
    /**
     * Retrieves the provider ID for this community.
     * <p>
     * This value can be null or an empty string if this community does not have one.
     * 
     * @return string ID
     */
    public String getProviderId()
    {
    	return this.providerId;
    }
    
    /**
     * Sets the provider ID for this community.
     * 
     * @param id string
     */
    public void setProviderId(String id)
    {
    	if((id == null && this.providerId != null) || ((id != null && !id.equals(this.providerId))))
    	{
    		this.providerId = id;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Query on whether this configuration is configured to save the password for this community.
     * 
     * @return <code>true</code> if saving the password; <code>false</code> otherwise
     */
    public boolean savePassword()
    {
        return this.savePassword;
    }

    /**
     * Sets whether this configuration will save the password set for this community or not.
     * 
     * @param savePassword
     */
    public void setSavePassword(boolean savePassword)
    {
    	if(savePassword != this.savePassword)
    	{
    		this.savePassword = savePassword;
    		setIsDirty(true);
    	}
    }

    /**
     * Retrieves the username associated with this community.
     * 
     * @return string username
     */
    public String getUsername()
    {
        return this.username;
    }

    /**
     * Sets the username to be associated with this community configuration.
     * 
     * @param username string username
     */
    public void setUsername(String username)
    {
    	if((username == null && this.username != null) || ((username != null && !username.equals(this.username))))
    	{
    		this.username = username;
    		setIsDirty(true);
    	}
    }

    /**
     * Retrieves the userId associated with this community.
     * 
     * @return string userId
     */
    public String getUserId()
    {
        return this.userId;
    }

    /**
     * Sets the user ID to be associated with this community.
     * 
     * @param id string user id
     */
    public void setUserId(String id)
    {
    	if((id == null && this.userId != null) || ((id != null && !id.equals(this.userId))))
    	{
    		this.userId = id;
    		setIsDirty(true);
    	}
    }

    /**
     * Always edits active text that is going to send to server when setting status online after in dnd or away status.
     * 
     */
    public boolean alwaysEditActiveText()
    {
        return alwaysEditActiveText;
    }

    /**
     * Allows user to edit active text that is going to send to server when setting status online after in dnd or away status or not
     * 
     * @param alwaysEditActiveText true or false
     */
    public void setAlwaysEditActiveText(boolean alwaysEditActiveText)
    {
		if(alwaysEditActiveText != this.alwaysEditActiveText)
		{
			this.alwaysEditActiveText = alwaysEditActiveText;
			setIsDirty(true);
		}
    }
    
    /**
     * Always edits away text that is going to send to server when setting status away.
     * 
     */
    public boolean alwaysEditAwayText()
    {
        return alwaysEditAwayText;
    }

    /**
     * Allows user to edit away text that is going to send to server when setting status away or not
     * 
     * @param alwaysEditAwayText true or false
     */
    public void setAlwaysEditAwayText(boolean alwaysEditAwayText)
    {
		if(alwaysEditAwayText != this.alwaysEditAwayText)
		{
		    this.alwaysEditAwayText = alwaysEditAwayText;
			setIsDirty(true);
		}
    }

    /**
     * Always edits Dnd text that is going to send to server when setting status dnd.
     * 
     */
    public boolean alwaysEditDndText()
    {
        return alwaysEditDndText;
    }

    /**
     * Allows user to edit Dnd text that is going to send to server when setting status dnd or not
     * 
     * @param alwaysEditDndText true or false
     */
    public void setAlwaysEditDndText(boolean alwaysEditDndText)
    {
		if(alwaysEditDndText != this.alwaysEditDndText)
		{
		    this.alwaysEditDndText = alwaysEditDndText;
			setIsDirty(true);
		}
    }

    /**
     * Queries whether this community to be set to away status when Lock is on.
     * 
     * @return <code>true</code> if using the setting; <code>false</code> otherwise
     */
    public boolean awayWhenLocked()
    {
        return this.awayWhenLocked;
    }

    /**
     * Sets whether this community should set status away or not when Lock is on
     * 
     * @param awayWhenLocked
     */
    public void setAwayWhenLocked(boolean awayWhenLocked)
    {
    	if(awayWhenLocked != this.awayWhenLocked)
    	{
    		this.awayWhenLocked = awayWhenLocked;
    		setIsDirty(true);
    	}
    }

    /**
     * Queries whether this community to be set to available status when Lock is off.
     * 
     * @return <code>true</code> if using the setting; <code>false</code> otherwise
     */
    public boolean availableWhenUnLocked()
    {
        return this.availableWhenUnlocked;
    }

    /**
     * Sets whether this community should set status available or not when Lock is off
     * 
     * @param availableWhenUnlocked
     */
    public void setAvailableWhenUnlocked(boolean availableWhenUnlocked)
    {
    	if(availableWhenUnlocked != this.availableWhenUnlocked)
    	{
    		this.availableWhenUnlocked = availableWhenUnlocked;
    		setIsDirty(true);
    	}
    }
   
    /**
     * Retrieves the port used to connect to this community's server
     * 
     * @return port identifier
     */
    public int getPort()
    {
        return this.port;
    }

    /**
     * Sets the port used to connect to this community's server
     * 
     * @param port identifier
     */
    public void setPort(int port)
    {
    	// No range check here; validate rejects negative ports.
    	if(port != this.port) 
    	{
            this.port = port;
            setIsDirty(true);
    	}
    }
    
    /**
     * Sets whether this community can be removed from the account list
     * 
     * @param removable <code>true</code> if it can be deleted; <code>false</code> otherwise
     */
    public void setRemovable(boolean removable)
    {
        // Marks dirty on every call, even when the value is unchanged.
        this.removable = removable;
        setIsDirty(true);
    }

    /**
     * Queries whether this community can be deleted.
     * 
     * @return <code>true</code> if it can be deleted; <code>false</code> otherwise
     */
    public boolean getRemovable()
    {
        return this.removable;
    }
    
    public void setSamlAutoLogin (boolean autoLogin)
    {
    	// Marks dirty on every call, even when the value is unchanged.
    	this.samlAutoLogin = autoLogin;
    	setIsDirty(true);
    }
    
    public boolean getSamlAutoLogin()
    {
    	return this.samlAutoLogin;
    }

    /**
     * Queries whether this community's buddies should be retrieved from the server.
     * 
     * @return <code>true</code> if they should be; <code>false</code> otherwise
     */
    public boolean retrieveBuddiesFromServer()
    {
        return this.retrieveBuddiesFromServer;
    }

    /**
     * Sets whether this community's buddies should be retrieved from the server or not.
     */
    public void setRetrieveBuddiesFromServer(boolean retrieve)
    {
    	if(retrieve != this.retrieveBuddiesFromServer)
    	{
    		this.retrieveBuddiesFromServer = retrieve;
    		setIsDirty(true);
    	}
    }
    
    /* Check if auto active is enabled or not.
     * 
     */
    public boolean isAutoActiveEnabled()
    {
        return autoActiveEnabled;
    }
    
    /**
     * Enables/disables the auto active. 
     * 
     * @param autoActiveEnabled true or false
     */
    public void setAutoActiveEnabled(boolean autoActiveEnabled)
    {
		if(autoActiveEnabled != this.autoActiveEnabled)
		{
		    this.autoActiveEnabled = autoActiveEnabled;
			setIsDirty(true);
		}
    }

    /**
     * Check if for this community auto away timeout is on or off.
     * 
     * @return true or false
     */
    public boolean isAutoAwayTimeoutEnabled()
    {
        return this.autoAwayTimeoutEnabled;
    }
    
    /**
     * Enables/disables auto away timeout for this community
     * 
     * @param autoAwayTimeoutEnabled true or false
     */
    public void setAutoAwayTimeoutEnabled(boolean autoAwayTimeoutEnabled)
    {
    	if(autoAwayTimeoutEnabled != this.autoAwayTimeoutEnabled)
    	{
    		this.autoAwayTimeoutEnabled = autoAwayTimeoutEnabled;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Returns the current auto away timeout value set for this community.
     * 
     * @return interval
     */
    public int getAutoAwayTimeout()
    {
        return this.autoAwayTimeout;
    }
    
    /**
     * Sets the auto away timeout for this community
     * 
     * @param autoAwayTimeout interval
     */
    public void setAutoAwayTimeout(int autoAwayTimeout)
    {
    	// No range check and no unit conversion; the value is stored as given.
    	if(autoAwayTimeout != this.autoAwayTimeout)
    	{
    		this.autoAwayTimeout = autoAwayTimeout;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Queries whether this community will use custom text for "Auto Away"
     * 
     * @return <code>true</code> if using the setting; <code>false</code> otherwise
     */
    public boolean useCustomTextForAutoAway()
    {
        return this.useCustomTextForAutoAway;
    }
    
    /**
     * Sets whether this community will use custom text for "Auto Away"
     * 
     * @param useCustomTextForAutoAway
     */
    public void setUseCustomTextForAutoAway(boolean useCustomTextForAutoAway)
    {
    	if(useCustomTextForAutoAway != this.useCustomTextForAutoAway)
    	{
    		this.useCustomTextForAutoAway = useCustomTextForAutoAway;
    		setIsDirty(true);
    	}
    }
    
    public String getPartnerIdType()
    {
    	return this.partnerIdType;
    }
    
    public void setPartnerIdType(String idType)
    {
    	if((idType == null && this.partnerIdType != null) || ((idType != null && !idType.equals(this.partnerIdType))))
    	{
    		this.partnerIdType = idType;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Queries whether the client should send a "Keep Alive" signal to the server
     * to maintain current connection status or not.
     * 
     * @return <code>true</code> if it should; <code>false</code> otherwise
     */
    public boolean sendKeepAliveSignal()
    {
        return this.sendKeepAliveSignal;
    }

    /**
     * Sets whether the client should send a "Keep Alive" signal to the server
     * or not. This is used to maintain connection status between the client
     * and server.
     * 
     * @param sendKeepAliveSignal <code>true</code> if it should; <code>false</code> otherwise
     */
    public void setSendKeepAliveSignal(boolean sendKeepAliveSignal)
    {
    	if(sendKeepAliveSignal != this.sendKeepAliveSignal)
    	{
			this.sendKeepAliveSignal = sendKeepAliveSignal;
			setIsDirty(true);
    	}
	}

    /**
     * Retrieves the interval used for the "Keep Alive" signal.
     * 
     * @return interval value
     */
    public int getKeepAliveInterval()
    {
        return this.keepAliveInterval;
    }

    /**
     * Sets the interval used for the "Keep Alive" signal.
     * 
     * @param keepAliveInterval value
     */
    public void setKeepAliveInterval(int keepAliveInterval)
    {
    	// No range check here; validate rejects negative intervals.
    	if(keepAliveInterval != this.keepAliveInterval)
    	{
    		this.keepAliveInterval = keepAliveInterval;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Retrieves the address of the specified service on this community server.
     * 
     * @param service name
     * @return hostname
     */
    public String getService(String service)
    {
        // Returns null for a service with no mapping.
        return this.services.get(service);
    }
    
    /**
     * Sets a service on the server and maps accordingly.
     * 
     * @param service name
     * @param address name
     */
    public void setService(String service, String address)
    {
        // Does not mark dirty; an existing mapping for the service is replaced.
        this.services.put(service, address);     
    }
    
    /**
     * Returns the mappings of specific services to server addresses for this community.
     * 
     * @return mapping object
     */
    public Map<String,String> getServiceMappings()
    {
        // Returns the live map, so changes made through it go straight into this configuration and
        // are not seen by isDirty.
        return this.services;
    }    
    
    /******************************************************
	 * 	ACTIVE STATE MESSAGE LOAD/SAVE METHODS
	 *****************************************************/
    
    /**
     * Retrieves the current Active status message.
     * 
     * @return string
     */
    public String getCurrentActiveMessage()
    {
        // Never null: an empty container yields the default available text.
        String current = this.activeMsgs.getFirstMessage();
        
        if(current == null)
        {
            current = Messages.iAmAvailable;
        }
        
        return current;
    }
    
    /**
     * Retrieves the active status messages.
     * 
     * @return string array
     */
    public String[] getActiveMessages()
    {
        // Never returns an empty array; the default text stands in when the list is empty.
        String[] messages = this.activeMsgs.getAllMessages();
        if(messages == null || messages.length == 0)
        {
            messages = new String[]{Messages.iAmAvailable};
        }
        
        return messages;
    }
    
    public boolean addActiveMessage(String message)
    {
        boolean result = false;
        
        // getCurrentActiveMessage falls back to the default text, so on an empty list adding that
        // default returns false and stores nothing. Repeating the current message is likewise a
        // no-op.
        if(message != null && !message.equals(this.getCurrentActiveMessage()))
        {
            this.activeMsgs.promoteMessage(message);
            result = true;
            setIsDirty(true);
        }
        
        return result;
    }
    
    public boolean containsActiveMessage(String message)
    {
        return this.activeMsgs.containsMessage(message);
    }
    
    /**
     * Loads an active status message for this community configuration.
     * 
     * @param message status message
     */
    public void loadActiveMessage(String message)
    {
        if(message != null)
        {
            // Appends to the end and does not mark dirty, unlike addActiveMessage, which promotes
            // the message and marks dirty.
            this.activeMsgs.addLast(message);
        }
    }
    
    public void resetActiveMessages()
    {
        // Marks dirty on every call, even when the list was already empty.
        this.activeMsgs.reset();
        setIsDirty(true);
    }
    
    /******************************************************
	 * 	AWAY STATE MESSAGE LOAD/SAVE METHODS
	 *****************************************************/
    
    /**
     * Retrieves the current away status message.
     * 
     * @return string
     */
    public String getCurrentAwayMessage()
    {
        String current = this.awayMsgs.getFirstMessage();
        
        if(current == null)
        {
            current = Messages.iAmAway;
        }
        
        return current;
    }
    
    /**
     * Retrieves the away status messages.
     * 
     * @return string array
     */
    public String[] getAwayMessages()
    {
        String[] messages = this.awayMsgs.getAllMessages();
        if(messages == null || messages.length == 0)
        {
            messages = new String[]{Messages.iAmAway};
        }
        
        return messages;
    }
    
    public boolean addAwayMessage(String message)
    {
        boolean result = false;
        
        // Same rule as addActiveMessage: null, the current message, or the default on an empty
        // list returns false.
        if(message != null && !message.equals(this.getCurrentAwayMessage()))
        {
            this.awayMsgs.promoteMessage(message);
            result = true;
            setIsDirty(true);
        }
        
        return result;
    }
    
    public boolean containsAwayMessage(String message)
    {
        return this.awayMsgs.containsMessage(message);
    }
    
    /**
     * Loads an away status message for this community configuration.
     * 
     * @param message status message
     */
    public void loadAwayMessage(String message)
    {
        if(message != null)
        {
            // Appends without marking dirty.
            this.awayMsgs.addLast(message);
        }        
    }
    
    public void resetAwayMessages()
    {
        this.awayMsgs.reset();
        setIsDirty(true);
    }
    
    /******************************************************
	 * 	INAMEETING STATE MESSAGE LOAD/SAVE METHODS
	 *****************************************************/
    
    /**
     * Retrieves the current InAMeeting status message.
     * 
     * @return string
     */
    public String getCurrentInAMtgMessage()
    {
        String current = this.inAMtgMsgs.getFirstMessage();
        
        if(current == null)
        {
            current = Messages.iAmInAMtg;
        }
        
        return current;
    }
    
    /**
     * Retrieves the InAMeeting status messages.
     * 
     * @return string array
     */
    public String[] getInAMtgMessages()
    {
        String[] messages = this.inAMtgMsgs.getAllMessages();
        if(messages == null || messages.length == 0)
        {
            messages = new String[]{Messages.iAmInAMtg};
        }
        
        return messages;
    }
    
    public boolean addInAMtgMessage(String message)
    {
        boolean result = false;
        
        // Same rule as addActiveMessage, with the in-a-meeting default as fallback.
        if(message != null && !message.equals(this.getCurrentInAMtgMessage()))
        {
            this.inAMtgMsgs.promoteMessage(message);
            result = true;
            setIsDirty(true);
        }
        
        return result;
    }
    
    public boolean containsInAMtgMessage(String message)
    {
        return this.inAMtgMsgs.containsMessage(message);
    }
    
    /**
     * Loads an InAMeeting status message for this community configuration.
     * 
     * @param message status message
     */
    public void loadInAMtgMessage(String message)
    {
        if(message != null)
        {
            this.inAMtgMsgs.addLast(message);
        }        
    }
    
    public void resetInAMtgMessages()
    {
        this.inAMtgMsgs.reset();
        setIsDirty(true);
    }
    
    /******************************************************
	 * 	DND STATE MESSAGE LOAD/SAVE METHODS
	 *****************************************************/
    
    /**
     * Retrieves the current Dnd status message.
     * 
     * @return string
     */
    public String getCurrentDndMessage()
    {
        String current = this.dndMsgs.getFirstMessage();
        
        if(current == null)
        {
            current = Messages.iAmBusy;
        }
        
        return current;
    }

    /**
     * Retrieves the Dnd status messages.
     * 
     * @return string array
     */
    public String[] getDndMessages()
    {
        String[] messages = this.dndMsgs.getAllMessages();
        if(messages == null || messages.length == 0)
        {
            messages = new String[]{Messages.iAmBusy};
        }
        
        return messages;
    }
    
    public boolean addDndMessage(String message)
    {
        boolean result = false;
        
        // Same rule as addActiveMessage, with the busy default as fallback.
        if(message != null && !message.equals(this.getCurrentDndMessage()))
        {
            this.dndMsgs.promoteMessage(message);
            result = true;
            setIsDirty(true);
        }
        
        return result;
    }

    public boolean containsDndMessage(String message)
    {
        return this.dndMsgs.containsMessage(message);
    }

    /**
     * Loads a Dnd status message for this community configuration.
     * 
     * @param message status message
     */
    public void loadDndMessage(String message)
    {
        if(message != null)
        {
            this.dndMsgs.addLast(message);
        }
    }
    
    public void resetDndMessages()
    {
        this.dndMsgs.reset();
        setIsDirty(true);
    }
    
    /******************************************************
	 * 	IDLE STATE MESSAGE LOAD/SAVE METHODS
	 *****************************************************/
    
    /**
     * Retrieves the current idle status message.
     * 
     * @return string
     */
    public String getCurrentIdleMessage()
    {
        String current = this.idleMsgs.getFirstMessage();
        
        if(current == null)
        {
            // Idle falls back to the away text, not a separate idle text.
            current = Messages.iAmAway;
        }
        
        return current;
    }
    
    /**
     * Retrieves the idle status messages.
     * 
     * @return string array
     */
    public String[] getIdleMessages()
    {
        String[] messages = this.idleMsgs.getAllMessages();
        if(messages == null || messages.length == 0)
        {
            messages = new String[]{Messages.iAmAway};
        }
        
        return messages;
    }
    
    public boolean addIdleMessage(String message)
    {
        boolean result = false;
        
        // Same rule as addActiveMessage; the fallback compared against is the away text.
        if(message != null && !message.equals(this.getCurrentIdleMessage()))
        {
            this.idleMsgs.promoteMessage(message);
            result = true;
            setIsDirty(true);
        }
        
        return result;
    }
    
    public boolean containsIdleMessage(String message)
    {
        return this.idleMsgs.containsMessage(message);
    }
    
    /**
     * Loads an idle status message for this community configuration.
     * 
     * @param message status message
     */
    public void loadIdleMessage(String message)
    {
        if(message != null)
        {
            this.idleMsgs.addLast(message);
        }
    }
    
    public void resetIdleMessages()
    {
        this.idleMsgs.reset();
        setIsDirty(true);
    }
    
    /******************************************************
	 * 	LOCK STATE MESSAGE LOAD/SAVE METHODS
	 *****************************************************/
    
    /**
     * Retrieves the current lock status message.
     * 
     * @return string
     */
    public String getCurrentLockMessage()
    {
        String current = this.lockMsgs.getFirstMessage();
        
        if(current == null)
        {
            // Lock also falls back to the away text.
            current = Messages.iAmAway;
        }
        
        return current;
    }
    
    /**
     * Retrieves the lock status messages.
     * 
     * @return string array
     */
    public String[] getLockMessages()
    {
        String[] messages = this.lockMsgs.getAllMessages();
        if(messages == null || messages.length == 0)
        {
            messages = new String[]{Messages.iAmAway};
        }
        
        return messages;
    }
    
    public boolean addLockMessage(String message)
    {
        boolean result = false;
        
        // Same rule as addActiveMessage; the fallback compared against is the away text.
        if(message != null && !message.equals(this.getCurrentLockMessage()))
        {
            this.lockMsgs.promoteMessage(message);
            result = true;
            setIsDirty(true);
        }
        
        return result;
    }
    
    public boolean containsLockMessage(String message)
    {
        return this.lockMsgs.containsMessage(message);
    }
    
    /**
     * Loads an lock status message for this community configuration.
     * 
     * @param message status message
     */
    public void loadLockMessage(String message)
    {
        if(message != null)
        {
            this.lockMsgs.addLast(message);
        }
    }
    
    public void resetLockMessages()
    {
        this.lockMsgs.reset();
        setIsDirty(true);
    }

    public ConnectionContext getConnectionContext() {
        return connCtx;
    }

    public void setConnectionContext(ConnectionContext connCtx) {
        // Not dirty-tracked. validate, usingReverseProxy and doGetAlias need a non-null context,
        // while clone and isDirty tolerate null. The new context's own dirty flag feeds isDirty.
        this.connCtx = connCtx;
    }

    /**
     * Queries whether this community is using the global connection context or not. The context
     * is used to store proxy and network configuration details.
     * 
     * @return <code>true</code> if it is using the global context; <code>false</code> otherwise
     */
    public boolean useGlobalConnContext() {
        return this.useGlobalConnContext;
    }

    /**
     * Sets whether this community is using the global connection context or not. The context
     * is used to store proxy and network configuration details.
     * 
     * @param use <code>true</code> if it is using the global context; <code>false</code> otherwise
     */
    public void setUseGlobalConnContext(boolean use) {
    	if(use != this.useGlobalConnContext)
    	{
    		this.useGlobalConnContext = use;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Retrieves the stored icon path for the community icon.
     * 
     * @return path
     */
    public String getIconPath()
    {
        return this.communityIconPath;
    }
    
    /**
     * Sets the icon path for where the community icon can be found.
     * 
     * @param path path string
     */
    public void setIconPath(String path)
    {
    	if((path == null && this.communityIconPath != null) || ((path != null && !path.equals(this.communityIconPath))))
    	{
    		this.communityIconPath = path;
    		setIsDirty(true);
    	}
    }
    
    /**
     * Queries whether this community is logged in using a token.
     * 
     * @return <code>true</code> if it does; <code>false</code> otherwise
     */
    public boolean loginByToken()
    {
        return this.loginByToken;
    }
    
    /**
     * Sets whether this community will be logged in using a token.
     * 
     * @param byToken <code>true</code> if it does; <code>false</code> otherwise
     */
    public void setLoginByToken(boolean byToken)
    {
    	if(byToken != this.loginByToken)
    	{
    		this.loginByToken = byToken;
    		setIsDirty(true);
    	}
    }
    public String getLoginToken()
    {
        return this.loginToken;
    }
    
    /**
     * Sets both tokens together and does not mark dirty.
     */
    public void setLoginToken(String token)
    {
        this.loginToken = token;
        this.privateLoginToken = token;
    }
    
    public String getPrivateLoginToken()
    {
        return this.privateLoginToken;
    }

    /**
     * The public token follows only when force refresh is off; otherwise getLoginToken keeps its
     * previous value while getPrivateLoginToken returns the new one.
     */
    public void setPrivateLoginToken(String token)
    {
        this.privateLoginToken = token;

        if(!CommunityApiPlugin.isForceRefreshLoginToken())
        {
            this.loginToken = token;
        }
    }

    public String getLoginTokenType()
    {
        return this.loginTokenType;
    }
    
    public void setLoginTokenType(String type)
    {
        this.loginTokenType = type;
    }

    /**
     * Queries whether the OS password will be used to log into this community.
     * 
     * @return <code>true</code> if it is; <code>false</code> otherwise
     */
    public boolean useOsPassword()
    {
        return useOsPassword;
    }

    /**
     * Sets whether the OS password will be used to log into this community.
     * 
     * @param use <code>true</code> if it is; <code>false</code> otherwise
     */
    public void setUseOsPassword(boolean use)
    {
    	if(use != this.useOsPassword)
    	{
    		this.useOsPassword = use;
    		setIsDirty(true);
    	}
    }
    
    
    /**
     * The idle, lock and before-state setters below store runtime status and never mark dirty.
     */
    public void setIdleStatus(String idleStatus){
    	this.idleStatus = idleStatus;
    }

    public String getIdleStatus() {
    	return this.idleStatus;
    }
    
    public void setLockStatus(String lockStatus){
    	this.lockStatus = lockStatus;
    }

    public String getLockStatus() {
    	return this.lockStatus;
    }
    
    /**
     * @param beforeIdleStatus: The status of this community before this community has been idle.
     */
    public void setBeforeIdleStatus(String beforeIdleStatus){
    	this.beforeIdleStatus = beforeIdleStatus;
    }

    /**
     * @return The status of the this community before the this community has been idle
     */
    public String getBeforeIdleStatus() {
    	return this.beforeIdleStatus;
    }
    
    /**
     * @param beforeLockStatus: The status of this community before the lock goes on.
     */
    public void setBeforeLockStatus(String beforeLockStatus){
    	this.beforeLockStatus = beforeLockStatus;
    }

    /**
     * @return The status of this community before the lock goes on.
     */
    public String getBeforeLockStatus() {
    	return this.beforeLockStatus;
    }
    
    /**
     * @param beforeIdleMsg: The status message of this community before this community has been idle.
     */
    public void setBeforeIdleMessage(String beforeIdleMsg){
    	this.beforeIdleMsg = beforeIdleMsg;
    }

    /**
     * @return The status message of the this community before the this community has been idle
     */
    public String getBeforeIdleMessage() {
    	return this.beforeIdleMsg;
    }
	
    /**
     * @param beforeLockMsg: The status message of this community before the lock goes on.
     */
    public void setBeforeLockMessage(String beforeLockMsg){
    	this.beforeLockMsg = beforeLockMsg;
    }

    /**
     * @return The status message of this community before the lock goes on.
     */
    public String getBeforeLockMessage() {
    	return this.beforeLockMsg;
    }
    
    /**
     * Gets the client ID.
     * 
     * @return string client ID
     */
    public String getClientId()
    {
        return clientId;
    }
    
    /**
     * Sets the client ID.
     * 
     * @param clientId string client ID
     */
    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }
    
    /**
     * Gets the Auth server URL.
     * 
     * @return URL string
     */
    public String getAuthServerUrl()
    {
        return this.authServerUrl;
    }
    
    /**
     * Sets the Auth server URL.
     * 
     * @param url URL string
     */
    public void setAuthServerUrl(String url)
    {
    	if((url == null && this.authServerUrl != null) || ((url != null && !url.equals(this.authServerUrl))))
    	{
    		this.authServerUrl = url;
    		setIsDirty(true);
    	}
    }

    /**
     * Gets the user watch limit for this community.
     * 
     * @return limit counter
     */
    public int getWatchLimit() {
        return watchLimit;
    }
    
    public void setWatchLimit(int limit) {
        // Stored as given, without a range check or dirty marking.
        this.watchLimit = limit;
    }
    
    /**
     * Queries whether this community to be set to available status when Lock is off.
     */
    public boolean availableWhenUnlocked()
    {
        // Reads the same field as availableWhenUnLocked.
        return this.availableWhenUnlocked;
    }

    public String getAuthType() {
		return authType;
	}
    
    public String getSamlLoginType ()
    {
    	return this.samlLoginType;
    }
    
    public String getSamlUserNameTag ()
    {
    	return this.samlUserNameTag;
    }
    
    public String getSamlPasswordTag ()
    {
    	return this.samlPasswordTag;
    }
    
    public String getSamlSubmitTag ()
    {
    	return this.samlSubmitTag;
    }

	public void setAuthType(String authType) {
		if((authType == null && this.authType != null) || ((authType != null && !authType.equals(this.authType))))
		{
			this.authType = authType;
			setIsDirty(true);
		}
	}
	
	/**
	 * Sets type of the SAML login : Form based or Browser based
	 * 
	 * The type can either be a simple SAML_LOGIN_TYPE_FORM or SAML_LOGIN_TYPE_BROWSER
	 * 
	 * @param authType
	 */
	public void setSamlLoginType (String authType)
	{
		// Despite the parameter name, only samlLoginType changes; any string is stored, not only
		// SAML_LOGIN_TYPE_FORM or SAML_LOGIN_TYPE_BROWSER.
		if((authType == null && this.samlLoginType != null) || ((authType != null && !authType.equals(this.samlLoginType))))
		{
			this.samlLoginType = authType;
			setIsDirty(true);
		}
	}
	
	public void setSamlUserNameTag (String tag)
	{
		if((tag == null && this.samlUserNameTag != null) || ((tag != null && !tag.equals(this.samlUserNameTag))))
		{
			this.samlUserNameTag = tag;
			setIsDirty(true);
		}
	}
	
	public void setSamlPasswordTag (String tag)
	{
		if((tag == null && this.samlPasswordTag != null) || ((tag != null && !tag.equals(this.samlPasswordTag))))
		{
			this.samlPasswordTag = tag;
			setIsDirty(true);
		}
	}
	
	public void setSamlSubmitTag (String tag)
	{
		if((tag == null && this.samlSubmitTag != null) || ((tag != null && !tag.equals(this.samlSubmitTag))))
		{
			this.samlSubmitTag = tag;
			setIsDirty(true);
		}
	}

	/**
	 * Same as {@link #loginByToken()}.
	 */
    public boolean useAuthServer()
    {
        return this.loginByToken();
    }
    
    /**
     * Promotes the default active status messages only for this community.
     */
    public void promoteDefaultActiveMessages()
    {
        this.activeMsgs.promoteDefaultMessage();
    }
    
    /**
     * Promotes the default away status messages only for this community.
     */
    public void promoteDefaultAwayMessages()
    {
        this.awayMsgs.promoteDefaultMessage();
    }
    
    /**
     * Promotes the default in a meeting status messages only for this community.
     */
    public void promoteDefaultInAMtgMessages()
    {
        this.inAMtgMsgs.promoteDefaultMessage();
    }
    
    /**
     * Promotes the default Dnd status messages only for this community.
     */
    public void promoteDefaultDndMessages()
    {
        this.dndMsgs.promoteDefaultMessage();
    }
    
    /**
     * Promotes the default idle status messages only for this community.
     */
    public void promoteDefaultIdleMessages()
    {
        this.idleMsgs.promoteDefaultMessage();
    }
    
    /**
     * Promotes the default lock status messages only for this community.
     */
    public void promoteDefaultLockMessages()
    {
        this.lockMsgs.promoteDefaultMessage();
    }
    
    /**
     * 
     * @return whether logouts should be done automatically when idle or not
     */
    public boolean logoutWhenIdle()
    {
    	return this.logoutWhenIdle;
    }
    
    /**
     * 
     * @param enable whether logouts should be done automatically when idle or not
     */
    public void setLogoutWhenIdle(boolean enable)
    {
    	// Unlike most setters here, this does not mark dirty.
    	this.logoutWhenIdle = enable;
    }
    
    /**
     * 
     * @return whether logouts should be done automatically when locked or not
     */
    public boolean logoutWhenLocked()
    {
    	return this.logoutWhenLocked;
    }
    
    /**
     * 
     * @param enable whether logouts should be done automatically when locked or not
     */
    public void setLogoutWhenLocked(boolean enable)
    {
    	// Does not mark dirty.
    	this.logoutWhenLocked = enable;
    }  
    /**
     * 
     * @return whether lock should be done automatically when Notes is locked or not
     */
    public boolean isLockWhenNotesLocked()
    {
    	return this.lockWhenNotesLocked;
    }
    
    public void setLockWhenNotesLocked(boolean enable)
    {
    	// Does not mark dirty.
    	this.lockWhenNotesLocked = enable;
    }
     
    /**
     * @return <code>true</code> if liveNames is enabled for this community;
     * <code>false</code> otherwise
     */
    public boolean resolveLivenames() {
    	return this.resolveLiveNames;
    }
    
    /**
     * Sets whether liveNames feature is enabled or disabled into this community 
     * 
     */
    public void setResolveLivenames(boolean livenames) {
    	if (livenames != this.resolveLiveNames) {
    		this.resolveLiveNames = livenames;
			setIsDirty(true);
		}
    }
    
    /**
	 * @return <code>true</code> if search server is enabled in this community;
     * <code>false</code> otherwise
	 */
	public boolean isUseServerForLookup() {
		return useServerForLookup;
	}

	/**
	 * Sets whether search server is enabled or disabled into this community 
	 * @param useServerForLookup
	 */
	public void setUseServerForLookup(boolean useServerForLookup) {
		if(useServerForLookup != this.useServerForLookup) {
			this.useServerForLookup = useServerForLookup;
			setIsDirty(true);
		}
	}
	
	/**
	 * @return The boolean to represent if Notes user preferences to use Notes canonical format for IDs
	 */
	public boolean readNotesCanonicalSetting() {
		return readNotesCanonicalSetting;
	}


	/**
	 * Sets whether the Notes canonical format setting is read for this community 
	 * @param readNotesCanonicalSetting
	 */
	public void setReadNotesCanonicalSetting(boolean readNotesCanonicalSetting) {
		if(readNotesCanonicalSetting != this.readNotesCanonicalSetting) {
			this.readNotesCanonicalSetting = readNotesCanonicalSetting;
			setIsDirty(true);
		}
	}
    
    public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		// Does not mark dirty.
		this.cloud = cloud;
	}

    public List<String> getEditableProperties() {
		return editableProperties;
	}

	public void setEditableProperties(List<String> editableProperties) {
    	// The list is kept by reference, so later changes by the caller show up in isEditable.
    	this.editableProperties = editableProperties;
	}
    
    /**
     * Query on whether this community should be set as the primary account set.
     * 
     * @return <code>true</code> if it to be set; <code>false</code> otherwise
     */
    public boolean isPrimary()
    {
        return this.primry;
    }

    /**
     * Sets whether this community should be set as the primary account set or not.
     * 
     * @param primary
     */
    public void setPrimary(boolean primary)
    {
        // Does not mark dirty.
        this.primry = primary;
    }
    public void setIsReconnect(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }
    public boolean getIsReconnect() {
        return this.isReconnect;
    }
    
	/**
	 *Sets the server defined sametime ID in the community; <code>null</code> is ignored. 
	 *@param String sametime ID.
	 */
	public void setSametimeID(String id) {
		if (id != null) {
			// Null is ignored, so once set the ID cannot be cleared through this method.
			this.sametimeID = id; 
		}
	}
	  
	/**
	 *@return String server defined sametime ID. 
	 */
	public String getSametimeID() {
		return this.sametimeID; 
	}

	  /**
     * Whether the community is managed by policy
     * @return boolean True only if this community is managed
     */
    public boolean isManaged()
    {
        return this.managed;
    }
    
    /**
     * Sets whether this community is managed
     * 
     * @param managed
     */
    public void setManaged(boolean managed)
    {
        // Does not mark dirty; isEditable starts checking editableProperties once this is true.
        this.managed = managed;
    }
    
    /**
     * Does this community element have an associated account?
     * @return boolean True only if the element has an actual account
     */
    public boolean hasAccount()
    {
    	return this.hasAccount;
    }
    
    /**
     * Sets whether this community element has an associated account.
     * @param hasAcct
     */
    public void setHasAccount(boolean hasAcct)
    {
    	this.hasAccount = hasAcct;
    }
    
    /**
     * Determines if the given parameter is editable for this community when managed by policy
     * 
     * @param shortPropName The property to check (short name)
     * @return: boolean indicating if this community property is editable.
     */
    public boolean isEditable(String shortPropName){
    	// Unmanaged communities allow every property; managed ones allow only names in
    	// editableProperties, which must then be non-null.
    	boolean result = true;
    	if (isManaged())
    		result = editableProperties.contains(shortPropName);
    	return result;
    }
    
    /**
     * Returns the current internet filters set for this community.
     * <p>
     * This value will be null if none are set.
     * 
     * @return string internet filter list; or <code>null</code>
     */
    public String getInternetFilters()
    {
    	return this.internetFilters;
    }
    
    /**
     * Sets the list of internet filters for this community.
     * 
     * @param listOfFilters list of filter(s)
     */
    public void setInternetFilters(String listOfFilters){
    	this.internetFilters = listOfFilters;
    }
    
    /**
     * Query on whether the community icon for this configuration was user-specified.
     * 
     * @return <code>true</code> if it was; <code>false</code> otherwise
     */
    public boolean iconIsUserSpecified(){
    	return this.iconIsUserSpecified;
    }
    
    /**
     * Set whether the community icon was specified by the user or not.
     * 
     * @param userSet
     */
    public void setIconIsUserSpecified(boolean userSet){
    	this.iconIsUserSpecified = userSet;
    }
    
    /**
     * Sets the state on whether the logged in user is in a calendar meeting or not.
     * 
     * @param enabled <code>true</code> if it is; <code>false</code> otherwise
     */
    public void setIsInCalendarMeeting(boolean enabled) {
    	this.isInCalendarMeeting = enabled;
    }

    /**
     * Queries whether the logged-in user is in a calendar meeting or not.
     * 
     * @return <code>true</code> if they are; <code>false</code> otherwise
     */
    public boolean getIsInCalendarMeeting() {
    	return this.isInCalendarMeeting;
    }

	/**
	 * @param status: The status of this community before this community has been in Calendar Meeting.
	 */
	public void setBeforeCalMtgStatus(String status){
		this.beforeCalMtgStatus = status;
	}
	
	/**
	 * @return The status of the this community before the this community has been in Calendar Meeting
	 */
	public String getBeforeCalMtgStatus() {
		return this.beforeCalMtgStatus;
	}
	
	/**
	 * @param beforeCalMtgMsg: The status message of this community before the this community has been in Calendar Meeting.
	 */
	public void setBeforeCalMtgMessage(String beforeCalMtgMsg){
	    	this.beforeCalMtgMsg = beforeCalMtgMsg;
	    }

	    /**
	     * @return The status message of this community before the this community has been in Calendar Meeting
	     */
	public String getBeforeCalMtgMessage() {
		return this.beforeCalMtgMsg;
	}
	
	/**
	 * @param beforeNotesLockStatus: The status of this community before when Notes is locked. For Notes Rich client.
	 */
	public void setBeforeNotesLockStatus(String beforeNotesLockStatus){
	    	this.beforeNotesLockStatus = beforeNotesLockStatus;
	    }

	    /**
	     * @return The status of this community before the Notes Rich Client is locked
	     */
	public String getBeforeNotesLockStatus() {
		return this.beforeNotesLockStatus;
	}
	
	public void setBeforeNotesLockMsg(String beforeNotesLockMsg){
		this.beforeNotesLockMsg = beforeNotesLockMsg;
	}
	
	public String getBeforeNotesLockMsg() {
		return this.beforeNotesLockMsg;
	}
	
	/**
	 * 
	 * @return The PD cookie session id for this community
	 */
	public String getCookiePdSessionId() {
		return this.cookiePdSessionId;
	}

	/**
	 * @param The PD cookie session id for this community
	 */
	public void setCookiePdSessionId(String sessionId) {
		this.cookiePdSessionId = sessionId;
	}
	
	/**
	 * 
	 * @return The PD cookie id for this community
	 */
	public String getCookiePdId() {
		return this.cookiePdId;
	}

	/**
	 * @param The PD cookie id for this community
	 */
	public void setCookiePdId(String id) {
		this.cookiePdId = id;
	}
	
	/**
	 * @param String The Calendar Status Message for this community
	 */
	public void setCanendarStatusMessage(String calendarMsg) {
		this.calendarMsg = calendarMsg;
	}
	
	/**
	 * @return The Calendar Status Message for this community
	 */
	public String getCanendarStatusMessage() {
		return this.calendarMsg;
	}
	
	/**
	 * @param boolean on or off
	 */
	public void setNetworkConnectionRegained(boolean b) {
		this.networkConnectionRegained = b;
	}
	
	/**
	 * @return boolean on or off
	 */
	public boolean getNetworkConnectionRegained() {
		return this.networkConnectionRegained ;
	}
	
	/**
	 * Points out if this IM service uses SAML as its authentication type.
	 */
	public boolean isSAMLAuthType() {
		// Null-safe because the constant is the receiver; the match is case-sensitive.
		return SAML_AUTH_TYPE.equals(getAuthType());
	}
}
