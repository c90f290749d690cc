/*
 * Drives migration of V3 preferences. PrefsReader walks the java.util.prefs tree under
 * V3_ROOT_DIR/V3_PREFS_NODE. Each preference is sorted by the node name it carries into a proxy,
 * updater or ESA list, and ISAPreferencesWriter stores each list. Preferences from any other node
 * are dropped.
 */
package com.ibm.esupport.migration.prefs;

import com.ibm.esupport.internal.migration.nls.Messages;
import com.ibm.esupport.migration.MigrationLogger;

import java.util.ArrayList;
import java.util.logging.Level;

public class MigratePreferences {
	
	public void migrate() throws MigratePrefsException{
		PrefsReader prefsReader = new PrefsReader();
		prefsReader.readNode(PrefsConstants.V3_ROOT_DIR,PrefsConstants.V3_PREFS_NODE);
		ArrayList allPrefs = prefsReader.getPrefs();
		ArrayList proxyPrefs = new ArrayList();
		ArrayList updatePrefs = new ArrayList();
		ArrayList esaPrefs = new ArrayList();
		
		if(allPrefs != null){
			for(int i=0; i<allPrefs.size(); i++){
				ISAPreference tempPref = (ISAPreference)allPrefs.get(i);
				// Node names match case-insensitively, so a preference from node Proxy lands in
				// proxyPrefs.
				if(tempPref.getNodeName().equalsIgnoreCase(PrefsConstants.PROXY_PREFS_NODE)){
					proxyPrefs.add(tempPref);
				}
				else if(tempPref.getNodeName().equalsIgnoreCase(PrefsConstants.UPDATER_NOTIFICATIONS_NODE)){
					updatePrefs.add(tempPref);
				}
				else if(tempPref.getNodeName().equalsIgnoreCase(PrefsConstants.ESA_PREFS_NODE)){
					esaPrefs.add(tempPref);
				}
			}
		}
		
		ISAPreferencesWriter updateWriter = ISAPreferencesWriter.fromUpdaterNotifications(updatePrefs);
		ISAPreferencesWriter esaWriter = ISAPreferencesWriter.fromESA(esaPrefs);
		ISAPreferencesWriter proxyWriter = ISAPreferencesWriter.fromProxyPrefs(proxyPrefs);

		// Updater and ESA entries are copied key for key, and an empty list writes nothing. Proxy
		// keys are remapped onto the http node, which is always marked as a manual proxy, even
		// when proxyPrefs is empty.
		updateWriter.writePrefs();
		esaWriter.writePrefs();
		proxyWriter.writeProxyPrefs();		
	}

	
	public static ArrayList v3ProxyPrefsExist(){
		PrefsReader prefsReader = new PrefsReader();
		prefsReader.readNode(PrefsConstants.V3_ROOT_DIR,PrefsConstants.V3_PREFS_NODE);
		ArrayList allPrefs = prefsReader.getPrefs();
		ArrayList proxyPrefs = new ArrayList();

		if(allPrefs != null){
			for(int i=0; i<allPrefs.size(); i++){
				ISAPreference tempPref = (ISAPreference)allPrefs.get(i);
				if(tempPref.getNodeName().equalsIgnoreCase(PrefsConstants.PROXY_PREFS_NODE)){
					proxyPrefs.add(tempPref);
				}
			}
		}
		
		// The list itself is returned, so callers can test whether it is empty or reuse its
		// entries. The log line only records which case occurred.
		if(proxyPrefs.size() != 0){
			MigrationLogger.logger.log(Level.INFO, Messages.MigratePreferences_V3_Proxy_Preferences_Exist_);
		}
		else{
			MigrationLogger.logger.log(Level.INFO, Messages.MigratePreferences_V3_Proxy_Preferences_Do_Not_Exist_);
		}
		return proxyPrefs; 
	}

	public static boolean v4ProxyPrefsExist(){
		return ISAPreferencesWriter.v4xProxyPrefsExist();
	}
}
