package com.ibm.collaboration.realtime.notes.win32;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.tivoli.agentext.win32.registry.Registry;
import com.ibm.tivoli.agentext.win32.registry.RegistryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class LotusNotesInstallDirQuery implements com.ibm.collaboration.realtime.notes.LotusNotesInstallDirQuery {

	private String basePath = null;

	private final static Logger logger = Logger.getLogger(LotusNotesInstallDirQuery.class.getPackage().getName());

	@Override
	public String getNotesInstallDir() throws RegistryException {

		// Only a registry value found here records the base directory, so getVersionFromNotesini
		// relies on this running first.
		String notesPath = Registry.getString("\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Lotus\\Notes", "Path");

		if (notesPath != null) {
			// Trailing separator is stripped so callers can append File.separator, e.g.
			// "C:\Notes\" becomes "C:\Notes".
			if (notesPath.endsWith(File.separator)) {
				notesPath = notesPath
						.substring(0, notesPath.length() - File.separator.length());
			}
			setBaseDir(notesPath);
		}
		return notesPath;
	}

	public boolean notesForMultiUser() throws RegistryException {

		int multiuser = 0;
		multiuser = Registry.getInt("\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Lotus\\Notes",
				"MultiUser");

		// Any positive MultiUser value counts as a multi-user install.
		return (multiuser > 0) ? true : false;

	}

	public String getUserHomeLocalSettingAppDataPath() throws RegistryException {
		String appDataPath = Registry
				.getString("\\HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
						"Local AppData");
		String notesDataPath = "lotus" + File.separator + "notes"
				+ File.separator + "data" + File.separator;
		// A separator is added only when missing, so the data path is joined without doubling it.
		if (appDataPath != null && !appDataPath.endsWith(File.separator)) {
			appDataPath += File.separator;
		}
		return appDataPath + notesDataPath;
	}

	/**
	 * This method returns the product version number. It searches the
	 * registry first, and if unsuccessful opens the ini file to determine
	 * version.
	 * 
	 * @return The product version number as a string, e.g. "070000" or
	 *         "060000". The number returned is formatted to reflect version,
	 *         release and maintenance numbers: 000000.
	 */
	@Override
	public String getNotesVersion() throws RegistryException {
		String childKey = null;
		String tempVersion = null;
		String versionString = null;

		final String key = "\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Lotus\\Notes";
		final String valname = "Version";

		try {
			String[] childKeys = Registry.childrenOfKey(key, false);
			if (childKeys != null) {
				for (int i = 0; i < childKeys.length; i++) {
					childKey = childKeys[i];

					// Each child key name is mapped to a fixed six-digit string.
					tempVersion = formatNotesVersion(childKey);
					if (tempVersion != null && childKey.equals(valname)) {
						tempVersion = formatNotesVersion(Registry.getString(key, valname));
					}
					// We want the highest available version
					if (tempVersion != null
							&& (versionString == null || tempVersion.compareTo(versionString) > 0)) {
						versionString = tempVersion;
					}
				}
			}
		} catch (NullPointerException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.getver_reg_npe, e);
			}
		} catch (RegistryException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.getver_reg_accessdenied, e);
			}
		}

		// If no version found in registry:
		// Attempt to locate and open the product's ini file.

		if (versionString == null) {
			String noteIniVersion = getVersionFromNotesini();
			versionString = formatNotesVersion(noteIniVersion);
			if (versionString == null) {
				// Used when neither the registry nor notes.ini yields a version.
				versionString = "000000";
			}
		}

		return versionString;
	}
	
	/**
	 * This method attempts to retrieve version information from the
	 * ini file. It is called when version information cannot be obtained
	 * from the registry. 
	 * 
	 * @return The value of the FaultRecovery_Build entry in the ini file.
	 */
	public String getVersionFromNotesini() {
		final String iniName = "notes.ini";
		String versionStr = null;

		FileInputStream inStream = null;
		String iniPath = null;
		Properties prop = new Properties();
		String keyValue = "FaultRecovery_Build";

		try {
			// Multi-user installs keep notes.ini under the user's local app data, others under the
			// install directory.
			if (!notesForMultiUser()) {
				iniPath = getBaseDir() + File.separator + iniName;
			} else {
				iniPath = getUserHomeLocalSettingAppDataPath() + File.separator
						+ iniName;
			}
			inStream = new FileInputStream(iniPath);
			prop.load(inStream);
			versionStr = prop.getProperty(keyValue);

		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.getver_ini_openfailed, iniPath), e);
			}
		} finally {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.getver_ini_closefile);
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException ex) {
				// Ignore
			}
		}
		return versionStr;
	}

	/**
	 * This method converts a version string into a numeric string.
	 * 
	 * @param versionStr String to be converted. For example: "Version 6".
	 * @return The numeric version string. For example: "060000".
	 */
	public String formatNotesVersion(String versionStr) {
		if (versionStr == null) {
			return null;
		}
		// Whichever of "6" and "7" appears first decides, so "7.0.6" yields "070000";
		// anything else, including text with neither digit, becomes "080000".
		int sixIdx = versionStr.indexOf("6");
		int sevenIdx = versionStr.indexOf("7");
		if (sixIdx != -1 && (sevenIdx == -1 || sixIdx < sevenIdx)) {
			versionStr = "060000";
		} else if (sevenIdx != -1) {
			versionStr = "070000";
		} else {
			versionStr = "080000";
		}

		return versionStr;
	}

	public void setBaseDir(String path) {
		basePath = path;
	}

	public String getBaseDir() {
		return basePath;
	}

	@Override
	public boolean canDiscoverInstallDir() {
		// Always false.
		return false;
	}
}
