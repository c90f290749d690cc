package com.ibm.rtc.meetings.servers;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.OnPremiseMeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.SmartCloudMeetingServerConfig;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * MeetingServersMgr is responsible for managing the preferences relating to 
 * your configured meeting servers.
 *
 */
public class MeetingServersMgr
{
	private static final String MEETING_SERVER_ID_PREFIX = "stms";
	protected Map<String,MeetingServerConfig> serverCommunities = new LinkedHashMap<String, MeetingServerConfig>();
	protected static MeetingServersMgr communityManager = null;
	protected Vector<IMeetingServerListener> listeners = new Vector<IMeetingServerListener>();
	private static final Logger logger = Logger.getLogger(MeetingServersMgr.class.getName());

	private MeetingServersMgr()
	{
		// prevent people from creating one of these
	}

	/**
	 * 
	 * @return MeetingServersMgr the instance of this class (single instance)
	 */
	public static MeetingServersMgr getInstance()
	{
		// The instance is created lazily on first call, and every later call returns the same
		// instance.
		if (communityManager == null)
		{
			communityManager = new MeetingServersMgr();
		}
		return communityManager;
	}

	/**
	 * Initialize the MeetingServersMgr. Loads all managed preferences, manually 
	 * configured preferences, and preconfigured preferences into the internal 
	 * data structures. If duplicate removal is requested and a duplicate is 
	 * detected, where one of the configured preferences matches the managed 
	 * preference server, the managed preference server will be used and the 
	 * duplicate will be removed.
	 * 
	 * @param store the store containing the preferences
	 */
	public void init(IPreferenceStore store)
	{
		if(logger.isLoggable(Level.FINER)){
			logger.entering(MeetingServersMgr.class.getName(), "init");
		}
		
		// The flag is read before any server is loaded. When it is false, duplicate detection is
		// skipped entirely.
		boolean forceRemoveDuplicates = store.getBoolean("forceRemoveDuplicates");
	
		
		// Managed preferences are read first so the managed server is registered before the manual
		// list is walked. A manual entry whose id matches the managed one then finds its id
		// already defined and is skipped.
		readAndConfigureManagedPrefs(store);
		
		//Next, configure any manually added servers
		String serverIds = store.getString("MeetingServerIds");
		String[] tmpServerIds = null;
		if ((serverIds != null) && (serverIds!="")) {
			tmpServerIds = serverIds.split(";");
			
		}
		
		if(tmpServerIds != null) {
		for(int i = 0; i< tmpServerIds.length; i++) {
			String meetingServerIds = tmpServerIds[i];
			// Empty segments from ";;" or a leading ";" are skipped; split already drops trailing
			// empties. For example, "a;;b" gives ["a","","b"] and processes a and b.
			if(!meetingServerIds.equals("")) {
				processMeetingServerPreferenceEntry(store, meetingServerIds, false, false);
			}
		}
		}
		
		//Next, configure any preconfigured servers
		String preConfiguredIds = store.getString("preconfiguredServerIds");
		String[] preconfiguredIds = null;
		if ((preConfiguredIds != null) && (!preConfiguredIds.equals("")))
		{			
			preconfiguredIds = preConfiguredIds.split(";");
		}
		
		if(preconfiguredIds != null)
		{
			for(int i = 0; i < preconfiguredIds.length; i++)
			{
				String serverPrefId = preconfiguredIds[i];
				if(!serverPrefId.equals(""))
				{
					// Preconfigured ids are created as managed and bypass the already-defined
					// check.
					processMeetingServerPreferenceEntry(store, serverPrefId, true, true);
				}
			}
		}
		
		//Check to see if we should detect and remove duplicate servers.
		if(forceRemoveDuplicates){
			if(logger.isLoggable(Level.FINE)){
				logger.fine("Flag set to remove duplicate entries, detecting");
			}
			Map<String, MeetingServerConfig> serverCommunities = PreferencesUtil.getServerCommunities();
			Set duplicatedServers = new HashSet();
			Set originalServers = new HashSet();

			// A managed server is the one kept. Its equal is marked for removal when it is
			// unmanaged, or when it is itself the single managed-preference server. Equality comes
			// from MeetingServerConfig.equals, and the identity check stops an entry from matching
			// itself.
			for(String tempName : serverCommunities.keySet()){
				MeetingServerConfig curCommunity = serverCommunities.get(tempName);

				if(!curCommunity.isManagedServer()){
					continue; //Doesn't match. Next
				}
				for(String tempSecondName : serverCommunities.keySet()){
					MeetingServerConfig anotherCommunity = serverCommunities.get(tempSecondName);
					if(curCommunity == anotherCommunity){
						continue;
					}
					if(curCommunity.equals(anotherCommunity)){
						if((!anotherCommunity.isManagedServer())||
								((anotherCommunity.isManagedServer()) && (anotherCommunity.getIsSingleManagedPreferenceConfigured()))){
							if(logger.isLoggable(Level.FINE)){
								logger.fine("Found a duplicate, the meeting server (" + anotherCommunity.getHostName() + ") will be removed");
							}
							//Mark the duplicate for removal
							duplicatedServers.add(tempSecondName);
							//Mark the server that must be kept
							originalServers.add(tempName);
						}
					}
				}
			}
			//Remove the servers marked
			for(String tempName : (Set<String>) duplicatedServers){
				// Removal waits until both loops have finished, so the key sets are not changed
				// while they are being walked. The Set also removes an id marked by several
				// matches only once.
				removeServerCommunity(tempName);
			}
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(MeetingServersMgr.class.getName(), "init");
		}
}
	
	/**
	 * A change in the preferences. Changes are currently ignored.
	 * 
	 * @param store the preferences store. Can be either managed or unmanaged.
	 * @param preKey The key of the preference that was added modified or removed.
	 * @param preVal The value of the preference that was added, modified or removed.
	 */
	public void processMeetingServerChange(IPreferenceStore store, String preKey, String preVal) {
		
	}
	
	/**
	 * 
	 * @param store the preferences store, where the managed preferences reside
	 * @param containerId the prefix in the key lookup (server id), for example
	 * 					  this could be stms123456789
	 * @param managed whether the created server configuration is managed
	 * @param preconfigured whether the preference item is preconfigured. A preconfigured
	 * 				  item is added even if a server with the same id is already defined.
	 */
	private void processMeetingServerPreferenceEntry(IPreferenceStore store, 
			String containerId, boolean managed, boolean preconfigured){		
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(MeetingServersMgr.class.getName(), "processMeetingServerPreferenceEntry", 
					new Object[] {containerId,
								  managed,
								  preconfigured});
		}
		
		Map<String, String> meetingServerConfig = new LinkedHashMap<String, String>(10);
		String serverId = containerId;
		meetingServerConfig.put("meetings.serverId", serverId);
		
		String temp = store.getString(getPreferenceKey(serverId, "meetings.serverName"));
		// The server name is put only when non-empty. The other values are copied as read, so an
		// absent key is stored as "".
		if((temp != null) && (!temp.equals(""))) {
			meetingServerConfig.put("meetings.serverName", temp);
		}

		temp = store.getString(getPreferenceKey(serverId, "meetings.serverPort"));
		meetingServerConfig.put("meetings.serverPort", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "serverConnectionType"));
		// A missing connection type defaults to "0", the same as for the managed server.
		if((temp == null) || (temp.equals(""))){
			temp = "0";
		}
		meetingServerConfig.put("serverConnectionType", temp);
				
		temp = store.getString(getPreferenceKey(serverId, "meetings.useSSLforLogin"));
		meetingServerConfig.put("meetings.useSSLforLogin", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "meetings.http"));
		meetingServerConfig.put("meetings.http", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "useCommunityServer"));
		meetingServerConfig.put("useCommunityServer", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "useDefaultCommunityCredentials"));
		meetingServerConfig.put("useDefaultCommunityCredentials", temp);	

		temp = store.getString(getPreferenceKey(serverId, "communityServerName"));
		meetingServerConfig.put("communityServerName", temp);

		temp = store.getString(getPreferenceKey(serverId, "useCustomCredentials"));
		meetingServerConfig.put("useCustomCredentials", temp);			
		
		temp = store.getString(getPreferenceKey(serverId, "meetings.username"));
		meetingServerConfig.put("meetings.username", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "meetings.password"));
		meetingServerConfig.put("meetings.password", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "useHttpProxy"));
		meetingServerConfig.put("useHttpProxy", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "proxyHost"));
		meetingServerConfig.put("proxyHost", temp);

		temp = store.getString(getPreferenceKey(serverId, "proxyPort"));
		meetingServerConfig.put("proxyPort", temp);

		temp = store.getString(getPreferenceKey(serverId, "proxyUserName"));
		meetingServerConfig.put("proxyUserName", temp);
		
		String proxyUrl = store.getString(getPreferenceKey(serverId, "reverseProxyBaseURL"));
		String proxyUserName = store.getString(getPreferenceKey(serverId, "reverseProxyUserName"));
		meetingServerConfig.put("reverseProxyBaseURL", proxyUrl);
		meetingServerConfig.put("reverseProxyUserName", proxyUserName);
		
		temp = store.getString(getPreferenceKey(serverId, "canRemoveServer"));
		meetingServerConfig.put("canRemoveServer", temp);
		
		temp = store.getString(getPreferenceKey(serverId, "isServerLocked"));
		if((temp != null) && (!temp.equals(""))){
			if(logger.isLoggable(Level.FINE)){
				logger.fine("Server Is Locked value is set, value is: " + temp);
			}
			meetingServerConfig.put("isServerLocked", temp);
		}
		
		boolean isSmartCloud = false;
		temp = store.getString(getPreferenceKey(serverId, "isSmartCloud"));
		// JFace getString returns "" for a missing key. Boolean.parseBoolean is true only for
		// "true", ignoring case, so a missing or other value builds an on-premise config.
		if(temp != null){
			meetingServerConfig.put("isSmartCloud", temp);
			isSmartCloud = Boolean.parseBoolean(temp);
		}
		
		//Now process this configuration
		if((PreferencesUtil.isMeetingServerConfigDefined(serverId) == false) || //Check if already configured and a duplicate 
				(preconfigured)){//if not, or if pre-configured, add it to the data model.
	
			MeetingServerConfig meetingServer = null;

				if(isSmartCloud){
					meetingServer = new SmartCloudMeetingServerConfig(meetingServerConfig, managed);
				} else {
					meetingServer = new OnPremiseMeetingServerConfig(meetingServerConfig, managed);
				}

				//We were unable to complete parsing this server. It is invalid. Skip it
				if(meetingServer.isValidConfiguration() == false){
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Rejecting Meeting Server Configuration");

					}
				} else {
				    // The model is keyed by the id the config reports, not by containerId
				    // directly.
				    PreferencesUtil.addMeetingServerConfig(meetingServer.getMeetingServerId(), meetingServer);
				    MeetingsPlugin.getDefault().savePluginPreferences();
				    notifyListeners("MeetingServerAdded", meetingServer);	
				    
				    if(logger.isLoggable(Level.INFO))
					{
						logger.log(Level.INFO, 
								new StringBuilder().append("Adding meeting community: ").append(meetingServer.getHostName()).toString());
					}
				}
		}
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(MeetingServersMgr.class.getName(), "processMeetingServerPreferenceEntry");
		}
	}
	
	/**
	 * This method reads the managed values for:
	 * <ul><li>The name of the server</li>
	 * <li>The username</li>
	 * <li>The Http port</li>
	 * <li>The Proxy Host</li>
	 * <li>The Proxy Port</li>
	 * <li>The Proxy Username</li>
	 * <li>Connection type (Proxy, reverse Proxy, direct connect)</li>
	 * <li>Credentials used</li>
	 * </ul>
	 * And configures a managed server from them. A server is only configured if a 
	 * server name, an alternate server name or a reverse proxy URL is specified.
	 * @param store the preference store to resolve the managed preferences
	 */
	private void readAndConfigureManagedPrefs(IPreferenceStore store) {
		if(logger.isLoggable(Level.FINEST)){
			logger.entering(MeetingServersMgr.class.getName(), "readAndConfigureManagedPrefs");
		}
		
		Map<String, String> meetingServerConfig = new LinkedHashMap<String, String>(10);

		String serverName = store.getString("serverName");
		String termServerName = store.getString("meetingServerHostName");
		String reverseProxyUrl = store.getString("reverseProxyUrl");
		
		//If none of the required items are set, it won't configure the server later.
		if((serverName != null) && (!serverName.equals(""))||
				(reverseProxyUrl != null) && (!reverseProxyUrl.equals("")) ||
				(termServerName != null) && (!termServerName.equals(""))) {
			if ((serverName != null) && (!serverName.equals("")))  {
				String trimmedServerName = serverName.trim();
				meetingServerConfig.put("meetings.serverName", trimmedServerName);
				if(logger.isLoggable(Level.FINE)){
					if(!serverName.equals(trimmedServerName)){
						logger.fine("Original name and trimmed name ARE different [" + serverName + "][" + trimmedServerName + "]");
					} else {
						logger.fine("Original and trimmed name match");
					}
				}
			}
			if ((termServerName != null) && (!termServerName.equals(""))) {
				String trimmedTermServerName = termServerName.trim();
				if(logger.isLoggable(Level.FINE)){
					if(!termServerName.equals(trimmedTermServerName)){
						logger.fine("Alternate Server Name and Trimmed Alternate Server Name are different!  [" + termServerName + "][" + trimmedTermServerName + "]");
					}
				}
				// When both names are set, the alternate host name overwrites the server name. For
				// example, serverName " a " and meetingServerHostName "b" give "b". Both names are
				// trimmed; the reverse proxy URL is not.
				meetingServerConfig.put("meetings.serverName", trimmedTermServerName);
			}
			if ((reverseProxyUrl != null) && (!reverseProxyUrl.equals(""))) {
				meetingServerConfig.put("reverseProxyBaseURL", reverseProxyUrl);
			}
			String temp = store.getString("serverPort");
			if((temp != null) && (!temp.equals(""))) {
				meetingServerConfig.put("meetings.serverPort", temp);
			}	

			//Retrieve a serverId if set. If not, generate one and save it. Saving it to the 
			//preference store makes it available to anything else that fetches the ongoing list of preferences
			String serverId = store.getString("serverId");
			// A missing id is generated as the prefix plus the current millis. For example, 12345
			// gives "stms12345". It is written back so the same id is found on the next start.
			// putValue stores the value without firing a property change event.
			if((serverId == null) || (serverId.equals(""))){
				serverId = MEETING_SERVER_ID_PREFIX + Long.toString(System.currentTimeMillis());
				store.putValue("serverId", serverId);
			}
			
			meetingServerConfig.put("meetings.serverId", serverId);

			temp = store.getString("connectionType");
			if((temp == null) || (temp.equals(""))){
				temp = "0";
			}
			meetingServerConfig.put("serverConnectionType", temp);
		
			String isCommunity = store.getString("useCommunityCredentials");
			meetingServerConfig.put("useCommunityServer", isCommunity);
		
			String communityServerName = store.getString("communityServerName");
			meetingServerConfig.put("communityServerName", communityServerName);
			
			String useCustomCredentials = store.getString("useCustomCredentials");
			meetingServerConfig.put("useCustomCredentials", useCustomCredentials);
		
			temp = store.getString("userName");
			meetingServerConfig.put("meetings.username", temp);
		
			temp = store.getString("password");
			// The managed password goes to the password store under the server id. It never goes
			// into the config map, and an empty value is not stored.
			if((temp != null) && (!temp.equals(""))) {
				PreferencesUtil.storePassword(serverId, "meetings.password", temp);
			}
		
			//Configure SSL settings
			String sslHttp = store.getString("useHTTP");
			String sslHttps = store.getString("useHTTPS");
			// When both SSL flags are absent, plain HTTP defaults to "true". useSSLforLogin always
			// keeps the raw value, which may be "".
			if((sslHttp.equals("")) && (sslHttps.equals("")))
			{
				meetingServerConfig.put("meetings.http", "true");
			} else {
				meetingServerConfig.put("meetings.http", sslHttp);
			}
			meetingServerConfig.put("meetings.useSSLforLogin", sslHttps);	

			//Configure the proxy includes
			temp = store.getString("useHTTPProxy");
			meetingServerConfig.put("useHttpProxy", temp);
		
			temp = store.getString("proxyServerName");
			meetingServerConfig.put("proxyHost", temp);
		
			temp = store.getString("proxyServerPort");
			meetingServerConfig.put("proxyPort", temp);
		
			temp = store.getString("proxyUserName");
			meetingServerConfig.put("proxyUserName", temp);
			
			temp = store.getString("reverseProxyUserName");
			meetingServerConfig.put("reverseProxyUserName", temp);
			
			temp = store.getString("canRemoveServer");
			meetingServerConfig.put("canRemoveServer", temp);
			
			boolean isSmartCloud = false;
			temp = store.getString("isSmartCloud");
			if(temp != null){
				meetingServerConfig.put("isSmartCloud", temp);
				isSmartCloud = Boolean.parseBoolean(temp);
			}
			
			MeetingServerConfig managedMeetingServerConfig = null;
			
			if(isSmartCloud){
				managedMeetingServerConfig = new SmartCloudMeetingServerConfig(meetingServerConfig, true);
			} else {
				managedMeetingServerConfig = new OnPremiseMeetingServerConfig(meetingServerConfig, true);
			}
			// This flag marks the single server built from the un-prefixed managed keys.
			// editServerCommunity writes such a server back to those plain keys, and
			// removeServerCommunity leaves its keys and the MeetingServerIds list untouched.
			managedMeetingServerConfig.setIsSingleManagedPreferenceConfigured(true);

				if(managedMeetingServerConfig.isValidConfiguration() == false){
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Rejected Meeting Server Configuration");

					}
				} else {
				    PreferencesUtil.addMeetingServerConfig(serverId, managedMeetingServerConfig);
				    MeetingsPlugin.getDefault().savePluginPreferences();
				    
				    notifyListeners("MeetingServerAdded", managedMeetingServerConfig);	
				}
			
				if(logger.isLoggable(Level.FINER)){
					logger.exiting(MeetingServersMgr.class.getName(), "readAndConfigureManagedPrefs");
				}
				return;
		
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("No managed preferences for servers found. Returning");
			logger.exiting(MeetingServersMgr.class.getName(), "readAndConfigureManagedPrefs");
		}
		return;
	}
	
	/**
	 * Given a serverName and a preference key, return a preference key specifier
	 * @param serverName the serverName to build the key for
	 * @param tail the preference name to append
	 * @return a preference key. The format is <server name>;<pref tail>
	 */
	private String getPreferenceKey(String serverName, String tail){
		// The key format is "<id>;<tail>". For example, ("stms12345", "proxyHost") gives
		// "stms12345;proxyHost".
		return serverName + ";" + tail;
	}
		
	/**
	 * Add a new MeetingServer entry. Creates a server of the appropriate type, 
	 * sets the preferences in the preference store, and notifies all listeners that 
	 * a new MeetingServer has been added. A new server ID is always generated.
	 * 
	 * @param customServer is the properties to be used to create the server
	 * @param store the preference store to persist the preference(s) to
	 * @return the server that was created for the given properties
	 */
	public MeetingServerConfig addMeetingServer(Map<String, String> customServer, IPreferenceStore store)
	{
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(MeetingServersMgr.class.getName(), "addMeetingServer");
		}
		
		//Set server ID
		String serverId = new StringBuilder().append(MEETING_SERVER_ID_PREFIX)
				.append(Long.toString(System.currentTimeMillis()))
				.toString();
		// This writes the generated id into the caller's map, so the id is persisted below with
		// the other keys.
		customServer.put("meetings.serverId", serverId);
		
		//Add the preference key
		String serverIds = store.getString("MeetingServerIds");
		String newServerIds;
		if(((serverIds != null) && (serverIds != ""))) {

			// The new id is appended to the ';'-separated list. For example, "stms1;stms2" becomes
			// "stms1;stms2;stms3".
			newServerIds = serverIds.concat(new StringBuilder().append(";")
					.append(serverId)
					.toString());
		} else {
			newServerIds = serverId;
		}
		
		store.setValue("MeetingServerIds", newServerIds);
	
		Object meetingServer = null;
		
		// parseBoolean(null) is false, so a map without isSmartCloud yields an on-premise server.
		boolean isSmartCloud = Boolean.parseBoolean(customServer.get("isSmartCloud"));
		if(isSmartCloud){
			meetingServer = new SmartCloudMeetingServerConfig(customServer, false);
		} else {
			meetingServer = new OnPremiseMeetingServerConfig(customServer, false);
		}
		
		//Now put all of the preferences into the preference store
		Set<String> keys = customServer.keySet();
		for(String key : keys) {
			String value = customServer.get(key);
			
			// Null values are persisted as "". The three password keys go to the password store,
			// not the preference store.
			if(value == null){
				value = "";
			}
			
			if(key.equals("broadcastToolsPasswordProxy")){
				//Store in the password store
				PreferencesUtil.storePassword(serverId, "broadcastToolsPasswordProxy", value);
			} else if(key.equals("broadcastToolsPasswordReverse")){
				//Store in the password store
				PreferencesUtil.storePassword(serverId, "broadcastToolsPasswordReverse", value);
			} else if (key.equals("meetings.password")){
				PreferencesUtil.storePassword(serverId, "meetings.password", value);
			} else {
			
 				store.setValue(new StringBuilder().append(serverId).append(";").append(key).toString(), value);
			}
			
		}
		
	    // The preferences are written first. The model is then updated and saved, and listeners
	    // hear of the server last.
	    PreferencesUtil.addMeetingServerConfig(serverId, (MeetingServerConfig) meetingServer);
	    MeetingsPlugin.getDefault().savePluginPreferences();	    
	    notifyListeners("MeetingServerAdded", (MeetingServerConfig) meetingServer);	
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(MeetingServersMgr.class.getName(), "addMeetingServer");		
		}
	    return (MeetingServerConfig) meetingServer;


	}
	
	
	public void setCredentials(MeetingServerConfig comm, IPreferenceStore store, String serverId, String username, String password)
	{

		// An empty username or password is not persisted. setCustomUserName still receives the
		// username as given, even when null or empty.
		if((password != null) && (!password.equals(""))){
			PreferencesUtil.storePassword(serverId, "meetings.password", password);
		}
		
		if((username != null) && (!username.equals(""))){
			store.setValue(serverId + ";" + "meetings.username", username);
		}
		
		comm.setCustomUserName(username);
		
		MeetingsPlugin.getDefault().savePluginPreferences();
		notifyListeners("MeetingServerChanged", comm);
	}
	
	/**
	 * Update the preference store, where the value of the preference specified by the key
	 * is updated to the new value.
	 * @param store The preference store where the preferences reside
	 * @param key the preference key to check for a change
	 * @param newValue the updated preference value to possibly set for the key
	 */
	private void updateExistingPreferenceItem(IPreferenceStore store, String key, String newValue){

		// This writes only on a real change. A null newValue clears a non-empty stored value to
		// "". putValue does not fire property change events.
		String temp = store.getString(key);
		if(temp == null){
			temp = "";
		}
		if((newValue == null) && (!temp.equals(""))){
			if(logger.isLoggable(Level.FINEST)){
				logger.finest("For key (" + key + "), setting value to empty");
			}
			store.putValue(key, "");
		} else if((newValue != null) && (!temp.equals(newValue))) {
			if(logger.isLoggable(Level.FINEST)){
				StringBuilder debugMessage = new StringBuilder();
				debugMessage.append("Old value and new value don't match for key (")
							.append(key)
							.append("), replacing [")
							.append(temp)
							.append("] with [")
							.append(newValue)
							.append("]");
				
				logger.finest(debugMessage.toString());
			}
			store.putValue(key, newValue);
		}
	}
	
	/**
	 * Edit a server node
	 * 
	 * @param customServer is the properties to be used to edit the server
	 * @param serverName is the name of the node we are editing.
	 * @param store the preference store
	 * @param managedMeetingServer the server configuration being edited
	 * @return the server that was edited
	 */
	public MeetingServerConfig editServerCommunity(Map customServer, String serverName, 
			IPreferenceStore store, MeetingServerConfig managedMeetingServer)
	{
		if(logger.isLoggable(Level.FINER)){
			logger.entering(MeetingServersMgr.class.getName(), "editServerCommunity", serverName);
		}
		
		String serverId = (String) customServer.get("meetings.serverId");
		
		//Next, write the preferences to the store.
		//
		//First, handle writing items for a manual preference
		if ((!managedMeetingServer.isManagedServer()) || 
				(managedMeetingServer.getIsSingleManagedPreferenceConfigured() == false)){
		
			Set<String> keys = customServer.keySet();
		
			for(String key : keys){
				String value = (String) customServer.get(key);

				if(value == null){
					//If the value is null, we must set to empty string
					value = "";
				}
				//Now process any passwords present for key values that use them
			
				if(key.equals("broadcastToolsPasswordProxy")){
					//Store in the password store
					PreferencesUtil.storePassword(serverId, "broadcastToolsPasswordProxy", value);
				} else if(key.equals("broadcastToolsPasswordReverse")){
					//Store in the password store
					PreferencesUtil.storePassword(serverId, "broadcastToolsPasswordReverse", value);
				} else if (key.equals("meetings.password")){
					PreferencesUtil.storePassword(serverId, "meetings.password", value);

				} else {
					store.setValue(new StringBuilder().append(serverId).append(";").append(key).toString(), value);
				}
			}
		} else {
			//Next, handle writing items for a managed preference, using default configuration
			updateExistingPreferenceItem(store, "serverId",
					(String) customServer.get("meetings.serverId"));
			
			updateExistingPreferenceItem(store, "connectionType", 
					(String) customServer.get("serverConnectionType"));
			
			updateExistingPreferenceItem(store, "useCommunityCredentials", 
					(String) customServer.get("useCommunityServer"));
			
			updateExistingPreferenceItem(store, "useCustomCredentials", 
					(String) customServer.get("useCustomCredentials"));
			
			updateExistingPreferenceItem(store, "communityServerName", 
					(String) customServer.get("communityServerName"));
			
			updateExistingPreferenceItem(store, "serverName", 
					(String) customServer.get("meetings.serverName"));
			
			updateExistingPreferenceItem(store, "serverPort", 
					(String) customServer.get("meetings.serverPort"));
		
			updateExistingPreferenceItem(store, "useHTTP", 
					(String) customServer.get("meetings.http"));
			
			updateExistingPreferenceItem(store, "useHTTPS", 
					(String) customServer.get("meetings.useSSLforLogin"));
			
			updateExistingPreferenceItem(store, "useHTTPProxy", 
					(String) customServer.get("useHttpProxy"));
			
			updateExistingPreferenceItem(store, "proxyServerName", 
					(String) customServer.get("proxyHost"));
			
			updateExistingPreferenceItem(store, "proxyServerPort", 
					(String) customServer.get("proxyPort"));
			
			updateExistingPreferenceItem(store, "proxyUserName", 
					(String) customServer.get("proxyUserName"));
			
			updateExistingPreferenceItem(store, "reverseProxyUrl", 
					(String) customServer.get("reverseProxyBaseURL"));
			
			updateExistingPreferenceItem(store, "reverseProxyUserName", 
					(String) customServer.get("reverseProxyUserName"));
			
			updateExistingPreferenceItem(store, "isSmartCloud", 
					(String) customServer.get("isSmartCloud"));
			
			//Check for password fields and set them accordingly
			String pwd = (String) customServer.get("meetings.password");
			if((pwd != null) && (!pwd.equals(""))){
				PreferencesUtil.storePassword(serverId, "meetings.password", pwd);
			}
			
			String broadcastToolsProxyPwd = (String) customServer.get("broadcastToolsPasswordProxy");
			if((broadcastToolsProxyPwd != null) && (!broadcastToolsProxyPwd.equals(""))){
				PreferencesUtil.storePassword(serverId, "broadcastToolsPasswordProxy", broadcastToolsProxyPwd);
			}
			
			String broadcastToolsReversePwd = (String) customServer.get("broadcastToolsPasswordReverse");
			if((broadcastToolsReversePwd != null) && (!broadcastToolsReversePwd.equals(""))){
				PreferencesUtil.storePassword(serverId, "broadcastToolsPasswordReverse", broadcastToolsReversePwd);
			}
		}
	
		//Update the model
		PreferencesUtil.editMeetingServerCommunity(serverName, serverId, managedMeetingServer);
		//write changes
    	MeetingsPlugin.getDefault().savePluginPreferences();

	    notifyListeners("MeetingServerChanged", managedMeetingServer);
			
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(MeetingServersMgr.class.getName(), "editServerCommunity");
		}		

		return managedMeetingServer;
	}
	
	/**
	 * Remove a MeetingServer. Makes a call to the managed preferences, the plugin preferences, and 
	 * notifies the listeners
	 * @param serverId the server id to remove
	 */
	public void removeServerCommunity(String serverId)
	{
		
		if(logger.isLoggable(Level.FINER)){
			logger.entering(MeetingServersMgr.class.getName(), "removeServerCommunity");
		}
		
		MeetingServerConfig comm = PreferencesUtil.removeCommunityByName(serverId);
		IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();
		
		//This code removes entries from the pool list preferences
		StringBuffer buf = new StringBuffer();
		// Only manually listed servers have their prefixed keys blanked and their id dropped from
		// MeetingServerIds. The single managed server's keys are left as configured.
		if(!comm.getIsSingleManagedPreferenceConfigured()){
			deletePreferences(store, serverId);		
			String ids = store.getString("MeetingServerIds");
			String[] tmpIds = ids.split(";");
			boolean first = false;
			// This rebuilds the id list without serverId. The first flag keeps the separator off
			// the front, so "a;b;c" minus "b" gives "a;c".
			for(int idIndex = 0; idIndex < tmpIds.length; idIndex++) {
				if(!tmpIds[idIndex].equals(serverId)) {
					if (!first) {
						buf.append(tmpIds[idIndex]);
						first = true;
					} else {
						buf.append(";");
						buf.append(tmpIds[idIndex]);
					}
				}
			}
			store.setValue("MeetingServerIds", buf.toString());
		}
		
		//remove the community string associated with this user
		PreferencesUtil.deleteAccount(serverId);
		
		if(store.getString("LastActiveServer").equals(serverId)){
			//Set the last active server to the first one in the list, if there
			//is one, to account for the one which was deleted
			String[] strings = buf.toString().split(";");
			if(strings.length > 0){
				//The old server was deleted, set the first one up
				store.setValue("LastActiveServer", strings[0]);
			} else {
				store.setValue("LastActiveServer", "");
			}
		}
		
		//write changes
    	MeetingsPlugin.getDefault().savePluginPreferences();
		
		notifyListeners("MeetingServerRemoved", comm);
		
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(MeetingServersMgr.class.getName(), "removeServerCommunity");
		}
	}
	
	/**
	 * Cleans up the preferences for the server
	 * 
	 * @param store the IPreferenceStore to use
	 * @param serverName name of the server node to delete
	 */
	private void deletePreferences(IPreferenceStore store, String serverName) {

		if(logger.isLoggable(Level.FINER)){
			logger.entering(MeetingServersMgr.class.getName(), "deletePreferences");
		}
		
		// Keys are blanked to "" rather than removed. This mirrors the prefixed keys read in
		// processMeetingServerPreferenceEntry.
		store.setValue(getPreferenceKey(serverName, "meetings.serverName"), "");
		store.setValue(getPreferenceKey(serverName, "meetings.serverPort"), "");
		store.setValue(getPreferenceKey(serverName, "serverConnectionType"), "");
		store.setValue(getPreferenceKey(serverName, "meetings.useSSLforLogin"), "");
		store.setValue(getPreferenceKey(serverName, "meetings.http"), "");
		store.setValue(getPreferenceKey(serverName, "useCommunityServer"), "");
		store.setValue(getPreferenceKey(serverName, "useDefaultCommunityCredentials"), "");
		store.setValue(getPreferenceKey(serverName, "communityServerName"), "");
		store.setValue(getPreferenceKey(serverName, "useCustomCredentials"), "");
		store.setValue(getPreferenceKey(serverName, "meetings.username"), "");
		store.setValue(getPreferenceKey(serverName, "meetings.password"), "");
		store.setValue(getPreferenceKey(serverName, "useHttpProxy"), "");
		store.setValue(getPreferenceKey(serverName, "proxyHost"), "");
		store.setValue(getPreferenceKey(serverName, "proxyPort"), "");
		store.setValue(getPreferenceKey(serverName, "proxyUserName"), "");
		store.setValue(getPreferenceKey(serverName, "reverseProxyBaseURL"), "");
		store.setValue(getPreferenceKey(serverName, "reverseProxyUserName"), "");
		store.setValue(getPreferenceKey(serverName, "isServerLocked"), "");
		store.setValue(getPreferenceKey(serverName, "meetings.serverId"), "");
    	MeetingsPlugin.getDefault().savePluginPreferences();

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(MeetingServersMgr.class.getName(), "deletePreferences");
		}
	}
	
	/**
	 * Retrieves all server communities currently stored
	 * 
	 * @return the server communities currently being managed
	 */
	public Map<String, MeetingServerConfig> getAllServerCommunities()
	{		
		return PreferencesUtil.getServerCommunities();
	}
	
	public String getDefaultServerCommunity()
	{
		return null;
	}
	
	public void addListener(IMeetingServerListener l)
	{
		listeners.add(l);
	}
	
	public void removeListener(IMeetingServerListener l)
	{
		listeners.remove(l);
	}
	
	/**
	 * Unknown event types are ignored. A removal event is sent only when the config is non-null,
	 * because listeners receive its id.
	 */
	protected void notifyListeners(String eventType, MeetingServerConfig meetingServer)
	{
		for(int i = 0; i < listeners.size(); i++)
		{
			IMeetingServerListener listener = listeners.get(i);
			if(eventType.equals("MeetingServerAdded"))
			{
				listener.meetingServerAdded(meetingServer);
			} else if(eventType.equals("MeetingServerRemoved")) {
				if(meetingServer != null){
					listener.meetingServerRemoved(meetingServer.getMeetingServerId());
				}
			} else if(eventType.equals("MeetingServerAvailable")){
				listener.meetingServerAvailable(meetingServer);
			} else if(eventType.equals("MeetingServerChanged")){
				listener.meetingServerChanged(meetingServer);
			}
		}
	}
}
