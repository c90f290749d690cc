/*
 * Registers defaults in the chat logging plugin's preference store for the root location, the
 * save-file location, the maximum storage days and the folder-content deletion flag, saving the
 * plugin preferences after each one is set. The root location and storage days get a default only
 * when none is present or it is blank. The save location starts from any default already
 * registered, expands a leading "${...}" token through the user.home property or an environment
 * lookup, and anchors relative paths at the user's home directory. If the result is not an
 * existing readable directory, a Documents-style folder under home is used instead.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

/**
 * Initializes the default preferences for file based chat logging:
 * the root location, the save file location, the maximum storage days
 * and the folder contents deletion flag.
 *
 */
public class FileLoggingPreferencesInitializer extends AbstractPreferenceInitializer {
	private static final Logger logger = Logger.getLogger( FileLoggingPreferencesInitializer.class.getName() );

	
	public static final String DEFAULT_SavedChats_DIR = "SavedChats"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN = "My Documents"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN = "Documents"; //$NON-NLS-1$
	
	public void initializeDefaultPreferences() {
		IPreferenceStore prefs = ChatLoggingApiPlugin.getDefault().getPreferenceStore();
		// The root path
		String defaultRootPath = ChatLoggingApiPlugin.getDefault().getRootLocation(true); 
		// Only a null or whitespace-only root location is replaced; otherwise the store keeps its
		// current default for that key.
		if(defaultRootPath==null|| defaultRootPath.trim().length()==0){
			defaultRootPath = ChatLoggingApiPlugin.getDefaultRootPath();
    		prefs.setDefault("root.location", defaultRootPath); //$NON-NLS-1$
    		// The guard avoids building the bound message when FINE logging is off.
    		if(logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, NLS.bind(LogMessages.prefInitChatHistoryRootDir, defaultRootPath));    		
    		ChatLoggingApiPlugin.getDefault().savePluginPreferences();
    	}
		
    	boolean isWin = false;
    	String saveFileLocation = null;
    	IPreferenceStore store = ChatLoggingApiPlugin.getDefault().getPreferenceStore();
   		// JFace returns an empty string when no default is registered, which sends control to the
   		// platform-specific relative path below.
   		String defaultSaveLoc = store.getDefaultString("save.file.location"); //$NON-NLS-1$
   		if(defaultSaveLoc!=null && !defaultSaveLoc.equals("")){
   			if(defaultSaveLoc!=null && defaultSaveLoc.trim().startsWith("${")){
    			// For example, "${user.home}/chats" becomes the home property plus "/chats", while
    			// any other token goes to the environment resolver.
    			if(!defaultSaveLoc.trim().startsWith("${user.home}")){
    				// The key is everything before the first separator, or the whole value when
    				// there is none, "${" and "}" included, and it is handed to the
    				// resolver as it is.
    				int sepIndex = defaultSaveLoc.trim().indexOf(File.separator);
    				String key = sepIndex < 0 ? defaultSaveLoc.trim() : defaultSaveLoc.trim().substring(0, sepIndex);
    				String value = EnvVariableResolver.getSystemEnvVariable(key);
    				// The key's length is cut from the trimmed value, so "${X}/logs" with resolver
    				// result R gives R + "/logs".
    				defaultSaveLoc = value + defaultSaveLoc.trim().substring(key.length());	
    			}
    			else{
    				String newHome_ = defaultSaveLoc.trim().substring("${user.home}".length());
    				defaultSaveLoc = System.getProperty("user.home") + newHome_; //$NON-NLS-1$
    			}
    		}
   		}
   		else{
            isWin = OSUtils.isWin32();
            if(isWin){
		       // This path is relative and is made absolute by the check below.
		       defaultSaveLoc =  DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN + File.separator + DEFAULT_SavedChats_DIR;
		    }
		    else{
		    	defaultSaveLoc = DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN + File.separator + DEFAULT_SavedChats_DIR;
		    }
   		}
   		File def = new File(defaultSaveLoc);
   		// For example, "Documents/SavedChats" becomes user.home + "/Documents/SavedChats", and a
   		// value that already starts with the separator is appended without adding a second one.
   		if(!def.isAbsolute()){
    		if(defaultSaveLoc.startsWith(File.separator))
                defaultSaveLoc = System.getProperty("user.home") + defaultSaveLoc; //$NON-NLS-1$
    		else
                defaultSaveLoc = System.getProperty("user.home")+ File.separator + defaultSaveLoc; //$NON-NLS-1$
    	}
   		def = new File(defaultSaveLoc);
   		// The path is accepted only if it already exists as a readable directory; nothing here
   		// creates it.
   		if (def.exists() && def.isDirectory() && def.canRead()){
   			saveFileLocation = defaultSaveLoc;
   		}
   		
		// This fallback is always absolute under home and is used without checking that it exists.
		if(saveFileLocation==null){
			String part1 = System.getProperty("user.home"); //$NON-NLS-1$
			if(OSUtils.isWin32()){
				saveFileLocation =  part1 + File.separator + DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN+ File.separator + DEFAULT_SavedChats_DIR;
			}
			else{
				saveFileLocation = part1 + File.separator + DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN+ File.separator + DEFAULT_SavedChats_DIR;
			}
		} 
		if(saveFileLocation==null){
			saveFileLocation = ChatLoggingApiPlugin.getDefault().getRootLocation();
			File dir = new File(saveFileLocation);
	    	if(!dir.isAbsolute()){
	    		if(saveFileLocation.startsWith(File.separator))
                    saveFileLocation = System.getProperty("user.home") + saveFileLocation; //$NON-NLS-1$
	    		else
                    saveFileLocation = System.getProperty("user.home")+ File.separator + saveFileLocation; //$NON-NLS-1$
	    	}
		}   		
		// The default is written and saved on every run, even when unchanged.
		prefs.setDefault("save.file.location", saveFileLocation); //$NON-NLS-1$
		ChatLoggingApiPlugin.getDefault().savePluginPreferences();
	
		
		// Default number of days
		String maxStorage = store.getDefaultString("days.storage.max"); //$NON-NLS-1$
        // A blank or missing value becomes "365", while an existing non-blank default is left as
        // it is.
        if(maxStorage == null || maxStorage.trim().length() == 0) {
        	prefs.setDefault("days.storage.max", "365"); //$NON-NLS-1$ //$NON-NLS-2$
        	ChatLoggingApiPlugin.getDefault().savePluginPreferences();
        }
        //enableDeleteFolderContents
        boolean enableContentDelete = store.getDefaultBoolean("enableDeleteFolderContents"); //$NON-NLS-1$
        prefs.setDefault("enableDeleteFolderContents", enableContentDelete); //$NON-NLS-1$
		ChatLoggingApiPlugin.getDefault().savePluginPreferences();
	}
}
