package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * This class is used by subclasses of the Eclipse Plugin class to handle
 * retrieval and storage of plugin configuration properties. Properties
 * are loaded and initialized to default values embedded
 * in a default.properties file, if it exists. The actual configuration is
 * retrieved from a .xml file in the plugin's state location.
 */
public class PluginConfigHelper {
	protected static final Logger logger = Logger
			.getLogger(PluginConfigHelper.class.getPackage().getName());

	/** Default properties from plugin's property file */
	private final Properties defaultProperties = new Properties();

	/** The Plugin object this utility uses */
	private final Plugin plugin;

	/**
	 * plugin must be non-null; every method reads its bundle.
	 */
	public PluginConfigHelper(Plugin plugin) {
		this.plugin = plugin;
	}

	private String getPluginId() {
		return plugin.getBundle().getSymbolicName();
	}

	/**
	 * Gets the name of the file to use for default properties for this plugin.
	 * Subclasses can override this to provide a different filename.
	 * 
	 * @return Name of default properties file
	 */
	protected String getDefaultPropertiesFilename() {
		return "default.properties";
	}

	/**
	 * Loads the plugin's default configuration properties from its default
	 * properties file.
	 */
	protected void initializeDefaultProperties() {
		// Load the default property values
		String filename = getDefaultPropertiesFilename();
		IPath path = new Path(filename);

		// A missing defaults file is not an error. defaultProperties stays empty and getProperty
		// returns null.
		URL url = plugin.find(path);
		if (url != null) {
			try {
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.PluginConfigHelper_1 + filename);
				InputStream inStream = url.openStream();
				// A failed load is logged as a warning and otherwise ignored.
				try {
					defaultProperties.load(inStream);
				} finally {
					inStream.close();
				}
			} catch (IOException e) {
				// Log warning that we are ignoring
				if (logger.isLoggable(Level.WARNING))
					logger.warning(getPluginId() + LogMessages.PluginConfigHelper_2 + filename);
			}
		}
	}

	/**
	 * Loads the plugin's configuration file. Gets the configuration file
	 * location from getConfigFile(), and then loads this file.
	 */
	public void loadConfig() {
		
		// getConfigFile() may return the backup, or a primary path that does not exist. The check
		// below covers both cases, so a missing or empty file means loadConfig(InputStream) is
		// never called.
		try {
			File configFile = getConfigFile();

			// check if config file is there (first run of plugin)
			if (configFile != null && configFile.exists()
					&& configFile.length() > 0) {
				FileInputStream inputStream = new FileInputStream(configFile);
				loadConfig(inputStream);
			} else { // config file got deleted or doesn't exist, log
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.PluginConfigHelper_3 + getPluginId());
			}
		} catch (FileNotFoundException fnfe) {
			if(logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, fnfe.getMessage(), fnfe);
		}
	} 

	/**
	 * Implemented by subclasses. Handles the actual retrieval of configuration
     * properties from the plugin's configuration file.
	 * 
	 * @param inputStream
	 *            input stream for the config file
	 */
	protected void loadConfig(InputStream inputStream) {
		// Implemented by subclass
	} 

	/**
	 * Gets the abstract File representation for the plugin's configuration
	 * 
	 * @return configuration file -- the backup file if the configuration
	 *         file is missing or empty and a non-empty backup exists
	 */
	protected File getConfigFile() {
		File configFile = null;

		// Load the configuration file
		String configFilePath = getConfigFilePath();
		configFile = new File(configFilePath);

		// if config file is empty or doesn't exist, try backup file
		if ((!configFile.exists()) || configFile.length() == 0) {

			// For example ".../pluginconfig.xml" falls back to ".../pluginconfig.xml.backup".
			File backUpFile = new File(configFile.getAbsolutePath() + ".backup");
			// check for and deal with existence of a backup config file
			if (backUpFile.exists() && backUpFile.length() > 0) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(getPluginId() + LogMessages.PluginConfigHelper_7);
				// The backup is used only when it is non-empty. Otherwise the missing or empty
				// primary file is returned.
				configFile = backUpFile;
			}
		}
		return configFile;
	} 

	/**
	 * Returns the absolute path to the plugin's configuration file
	 */
	protected String getConfigFilePath() {
		String configFileName = getConfigFileName();
		IPath slPath = Platform.getStateLocation(plugin.getBundle());

		// The file sits directly in the bundle's state location, named by getConfigFileName().
		return slPath.toFile() + File.separator + configFileName;
	} 

	/**
	 * Returns the plugin's configuration file name. Subclasses should override
	 * to provide a different value.
	 */
	protected String getConfigFileName() {
		return "pluginconfig.xml";
	} 

	/**
	 * Saves the plugin's configuration to its configuration file.
	 * Subclasses should override saveConfig(File) which
	 * handles the actual save.
	 */
	public void saveConfig() {
		// Preferences are saved before the config file. The write always targets the primary path,
		// never the backup that loading may have used.
		plugin.savePluginPreferences();

		String configFilePath = getConfigFilePath();
		File configFile = new File(configFilePath);

		saveConfig(configFile);
	} 

	/**
	 * Implemented by subclasses. Handles the actual saving of configuration
     * properties to the plugin's configuration file.
	 * 
	 * @param configFile
	 *            file to be saved
	 */
	protected void saveConfig(File configFile) {
		// Implemented by subclass
	} 

	/**
	 * Creates a backup of the file provided.
	 * 
	 * @param configFile
	 *            file to be backed up
	 * @throws IOException
	 *             when the backup cannot be made
	 */
	protected void backUpConfigFile(File configFile) throws IOException {
		FileUtils.backUpFile(configFile);
	}

	/**
	 * Get the plugin's installation directory
	 * 
	 * @return pluginDir The plugin installation directory, null if it
	 *         cannot be resolved
	 */
	protected File getPluginDir() {
		File pluginDir = null;
		try {
			IPath path = new Path("/");
			URL url = plugin.find(path);
			// Platform.resolve turns the bundle URL into a file-system URL, so getFile() yields a
			// directory path.
			URL resolvedUrl = Platform.resolve(url);
			pluginDir = new File(resolvedUrl.getFile());
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, LogMessages.PluginConfigHelper_10, e);
		}
		return pluginDir;
	}
	
	/**
	 * Get the workspace location resolved for file system
	 * 
	 * @return workspace File
	 */
	protected File getWorkspaceDir() {
		File workspace = null;
		try {		
			URL url = getWorkspace();
			workspace = new File(url.getFile());
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, LogMessages.PluginConfigHelper_11, e);
		}
		// Null when the instance location cannot be resolved.
		return workspace;
	}

	private URL getWorkspace() throws IOException {
	    Location location = Platform.getInstanceLocation();
	    return Platform.resolve(location.getURL());	    
    }

	/**
	 * Get the default property with the given key
	 * 
	 * @param key
	 *            property to get
	 * @return default property value, or null if there is none
	 */
	public String getProperty(String key) {
		return defaultProperties.getProperty(key);
	}

}
