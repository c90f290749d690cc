package com.ibm.esupport.migration.prefs;

import com.ibm.esupport.internal.migration.nls.Messages;
import com.ibm.esupport.migration.MigrationLogger;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This reads all v3 ISA preferences for migration to V4
 *
 */
public class PrefsReader {
	
	/**
	 * Accumulates across readNode calls and is never cleared.
	 */
	private ArrayList isaPrefs;
	
	public PrefsReader(){
		isaPrefs = new ArrayList();
	}
	
	/**
	 * Recursively enumerates the child nodes to read all values of preferences
	 * 
	 * @param baseNode - The Parent node
	 * @param childNode - The child node of the given parent node to read preferences from
	 */
	public void readNode(String baseNode, String childNode){
		try{
			// Preferences.node creates a missing node, so reading an absent V3 tree leaves an
			// empty node behind and adds nothing.
			Preferences baseNodeObj = Preferences.userRoot().node(baseNode+"/"+childNode);
			String[] childNodes = baseNodeObj.childrenNames();
			// Depth-first: descendants are read before this node's own keys, so their entries come
			// earlier in the list.
			for(int i=0; i<childNodes.length; i++){				
				readNode(baseNode+"/"+childNode, childNodes[i]);
			}
			String[] childKeys = baseNodeObj.keys();
			if(childKeys==null || childKeys.length==0) return;
			
			for(int i=0; i<childKeys.length; i++){
				String key = childKeys[i];
				String value = baseNodeObj.get(key, null);
				// Blank keys and blank values are skipped; continue also skips the log line below.
				if(key.trim().equals("")) continue; //$NON-NLS-1$
				else if(value.trim().equals("")) continue; //$NON-NLS-1$
				else 
					isaPrefs.add(new ISAPreference(key,value,baseNode,childNode));
				// Logged once for each preference added.
				MigrationLogger.logger.log(Level.INFO, Messages.PrefsReader_ISA_V3_Preferences_Read_);
			}
		}catch(BackingStoreException bse){
			// The failure is logged, not thrown. Entries read before the failure stay in the list.
			MigrationLogger.logger.log(Level.SEVERE, Messages.PrefsReader_Error_Reading_V3_Preferences_From_R_,bse);
		}
	}
	
	/**
	 * 
	 * @return - The preferences in an ArrayList
	 */
	public ArrayList getPrefs(){
		return isaPrefs;
	}
	

}
