package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class ImHubHelper {
	ImHubHelper(ImHub view) {

	}

	protected void doSametimeConnectImport() {
		doSametimeConnectImport(false, null);
	}

	protected void doSametimeConnectExport(boolean userInitiated) {
	}

	protected void doSametimeConnectImport(boolean userInitiated, String importPath) {
	}

	/**
	 * @return the Sametime installation location; currently always null.
	 */
	private String querySametimeLocation() {
		String fSometimeConnectPath = null;
		
		return fSometimeConnectPath;
	}

	protected void addBuddyListFromAOL(MessageEvent event)
	{
	}		

	protected void doSametimeConnectServerImport(String serverId, String username, String password) {
	}

	/**
	 * Determine path to connect.ini and to dat file if any exists
	 * 
	 * If connect.ini exists, read user name
	 *   If the dat file named after the user name (cut to 16 characters) doesn't exist,
	 *     return the path of the dat file named after the full user name
	 *   return user location
	 *   
	 * @return Sametime user install location.
	 */
	protected String getSametimeConnectPath() {
		final String location = querySametimeLocation();
		String userName = null;
		File iniFile = null;
		// With no install location the result is an empty string, not null.
		if (null != location) {
			iniFile = new File(location + File.separator + "Connect.ini"); //$NON-NLS-1$
		}
		else {
			return "";//$NON-NLS-1$
		}
		// A missing or unreadable Connect.ini leaves the user name null, and the install location
		// is returned.
		try {
			BufferedReader reader = new BufferedReader(new FileReader(iniFile));
			String thisLine = null;
			while ((thisLine = reader.readLine()) != null) {
				// Only the first User= line is used; later ones are ignored.
				if (thisLine.trim().startsWith("User=")) { //$NON-NLS-1$
					userName = thisLine.substring(5).trim();
					break;
				}
			}
			reader.close();
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
		if (null != userName) {
			String targetName = userName;
			// Names longer than 16 characters are cut, e.g. a 20-character name keeps its first
			// 16.
			if (userName.length() > 16) {
				targetName = userName.substring(0, 16);
			}
			File targetDir = new File(location + File.separator + targetName + ".dat"); //$NON-NLS-1$
			// Only when the shortened .dat file is missing is the full-name .dat path returned,
			// whether or not that file exists. Otherwise the location is returned.
			if (targetDir.exists() == false) {
				targetDir = new File(location + File.separator + userName + ".dat"); //$NON-NLS-1$
				return targetDir.getAbsolutePath();
			}
		}
		return (null == location) ? "" : location; //$NON-NLS-1$
	}

	
}
