/*
 * Holds one static Properties table filled from a properties file and exposes static getters that
 * fall back to a caller's default when a key is missing, blank or malformed. loadProperties reads
 * the file from the install directory, or from inside the plugin if that fails, and then overlays
 * a file of the same name from the user's home directory. Both loads put into the same table, so
 * keys in the home file replace earlier values. Until loadProperties has run, the getters see an
 * empty table and return null or the given default.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * This class manages the application's default properties.
 */
public class RTCPropertyManager {

	/**
	 * Package-private, so only this package can construct it; it stores itself in the static
	 * field, and getInstance returns the most recently constructed object.
	 */
	RTCPropertyManager()
	{
		rtcPropMgr = this;
	}

	/**
	 * The same file name is looked up in the install directory, inside the plugin and in the
	 * user's home directory.
	 */
	public static final String DEFAULT_PROPERTIES_FILENAME = "sametime.properties"; //$NON-NLS-1$

	public static final String PROP_SHOW_TRAY_RESTART_MENU_ITEM = "showTrayRestartMenuItem"; //$NON-NLS-1$
	public static final String PROP_LOGGER_ENABLED = "logger.enabled"; //$NON-NLS-1$
	public static final String PROP_LOGGER_FILENAME = "logger.filename"; //$NON-NLS-1$
	public static final String PROP_LOGGER_INCLUDE_CLASS_INFO = "logger.includeClassInfo"; //$NON-NLS-1$
	public static final String PROP_LOGGER_INCLUDE_THREAD_NAME = "logger.includeThreadName"; //$NON-NLS-1$
	public static final String PROP_LOGGER_TO_CONSOLE = "logger.toConsole"; //$NON-NLS-1$
	public static final String PROP_LOGGER_LEVEL = "logger.level"; //$NON-NLS-1$
	public static final String PROP_LOGGER_LIMIT = "logger.limit"; //$NON-NLS-1$
	public static final String PROP_LOGGER_COUNT = "logger.count"; //$NON-NLS-1$
	public static final String PROP_LOGGER_APPEND = "logger.append"; //$NON-NLS-1$

	/**
	 * Both keys are read by TrayMenuActionAdapter to decide whether, and which, tray action runs
	 * by default.
	 */
	public static final String PROP_RUN_DEFAULT_ACTION = "runDefaultAction"; //$NON-NLS-1$
	public static final String PROP_DEFAULT_ACTION_ID = "defaultActionId"; //$NON-NLS-1$


	public static final String PROP_RUN_SLEAK = "runSleak"; //$NON-NLS-1$
	public static final String PROP_REDIRECT_SYSTEM_OUTPUT = "redirectSystemOutput"; //$NON-NLS-1$

	public final static String PROP_WORKBENCH_ADVISOR = "workbenchAdvisor";//$NON-NLS-1$
	public final static String PROP_WORKBENCH_ADVISOR_PLUGIN = "workbenchAdvisorPlugin";//$NON-NLS-1$

	public final static String PROP_FILEXFER_P2P_ALLOW = "filetransferP2pAllowHidden";//$NON-NLS-1$


	// singleton instance
	private static RTCPropertyManager rtcPropMgr;

	// default properties
	private static Properties defaultProperties = new Properties();

	// logger
	private static final Logger logger =
		Logger.getLogger(RTCPropertyManager.class.getName());

	/**
	 * Returns null if no instance has been constructed yet.
	 */
	public static RTCPropertyManager getInstance(){
		return rtcPropMgr;
	}

	/**
	 * Raw lookup: absent keys give null, and blank values are returned unchanged.
	 */
	public static String getProperty(String key){
		return defaultProperties.getProperty(key);
	}
	/**
	 * Whitespace-only values count as missing, so "  " yields defaultVal; other values are
	 * returned untrimmed.
	 */
	public static String getProperty(String key, String defaultVal){
		String val = defaultProperties.getProperty(key);
		if (val==null || "".equals(val.trim()))
			val = defaultVal;
		return val;
	}
	/**
	 * The value is parsed untrimmed, so "10" gives 10, while "ten" or " 10" throw
	 * NumberFormatException, which is swallowed and leaves defaultVal.
	 */
	public static int getPropertyAsInt(String key, int defaultVal){
		int returnVal = defaultVal;
		String val = defaultProperties.getProperty(key);
		if (val!=null && !("".equals(val.trim()))){
			try{
				returnVal = Integer.parseInt(val);
			}catch(NumberFormatException e){}
		}
		return returnVal;
	}
	/**
	 * Boolean.valueOf is true only for "true" in any letter case, so a non-blank value such as
	 * "yes" or " true" gives false rather than the default.
	 */
	public static boolean getPropertyAsBoolean(String key, boolean defaultVal){
		boolean returnVal = defaultVal;
		String val = defaultProperties.getProperty(key);
		if (val!=null && !("".equals(val.trim())))
			returnVal = Boolean.valueOf(val).booleanValue();
		return returnVal;
	}

	/**
	 * Loads properties from disk
	 */
	void loadProperties(){

		// Any exception, including one from close, ends the whole load and is only logged; keys
		// read before the failure stay in the table.
		try{
			// First load default properties
			InputStream in = getDefaultPropertiesStream();
			try{
				// If neither location supplied a stream, load is handed null and throws; the catch
				// below then logs it and the home override is not read either.
				defaultProperties.load(in);
			}finally{
				if(in!=null)
					in.close();
			}

			// Then, if there is override file, load it
			in = getDefaultPropertiesOverideStream();
			// The override is optional: a missing home file yields null and is skipped.
			if(in!=null){
				try{
					defaultProperties.load(in);
				}finally{
					in.close();
				}
			}

		}catch (Exception e){
			if (logger.isLoggable( Level.WARNING ))
				logger.log(Level.WARNING, LogMessages.exLoadingDefaultProperties, e);
		}
	}

	/**
	 * Get input stream from an install directory location.
	 * If not found, get input stream from plugin location.
	 */
	protected InputStream getDefaultPropertiesStream(){
		InputStream defPropStream = null;

		// Takes the file part of the install location URL and appends the file name to build a
		// local path.
		Location loc = Platform.getInstallLocation();
		URL url = loc.getURL();
		String installLocation = url.getFile();
		File installDirProps = new File(
				installLocation + File.separator + DEFAULT_PROPERTIES_FILENAME);

		// get the properties from install.loc
		try{
			defPropStream = getInputStream(installDirProps);
			// The install directory is tried first.
			if (defPropStream!=null)
				if (logger.isLoggable( Level.WARNING ))
					logger.log(Level.WARNING, NLS.bind(LogMessages.locatedDefaultProperties,
							installDirProps.getAbsolutePath()));
		}catch(IOException e){
			if (logger.isLoggable( Level.WARNING ))
				logger.log(Level.WARNING, NLS.bind(LogMessages.exLoadingDefaultPropertiesWithArg, installDirProps.getAbsolutePath()));
		}

		// get the properties from the plugin, if not found within install dir
		if(defPropStream==null){
			try{
				defPropStream = getInputStream(DEFAULT_PROPERTIES_FILENAME);
				if (defPropStream!=null)
					if (logger.isLoggable( Level.WARNING ))
						logger.log(Level.WARNING, "Located default properties inside the plugin.");
			}catch(IOException e){
				if (logger.isLoggable( Level.WARNING ))
					logger.log(Level.WARNING,
							NLS.bind(LogMessages.exLoadingDefaultPropertiesWithArg, DEFAULT_PROPERTIES_FILENAME));
			}
		}
		return defPropStream;
	}

	/**
	 * Get input stream from a file the user's home directory, which overrides
	 * the default properties.
	 */
	InputStream getDefaultPropertiesOverideStream(){
		InputStream overrideStream = null;
		// Built from the JVM's user.home property.
		String overridePath =
			System.getProperty("user.home") +
				File.separator + DEFAULT_PROPERTIES_FILENAME;
		File overrideProps = new File(overridePath);
		// An IOException is logged and null is returned, so loadProperties treats it like a
		// missing file.
		try{
			overrideStream = getInputStream(overrideProps);
		}catch(IOException e){
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING,
						"Exception loading default properties override ", //$NON-NLS-1$
						overrideProps.getAbsolutePath());
		}
		return overrideStream;
	}

	/**
	 * Get input stream from a filename relative to the plugin.
	 */
	private InputStream getInputStream(String path) throws IOException {
		InputStream inStream = null;
		IPath ipath = new Path(path);
		// When the plugin's find gives no URL, null is returned instead of an exception.
		URL url = RTCMainPlugin.getDefault().find(ipath);
		if(url!=null)
			inStream = url.openStream();
		return inStream;
	}

	/**
	 * Get input stream from a file.
	 */
	private InputStream getInputStream(File file) throws IOException{
		InputStream inStream = null;
		// A missing file yields null rather than an exception; the caller owns and closes any
		// stream returned.
		if(file.exists()){
			inStream = new BufferedInputStream(new FileInputStream(file));
		}
		return inStream;
	}

}
