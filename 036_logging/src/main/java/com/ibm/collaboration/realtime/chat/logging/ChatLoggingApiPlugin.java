package com.ibm.collaboration.realtime.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;

import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 * 
 */
public class ChatLoggingApiPlugin extends RtcUIPlugin {

	/**
	 * User home
	 */
	public static final String USER_HOME_VARIABLE = "${user.home}"; //$NON-NLS-1$
	
	/**
	 * The plugin ID.
	 */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.chat.logging"; //$NON-NLS-1$


	/**
	 * The shared instance.
	 */
	private static ChatLoggingApiPlugin plugin;
	
	private static final Logger logger = Logger.getLogger(ChatLoggingApiPlugin.class.getName());

	
	/**
	 * The constructor.
	 */
	public ChatLoggingApiPlugin() {
		super();
		// The constructor publishes the shared instance, so getDefault returns null until the
		// framework creates this plugin and again after stop clears it.
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After this, getDefault and every static helper that relies on it fail until the plugin
		// is created again.
		plugin = null;
	}
	
	/**
	 * This method is called when the plug-in is started
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		UiPlugin.getDefault().setSharedString(getId() + ".prefs_msg_some_only_after_restart",//$NON-NLS-1$
				Messages.prefs_msg_some_only_after_restart);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ChatLoggingApiPlugin getDefault() {
		return plugin;
	}
	/*
	 * Check whether chat logs are already present at the given path. 
	 */
	private static boolean isPreChatLogExist(String path){
		boolean expectedLocationHasChatLogs = false;
		File file = new File(path);
		// An existing directory with no entries counts as having no logs, so the documents-folder
		// location is chosen instead.
		if (file.exists() && file.isDirectory() && file.list().length > 0)
			expectedLocationHasChatLogs = true;
		return expectedLocationHasChatLogs;
	}

	public static String getDefaultRootPath(){
		// An older location directly under the user home wins if it already holds files, so
		// existing logs keep being used.
		String path = System.getProperty("user.home") + File.separator + ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME;//check existing chat logs
		if (isPreChatLogExist(path)){
			return path;
		}else if (OSUtils.isWin32())
			path = System.getProperty("user.home")+ File.separator + ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN+ File.separator +ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME;
		else
			path = System.getProperty("user.home")+ File.separator + ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN + File.separator + ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME;
	
		// On Windows the documents path is tested by creating it. If mkdirs fails, the system
		// default directory from FileSystemView is used instead.
		boolean useDefaultDirForWin = false;
		if (OSUtils.isWin32()) {
			File p = new File(path);
			useDefaultDirForWin = getDefault().getPreferenceStore().getBoolean(
					ChatLoggingPreferences.PREF_USE_DEFAULT_DIR_FOR_WIN);	
			
			if(useDefaultDirForWin){
				useDefaultDirForWin = true;
			}else if (!p.exists()) {
				useDefaultDirForWin = false;
				File sh = new File(System.getProperty("user.home")
						+ File.separator + ChatLoggingPreferences.DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN);
				// Records whether the documents folder existed before the test, so that only a
				// folder this method created gets removed again.
				boolean shExistTemp = Boolean.valueOf(sh.exists()).booleanValue();
				boolean result = p.mkdirs();
				String t[] = null;
				if (result == false) {
					useDefaultDirForWin = true;
				}
				// The test directories are removed only when empty, so the method leaves no new
				// folders behind and never deletes existing logs.
				if (p.exists()) {
					t = p.list();
					if (t != null) {
						if (t.length == 0) {
							p.delete();
						}
					}
				}
				if (!shExistTemp) {
					if (sh.exists()) {
						t = sh.list();
						if (t != null) {
							if (t.length == 0) {
								sh.delete();
							}
						}
					}
				}
			}
			if (useDefaultDirForWin) {
				FileSystemView fsv = FileSystemView.getFileSystemView();
				path = new File(
						fsv.getDefaultDirectory(),
						ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME).getAbsolutePath();
			}
		}	
		return path;
		
	}
	
	
	/**
	 * Returns the chat history root location. The root location as set in the plugin
	 * preference store gets read from the Eclipse preference store. If not set, then
	 * the default: System.getProperty("user.home") + File.separator + "SametimeTranscripts"
	 * will be used and returned.
	 * 
	 * An environment variable or system property should be in the form:
	 * ${var.name}
	 * 
	 * @return the root location.
         * @param isDefault Whether default location is requested
	 */
	public String getRootLocation(boolean isDefault) {
	  String rootLocation =  null;
	  
	  boolean useDefaultDirForWin = false;
	  if (OSUtils.isWin32()) {
		  useDefaultDirForWin = getPreferenceStore().getBoolean(
				  ChatLoggingPreferences.PREF_USE_DEFAULT_DIR_FOR_WIN);
	  
	  	// On Windows this preference overrides any stored root location.
	  	if (useDefaultDirForWin) {
	  		FileSystemView fsv = FileSystemView.getFileSystemView();
	  		rootLocation = new File(fsv.getDefaultDirectory(),
	  				ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME).getAbsolutePath();
	  		if (logger.isLoggable(Level.FINE)) {
	  			logger.fine("Use default directory as the root location: " + rootLocation);
	  		}
	  		return rootLocation;
	  	}
	  }

	  
	  // isDefault reads the store's default value instead of the user's value. An unset key gives
	  // an empty string, not null, which callers must handle.
	  if (isDefault) {
            rootLocation = getPreferenceStore().getDefaultString(ChatLoggingPreferences.PREF_ROOT_LOCATION);
          } else {
            rootLocation = getPreferenceStore().getString(ChatLoggingPreferences.PREF_ROOT_LOCATION);
          }
	  
	  if (rootLocation == null)
	    rootLocation = System.getProperty("user.home") + File.separator + //$NON-NLS-1$ 
       	    	           ChatLoggingPreferences.DEFAULT_TRASCRIPT_ROOT_DIR_NAME;
	  else if (rootLocation.trim().startsWith("${")) //$NON-NLS-1$
	  {
		  // For example, "${user.home}/SametimeTranscripts" becomes "/home/u/SametimeTranscripts"
		  // when user.home is "/home/u".
		  if (rootLocation.trim().startsWith(USER_HOME_VARIABLE)) {
			  String path = rootLocation.trim().substring(USER_HOME_VARIABLE.length());
			  rootLocation = System.getProperty("user.home") + path;
		  } else {
			  // The variable name is everything up to the first separator, braces included. For
			  // example, "${APPDATA}\logs" gives the name "${APPDATA}" and the rest "\logs".
			  String trimmedLocation = rootLocation.trim();
			  int separatorIndex = trimmedLocation.indexOf(File.separator);
			  String variableName = separatorIndex < 0 ? trimmedLocation : trimmedLocation.substring(0, separatorIndex);
			  rootLocation = EnvVariableResolver.getSystemEnvVariable(variableName) + //$NON-NLS-1$ 
        	    	               (trimmedLocation.substring(variableName.length()));
		  }
	  }

	  return rootLocation;
	}

	/**
	 * @return the chat history root location the user has set (see getRootLocation(boolean))
	 */
	public String getRootLocation() {
		return getRootLocation(false);
	}

	/**
	 * Sets the chat history root location. The root location is set in the plugin
	 * preference store and gets stored in the Eclipse preference store. 
	 * 
	 * An environment variable or system property should be in the form:
	 * ${var.name}
	 */
	public void setRootLocation(String rootLocation) {

		File rootDir = new File(rootLocation);
		File userDir = new File(System.getProperty("user.home"));
		
		// Paths under the user home are stored as "${user.home}" plus the remainder, so
		// getRootLocation expands them against the current user.home. For example,
		// "/home/u/SametimeTranscripts" is stored as "${user.home}/SametimeTranscripts".
		if (rootDir.getAbsolutePath().startsWith(userDir.getAbsolutePath())) {
			String remainingPath = rootDir.getAbsolutePath().substring(userDir.getAbsolutePath().length());
			rootLocation = USER_HOME_VARIABLE + remainingPath;
		}
		
	    getPreferenceStore().setValue(ChatLoggingPreferences.PREF_ROOT_LOCATION, rootLocation);
	}
}
