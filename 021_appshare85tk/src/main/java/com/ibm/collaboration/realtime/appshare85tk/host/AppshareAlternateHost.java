package com.ibm.collaboration.realtime.appshare85tk.host;

import com.ibm.collaboration.realtime.appshare85tk.AppsharePlugin;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.shelf.LoginSession;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.SessionManager;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.OnPremiseMeetingServerConfig;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;

/**
 * Reads alternate Meeting server settings from the plugin preferences and logs a shelf session in
 * to that server. The configuration built by getAlternateMeetingsServerConfig is kept and reused
 * by later logins.
 */
public class AppshareAlternateHost{
	private Preferences _prefs = null;
	private LoginSession altLoginSession = null;
	private MeetingServerConfig _config = null;
	/**
	 * Shared by all instances: a host or viewer makes a new one for each share, while the shelf
	 * session the countdown ends is the same.
	 */
	private static Timer _timerAutoLogout = null;
	/**
	 * 240000 ms is 4 minutes.
	 */
	private static final int AUTOALTSERVERLOGOUTDELAYMSEC=240000;
	static final Logger logger = Logger.getLogger(AppshareHost.class.getName());

	public AppshareAlternateHost() {
		// Needs the plugin already constructed, otherwise getDefault returns null here. The
		// getters read the preferences on each call, so later edits are seen.
		_prefs=AppsharePlugin.getDefault().getPluginPreferences();	
	}

	/**
	* Get current alternate Meeting server name based on the user's Eclipse preferences.
	* 
	* @return Alternate Meeting server Name from the Eclipse Preferences.
	*/
	public String getCurrentServerName(){
		return _prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_NAME);
	}
	
	/**
	* Get current alternate Meeting server URL based on the user's Eclipse preferences.
	* 
	* @return Alternate Meeting server URL from the Eclipse Preferences.
	*/
	public String getCurrentServerURL(){
		return _prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_URL);
	}

	/**
	* Get current alternate Meeting server port based on the user's Eclipse preferences.
	* 
	* @return Alternate Meeting server Port from the Eclipse Preferences.
	*/
	public String getCurrentServerPort(){
		return _prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_PORT);
	}
	
	/**
	* Creates an ALTERNATE Meeting session in the ALTERNATE RTC Meeting server.
	* 
	* @param shelfSession The {@link ShelfSession} used to log in to the Meeting server.
	* @param listener The listener that should be notified when there is a login error. 
	*/
	public boolean loginAlternateServer(final ShelfSession shelfSession,IShelfSessionLoginListener listener){
		// Uses the configuration from the last getAlternateMeetingsServerConfig call. Returns true
		// at once when the shelf session has a server name and the reused login session is marked
		// logged in.
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: loginAlternateServer()");
		}
		
		boolean valid=false;
		if(altLoginSession==null){
			altLoginSession= new LoginSession();
		}

		//Logout from new server after 4 minute timeout
		if(_timerAutoLogout!=null)
			_timerAutoLogout.cancel();
		_timerAutoLogout=new Timer("TimerAutoLogoutAltServer", true);
		// Scheduled before the logged-in check, so every call, including one that returns early,
		// restarts the 4 minute countdown that destroys the shelf session and clears the logged-in flag.
		_timerAutoLogout.schedule(new TimerTask(){
			public void run(){
				shelfSession.destroySession();
				if(altLoginSession!=null) 
					altLoginSession.setLoggedIn(false);
			}
		},AUTOALTSERVERLOGOUTDELAYMSEC);


		if(shelfSession.getCurrentServerName()!=null && altLoginSession.isLoggedIn()){
			if(listener!=null)  
				listener.login(true);
			return(true);
		}
		// Replaces the shelf session's server settings before its credentials are read for the
		// login below.
		shelfSession.setServerConfig(_config,  false);
		try {
			valid = doLoginSession(shelfSession, altLoginSession, listener, shelfSession.getMeetingServerConfig().getLoginUserName(), shelfSession.getMeetingServerConfig().getPassword());
		} catch (Exception e) {
			// After an exception here the method returns false.
			e.printStackTrace();
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: loginAlternateServer()");
		}
		return valid;
	}

	/**
	* Create login session
	* @param shelfSession
	* @param loginSession
	* @param listener
	* @param username
	* @param password
	* @return true if the login succeeded
	*/
	private boolean doLoginSession(ShelfSession shelfSession, LoginSession loginSession, IShelfSessionLoginListener listener, String username, String password) {
		boolean valid=false;

		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: doLoginSession()");
		}
		
		try {
			// The same login session is reused across calls, so its listeners are removed before
			// initSession and added again after it.
			manageSessionListeners(shelfSession, loginSession, false);
			shelfSession.initSession();
			manageSessionListeners(shelfSession, loginSession, true);
			loginSession.setSession(shelfSession);
			// Reset before the attempt. A stale true from an earlier login would make the next
			// loginAlternateServer call return early without logging in.
			loginSession.setLoggedIn(false);
			loginSession.setListener(listener);
			valid = shelfSession.loginSession(username, password);
		}
		catch (Exception exception) {
			// Any failure during setup or login is logged at INFO and reported as false, never
			// thrown.
			valid = false;
			if(logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, exception.getMessage(), exception);
			}
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: doLoginSession()");
		}
		return valid;
	}

	/**
	* Manage session listeners
	* @param shelfSession
	* @param loginSession
	* @param addListener
	*/
	private void manageSessionListeners(ShelfSession shelfSession, LoginSession loginSession, boolean addListener) {
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: manageSessionListeners()");
		}
		
		NotificationCenter notificationCenter = shelfSession.getNotificationCenter();
		if (addListener) {
			notificationCenter.addNotificationListener("LoginSuccess", loginSession);
			notificationCenter.addNotificationListener("LoginFailed", loginSession);
			notificationCenter.addNotificationListener("LoginError", loginSession);
			notificationCenter.addNotificationListener("SessionAccessForbidden", loginSession);
			notificationCenter.addNotificationListener("ConnectionFailed", loginSession);
		}
		else {
			notificationCenter.removeNotificationListener("LoginSuccess", loginSession);
			notificationCenter.removeNotificationListener("LoginFailed", loginSession);
			notificationCenter.removeNotificationListener("LoginError", loginSession);
			notificationCenter.removeNotificationListener("SessionAccessForbidden", loginSession);
			notificationCenter.removeNotificationListener("ConnectionFailed", loginSession);
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: manageSessionListeners()");
		}
	}	
	
	/**
	* Check if alternate server is in use.
	* 
	* @return true if the alternative server is being used.
	*/
	public Boolean useAlternateServer(){
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: useAlternateServer()");
		}
		
		// True only when the preference is on and the current shelf server name differs, ignoring
		// case, from the alternate server name. If the current server already is the alternate
		// one, the result is false.
		if(_prefs.getBoolean(AppsharePlugin.PREFS_USE_ALTERNATE_MEETING_SERVER)){
			String altServerName=_prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_NAME);
			return !altServerName.equalsIgnoreCase(MeetingShelfController.getDefault().getShelfSession().getCurrentServerName());
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: useAlternateServer()");
		}
		return false;
	}
	
	/**
	* Populates a configuration object that stores all the server attributes needed to connect to the 
	* alternate RTC Meeting server
	* @return MeetingServerConfig Configuration object with all the attribute needed to log in into the alternate RTC Meeting server
	*/
	public MeetingServerConfig getAlternateMeetingsServerConfig(){
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: getAlternateMeetingsServerConfig()");
		}
		
		Map config = new LinkedHashMap();
		String serverName = "";
		String communityServerName="";
		String serverURL = "";
		String serverPort = "";
		String serverConnectionType = "";
		String isHTTP = "";
		String useSSLforLogin = "";
		String useCommunityServer="true";
		String useCustomCredentials="false";
		Boolean useTokens= _prefs.getBoolean(AppsharePlugin.PREFS_ALTERNATE_COMMUNITY_USE_TOKENS);
		
		communityServerName=_prefs.getString(AppsharePlugin.PREFS_ALTERNATE_COMMUNITY_SERVER_NAME);
		serverURL=_prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_URL);
		serverPort=_prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_PORT);
		serverConnectionType="0"; //This parameter is ignored.
		useSSLforLogin=Boolean.toString(_prefs.getBoolean(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_USESSLFORLOGIN));
		// Any protocol other than "http", ignoring case, gives "false", including an empty
		// preference.
		isHTTP=Boolean.toString(_prefs.getString(AppsharePlugin.PREFS_ALTERNATE_MEETING_SERVER_PROTOCOL).equalsIgnoreCase("http"));

		// The URL preference goes under the serverName key; serverId stays empty.
		config.put("meetings.serverName", serverURL);
		config.put("meetings.serverId", serverName);
		config.put("meetings.serverPort", serverPort);
		config.put("serverConnectionType", serverConnectionType);		
		config.put("meetings.useSSLforLogin", useSSLforLogin);		
		config.put("meetings.http", isHTTP);		
		config.put("useCommunityServer",useCommunityServer);		
		config.put("communityServerName",communityServerName);	
		config.put("useCustomCredentials",useCustomCredentials);
		// Each call builds a fresh configuration and replaces the one later used by
		// loginAlternateServer and sessionLogin.
		_config = new OnPremiseMeetingServerConfig(config, false);
		_config.setShouldUseCommunityTokens(useTokens);
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: getAlternateMeetingsServerConfig()");
		}
		
		return _config;
	}

	/**
	* Logs the session's connection manager in with the alternate server configuration
	* @param session
	*/
	public void sessionLogin(Session session) {
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: sessionLogin()");
		}
		
		// Logs in with the configuration from the last getAlternateMeetingsServerConfig call.
		SessionManager.getSharedSessionManager().getConnectionManagerForSession(session.getSpaceId()).login (_config,"rtcauth");
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: sessionLogin()");
		}
	}

	
	
	
	
	
}
