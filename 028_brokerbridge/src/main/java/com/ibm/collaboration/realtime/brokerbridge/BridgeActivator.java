/*
 * Runs as the plug-in activator: on bundle start it caches three broker preferences and copies
 * language, meeting-server and one further integration preference into current-user registry
 * values. A separate call to doStartBroker writes launcher and process details to the registry,
 * creates the carpet client, starts a local micro broker through MicroBrokerManager, connects a
 * broker client to it, links the two clients and subscribes to the main request topic. A static
 * started flag keeps that sequence from running twice until stop or a start failure clears it.
 * Teardown, both in stop and on a start failure, disconnects the broker client, then the carpet
 * client, then stops the broker. Registry write failures are caught and logged at FINE rather than
 * thrown.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.tivoli.agentext.win32.registry.Registry;
import com.ibm.tivoli.agentext.win32.registry.RegistryException;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.BundleContext;

public class BridgeActivator extends Plugin {

    /**
     * The logger is named after the package, so level settings for that name control it; most FINE
     * messages here are guarded by isLoggable so their strings are built only when that level is
     * on.
     */
    public static final Logger logger = Logger.getLogger( BridgeActivator.class.getPackage().getName() );
    /**
     * Built once during class initialization, before any instance exists, and only read afterwards
     * by setOfficeIntegrationRegistryValues.
     */
    private static final Map<String,Integer[]> langMap = createLangMap();
    /**
     * Property looked up in the launcher properties; its value may hold ${name} placeholders,
     * which getResolvedRcpLauncherProperty expands.
     */
    private static final String NOTES_LAUNCHER_PROP_NAME = "config.notes.restartExe.win32";

    public static final String PREF_START_BROKER = "startBroker";
    public static final String PREF_START_BROKER_DELAY = "startBrokerDelay";
    public static final String PREF_BROKER_STARTED_MAX_CHECK = "brokerStartedMaxCheck";
    /**
     * Value names written under the toolbar options key by createRegistryKeyEntry; the launcher
     * type is 0 for the standalone launcher and 1 for the launcher found through the property
     * above.
     */
    public static final String REG_SAMETIME_LOCATION = "SametimeLocation";
    public static final String REG_SAMETIME_LAUNCHER = "SametimeLauncher";
    public static final String REG_SAMETIME_LAUNCHER_TYPE = "SametimeLauncherType";
    public static final int REG_SAMETIME_LAUNCHER_TYPE_ST_VALUE = 0;
    public static final int REG_SAMETIME_LAUNCHER_TYPE_NOTES_VALUE = 1;
    public static final String REG_SAMETIME_PROCESS = "SametimeProcess";
    public static final String REG_SAMETIME_ISLAUNCHABLE = "SametimeLaunchable";
    
    /**
     * Context is held from start until stop; the three broker objects are created only in
     * doStartBroker and cleared by releaseBrokerObjects or stop.
     */
    private BundleContext _bundleContext = null;
    private MicroBrokerManager _brokerMgr = null;
    private BridgeBrokerClient _brokerClient = null;
    private BridgeCarpetClient _carpetClient = null;
    /**
     * Static, so shared by every instance; it stops doStartBroker from starting a second broker
     * until stop or a failed start resets it.
     */
    private static boolean _started = false;
    /**
     * Filled once in initPrefs at bundle start, so preference changes made later take effect only
     * after the bundle restarts.
     */
    private boolean _startBroker;
    private long _startBrokerDelay;
    private int _brokerStartedMaxCheck;
    
    /**
     * Publishes this object for getInstance; until the framework constructs the activator
     * getInstance returns null, and the most recent construction wins.
     */
    public BridgeActivator() {
    	_instance = this;
    }

    private static BridgeActivator _instance;
    public static BridgeActivator getInstance() { return _instance; }
    
    @Override
    public void start(BundleContext context) throws Exception 
    {
    	super.start(context);

    	_bundleContext = context;
        // Runs on every bundle start, so the registry values are refreshed each time, while the
        // broker itself is started only through doStartBroker.
        initPrefs();
    }
	
	private void initPrefs() {
		// Each lookup passes null for the node list, so the service's default scope order decides
		// where a value comes from.
		IPreferencesService prefs = Platform.getPreferencesService();
        _startBroker = prefs.getBoolean(GLOBAL_PREF_QUALIFIER, PREF_START_BROKER, false, null);
        _startBrokerDelay = prefs.getLong(GLOBAL_PREF_QUALIFIER, PREF_START_BROKER_DELAY, 0, null);
        // Defaults are broker off, zero delay and 6 checks; the check count is later passed to
        // setBrokerStartedMaxCheckTries.
        _brokerStartedMaxCheck = prefs.getInt(GLOBAL_PREF_QUALIFIER, PREF_BROKER_STARTED_MAX_CHECK, 6, null);

        // Each writer catches its own registry errors, so a failure in one does not stop the next.
        setOfficeIntegrationRegistryValues();
        setMeetingServerRegistryValues();
        setSharePointIntegrationRegistryValues();
        
    }

    /**
     * Preference values: "regionalsettings", the default, removes the language values; "client"
     * derives them from the JVM default locale; any other value leaves the registry unchanged.
     */
    private static final String OI_LANGUAGE_PREFERENCE = "language";
    private static final String OI_LANGUAGE_REGIONAL_PREF = "regionalsettings";
    private static final String OI_LANGUAGE_CLIENT_PREF = "client";

    
    /**
     * Preference names read under the global qualifier; the two editable flags and the alert level
     * also serve as registry value names.
     */
    private static final String MEETING_85_EDITABLE = "Mtg85SettingsEditable";
    private static final String MEETING_80X_EDITABLE  = "Mtg802SettingsEditable";
    private static final String MEETING_SERVER_URL = "MeetingServerUrl";
    private static final String MEETING_SERVER_USES_SSO = "MeetingServerUsesSSO";
    private static final String MEETING_SERVER_CREATE_MEETINGS = "AlwaysCreateMeetings";
    private static final String MEETING_85_SERVER_URL = "Meeting85Server";
    private static final String MEETING_85_SERVER_USES_SSO = "Meeting85ServerUsesSSO";

    /**
     * Value names under the meeting options key: the first holds the single server URL, the list
     * value holds "url||sso;" entries, and the choice value receives 1 when the list is seeded and
     * 0 when the single server is seeded.
     */
    private static final String MEETING_OPTIONS_SERVER_REG_KEY = "{303B706A-75B0-11DD-BB92-457356D89593}";
    private static final String MEETING_OPTIONS_SERVER_USES_SSO_REG_KEY = "UseSSO";
    private static final String MEETING_OPTIONS_ALWAYS_CREATE_MEETING_REG_KEY = "CreateMeetings";
    private static final String MEETING_OPTIONS_SERVER_85_LIST_REG_KEY = "MeetingServerList";
    private static final String MEETING_OPTIONS_SERVER_CHOICE_REG_KEY = "MeetingServerChoice";

    private static final String MEETING_ROOM_PWD_ALERT_LEVEL = "AlertIfNoMtgRoomPwd";

    /**
     * Used both as the preference name and as the registry value name.
     */
    private static final String SHAREPOINT_HIDE_OUTLOOK_OPTIONS = "hideOutlookOptions";
    
    /**
     * Full key paths under the current-user hive, in the form the Registry calls take.
     */
    private static final String LANGUAGE_OPTIONS_REG_KEY = "\\HKEY_CURRENT_USER\\Software\\IBM\\Sametime\\Office\\Language";
    private static final String MEETING_OPTIONS_REG_KEY = "\\HKEY_CURRENT_USER\\Software\\IBM\\Sametime\\Office\\MeetingOptions";
    private static final String SHAREPOINT_OPTIONS_REG_KEY = "\\HKEY_CURRENT_USER\\Software\\IBM\\Sametime\\Office\\Sharepoint";

	/**
	 * Matches ${name}, where name uses only letters, digits, underscore and dot; nested braces are
	 * not matched.
	 */
	private static final String RCP_LAUNCHER_PROP_REGEX = "\\$\\{[a-zA-Z_0-9\\.]+\\}";
	
    /**
     * Qualifier for the three broker preferences read in initPrefs.
     */
    private static final String GLOBAL_PREF_QUALIFIER = "com.ibm.collaboration.realtime";
    private static final String OI_PREF_QUALIFIER = "com.ibm.collaboration.realtime.oi";
	private static final String SHAREPOINT_PREF_NS = "com.ibm.collaboration.realtime.oi.sharepoint";
    
    private static final String OFFICE_INTEGRATION_PREF_QUALIFIER = "com.ibm.collaboration.realtime.oi";
    
    /**
     * Reads the language preference and either clears or sets the primary and sublang values; a
     * locale missing from langMap, and any preference value other than the two known ones, writes
     * nothing and keeps the old values.
     */
    private static void setOfficeIntegrationRegistryValues() {
		
		String langPreference = Platform.getPreferencesService().getString(
				OI_PREF_QUALIFIER, OI_LANGUAGE_PREFERENCE, OI_LANGUAGE_REGIONAL_PREF, null);

		try {
			if ( langPreference.equals(OI_LANGUAGE_REGIONAL_PREF) ) {
				//delete the language keys so OI uses reg settings
				Registry.deleteValue(LANGUAGE_OPTIONS_REG_KEY, "primary");
				Registry.deleteValue(LANGUAGE_OPTIONS_REG_KEY, "sublang");

			}
			else if ( langPreference.equals(OI_LANGUAGE_CLIENT_PREF) ) {
				// Tries language plus country first: locale pt_BR gives key "pt_BR", entry {22,
				// 1}, so primary becomes 22 and sublang 1.
				String lang = Locale.getDefault().getLanguage() +
						"_" + Locale.getDefault().getCountry();
				Integer[] langInt = langMap.get(lang);
				if ( langInt != null ) {
					Registry.setInt(LANGUAGE_OPTIONS_REG_KEY, "primary", langInt[0]);
					// sublang is written only when the entry has a second element. A
					// single-element entry removes any existing sublang value.
					if ( langInt.length > 1 )
						Registry.setInt(LANGUAGE_OPTIONS_REG_KEY, "sublang", langInt[1]);
					else
						Registry.deleteValue(LANGUAGE_OPTIONS_REG_KEY, "sublang");
				}
				else {
					// Falls back to the bare language: en_GB has no entry, so "en" gives {9},
					// primary becomes 9 and sublang is removed; if the language is missing too,
					// nothing is written.
					lang = Locale.getDefault().getLanguage();
					langInt = langMap.get(lang);
					if ( langInt != null ) {
						Registry.setInt(LANGUAGE_OPTIONS_REG_KEY, "primary", langInt[0]);
						if ( langInt.length > 1 )
							Registry.setInt(LANGUAGE_OPTIONS_REG_KEY, "sublang", langInt[1]);
						else
							Registry.deleteValue(LANGUAGE_OPTIONS_REG_KEY, "sublang");
					}					
				}
			}
			
		} catch (Exception e) {
			// Registry failures are only logged at FINE and then dropped.
			if ( logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Error writing value into Language registry key", e);
			}
		}        
    }


    /**
     * Windows only. The editable flags are rewritten on every start, but server, alert and choice
     * values are only seeded when the registry lacks them, so values already stored there are
     * kept.
     */
    private static void setMeetingServerRegistryValues() {
       
        if ( OSUtils.isWin32() ) { 

            try {
                IPreferencesService prefs = Platform.getPreferencesService();

                //MEETING_80X_EDITABLE 
                boolean mtg80xEditable = true;
                //FIXME use bundle id constant
                String editable = prefs.getString("com.ibm.collaboration.realtime", MEETING_80X_EDITABLE, null,null);
                // An absent or empty preference keeps the default true; any other text that is not
                // "true", ignoring case, gives false.
                if ( editable != null && editable.length() != 0 )
                	mtg80xEditable = Boolean.parseBoolean(editable);
                Registry.setInt(MEETING_OPTIONS_REG_KEY, MEETING_80X_EDITABLE, mtg80xEditable ? 1 : 0);               
                if (logger.isLoggable(Level.FINE)) {
                	logger.log(Level.FINE, "Writing value " + mtg80xEditable + " into MeetingOptions registry key " + MEETING_80X_EDITABLE);
                }                

                //MEETING_85_EDITABLE
                boolean mtg85Editable = true;
                //FIXME use bundle id constant
                editable = prefs.getString("com.ibm.collaboration.realtime", MEETING_85_EDITABLE, null,null);
                if ( editable != null && editable.length() != 0 )
                	mtg85Editable = Boolean.parseBoolean(editable);
                Registry.setInt(MEETING_OPTIONS_REG_KEY, MEETING_85_EDITABLE, mtg85Editable ? 1 : 0);               
                if (logger.isLoggable(Level.FINE)) {
                	logger.log(Level.FINE, "Writing value " + mtg85Editable + " into MeetingOptions registry key " + MEETING_85_EDITABLE);
                }                
                
                ///MEETING_SERVER_85_LIST_REG_KEY
                String val = getRegistryValue(MEETING_OPTIONS_SERVER_85_LIST_REG_KEY );
               
                // Seeds the list only when it is empty and a URL preference exists: URL "srv" with
                // SSO "true" is written as "srv||1;" and the choice is set to 1.
                if (val == null || val.length() == 0) {
	                 //read 8.5 settings from preferences and write them into registry                   
	                 //no syntax checks on URL
	                 String url = prefs.getString("com.ibm.collaboration.realtime", MEETING_85_SERVER_URL, null, null);
	                 String sso = prefs.getString("com.ibm.collaboration.realtime", MEETING_85_SERVER_USES_SSO, null, null);
	                 boolean sso_value = false;
	                 // A missing SSO preference counts as false.
	                 if ( sso != null )
	                    sso_value = Boolean.parseBoolean(sso);                            
	                              	 	 
	                 if ( url != null && url.length() != 0 ) {
	                 	String entry = url + "||" + (sso_value ? "1" : "0") +";";
	                 	
	                 	if (logger.isLoggable(Level.FINE)) {
	                 		logger.log(Level.FINE, "Writing value " + entry + " into MeetingOptions registry key " + MEETING_OPTIONS_SERVER_85_LIST_REG_KEY); 
	                 	}
	                 	Registry.setString(MEETING_OPTIONS_REG_KEY, MEETING_OPTIONS_SERVER_85_LIST_REG_KEY, entry );
	                 	
	                  //	default server choice is 8.5
                		if (logger.isLoggable(Level.FINE)) {
                			logger.log(Level.FINE, "Writing value " + 1 + " into MeetingOptions registry key " + MEETING_OPTIONS_SERVER_CHOICE_REG_KEY);
                		}
	                 	Registry.setInt(MEETING_OPTIONS_REG_KEY, MEETING_OPTIONS_SERVER_CHOICE_REG_KEY, 1 );
	                 }                	 
                }
                
	            //MEETING_ROOM_PWD_ALERT_LEVEL
	            int alertLevel = 0;
	            editable = prefs.getString("com.ibm.collaboration.realtime", MEETING_ROOM_PWD_ALERT_LEVEL, null,null);
	            // "require" maps to 3, "alert" to 1, and any other text, including no preference,
	            // to 0, ignoring case.
	            if ( "require".equalsIgnoreCase(editable)) alertLevel = 3;
	            else if ( "alert".equalsIgnoreCase(editable)) alertLevel = 1;
	            else alertLevel = 0; //never
	            //only set this config value if not already in registry
	            try{
	            	// Used only to test whether the value exists: a RegistryException means it is
	            	// missing and the computed level is written; any stored level is kept as it
	            	// is.
	            	Registry.getInt(MEETING_OPTIONS_REG_KEY, MEETING_ROOM_PWD_ALERT_LEVEL);
	            } catch (RegistryException e) {
		            Registry.setInt(MEETING_OPTIONS_REG_KEY, MEETING_ROOM_PWD_ALERT_LEVEL, alertLevel );               		            	
	            }            

                //write the meeting server, UseSSO and CreateMeetings values if no server is in the registry yet
                String server380_URL = prefs.getString("com.ibm.collaboration.realtime", MEETING_SERVER_URL, null, null);
                String server380_UseSSO = prefs.getString("com.ibm.collaboration.realtime", MEETING_SERVER_USES_SSO, null, null);
                String server380_alwaysCreate = prefs.getString("com.ibm.collaboration.realtime", MEETING_SERVER_CREATE_MEETINGS, null, null);
	                
                boolean alwaysCreate = false;
                // The single server is seeded only when the registry has no value under that name
                // and the URL preference is non-empty.
                String server380_old = getRegistryValue(MEETING_OPTIONS_SERVER_REG_KEY);
                if (server380_old == null || server380_old.length() == 0) {
                
                	if (server380_URL != null && server380_URL.length() > 0 ) {
                		//write the server and preferences values into registry
                		//always write the server
                		if (logger.isLoggable(Level.FINE)) {
                			logger.log(Level.FINE, "Writing value " + server380_URL + " into MeetingOptions registry key " + MEETING_OPTIONS_SERVER_REG_KEY);
                		}
	                	Registry.setString(MEETING_OPTIONS_REG_KEY,MEETING_OPTIONS_SERVER_REG_KEY, server380_URL);                    	 	
	                	
	                	//UseSSO writing always (default is false);
	                	boolean ssoValue = false;
		                if ( server380_UseSSO != null )
		        		 	ssoValue = Boolean.parseBoolean(server380_UseSSO);
                		if (logger.isLoggable(Level.FINE)) {
                			logger.log(Level.FINE, "Writing value " + ssoValue + " into MeetingOptions registry key " + MEETING_OPTIONS_SERVER_USES_SSO_REG_KEY);
                		}
	                	// The SSO value is always written here, as 1 or 0.
	                	Registry.setInt(MEETING_OPTIONS_REG_KEY,MEETING_OPTIONS_SERVER_USES_SSO_REG_KEY,  ssoValue ? 1 : 0 );
	                	
	                	//always create only be written as true if SSO is also true
	        		 	if ( server380_alwaysCreate != null && ssoValue ) {
	        		 		alwaysCreate = Boolean.parseBoolean(server380_alwaysCreate);        		 		
	        		 	}
                		if (logger.isLoggable(Level.FINE)) {
                			logger.log(Level.FINE, "Writing value " + alwaysCreate + " into MeetingOptions registry key " + MEETING_OPTIONS_ALWAYS_CREATE_MEETING_REG_KEY);
                		}
  	                	// Example: SSO "true" with always-create "true" writes 1; SSO "false"
  	                	// writes 0 whatever the always-create preference says.
  	                	Registry.setInt(MEETING_OPTIONS_REG_KEY,MEETING_OPTIONS_ALWAYS_CREATE_MEETING_REG_KEY,  alwaysCreate ? 1 : 0 );
	                	if (logger.isLoggable(Level.FINE)) {
	                		logger.log(Level.FINE, "Writing value " + 0 + " into MeetingOptions registry key " + MEETING_OPTIONS_SERVER_CHOICE_REG_KEY);
	                	}

	                	// When both server blocks run in the same call, this overwrites the choice
	                	// of 1 written above, so the final choice is 0.
	                	Registry.setInt(MEETING_OPTIONS_REG_KEY,MEETING_OPTIONS_SERVER_CHOICE_REG_KEY,  0 );	                	 	
                	}                	 
                }
                
            } catch (Exception e) {
            	// A failure stops the remaining steps; values already written stay in the
            	// registry.
            	if (logger.isLoggable(Level.FINE)) {
            		logger.log(Level.FINE, "Error writing value into MeetingOptions registry key", e);
            	}        	
            }        
        }               
            	
    }

    /**
     * Windows only; writes the boolean preference, default false, as 1 or 0 on every start.
     */
    private static void setSharePointIntegrationRegistryValues() {

        if ( OSUtils.isWin32() ) { 

            try {
            	Registry.setInt(SHAREPOINT_OPTIONS_REG_KEY, SHAREPOINT_HIDE_OUTLOOK_OPTIONS, Platform.getPreferencesService().getBoolean(SHAREPOINT_PREF_NS, SHAREPOINT_HIDE_OUTLOOK_OPTIONS, false, null) ? 1 : 0);               
            } catch (Exception e) {
            	if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Error writing value into MeetingOptions registry key", e);
            	}        	
            }        
        }  
    }
    
    //returns the broker preference value
    protected boolean startBroker() { return _startBroker; }
    
    //returns the broker start delay preference value
    protected long getStartBrokerDelay() { return _startBrokerDelay; }
    
    /**
     * Does nothing while _started is set. Otherwise it writes the registry entries, then creates
     * the carpet client; the broker is started only if that succeeded. Exceptions other than the
     * caught types propagate to the caller.
     */
    protected void doStartBroker() {
    	
    	if (logger.isLoggable(Level.INFO)) {
    		logger.info(LogMessages.info_brokerbridgeInitiated);
    	}
    	 
    	if (!_started)
    	{
    		
    		// Runs before any broker work, so each retry after a failure writes these registry
    		// values again.
    		createRegistryKeyEntry();
    		
	        try
	        {
	           // If creation or listener registration throws IllegalStateException, the method
	           // returns before touching the broker and _started stays false, so a later call can
	           // try again.
	           _carpetClient = new BridgeCarpetClient();
	           _carpetClient.registerListeners();
	           
	        } catch (IllegalStateException e) {
	        	_carpetClient = null;
	        	_started = false;
	        	if (logger.isLoggable(Level.FINE)) {
	        		logger.log(Level.FINE, LogMessages.cantStartBroker, e);
	        	}
	            return;
	        }
	
	        if ( _carpetClient != null )
	        {
	        	try
	        	{
	        		// _started is set before the broker starts and is reset on failure, so a later
	        		// call retries. Objects created before the failure are released on failure.
	        		_started = true;
	        		_brokerMgr = new MicroBrokerManager(_bundleContext, "ST8xBroker" );
	        		_brokerMgr.setBrokerStartedMaxCheckTries(_brokerStartedMaxCheck);
		        	// The configured check count is set on the manager before startBroker is
		        	// called; the broker is started before the client that connects to it is
		        	// created.
		        	_brokerMgr.startBroker();
		        	
	        		// The client targets a fixed local TCP endpoint.
	        		_brokerClient = new BridgeBrokerClient
	        		(
	        			"tcp://127.0.0.1:51883"
	        		);
	        		
	        		// The carpet client gets the broker client before the subscription is made;
	        		// the 0 argument is passed as is.
	        		_carpetClient.setBrokerClient(_brokerClient);
			        _brokerClient.subscribe(BridgeConstants.MAIN_REQ_TOPIC,
		        	        0);
	            }
	            catch (Exception e)
	            {
	        		if (logger.isLoggable(Level.FINE)) {
	        		    logger.log(Level.FINE, LogMessages.cantStartBroker, e);
	        		}
	        		// Disconnects and stops whatever was created before the failure and clears all
	        		// three fields, including the carpet client created earlier.
	        		releaseBrokerObjects();
	        		_started = false;		    
	            }
	        }
    	}
    	
    }

    /**
     * Each shutdown step has its own try, so one failure does not skip the rest; those failures
     * are logged at FINE without a level check, and all three fields are set to null at the end.
     */
    private void releaseBrokerObjects() {
    	try {
    		if (_brokerClient != null) _brokerClient.disconnect();
    	} catch (Exception e) {
    		logger.log(Level.FINE, LogMessages.cantStartBroker, e);
    	}
    	try {
    		if (_carpetClient != null) _carpetClient.disconnect();
    	} catch (Exception e) {
    		logger.log(Level.FINE, LogMessages.cantStartBroker, e);
    	}
    	try {
    		if (_brokerMgr != null) _brokerMgr.stopBroker();
    	} catch (Exception e) {
    		logger.log(Level.FINE, LogMessages.cantStartBroker, e);
    	}
    	_brokerClient = null;
    	_carpetClient = null;
    	_brokerMgr = null;
    }

    /**
     * Windows only. Writes the launcher location, name and type for whichever launcher applies,
     * then the process name; one exception ends the remaining writes and is logged at FINE.
     */
    private void createRegistryKeyEntry()
    {
		if ( OSUtils.isWin32() ) {        
			String key = "\\HKEY_CURRENT_USER\\Software\\IBM\\Sametime\\Office\\ToolbarOptions";
            try {
                // Standalone case: path "D:\app" and name "run.exe" give the file
                // "D:\app\run.exe"; the three values are written only if that file exists.
                boolean isStandalone = PlatformUtil.isStandalone();

                if (isStandalone)
                {
                	String sLauncherExe = OSUtils.getLauncherName();
                	String sLauncherPath = OSUtils.getLauncherPath();
                	
               		File launcherExeFullName = new File(sLauncherPath + File.separator+ sLauncherExe);
                	if (launcherExeFullName != null && launcherExeFullName.exists())
                	{
                    	Registry.setString(key, REG_SAMETIME_LOCATION, sLauncherPath );
                    	Registry.setString(key, REG_SAMETIME_LAUNCHER, sLauncherExe );
                    	Registry.setInt(key, REG_SAMETIME_LAUNCHER_TYPE, REG_SAMETIME_LAUNCHER_TYPE_ST_VALUE);
                	}
                }
                else
                {
                	if (PlatformUtil.isNotes())
                	{
                        // Other case: the resolved path is split into its parent directory as
                        // location and its file name as launcher, with type 1, but only when the
                        // path is non-empty and the file exists.
                        final String notesLauncher = getResolvedRcpLauncherProperty(NOTES_LAUNCHER_PROP_NAME);
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "Notes launcher path is " + notesLauncher);
                        }
                    	if (notesLauncher != null && notesLauncher.length() != 0)
                    	{
    	            		File notesLauncherFile = new File(notesLauncher);
    		                if ( notesLauncherFile != null && notesLauncherFile.exists() )
    		                {
                            	Registry.setString(key, REG_SAMETIME_LOCATION, notesLauncherFile.getParentFile().getPath() );
                            	Registry.setString(key, REG_SAMETIME_LAUNCHER, notesLauncherFile.getName() );
                            	Registry.setInt(key, REG_SAMETIME_LAUNCHER_TYPE, REG_SAMETIME_LAUNCHER_TYPE_NOTES_VALUE);
    		                }
    		            	else
                        	{
                             	if (logger.isLoggable(Level.FINE)) {
                             		logger.log(Level.FINE, "Launcher '"+notesLauncherFile +  "' doesn't exist");
                             	}    		            	
                        	}
                    	}
                    	else
                    	{
                         	if (logger.isLoggable(Level.FINE)) {
                         		logger.log(Level.FINE, "Property '" + NOTES_LAUNCHER_PROP_NAME + "' not found. Cannot set ST Launcher path & executable.");
                         	}            		
                    	}
                	}
                }
                    
                // The process name is written whichever branch ran, even when no launcher values
                // were written.
                String processName = OSUtils.getProcessName();
                
                if (logger.isLoggable(Level.FINE)) {
                	logger.log(Level.FINE, "Retrieved ProcessName = " + processName );
                }
	            
				Registry.setString(key,REG_SAMETIME_PROCESS, processName);         

            } catch (Exception e) {
                if ( logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Error writing  launcher exe location for AutoStartup", e);
                }
            }

    	}
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
    	// The base Plugin stop runs first, then the broker client and carpet client disconnect and
    	// the broker stops.
    	super.stop(context);

    	if (_brokerClient != null)
    	{
    		// Unlike releaseBrokerObjects, an exception from these calls leaves this method and
    		// skips the remaining steps.
    		_brokerClient.disconnect();
    	}

    	if (_carpetClient != null)
    	{
    		_carpetClient.disconnect();
    	}

    	_brokerClient = null;

    	if (_brokerMgr != null)
    	{
    		_brokerMgr.stopBroker();
    	}

    	_brokerMgr = null;
    	_bundleContext = null;
    	// Clearing the static flag lets a later start run doStartBroker again.
    	_started = false;
    }

    public static ILog log = null;
    //todo get this from plugin.xml
    public static String BUNDLE_ID = "com.ibm.collaboration.realtime.imhub"; // built into the contact-list bundle

    /**
     * Short alias that forwards to logFine, so the message is dropped unless FINE is enabled.
     */
    public static void logF(String message)
    {
    	logFine(message);
    }
    
//  a convenience method to log fine level message
    public static void logFine(String message) 
    {
    	if (logger.isLoggable(Level.FINE)) {
    		logger.log(Level.FINE, message);
      	}
    }           

  /*
     * Read the given value from MeetingOptions
     * @param valueName
     * @return
     * 
     * Note:  this does a case insensitive read and returns the value if found
     */
    private static String getRegistryValue(String valueName) {

    	// Returns null off Windows, for a null name, when no value name matches, or when the read
    	// fails.
    	String result = null;
    	if (OSUtils.isWin32() && valueName != null )
    	{
    		try {
    			String [] vals = Registry.childrenOfKey(MEETING_OPTIONS_REG_KEY, false );
    			int len = vals.length;
    			int count = 0;
    			// Stops at the first match: asking for "meetingserverlist" finds a stored
    			// "MeetingServerList" and reads it under its stored spelling.
    			while (result == null && count < len ) {
    				if ( valueName.equalsIgnoreCase(vals[count]) )     					
    					result = Registry.getString(MEETING_OPTIONS_REG_KEY, vals[count]);
    				++count;
    			}
    		}
    		catch (Exception e) {
    			if (logger.isLoggable(Level.FINE)) {
    				logger.log(Level.FINE, "Error reading children from MeetingOptions registry key", e);
    			}
    		}        	
    	}
    	return result;
    }

    /**
     * Returns the named launcher property with every ${name} placeholder expanded, or null if the
     * property is absent.
     */
    private static String getResolvedRcpLauncherProperty(final String propertyName)
    {
        String result = null;
        StringBuffer bufferedResult = null;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(BridgeActivator.class.getName(), "getResolvedRcpLauncherProperty", propertyName);
        }

        final Properties props = OSUtils.getRcpLauncherProps();
        // The install path is set as rcp.home, so property values can refer to ${rcp.home}.
        props.setProperty("rcp.home", OSUtils.getInstallPath());
		
		final Pattern pattern = Pattern.compile(RCP_LAUNCHER_PROP_REGEX);

		//Resolving property value ${property} -> value
		if (props.getProperty(propertyName) != null)
		{
			bufferedResult = new StringBuffer(props.getProperty(propertyName));

			// A new matcher is made after each edit, so the search starts again from the beginning
			// and placeholders brought in by a substituted value are expanded as well.
			for (Matcher matcher = pattern.matcher(bufferedResult); matcher.find(); matcher = pattern.matcher(bufferedResult)) 
			{
				// The offsets strip the leading "${" and the trailing "}" to get the property
				// name: "${rcp.home}\run.exe" looks up rcp.home, and if that is "D:\app" the
				// result is "D:\app\run.exe".
				String prop = props.getProperty(bufferedResult.substring(matcher.start()+2, matcher.end()-1));
	            if (prop != null) {
	                bufferedResult.replace(matcher.start(), matcher.end(), prop);
	            }
			    else {
			        // An unknown placeholder is removed: "${x}\a" with no x defined becomes "\a".
			        bufferedResult.delete(matcher.start(), matcher.end());
			    }
			}
			
			result = bufferedResult.toString();
		}
 
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(BridgeActivator.class.getName(), "getResolvedRcpLauncherProperty", result);
        }

		return result;
	}
	
	/**
	 * Keys are a language code or language_COUNTRY; each array holds the primary value and, for
	 * pt_BR and zh_TW only, a second element written as sublang.
	 */
	private static Map<String,Integer[]> createLangMap() {
		Map<String,Integer[]> langMap = new HashMap<String,Integer[]>();
		
		final int ARABIC = 1;
		final int CZECH = 5;       
		final int DANISH = 6;         
		final int GERMAN = 7;         
		final int GREEK = 8;          
		final int ENGLISH = 9;        
		final int SPANISH = 10;       
		final int FINNISH = 11;       
		final int FRENCH = 12;        
		final int HEBREW = 13;        
		final int HUNGARIAN = 14;     
		final int ITALIAN = 16;       
		final int JAPANESE = 17;      
		final int KOREAN = 18;        
		final int DUTCH = 19;         
		final int NORWEGIAN = 20;     
		final int POLISH = 21;        
		final int PORTUGUESE = 22;    
		final int ROMANIAN = 24;      
		final int RUSSIAN = 25;       
		final int CROATIAN = 26;      
		final int SWEDISH = 29;       
		final int TURKISH = 31;
		final int KAZAKH = 63;

		// Second element of the zh_TW entry; pt_BR uses the same literal 1.
		final int TRADITIONAL = 1;

		langMap.put("ar", new Integer[]{ ARABIC });
		langMap.put("cs", new Integer[]{ CZECH });
		langMap.put("da", new Integer[]{ DANISH });
		langMap.put("de", new Integer[]{ GERMAN });
		langMap.put("el", new Integer[]{ GREEK });
		langMap.put("en", new Integer[]{ ENGLISH });
		langMap.put("es", new Integer[]{ SPANISH });
		langMap.put("fi", new Integer[]{ FINNISH });
		langMap.put("fr", new Integer[]{ FRENCH });
		langMap.put("hr", new Integer[]{ CROATIAN });
		langMap.put("hu", new Integer[]{ HUNGARIAN });
		langMap.put("it", new Integer[]{ ITALIAN });
		langMap.put("iw", new Integer[]{ HEBREW });
		langMap.put("ja", new Integer[]{ JAPANESE });
		langMap.put("kk", new Integer[]{ KAZAKH });
		langMap.put("ko", new Integer[]{ KOREAN });
		langMap.put("nl", new Integer[]{ DUTCH });
		langMap.put("no", new Integer[]{ NORWEGIAN });
		langMap.put("pl", new Integer[]{ POLISH });
		langMap.put("pt", new Integer[]{ PORTUGUESE });
		langMap.put("pt_BR", new Integer[]{ PORTUGUESE, 1 });
		langMap.put("ro", new Integer[]{ ROMANIAN });
		langMap.put("ru", new Integer[]{ RUSSIAN });
		// Some entries use number literals directly rather than named constants.
		langMap.put("sk", new Integer[]{ 27 });
		langMap.put("sl", new Integer[]{ 36 }); //SLOVENIAN
		langMap.put("sv", new Integer[]{ SWEDISH });

		langMap.put("tr", new Integer[]{ TURKISH });
		langMap.put("zh", new Integer[]{ 4 });
		langMap.put("zh_TW", new Integer[]{ 4, TRADITIONAL });
		
		return langMap;
	}

}
