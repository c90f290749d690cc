/*
 * Builds LocationDescriptor values from the location profiles held by the profile manager, using
 * the profile name as id and the personal location as display name. The single-name and list
 * lookups first register the plugin's current location config with the plugin's profile manager if
 * it is not already there, so the active profile is included. The current-descriptor lookup
 * instead resolves the profile from the current network location.
 */
package com.ibm.collaboration.realtime.locationawareness;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A location utility class used to get information about the current active location, or location profiles
 * that have been defined on the system.
 */
public class LocationUtil {
	public static LocationDescriptor getCurrentLocationDescriptor() {
		LocProfileConfig config = LocProfileMgr.getDefault().getProfileConfig(LocationPlugin.getDefault().currentNetLoc  );
		// Returns null when no profile matches the current network location.
		if ( config != null ) {
			return new LocationDescriptor(config.getProfile_name(), config.getPersonal_loc());
		}

		return null;
	}
	
	public static LocationDescriptor getLocationDescriptor(
			String profileName) {
		    	
		// A null or whitespace-only name returns null without touching the manager.
		if (profileName != null && profileName.trim().length() != 0) {
			if (!LocationPlugin
					.getDefault().locationprofmgr
					.containsLocalConfig(LocationPlugin.getDefault().currentLocConfig)) {
				LocationPlugin.getDefault().locationprofmgr
						.addProfileConfig(LocationPlugin.getDefault().currentLocConfig);
			}
		
			LocProfileConfig config = LocProfileMgr.getDefault().getProfileConfig(profileName);
			if ( config != null ) {
				return new LocationDescriptor(config.getProfile_name(), config.getPersonal_loc());
			}
		}
		return null;
	}

	public static List getLocationDescriptors() {
		Vector result = new Vector();
        
		if(!LocationPlugin.getDefault().locationprofmgr.containsLocalConfig(LocationPlugin.getDefault().currentLocConfig)) {
			LocationPlugin.getDefault().locationprofmgr.addProfileConfig(LocationPlugin.getDefault().currentLocConfig);
		}

		List configs = LocProfileMgr.getDefault().getAllProfileConfigs();

        // A null config list yields an empty result, never null.
        if (configs != null) {
            Iterator it = configs.iterator();
            while (it.hasNext()) {
            	LocProfileConfig cnfig = (LocProfileConfig)it.next();
                result.add( new LocationDescriptor(cnfig.getProfile_name(), cnfig.getPersonal_loc()));
            }
        }
        return result;
	}
}
