package com.ibm.collaboration.realtime.installhandler.oi;

import com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler;
import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;
import com.ibm.collaboration.realtime.installhandler.base.PropertyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.core.model.InstallAbortedException;

/**
 * InstallHandler for the Office Integration feature
 * Composed of two parts:
 * -COM Libraries
 * -Registry update
 */
public class OfficeIntegrationInstallHandler extends BaseRtcInstallHandler {

	/** Property containing the list of updates to be performed on the plugin_customization.ini file */
	private static final String CUST_INI_UPDATE_PROP_NAME         = "plugin_cust.ini.updates";

	/** Property containing the list of COM Libraries to register; delimiter is ';' */
	private static final String COM_LIBRARY_LIST_PROP_NAME        = "com.libraries";

	/** Property containing the list of 64 bit COM Libraries to register; delimiter is ';' */
	private static final String COM_LIBRARY_64_BIT_LIST_PROP_NAME = "com.libraries.64bit";

	/** Property containing the name of the register script file for an install action */
	private static final String CONFIG_REG_FILE_PROP_NAME         = "reg_script.config";
	
	/** Property containing the name of the register script file for an uninstall action */
	private static final String UNCONFIG_REG_FILE_PROP_NAME       = "reg_script.unconfig";
	
	/** Property containing the name of the LEAP Component's registry key, relative to the base key */
	private static final String COMPONENT_REG_KEY_PROP_NAME       = "reg.key";

	/** Prefix to be used for properties containing LEAP Component's registry values; value format is Type;Data */
	private static final String COMPONENT_REG_VALUE_PREFIX        = "reg.value.";

	/** Property containing the list of native libraries; delimiter is ';' */
	private static final String NATIVE_LIB_LIST_PROP_NAME         = "native.libs";

	/** Property containing the list of 64 bit native libraries; delimiter is ';' */
	private static final String NATIVE_LIB_64_BIT_LIST_PROP_NAME  = "native.libs.64bit";

	/** Property containing the Phone Smart Tag regular expression **/
	private static final String PHONE_SMARTTAG_RGX_PROP_NAME      = "phonesmarttag.regex";

	/** Property containing the directory containing plugins */
	private static final String PLUGINS_DIR                       = "plugin.dir";

	/** Property containing the Sametime launcher executable's file name */
	private static final String ST_LAUNCHER_PROP                  = "sametime.launcher";
	
	/** Property containing Sametime's type: Notes or RCP */
	private static final String ST_LAUNCHER_TYPE_PROP             = "sametime.launcher.type";

	/** Property containing Sametime's process name */
	private static final String ST_PROCESS_PROP                   = "sametime.process";

	/** Preference node for OI properties that are managed externally **/
	private static final String OI_MANAGED_SETTINGS_NS            = "com.ibm.collaboration.realtime.oi";
	
	/** Property to find if the OI installer should be interactive, or perform 'silent' uninstallation **/
	private static final String OI_INSTALL_INTERACTIVE = "displayInstallOIUI";

    /** Property namespace containing settings that should be updated in the registry **/
    private static final String PROP_UPDATEPROPERTY_NS            = "com.ibm.collaboration.realtime.oi.property";

    /** Property containing the registry value for the property which enables To maintain the run in sametime online with sametime group **/
    private static final String PROP_MESSAGE_SENT_REPRESENTING_ADDRESSBOOK = "Message.SentRepresenting.AddressBook";

    /** Property containing the registry value for the property which to show the user and email address **/
    private static final String PROP_MESSAGE_SENT_REPRESENTING= "Message.SentRepresenting";

    /** Property containing the registry value for the property which enables To maintain the run in sametime online **/
    private static final String PROP_MESSAGE_SENDER = "Message.Sender";

    /** Property containing the registry value for the property which show the email address **/
    private static final String PROP_CONTACT_EMAILADDRESS = "Contact.EmailAddress";
	
	/** Property containing the registry value for the property which Enable/Disable Use of Notes address book **/
	private static final String PROP_ADDRESS_TYPE = "AddressType";
	
	/** Phone Smart Tag Feature ID **/
	private static final String PHONE_SMARTTAG_FEATURE_ID = "com.ibm.collaboration.realtime.oi.smarttags";
	
	/**  Property regarding whether the phone signature overwrite settings are enabled **/
	private static final String PROP_ENABLE_PHONE_SMARTTAG = "enablePhoneSmartTag";
	
	/**  Property containing the overriding Phone Smart Tag regular expression **/
	private static final String PROP_PHONE_REGEX_OVERRIDE = "regex";

	/** Command to be passed to <code>Runtime.exec</code> in order to register a COM Library */
	private static final String REGSVR32_TOOL_COMMAND_LINE = "regsvr32.exe /s \"{0}\"";

	/** Command to be passed to <code>Runtime.exec</code> in order to unregister a COM Library */
	private static final String UNREGSVR32_TOOL_COMMAND_LINE = "regsvr32.exe /s /u \"{0}\"";

	/** Command to be passed to <code>Runtime.exec</code> in order to merge a .reg registry file */
	private static final String REGEDIT_TOOL_COMMAND_LINE = "regedit.exe /s \"{0}\"";

	/** Command to be passed to <code>Runtime.exec</code> in order to create a registry key */
	private static final String REG_CREATE_TOOL_COMMAND_LINE = "reg.exe ADD \"{0}\" /f";

	/** Command to be passed to <code>Runtime.exec</code> in order to set a registry value key */
	private static final String REG_ADD_TOOL_COMMAND_LINE    = "reg.exe ADD \"{0}\" /v \"{1}\" /t {2} /d \"{3}\" /f";

	/** Name of the marker file dumped by OI MSIs */
	private static final String MSI_MARKER_FILE_NAME = "oi.msi.txt";

	/** Name of the plugin_customization ini file to be updated */
	private static final String PLUGIN_CUST_INI_FILENAME = "plugin_customization.ini";

	/** Base key for the LEAP Component's registry entries */
	private static final String REG_KEY_BASE = "HKCU\\Software\\IBM\\Sametime\\Office\\";

	/** General Notes client branding plug-in */
	private static final String NOTES_BRANDING_PLUGIN_ID = "com.ibm.notes.branding";

	/** Property containing the Notes installation's RCP launcher name and location */
	private static final String NOTES_LAUNCHER_RCP_PROP  = "config.notes.restartExe.win32";

	/** Folder containing the 8.5 OI components to be neutralized */
	private static final String BROKERBRIDGE85_FOLDER = "brokerbridge85";
	
	/** Path to the folder containing the 8.5 OI components to be neutralized */
	private static String brokerbridge85path = null;
	
	/** Path variable used to avoid continuous recalculation of plugin location */
	private File pluginPath = null;

	/** Prefernce service instace for interrogating config properties **/
	private final IPreferencesService preferenceSvc;

	/** RCP home variable prefix of the Notes installation's RCP launcher location */
	private static final String RCP_HOME_PROP  = "${rcp.home}";
	
	/** Default executable name of the RCP launcher for Sametime clients */
	private static final String RCP_LAUNCHER  = "rcplauncher.exe";

	/** Registry key for Phone Smart Tag entries */
	private static final String PHONE_SMARTTAG_REG_KEY = "HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\" +
    "Common\\Smart Tag\\Recognizers\\{139C9DEF-4F86-401F-83A5-C95568CB2EA6}";

	/** Registry key for Toolbar options */
	private static final String TOOLBAR_OPTIONS_REG_KEY = "HKEY_CURRENT_USER\\Software\\IBM\\Sametime\\Office\\ToolbarOptions";
	
    /**
     * Default constructor
     */
	public OfficeIntegrationInstallHandler () {
		preferenceSvc = Platform.getPreferencesService();
		IPath sametimeInstallPath = new Path(InstallHandlerUtils.getInstallPath());
		IPath neutralizeBeSetupPath = sametimeInstallPath.append(BROKERBRIDGE85_FOLDER);
		File brokerFolder = new File(neutralizeBeSetupPath.toString());
		if(brokerFolder.exists() && brokerFolder.canWrite()) { 
			// The path is static and is only ever set here, never cleared. Once any instance finds
			// a writable brokerbridge85 folder, every later instance in the class's lifetime
			// renames DLLs there.
			brokerbridge85path = neutralizeBeSetupPath.toString(); 
		};
	};

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler#completeConfigure(java.util.Properties)
	 */
	@Override
	protected void completeConfigure(Properties properties) throws CoreException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeConfigure", properties);
		}
		
		// process INI update property, if present
		final String iniUpdatesList = properties.getProperty(CUST_INI_UPDATE_PROP_NAME);
		if(iniUpdatesList != null) {
			// Updates are "key=value" entries separated by ';'.
			final String[] iniUpdates = iniUpdatesList.split(";");
			final File iniFile = new File(getPluginCustomizationDir(), PLUGIN_CUST_INI_FILENAME);
			updateIniFile(iniFile, iniUpdates);
		}
		
		// custom property update
		processCustomProperties();
		
		// collect the list of all COM libraries to be registered
		String comLibraries = "";
		if(properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) != null) {
			// The trailing ';' separates the 32-bit list from the 64-bit list. With "a.dll;b.dll"
			// and "c.dll" the result is "a.dll;b.dll;c.dll". When only the 32-bit list is set,
			// split drops the trailing empty string, so no empty library name is produced.
			comLibraries += (properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) + ";");
		}
		if(properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME) != null) {
			comLibraries += properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME);
		}

		// register all COM libraries, if present
		if(comLibraries != null && comLibraries.length() > 0) {
			for(final String comLibName : comLibraries.split(";")) {
				final File pluginFile = getPluginFile(properties, comLibName);
				if(!pluginFile.exists()) {
					// A missing library aborts the whole configure. Libraries earlier in the list
					// are already registered by then and stay registered.
					throw new InstallAbortedException("Unable to find COM Library " + comLibName + " at " + pluginFile, null);
				} else {
					registerComLibrary(pluginFile, true);
				}
			}
		}
		
		// process Phone Smart Tag regular expression, if present
		final String phoneSigRegex = properties.getProperty(PHONE_SMARTTAG_RGX_PROP_NAME);
		if(phoneSigRegex != null) {
			if (preferenceSvc.getBoolean(PHONE_SMARTTAG_FEATURE_ID, PROP_ENABLE_PHONE_SMARTTAG, false, null)) {
				final String regexValue = preferenceSvc.getString(PHONE_SMARTTAG_FEATURE_ID, PROP_PHONE_REGEX_OVERRIDE, phoneSigRegex, null);
				createRegistryKey(PHONE_SMARTTAG_REG_KEY);
				// The property is replaced with the effective regex only when the smart tag
				// preference is enabled, which defaults to false. The preference's "regex" value
				// wins over the property. This happens before the registry script is merged below.
				properties.put(PHONE_SMARTTAG_RGX_PROP_NAME, regexValue);
			}
		}
		
		// register registry script, if present
		final String regScript = properties.getProperty(CONFIG_REG_FILE_PROP_NAME);
		if(regScript != null) {
			final File pluginFile = getPluginFile(properties, regScript);
			if(!pluginFile.exists()) {
				throw new InstallAbortedException("Registry script file " + regScript + " cannot be found at " + pluginFile, null);
			}
			mergeRegistryScript(pluginFile, true);
		}

		// set LEAP component registry values, if present
		final String regKeyShort = properties.getProperty(COMPONENT_REG_KEY_PROP_NAME);
		if(regKeyShort != null) {
			// The short key is appended to the HKCU Sametime Office base key. Every
			// "reg.value."-prefixed property becomes a value named by the text after the prefix.
			final String regKey = REG_KEY_BASE + regKeyShort;
			final Set<Object> keys = properties.keySet();
			for(final Object key : keys) {
				final String keyStr = key.toString();
				if(keyStr.startsWith(COMPONENT_REG_VALUE_PREFIX)) {
					final String valueName = keyStr.substring(COMPONENT_REG_VALUE_PREFIX.length());
					final String valueStr = PropertyUtils.getResolvedProperty(keyStr, properties, true);
					// The resolved value must split into exactly two parts, Type;Data. For example
					// "REG_SZ;abc" sets type REG_SZ with data abc. Data that itself contains ';'
					// makes more than two parts and aborts the configure.
					final String[] valueParts = valueStr.split(";");
					if(valueParts.length == 2) {
						setRegistryValue(regKey, valueName, valueParts[0], valueParts[1]);
					} else {
						throw new InstallAbortedException("Bad registry value property format: " + properties.getProperty(keyStr), null);
					}
				}
			}
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeConfigure");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler#completeInstall(org.eclipse.update.core.IFeatureContentConsumer, java.util.Properties)
	 */
	@Override
	protected void completeInstall(IFeatureContentConsumer consumer, Properties properties) throws CoreException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeInstall", properties);
		}
		
		// process INI update property, if present
		final String iniUpdatesList = properties.getProperty(CUST_INI_UPDATE_PROP_NAME);
		if(iniUpdatesList != null) {
			final String[] iniUpdates = iniUpdatesList.split(";");
			final File iniFile = new File(getPluginCustomizationDir(), PLUGIN_CUST_INI_FILENAME);
			updateIniFile(iniFile, iniUpdates);
		}
		
		// Install applies the INI updates, custom registry values and COM registration only. The
		// smart tag, registry script and LEAP values are applied in configure alone.
		processCustomProperties();
		
		// collect the list of all COM libraries to be registered
		String comLibraries = "";
		if(properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) != null) {
			comLibraries += (properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) + ";");
		}
		if(properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME) != null) {
			comLibraries += properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME);
		}

		// register all COM libraries, if present
		if(comLibraries != null && comLibraries.length() > 0) {
			for(final String comLibName : comLibraries.split(";")) {
				final File pluginFile = getPluginFile(properties, comLibName);
				if(!pluginFile.exists()) {
					throw new InstallAbortedException("Unable to find COM Library " + comLibName + " at " + pluginFile, null);
				} else {
					registerComLibrary(pluginFile, true);
				}
			}
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeInstall");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler#completeUnconfigure(java.util.Properties)
	 */
	@Override
	protected void completeUnconfigure(Properties properties) throws CoreException {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeUnconfigure", properties);
		}
		
		// if no later version of the plugin is installed
		if(!isLaterPluginVersionInstalled(properties)) {
			// unregister registry script, if present
			final String regScript = properties.getProperty(UNCONFIG_REG_FILE_PROP_NAME);
			if(regScript != null) {
				// Unlike configure, the script's existence is not checked before the merge.
				final File pluginFile = getPluginFile(properties, regScript);
				mergeRegistryScript(pluginFile, false);
			}
		} else {
			
			if (logger.isLoggable(Level.INFO)) {
				logger.info(LogMessages.bind(LogMessages.info_oiSkippingUninstallStep, feature.getPluginEntries()[0]
						.getVersionedIdentifier().getIdentifier()));
			}
		}
		//collect list of all native libraries
		String nativeLibList = "";
		// The 64-bit list comes first here, the reverse of the COM list order. A trailing ';'
		// after it is dropped by split.
		if(properties.getProperty(NATIVE_LIB_64_BIT_LIST_PROP_NAME) != null) {
			nativeLibList += PropertyUtils.getResolvedProperty(NATIVE_LIB_64_BIT_LIST_PROP_NAME, properties, true) + ";";
		}
		if(properties.getProperty(NATIVE_LIB_LIST_PROP_NAME) != null) {
			nativeLibList += PropertyUtils.getResolvedProperty(NATIVE_LIB_LIST_PROP_NAME, properties, true);
		}

		//check if libraries have been locked
		if(nativeLibList != null && nativeLibList.length() > 0) {
			final String[] nativeLibNames = nativeLibList.split(";"); 
			final File[] nativeLibFiles = new File[nativeLibNames.length];
			for (int fileIdx = 0; fileIdx < nativeLibFiles.length; ++fileIdx) {
				nativeLibFiles[fileIdx] = getPluginFile(properties, nativeLibNames[fileIdx]);
			}
			// whether the uninstall is interactive or 'silent'
			final boolean interactive = preferenceSvc.getBoolean(OI_MANAGED_SETTINGS_NS, OI_INSTALL_INTERACTIVE, true, null);
			// Locked native libraries are checked before any COM library is unregistered.
			checkForLockedLibraries(nativeLibFiles, interactive);
		}
		
		// collect the list of all COM libraries to be unregistered
		String comLibraries = "";
		if(properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) != null) {
			comLibraries += (properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) + ";");
		}
		if(properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME) != null) {
			comLibraries += properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME);
		}

		// unregister all COM libraries, if present
		if(comLibraries != null && comLibraries.length() > 0) {
			for(final String comLibName : comLibraries.split(";")) {
				// Unregistration does not check that the file exists. A missing file just leads to
				// a failed regsvr32 run, which is logged.
				final File pluginFile = getPluginFile(properties, comLibName);
				registerComLibrary(pluginFile, false);
			}
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeUnconfigure");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler#installInitiated(java.util.Properties)
	 */
	@Override
	public void installInitiated(Properties properties) throws CoreException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "installInitiated", properties);
		}

		// fail if an OI MSI marker file is present
		FailIfMsiMarkerFilePresent(properties);

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "installInitiated");
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler#uninstallInitiated(java.util.Properties)
	 */
	@Override
	protected void uninstallInitiated(Properties properties) throws CoreException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "uninstallInitiated", properties);
		}

		//collect list of all native libraries
		String nativeLibList = "";
		if(properties.getProperty(NATIVE_LIB_64_BIT_LIST_PROP_NAME) != null) {
			nativeLibList += PropertyUtils.getResolvedProperty(NATIVE_LIB_64_BIT_LIST_PROP_NAME, properties, true) + ";";
		}
		if(properties.getProperty(NATIVE_LIB_LIST_PROP_NAME) != null) {
			nativeLibList += PropertyUtils.getResolvedProperty(NATIVE_LIB_LIST_PROP_NAME, properties, true);
		}

		//check if libraries have been locked
		if(nativeLibList != null && nativeLibList.length() > 0) {
			final String[] nativeLibNames = nativeLibList.split(";"); 
			final File[] nativeLibFiles = new File[nativeLibNames.length];
			for (int fileIdx = 0; fileIdx < nativeLibFiles.length; ++fileIdx) {
				nativeLibFiles[fileIdx] = getPluginFile(properties, nativeLibNames[fileIdx]);
			}
			// whether the uninstall is interactive or 'silent'
			final boolean interactive = preferenceSvc.getBoolean(OI_MANAGED_SETTINGS_NS, OI_INSTALL_INTERACTIVE, true, null);
			// This is the same lock check and COM unregistration as in completeUnconfigure.
			checkForLockedLibraries(nativeLibFiles, interactive);
		}
		
		// collect the list of all COM libraries to be unregistered
		String comLibraries = "";
		if(properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) != null) {
			comLibraries += (properties.getProperty(COM_LIBRARY_LIST_PROP_NAME) + ";");
		}
		if(properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME) != null) {
			comLibraries += properties.getProperty(COM_LIBRARY_64_BIT_LIST_PROP_NAME);
		}

		// unregister all COM libraries, if present
		if(comLibraries != null && comLibraries.length() > 0) {
			for(final String comLibName : comLibraries.split(";")) {
				final File pluginFile = getPluginFile(properties, comLibName);
				registerComLibrary(pluginFile, false);
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "uninstallInitiated");
		}
	}

	/**
	 * Processes custom properties setting values in HKCU
	 * @throws CoreException
	 */
	protected void processCustomProperties() throws CoreException {

	    final String toAll = preferenceSvc.getString(PROP_UPDATEPROPERTY_NS, PROP_MESSAGE_SENT_REPRESENTING_ADDRESSBOOK, null, null);
	    final String fromAddress = preferenceSvc.getString(PROP_UPDATEPROPERTY_NS, PROP_MESSAGE_SENT_REPRESENTING, null, null);
	    final String sender = preferenceSvc.getString(PROP_UPDATEPROPERTY_NS, PROP_MESSAGE_SENDER, null, null);
	    final String displayAddress = preferenceSvc.getString(PROP_UPDATEPROPERTY_NS, PROP_CONTACT_EMAILADDRESS, null, null);
	    final String sametimeDirectoryEnable = preferenceSvc.getString(PROP_UPDATEPROPERTY_NS, PROP_ADDRESS_TYPE, null, null);
	    
	    // The toolbar key is always created, even when none of the five preferences is set. Each
	    // value is written as REG_SZ only when its preference is non-null.
	    createRegistryKey(TOOLBAR_OPTIONS_REG_KEY);

		if (toAll != null){setRegistryValue(TOOLBAR_OPTIONS_REG_KEY, PROP_MESSAGE_SENT_REPRESENTING_ADDRESSBOOK, "REG_SZ", toAll);}
		if (fromAddress != null){setRegistryValue(TOOLBAR_OPTIONS_REG_KEY, PROP_MESSAGE_SENT_REPRESENTING, "REG_SZ", fromAddress);}
		if (sender != null){setRegistryValue(TOOLBAR_OPTIONS_REG_KEY, PROP_MESSAGE_SENDER, "REG_SZ", sender);}
		if (displayAddress != null){setRegistryValue(TOOLBAR_OPTIONS_REG_KEY, PROP_CONTACT_EMAILADDRESS, "REG_SZ", displayAddress);}
		if (sametimeDirectoryEnable != null){setRegistryValue(TOOLBAR_OPTIONS_REG_KEY, PROP_ADDRESS_TYPE, "REG_SZ", sametimeDirectoryEnable);}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler#getHandlerProperties(org.eclipse.update.core.IFeature)
	 */
	@Override
	protected Properties getHandlerProperties(IFeature feature) {
		final Properties properties = super.getHandlerProperties(feature);
		// Launcher values are put over the base handler's properties, so they replace any entries
		// with the same keys.
		getSametimeLauncherInfo(properties);
		return properties;
	}

	/**
	 * Looks for a marker file dumped by an OI MSI and fails if it's found.
	 * @param properties Handler properties
	 * @throws CoreException if a marker file is found
	 */
	private void FailIfMsiMarkerFilePresent(Properties properties) throws CoreException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "FailIfMsiMarkerFilePresent", properties);
		}
		
		final File markerFile = new File(InstallHandlerUtils.getInstallPath(), MSI_MARKER_FILE_NAME);
		log("Looking for marker file at: " + markerFile);
		// An existing OI MSI marker in the install path blocks installation through this handler.
		if(markerFile.exists()) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning(LogMessages.err_oiInstalledByMsiAlready);
			}
			throw new CoreException(new Status(IStatus.ERROR, "oi.feature", LogMessages.err_oiInstalledByMsiAlready));
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getName(), "FailIfMsiMarkerFilePresent");
		}
	}

	/**
	 * Update INI file with properties from the provided array.
	 * @param iniFile the INI file to be updated
	 * @param iniUpdates the list of updates, separated by '='
	 */
	private void updateIniFile(final File iniFile, final String[] iniUpdates) throws CoreException {
		String key   = null;
		String line  = null;
		PrintWriter configWriter = null;
		BufferedReader configReader = null;

		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "updateIniFile", new Object[]{iniFile, Arrays.toString(iniUpdates)});
		}

		// if the file was found
		if(iniFile.exists()) {
			try {
				// prepare to read from and write to plugin_customization.ini
				configReader = new BufferedReader(new FileReader(iniFile));
				final List<String> configLines = new ArrayList<String>();
				// read INI file into memory
				while((line = configReader.readLine()) != null) {
					key = line;
					// break down line in key and value
					final String[] keyvalues = getKeyAndValue(line);
					// try to find a matching key in the updates array
					for(int i = 0; i < iniUpdates.length; ++i) {
						// if the value is already set to null, continue
						if(iniUpdates[i] == null) {
							continue;
						}
						final String[] keyvalues2 = getKeyAndValue(iniUpdates[i]);
						// compares only the keys, not the key-value pair
						if(keyvalues[0].equals(keyvalues2[0])) {
							// found a key match, 
							key = keyvalues[0] + "=" + keyvalues2[1];
							if(logger.isLoggable(Level.INFO)) {
								logger.info(LogMessages.bind(LogMessages.info_oiIniFileUpdated, new String[]{iniFile.getAbsolutePath(),
										line, key}));
							}
							// set the current line to the new line after update
							line = key;
							// set the update to null so it will be skipped the next time
							iniUpdates[i] = null;
							break;
						}
					}
					// add out of the reader to the list used to write to file
					configLines.add(key);
				}

				// now add the rest of the key-value pairs that we couldn't match
				for(String iniValue : iniUpdates) {
					// skip updates that were previously matched to keys 
					if(iniValue == null) {
						continue;
					}

					// Updates whose key did not appear in the file are appended at the end,
					// written exactly as given.
					configLines.add(iniValue);
					if(logger.isLoggable(Level.INFO)) {
						logger.info(LogMessages.bind(LogMessages.info_oiIniFileUpdated, new String[]{iniFile.getAbsolutePath(),
								"", iniValue}));
					}
				}

				// now close the reader and open the writer
				configReader.close();
				// The reader is nulled so the finally block does not close it a second time.
				configReader = null;
				configWriter = new PrintWriter(new FileWriter(iniFile));
				// write all lines to the plugin configuration file
				for(String configLine : configLines) {
					configWriter.println(configLine);
				}

				// close writer and exit
				configWriter.close();
				configWriter = null;
			} catch (IOException e) {
				if(logger.isLoggable(Level.WARNING)) {
					final String errMsg = LogMessages.bind(LogMessages.err_oiIniFileUpdateFailed, new String[]{iniFile.getAbsolutePath(),
							line, key});
					logger.log(Level.WARNING, errMsg, e);
				}
			} finally { 
				// close readers and writers on error
				try {
					if(configReader != null) {
						configReader.close();
					}
					if(configWriter != null) {
						configWriter.close();
					}
				} catch (IOException e) {
					// failed to close
				}
			}
		} else {
			// A missing INI file is logged but not created, and none of the updates are applied.
			if(logger.isLoggable(Level.SEVERE)) {
				final String errMsg = LogMessages.bind(LogMessages.err_oiIniFileNotFound, iniFile.getAbsolutePath());
				logger.severe(errMsg);
			}
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "updateIniFile");
		}
	}

	/**
	 * Registers a COM library with the system, if <i>register</i>
	 * is <i>true</i>, otherwise un-registers the COM library.
	 * @param comLibFile the file to register/unregister
	 * @param register true for registration, false for unregistration
	 */
	private void registerComLibrary(final File comLibFile, boolean register) throws CoreException {

		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "registerComLibrary", new Object[]{comLibFile, register});
		}

		final String regSvr32Cmd = MessageFormat.format (register ? REGSVR32_TOOL_COMMAND_LINE : 
			UNREGSVR32_TOOL_COMMAND_LINE, comLibFile.getAbsolutePath());

		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Executing command line \"" + regSvr32Cmd + "\"");
		}

		try {
			// neutralize the 8.5 DLL by renaming it
			neutrolize85DLL(comLibFile.getName());
			// run the register server command
			final Runtime runtime = Runtime.getRuntime();
			final Process process = runtime.exec(regSvr32Cmd);
			// wait for process to complete
			final int errCode = process.waitFor();
			// A non-zero exit code from regsvr32 is only logged, and install or uninstall goes on.
			if(errCode != 0) {
				if(logger.isLoggable(Level.SEVERE)) {
					final String errMsg = LogMessages.bind(register ? LogMessages.err_oiCannotComRegister : 
						LogMessages.err_oiCannotComUnregister, new Object[]{comLibFile.getAbsolutePath(), errCode});
					logger.severe(errMsg);
				}
			} else {
				if(logger.isLoggable(Level.INFO)) {
					logger.info(LogMessages.bind(register ? LogMessages.info_oiComRegistered : LogMessages.info_oiComUnregistered, comLibFile));
				}
			}
		} catch (IOException e) {
			// Failing to start the tool is SEVERE on registration but only WARNING on
			// unregistration.
			if(logger.isLoggable(register ? Level.SEVERE : Level.WARNING)) {
				final String errMsg = LogMessages.bind(register ? LogMessages.err_oiCannotComRegister : 
					LogMessages.err_oiCannotComUnregister, new String[]{comLibFile.getAbsolutePath(), ""});
				logger.log(register ? Level.SEVERE : Level.WARNING, errMsg, e);
			}
		} catch (InterruptedException e) {
			log(Level.FINE, e.getMessage(), e);
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "registerComLibrary");
		}
	}

	/**
	 * Merge a registry file into the system's registry database.
	 * The <i>merge</i> flag is only logged; the same merge command
	 * is run in both cases.
	 * @param regScriptFile the registry script file
	 * @param merge true while merging the file, false while un-merging
	 */
	private void mergeRegistryScript(File regScriptFile, boolean merge) throws CoreException {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "mergeRegistryScript", new Object[]{regScriptFile, merge});
		}
		
		// The same silent regedit merge runs for both install and uninstall scripts. Undoing
		// entries relies on the content of the script that is passed in.
		final String regEditCmd = MessageFormat.format(REGEDIT_TOOL_COMMAND_LINE, regScriptFile.getAbsolutePath());
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Executing command line \"" + regEditCmd + "\"");
		}

		try {
			final Runtime runtime = Runtime.getRuntime();
			final Process process = runtime.exec(regEditCmd);
			final int errCode = process.waitFor();
			if(errCode != 0) {
				if(logger.isLoggable(Level.SEVERE)) {
					final String errMsg = LogMessages.bind(LogMessages.err_oiCannotMergeRegScript, 
							new Object[]{regScriptFile.getAbsolutePath(), errCode});
					logger.severe(errMsg);
				}
			} else {
				if(logger.isLoggable(Level.INFO)) {
					logger.info(LogMessages.bind(LogMessages.info_oiRegScriptMerged, regScriptFile.getAbsolutePath()));
				}
			}
		} catch (IOException e) {
			if(logger.isLoggable(Level.SEVERE)) {
				final String errMsg = LogMessages.bind(LogMessages.err_oiCannotMergeRegScript, 
						new String[]{regScriptFile.getAbsolutePath(), ""});
				logger.severe(errMsg);
			}
		} catch (InterruptedException e) {
			log(Level.FINE, e.getMessage(), e);
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "mergeRegistryScript");
		}
	}

	/**
	 * Utility method used to create a registry key
	 * @param key
	 */
	private void createRegistryKey(String key) throws CoreException {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "createRegistryKey", key);
		}
		
		// /f forces the create without prompting. An existing key is left in place.
		final String regCreateCmd = MessageFormat.format(REG_CREATE_TOOL_COMMAND_LINE, key);
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Executing command line \"" + regCreateCmd + "\"");
		}
		
		try {
			final Runtime runtime = Runtime.getRuntime();
			final Process process = runtime.exec(regCreateCmd);
			final int errCode = process.waitFor();
			if(errCode != 0) {
				if(logger.isLoggable(Level.SEVERE)) {
					logger.severe(LogMessages.bind(LogMessages.err_oiRegKeyCreationFailed, new Object[]{key, errCode}));
				}
			} else {
				if(logger.isLoggable(Level.INFO)) {
					logger.info(LogMessages.bind(LogMessages.info_oiRegKeyCreated, key));
				}
			}
		} catch (IOException e) {
			if(logger.isLoggable(Level.SEVERE)) {
				final String errMsg = LogMessages.bind(LogMessages.err_oiRegKeyCreationFailed, new String[]{key, ""});
				logger.log(Level.SEVERE, errMsg, e);
			}
		} catch (InterruptedException e) {
			log(Level.FINE, e.getMessage(), e);
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "createRegistryKey");
		}
	}

	/**
	 * Utility method used to set values in the system registry.
	 * @param key registry key 
	 * @param valueName name of the value to be set
	 * @param valueType type of value to be set
	 * @param valueData data to be set in the value
	 */
	private void setRegistryValue(String key, String valueName, String valueType, String valueData) throws CoreException {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "setRegistryValue", new Object[]{key, valueName, valueType, valueData});
		}
		
		// reg.exe /f overwrites an existing value without prompting.
		final String addRegistryCmd = MessageFormat.format(REG_ADD_TOOL_COMMAND_LINE, key, valueName, valueType, valueData);
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Executing command line \"" + addRegistryCmd + "\"");
		}

		try {
			final Runtime runtime = Runtime.getRuntime();
			final Process process = runtime.exec(addRegistryCmd);
			final int errCode = process.waitFor();
			if(errCode != 0) {
				if(logger.isLoggable(Level.SEVERE)) {
					final String errMsg = LogMessages.bind(LogMessages.err_oiRegValueSettingFailed, new Object[]{valueName, key, valueData, errCode});
					logger.severe(errMsg);
				}
			} else {
				if(logger.isLoggable(Level.INFO)) {
					logger.info(LogMessages.bind(LogMessages.info_oiRegValueSet, new Object[]{valueName, key, valueData}));
				}
			}
		} catch (IOException e) {
			// A failure to start reg.exe is logged at FINE only.
			log(Level.FINE, e.getMessage(), e);
		} catch (InterruptedException e) {
			log(Level.FINE, e.getMessage(), e);
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "createRegistryKey");
		}
	}

	/**
	 * Checks if one of the OI native libraries is already locked (in use) by another process.
	 * @param dllFiles native libraries to check
	 * @param displayInteractiveUI whether or not the user interface for the uninstaller should be displayed
	 * @throws CoreException
	 */
	private void checkForLockedLibraries(File[] dllFiles, boolean displayInteractiveUI) throws CoreException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "checkForLockedLibraries", new Object[]{Arrays.toString(dllFiles), displayInteractiveUI});
		}
		
		if(dllFiles != null){
	        if(logger.isLoggable(Level.FINE)) {
	            logger.fine("Checking for locked native library: " + Arrays.toString(dllFiles));
	        }
	        
	        final ProcessCheckerNative pc = new ProcessCheckerNative();
	        pc.CheckRunningProcesses(feature, displayInteractiveUI, dllFiles);
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "checkForLockedLibraries");
		}
	}

	/**
	 * Checks if a version of the plugin installed is newer than the current one
	 * @param properties to use
	 * @return true if later plugin version is installed
	 */
	private boolean isLaterPluginVersionInstalled(Properties properties) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "isPluginLaterVersionInstalled");
		}
		boolean isUpdate = false;
		
		final VersionedIdentifier featurePluginID = feature.getPluginEntries()[0].getVersionedIdentifier();
		final String featurePluginIdentifier = featurePluginID.getIdentifier();
		final String featurePluginVersion = featurePluginID.getVersion().toString();
		
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Action performed on plugin " + featurePluginIdentifier + "_" + featurePluginVersion);
		}
		
		final String[] pluginVersions = new File(PropertyUtils.getResolvedProperty(PLUGINS_DIR, properties, true))
		.list(new PluginDirectoryFilenameFilter(featurePluginIdentifier));
		
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Found versions of plugin " + featurePluginIdentifier + ": " + Arrays.toString(pluginVersions));
		}
		
		final String prefix = featurePluginIdentifier + "_";
		final Comparator<String> versionOrder = new Comparator<String>() {
			public int compare(String a, String b) {
				return compareVersions(a.startsWith(prefix) ? a.substring(prefix.length()) : a,
						b.startsWith(prefix) ? b.substring(prefix.length()) : b);
			}
		};
		Arrays.sort(pluginVersions, versionOrder);
		final int featureIndex = Arrays.binarySearch(pluginVersions, featurePluginIdentifier + "_" + featurePluginVersion, versionOrder);
		// Directory names are sorted by version, numeric parts compared as numbers, so "latest" means highest version.
		// With dirs p_1.0 and p_2.0, running as p_1.0 gives index 0 (true) and p_2.0 gives index
		// 1, the last one (false). If the name is not found, the result stays false. An empty list
		// also gives false, because binarySearch returns -1, which equals length - 1.
		if(featureIndex == pluginVersions.length - 1) {
			isUpdate = false; // we ARE the latest version
		} else if(featureIndex >= 0) {
			isUpdate = true; // later version IS installed
		} else {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Error while searching if later version of plugin " + featurePluginIdentifier + "_" + featurePluginVersion + 
				" is installed - plugin not found in list.");
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(OfficeIntegrationInstallHandler.class.getName(), "isPluginLaterVersionInstalled", isUpdate);
		}
		return isUpdate;
	}
	
	/**
	 * Compares two dotted version strings, numeric parts as numbers
	 * @param v1 first version
	 * @param v2 second version
	 * @return negative, zero or positive as v1 is lower, equal or higher
	 */
	private static int compareVersions(String v1, String v2) {
		final String[] p1 = v1.split("\\.");
		final String[] p2 = v2.split("\\.");
		for(int i = 0; i < Math.min(p1.length, p2.length); ++i) {
			int c;
			if(p1[i].matches("\\d+") && p2[i].matches("\\d+")) {
				final String n1 = p1[i].replaceFirst("^0+(?=\\d)", "");
				final String n2 = p2[i].replaceFirst("^0+(?=\\d)", "");
				c = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
			} else {
				c = p1[i].compareTo(p2[i]);
			}
			if(c != 0) {
				return c;
			}
		}
		return p1.length - p2.length;
	}

	/**
	 * Returns the plugin file described by the <i>fileName</i> parameter
	 * @param properties resolution properties
	 * @param fileName to be resolved
	 * @return the absolute path of the resolved file
	 */
	private File getPluginFile(Properties properties, String fileName) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "getPluginFile", fileName);
		}
		
		// The plugin directory is worked out once per handler instance from the first plugin entry
		// of the feature. Later calls ignore the plugins dir in the properties they pass. For
		// example, id "x.y" at version "1.0.0" gives <plugin.dir>/x.y_1.0.0.
		if(pluginPath == null) {
			// get base plugin directory
			final File pluginsBaseDir = new File(
					PropertyUtils.getResolvedProperty(PLUGINS_DIR, properties, true));
			
			// compute the specific plugin's directory
			final VersionedIdentifier featurePluginID = feature.getPluginEntries()[0].getVersionedIdentifier();
			final String featurePluginIdentifier = featurePluginID.getIdentifier();
			final String featurePluginVersion = String.valueOf(featurePluginID.getVersion());
			final String dirName  = featurePluginIdentifier + "_" + featurePluginVersion;
			pluginPath = new File(pluginsBaseDir, dirName);
			
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Plugins path is " + pluginPath);
			}
		}
		final File pluginFile = new File(pluginPath, fileName);
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("File " + pluginFile.getAbsolutePath() + (pluginFile.exists() ? "exists" : "does not exist"));
			logger.exiting(OfficeIntegrationInstallHandler.class.getName(), "getPluginFile", pluginFile);
		}
		return pluginFile;
	}

	/**
	 * Returns the path of the directory containing the <i>plugin_customization.ini</i>
	 * file used by this feature. 
	 * @return a <code>File</code> object for the directory for this feature
	 */
	private static File getPluginCustomizationDir() {
		File customizationDir = null;
		// figure out if our eclipse is an RCP
		final File rcpDir = InstallHandlerUtils.getRcpDir();
		// An existing RCP directory is preferred; otherwise the install path holds
		// plugin_customization.ini.
		if(rcpDir.exists()) {
			// we have a RCP, so put the plugin_customization here
			customizationDir = rcpDir;
		} else {
			// we run from plain Eclipse, so put the plugin_customization here
			final String installPath = InstallHandlerUtils.getInstallPath();
			customizationDir = new File(installPath);
		}
		return customizationDir;
	}

	/**
	 * Sets all the properties needed to discover the current Sametime launcher data
	 * @param properties Properties for the current install handler
	 */
	private void getSametimeLauncherInfo(final Properties properties) {
		// The presence of the Notes branding bundle decides the launcher type: "1" with notes.exe
		// for Notes, "0" with sametime.exe and rcplauncher.exe otherwise.
		if(Platform.getBundle(NOTES_BRANDING_PLUGIN_ID) != null) {
			//Notes
			properties.put(ST_LAUNCHER_TYPE_PROP, "1");
			properties.put(ST_PROCESS_PROP, "notes.exe");
			try {
				final Properties launcherProps = getRcpLauncherProps();
				String name = launcherProps.getProperty(NOTES_LAUNCHER_RCP_PROP);
				
				if(name != null && name.length() > 0) {
					// The "${rcp.home}" prefix and then one leading slash or backslash are
					// removed. For example "${rcp.home}\launcher.exe" becomes "launcher.exe". An
					// empty or absent name leaves the launcher property unset.
					if(name.startsWith(RCP_HOME_PROP)) {
						name = name.substring(RCP_HOME_PROP.length());
					}
					if(name.startsWith("/") || name.startsWith("\\")) {
						name = name.substring(1);
					}
					properties.put(ST_LAUNCHER_PROP, name);
				}
			} catch (IOException e) {
				logger.severe("IO exception while reading RCP launcher properties: " + e.getMessage());
			}
		} else {
			//RCP
			properties.put(ST_LAUNCHER_TYPE_PROP, "0");
			properties.put(ST_PROCESS_PROP, "sametime.exe");
			properties.put(ST_LAUNCHER_PROP, RCP_LAUNCHER);
		}
	}
	
	/**
	 * Utility method for breaking down an ini, properties or reg file line into key and value
	 * @param line
	 * @return an array containing 2 strings, key and value
	 */
	private static String[] getKeyAndValue(String line) {
		String[] returnValue = new String[2];
		returnValue[0] = line;
		returnValue[1] = "";
		// try to determine key and value from line
		final int equalIndex = line.indexOf("=");
		if(equalIndex != -1) {
			// found a key=value pair
			returnValue[0] = line.substring(0, equalIndex).trim();
			returnValue[1] = line.substring(equalIndex + 1).trim();
		}
		return returnValue;
	}
	
	/**
	 * Neutralizing the 8.5 DLLs rename them with .bak
	 * @param dllName
	 */
	private static void neutrolize85DLL(String dllName){
		if(brokerbridge85path != null && ! brokerbridge85path.isEmpty()){
			File be85dllfile = new File(brokerbridge85path, dllName);
			if(be85dllfile.exists() && be85dllfile.canWrite()){
				try{
					// The DLL keeps its name with ".bak" added, so "x.dll" becomes "x.dll.bak".
					// Nothing happens if the path is unset or the file is absent or read-only.
					be85dllfile.renameTo(new File(brokerbridge85path, dllName + ".bak"));
				}catch(Exception e){
					logger.finer("could not neutrolize 8.5 DLL: " + dllName);
				}
			}
		}
	}
}
