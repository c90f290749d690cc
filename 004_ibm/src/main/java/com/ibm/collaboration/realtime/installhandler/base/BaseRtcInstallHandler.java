/*
 * Supplies the shared machinery for Eclipse Update install handlers. Each no-argument lifecycle
 * callback loads the feature's handler.properties, adds path and identity tokens to it, and passes
 * the result to a hook that subclasses implement or override. Subclasses then use the helpers to
 * copy feature resources, replace files through a temp-and-backup rename, substitute tokens line
 * by line, and merge or remove keyed entries in the RCP install and launcher properties files.
 * Those file edits stream the target through a ".temp" sibling. The plugin-directory map and
 * launcher properties are cached in static fields shared by every handler instance, and messages
 * go to one package logger at FINE.
 */
package com.ibm.collaboration.realtime.installhandler.base;

import com.ibm.collaboration.realtime.installhandler.base.strings.LogMessages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.BaseInstallHandler;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IPluginEntry;

/**
 * Base class for RTC install handlers
 */
public abstract class BaseRtcInstallHandler extends BaseInstallHandler {

	/**
	 * Key under which addTokens stores the install path, so values in handler.properties can refer
	 * to it as a token.
	 */
	public static final String PRODUCT_INSTALL_DIR = "product.install.dir";
	
	protected static final String RCP_LAUNCHER_PROP_PREFIX = "rcplauncher.prop";
	/**
	 * When a property value equals this string exactly, getRcpInstallProps and
	 * getRcpLauncherPropertyUpdates replace it with the current time in milliseconds, taken at the
	 * moment of the call.
	 */
	protected static final String SYSTEM_CURRENT_TIME_MILLIS_TOKEN = "${System.currentTimeMillis}";
	
	protected static final String RCP_INSTALL_PROP_PREFIX = "rcpinstall.prop";
	/**
	 * Compared against the lower-cased key, so "-D..." keys also match, and they are kept with
	 * their original case.
	 */
	protected static final String RCP_INSTALL_SYS_PROP_PREFIX = "-d";
	protected static final String RCP_BOOTCLASSPATH_APPEND = "xbootclasspath.append";	
	protected static final String RCP_BOOT_DELEGATION = "-dorg.osgi.framework.bootdelegation";	
	protected static final String SHARED_ECLIPSE_PATH = "shared/eclipse";
	
	protected static final String USE_RCP_HOME_FOR_SHARED_PATH = "use.rcp.home.var.for.shared.path";
	protected static final String RCP_HOME_VAR = "${rcp.home}";

	
	/**
	 * Keys with this prefix become logging entries in the install properties: "logger.level" maps
	 * to the root ".level", and "logger.a.level" maps to "a.level". The match is case-sensitive.
	 */
	private static final String RCP_LOGGER_PROP_PREFIX = "logger";

	/**
	 * Resource name that getHandlerProperties reads from each feature.
	 */
	private static final String HANDLER_PROPERTIES  = "handler.properties";
	
	/**
	 * A single logger is shared by all handler instances. The static block sets it to FINEST so
	 * that the FINE messages from log pass the logger's own level; attached handlers may still
	 * filter them.
	 */
	protected static Logger logger = Logger.getLogger(BaseRtcInstallHandler.class.getPackage().getName());
	static {
		logger.setLevel(Level.FINEST);		
	}
	
	/**
	 * Line terminator written after every line that replaceTokens, updatePropertiesFile and
	 * removeProperties rewrite, so rewritten files take the platform's line endings and always end
	 * with one.
	 */
	protected static String lineSeparator = System.getProperty("line.separator");
	
	private static PrintWriter writer; 
	
	/**
	 * Filled lazily by getRcpPluginProps and static, so one scan of the plugins directory serves
	 * every later feature in the same JVM. If the directory was missing, the field stays null and
	 * the scan is retried next time.
	 */
	protected static Properties rcpPluginProps; 
	/**
	 * Cache for getRcpLauncherProps, set after the first successful load.
	 */
	protected static Properties rcpLaunchProperties;

	/**
	 * Each hook receives a freshly loaded Properties object, so changes a subclass makes to it do
	 * not carry over to later callbacks.
	 */
	protected abstract void completeInstall(IFeatureContentConsumer consumer, Properties props) throws CoreException;
	protected abstract void uninstallInitiated(Properties props) throws CoreException;
	protected abstract void completeConfigure(Properties props) throws CoreException;
	protected abstract void completeUnconfigure(Properties props) throws CoreException;
	
	/**
	 * Empty defaults, so subclasses override these two hooks only when they need them.
	 */
	public void configureInitiated(Properties props) throws CoreException {}
	public void installInitiated(Properties props) throws CoreException {}
	
	
    /**
     * @see org.eclipse.update.core.IInstallHandler#installInitiated()
     */
    public void installInitiated() throws CoreException {
    	// Every lifecycle callback reloads handler.properties instead of reusing an earlier copy.
    	installInitiated(getHandlerProperties(this.feature));
    }

    /**
     * @see org.eclipse.update.core.IInstallHandler#completeInstall(org.eclipse.update.core.IFeatureContentConsumer)
     */
    public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
    	// Reads the feature from the consumer rather than this.feature, because this callback is
    	// handed a consumer.
    	completeInstall(consumer, getHandlerProperties(consumer.getFeature()));    	
    }
    
    /**
     * @see org.eclipse.update.core.IInstallHandler#uninstallInitiated()
     */
    public void uninstallInitiated() throws CoreException {
    	uninstallInitiated(getHandlerProperties(this.feature));
    }
    

    /**
     * @see org.eclipse.update.core.IInstallHandler#configureInitiated()
     */
    public void configureInitiated() throws CoreException {
		configureInitiated(getHandlerProperties(this.feature));
    }
  
   /**
     * @see org.eclipse.update.core.IInstallHandler#completeConfigure()
     */
    public void completeConfigure() throws CoreException {
		completeConfigure(getHandlerProperties(this.feature));
    }
    
    /**
     * @see org.eclipse.update.core.IInstallHandler#completeUnconfigure()
     */
    public void completeUnconfigure() throws CoreException {
		completeUnconfigure(getHandlerProperties(this.feature));
    }
    

    /**
     * Never returns null. If the resource is missing, the result is an empty Properties. If
     * loading or token insertion fails part way, it holds whatever was set before the failure.
     * Exceptions are logged and never thrown to the caller.
     */
    protected Properties getHandlerProperties(IFeature feature) {
    	Properties properties = null;    	
    	try {
    		properties = new Properties();    		
    		InputStream in = InstallHandlerUtils.getFeatureResource(feature, HANDLER_PROPERTIES);
    		if (in != null) {
    			try {
    				properties.load(in);
    				addTokens(feature, properties);
    				log(NLS.bind("Loaded {0} for feature {1}", HANDLER_PROPERTIES, getId(feature)));
    			} finally {
    				// Closed in finally, so the stream is released even when addTokens throws.
    				in.close();
    			}
    		} else {
    			log(NLS.bind("Unable to find {0} for feature {1}", HANDLER_PROPERTIES, getId(feature)));
    		}
    	} catch (Throwable t) {
    		if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "Exception loading " + HANDLER_PROPERTIES, t);	
			}
			log("Exception loading " + HANDLER_PROPERTIES, t);
    	}
   	    
    	return properties;
    }
    
    /**
     * Keys added here overwrite same-named keys from the file, and the rcp.plugin.* entries are
     * added last, so they win over everything else. Example: a feature URL path
     * "/opt/app/features/f_1.0/" yields feature.dir "/opt/app/features" and plugin.dir
     * "/opt/app/plugins".
     */
    private void addTokens(IFeature feature, Properties properties) {
    	properties.setProperty(PRODUCT_INSTALL_DIR, InstallHandlerUtils.getInstallPath());
    	// Backslashes become forward slashes, so Windows paths read the same as Unix paths when
    	// substituted.
    	properties.setProperty("feature.dir", getFeatureDirectory(feature).getParent().toString().replaceAll("\\\\", "/"));
    	properties.setProperty("feature.id", getId(feature));
    	properties.setProperty("feature.version", getVersion(feature));
    	properties.setProperty("plugin.dir", getPluginsDirectoryPath(feature, properties)); 
    	
    	// handle feature-specific plugin properties    	
    	IPluginEntry[] plugins = feature.getPluginEntries();
    	for (int i = 0; i < plugins.length; i++) {
    		IPluginEntry plugin = plugins[i];
    		String pluginId = plugin.getVersionedIdentifier().getIdentifier();
    		// Holds only the directory name, not a full path. Example: id "com.x.y" with version
    		// "1.0.0" sets plugin.dir.com.x.y to "com.x.y_1.0.0".
    		String pluginDir = pluginId + "_" + plugin.getVersionedIdentifier().getVersion();
    		properties.setProperty("plugin.dir."+pluginId, pluginDir);
    	}
    	
    	// Add the product plugin directories that may be used for token substitution.
    	Properties rcpPlugins = getRcpPluginProps();
    	// Null when the RCP plugins directory does not exist, so an empty set is used and nothing
    	// is added.
    	if (rcpPlugins == null) {
    		rcpPlugins = new Properties();
    	}
    	log("Got ["+rcpPlugins.size()+"] rcp plugin properties");
    	Iterator it = rcpPlugins.keySet().iterator();
    	while (it.hasNext()) {
    		String key = (String)it.next();
    		String value = rcpPlugins.getProperty(key);    		
    		properties.setProperty(key, value);
    	}
    }
    	
	/**
	 * Maps each plugin directory to "rcp.plugin.<id>" with its absolute path, where the id is the
	 * name up to the first underscore. Example: "com.a.b_2.0" becomes rcp.plugin.com.a.b, and
	 * "my_plugin_1.0" becomes rcp.plugin.my. Plain files are skipped. When two directories share
	 * an id, the one listed later wins, and listFiles gives no fixed order.
	 */
	private Properties getRcpPluginProps() {
		if (rcpPluginProps == null) {
			File pluginsDir = InstallHandlerUtils.getRcpPluginsDir();
			if (pluginsDir != null && pluginsDir.exists()) {
				rcpPluginProps = new Properties();
				File[] plugins = pluginsDir.listFiles();
				for (int i = 0; i < plugins.length; i++) {
					File plugin = plugins[i];
					if (plugin.isDirectory()) {
						String pluginDirName = plugin.getName();
						int index = pluginDirName.indexOf("_");
						if (index > -1) {
							String pluginId = pluginDirName.substring(0, index);
							String key = "rcp.plugin." + pluginId;
							String value = plugin.getAbsolutePath();
							rcpPluginProps.setProperty(key, value);
						}
					}
				}
			}
		}
		return rcpPluginProps;
	}

	
	/**
	 * The plugins directory.  This method allows subclasses to change the value
	 * of the plugin.dir property. 
	 * 
	 * @param feature 
	 * @return The plugin.dir property.
	 */
	protected String getPluginsDirectoryPath(IFeature feature, Properties properties) {
		// Overridable hook that sets plugin.dir. It is called during addTokens, after the earlier
		// tokens have been set on properties.
		return getPluginsDirectory(feature).toString().replaceAll("\\\\", "/");
	}
    	
    /**
     * Takes the directory two levels above the feature directory and appends "plugins"; this is
     * the features folder's sibling in the example at addTokens.
     */
    protected File getPluginsDirectory(IFeature feature) {
    	File featureDir = getFeatureDirectory(feature);
    	File pluginDir = null;
    		if (featureDir != null) {
    		File baseDir = featureDir.getParentFile().getParentFile();
    		pluginDir = new File(baseDir, "plugins");
    	}    	
    	return pluginDir;    	
    }
    
    /**
     * Builds a File from the raw URL path. URL.getPath does not decode escapes, so a space stays
     * as "%20". File drops the trailing separator, so getParent gives the enclosing directory.
     */
    private File getFeatureDirectory(IFeature feature) {
    	File featureDir = null;
    	
    	URL url = null;
    	String path = null;
    	
        url = InstallHandlerUtils.getFeatureURL(feature);
        path = url.getPath();
    	
    	if (!path.endsWith("/")) {
    		path = path  + "/";
    	}
    	
		featureDir = new File(path);
		
		return featureDir;
    }
    
    /**
     * Returns the feature id
     */
    public static String getId(IFeature feature) {
    	return feature.getVersionedIdentifier().getIdentifier();
    }
    
    /**
     * Returns the feature version
     */    
    public static String getVersion(IFeature feature) {
    	return feature.getVersionedIdentifier().getVersion().toString();
    }
   
    /**
     * Returns an InputStream from a feature resource. 
     */    
	protected InputStream getFeatureResource(IFeature feature, String resourcePath) {
		// Returns null rather than throwing when the resource is missing, after logging a warning,
		// so callers must check for null.
		InputStream is = null;
		log("Loading resource " + resourcePath + " from feature " + getId(feature));
			
	    	is = InstallHandlerUtils.getFeatureResource(feature, resourcePath);
	    	if (is == null) {
	    		log (NLS.bind(LogMessages.warn_unableToLoadFeatureResource, resourcePath, getId(feature)));
	    	}
    	return is;
    }

    /**
     * Returns a JarFile for the feature.  Returns null if the feature is not
     * packaged as a .jar file.     
     */    
	protected JarFile getFeatureJar(IFeature feature) throws IOException {
		JarFile featurejar = null;
		
    	URL featureURL = InstallHandlerUtils.getFeatureURL(feature);

    	// Packaging is decided only by a ".jar" suffix on the URL. The caller owns the returned
    	// JarFile and must close it.
    	if (featureURL.toExternalForm().endsWith(".jar")) {
    		String filePath = featureURL.getFile();
			File jar = new File(filePath);
			featurejar = new JarFile(jar);
    	}

    	return featurejar;
    }

    /**
     * Returns the feature directory.  Returns null if the feature 
     * is packaged as a .jar file.       
     */
	protected File getFeatureDir(IFeature feature) throws IOException {
		File featureFile = null;
		
    	URL featureURL = InstallHandlerUtils.getFeatureURL(feature);

    	// The exact complement of getFeatureJar: for any URL, exactly one of the two returns
    	// non-null.
    	if (!featureURL.toExternalForm().endsWith(".jar")) {
    		String filePath = featureURL.getFile();
			File dir = new File(filePath);
			featureFile = dir;
    	}

    	return featureFile;
    }

    /**
     * Copies file to a destination.
     */
	protected void copyResource(IFeature feature, String resourcePath, File target) throws IOException {
    	// A missing resource is only logged, and the target is left untouched. Otherwise the
    	// target is created or truncated, and both streams are closed in finally blocks even if
    	// the copy fails. The target's parent directory must already exist.
    	InputStream in = getFeatureResource(feature, resourcePath);
    	if (in != null) {     			
    		log("Copying " + resourcePath + " to " + target.getAbsolutePath());    	
    		in = new BufferedInputStream(in);    			
    		try {
    			OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
    			try {
    				FileUtils.copy(in, out);
    			} finally {
    				out.close();
    			}
    		} finally {
    			in.close();
    		}
    	} else {
    		log("No input stream found for " + resourcePath);
    	}
    }
    
    /**
     * Replaces a file with the content from an input stream.
     * 
     * @param in The input stream used to write the file contents.
     * @param iupdeEclipseDir The install directory
     * @param fileToReplace The file to replace 
     * @param replaceTokens Flag indicating if tokens should be replaced or not.
     * @param force Flag indicating if the replacement should be forced.  If false a temporary file is used.
     */
	protected void replaceFile(InputStream in, String iupdeEclipseDir, String fileToReplace, Properties iupdeProperties, boolean replaceTokens, boolean force) 
	throws IOException {
		File currentFile = new File(iupdeEclipseDir+File.separator+fileToReplace);
		log(NLS.bind(LogMessages.replacingFile, currentFile.getAbsolutePath()));	
		in = new BufferedInputStream(in);
		
		if (!force) {
			log("Replacing file ["+currentFile.getAbsolutePath()+"]");
			// Any leftover temp file from an earlier run is removed before writing.
			File tempFile = new File(iupdeEclipseDir, fileToReplace+".temp"); 
			if (tempFile.exists()) {
				tempFile.delete();
			}

			OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));			
			FileUtils.copy(in, out);
			in.close();
			out.close();
			
			moveIntoPlace(tempFile, currentFile, new File(iupdeEclipseDir, fileToReplace+".bak"));
		} else {
			log("Force replacing ["+currentFile.getAbsolutePath()+"]");
			OutputStream out = new BufferedOutputStream(new FileOutputStream(currentFile));			
			FileUtils.copy(in, out);
			in.close();
			out.close();
		}
		
		// Token replacement re-reads the file just written from disk, and the stream argument is
		// not read again.
		if (replaceTokens) {
			replaceTokens(in, iupdeEclipseDir, fileToReplace, iupdeProperties);
		}
	}

	/**
	 * Runs each line through PropertyUtils.resolvePropertyValue with props. A line that raises
	 * ParseException is logged and written unchanged. The rewritten content then goes through the
	 * same temp-and-backup swap as replaceFile.
	 */
	private void replaceTokens(InputStream in, String iupdeEclipseDir, String fileToReplace, Properties props) throws IOException {
		File currentFile = new File(iupdeEclipseDir, fileToReplace);

		File tempFile = new File(iupdeEclipseDir, fileToReplace+".temp");
		if (tempFile.exists()) {
			tempFile.delete();
		}

		BufferedReader reader = new BufferedReader(new FileReader(currentFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			try {
				line = PropertyUtils.resolvePropertyValue(line, 1, props, true);
			} catch (ParseException e) {
				log("Exception parsing line: " + line);	
			}
			writer.write(line);
			writer.write(lineSeparator);
		}

		writer.close();
		reader.close();
		
		moveIntoPlace(tempFile, currentFile, new File(iupdeEclipseDir, fileToReplace+".bak"));
	}

	/**
	 * Renames the temp file to the current file. The current file is kept as the ".bak" file
	 * until then, and put back when the rename fails.
	 */
	private void moveIntoPlace(File tempFile, File currentFile, File movedFile) throws IOException {
		// A stale backup is removed first, because File.renameTo onto an existing file fails on
		// some platforms.
		if (movedFile.exists()) {
			movedFile.delete();
		}
		// If the current file does not exist, nothing is backed up and the temp file is simply
		// renamed into place.
		if (currentFile.exists() && !currentFile.renameTo(movedFile)) {
			throw new IOException("Unable to rename " + currentFile.getAbsolutePath());
		}
		if (!tempFile.renameTo(currentFile)) {
			if (movedFile.exists()) {
				movedFile.renameTo(currentFile);
			}
			throw new IOException("Unable to rename " + tempFile.getAbsolutePath());
		}
		// Success removes the backup, so no ".bak" file remains afterwards.
		movedFile.delete();
	}
	
	/**
	 * Merges any unique rcp install properties in this feature into the base
	 * RCP install properties file.
	 */
	protected void mergeRcpInstallProps(Properties props) {
		// Defaults to override true, so new values replace differing old ones.
		mergeRcpInstallProps(props, true);
	}
	
	/**
	 * Merges any unique rcp install properties in this feature into the base
	 * RCP install properties file.
	 * 
	 * @param override If true then the value of the new property will override
	 * 				   the old value for properties with values that are different.
	 */
	protected void mergeRcpInstallProps(Properties props, boolean override) {
		// The conflict decision is delegated to a DefaultPropertyConflictHandler built from props
		// and the override flag.
		mergeRcpInstallProps(props, new DefaultPropertyConflictHandler(props, override));
	}
	
	/**
	 * Merges any unique rcp install properties in this feature into the base
	 * RCP install properties file.
	 * 
	 * @param handler
	 */
	protected void mergeRcpInstallProps(Properties props, PropertyConflictHandler handler) {
		log("Merging rcpinstall properties");
		// Holds only the keys that getRcpInstallProps recognises, already renamed to their
		// install-file form.
		Properties rcpInstallProperties = getRcpInstallProps(props);		
		if (rcpInstallProperties.size() > 0) {
			log("Found rcpinstall properties to merge "+rcpInstallProperties);
			File file = InstallHandlerUtils.getRCPInstallPropsFile();
			try {
				// Because a handler is passed, writeLine consults it in preference to the
				// overwrite flag. Any failure is logged and swallowed, so the install continues.
				updatePropertiesFile(file, rcpInstallProperties, true, handler);
			} catch (Throwable t) {
				log("Exception adding rcp install propreties", t);
			}
		} else {
			log("No rcpinstall properties found to merge");
		}
	}
	
	/**
	 * Removes any unique rcp install properties in this feature from the base
	 * RCP install properties file.
	 */
	protected void removeRcpInstallProps(Properties props) {
		log("Removing rcp install properties");		
		// A line is dropped only when both its key and its value match exactly; see removeLine.
		Properties rcpInstallProperties = getRcpInstallProps(props);
		if (rcpInstallProperties.size() > 0) {
			log("Found rcpinstall properties to remove "+rcpInstallProperties);
			File file = InstallHandlerUtils.getRCPInstallPropsFile();
			try {
				removeProperties(file, rcpInstallProperties);
			} catch (Throwable t) {
				log("Exception removing rcp install propreties", t);
			}
		} else {
			log("No rcp install properties found to add");
		}
	}

	/**
	 * Returns the RCP install properties in the handler properties 
	 */
	private Properties getRcpInstallProps(Properties pulissProps) {
		// Example mappings: "rcpinstall.prop.foo=bar" becomes "foo=bar", "-Dx=1" stays as is,
		// "xbootclasspath.append=..." stays as is, "logger.level=INFO" becomes ".level=INFO".
		// Install-prop matching is tried first, and logger matching only when that fails.
		// Unmatched keys are ignored.
		Properties rcpInstallProps = new Properties();
		Iterator it = pulissProps.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String value = pulissProps.getProperty(key);
			log("Checking property ["+key+"]");			
			String rcpInstallPropKey = getRcpInstallPropName(key);
			if (rcpInstallPropKey != null) {
				if (SYSTEM_CURRENT_TIME_MILLIS_TOKEN.equals(value)) {
					value = String.valueOf(System.currentTimeMillis());
				}
				log("Got rcpinstall.prop property: " + rcpInstallPropKey+"="+value);
				rcpInstallProps.setProperty(rcpInstallPropKey, value);
			} else {
				rcpInstallPropKey = getLoggerPropName(key);
				if (rcpInstallPropKey != null) {
					log("Got logger property: " + rcpInstallPropKey+"="+value);
					rcpInstallProps.setProperty(rcpInstallPropKey, value);					
				}
			}			
		}
		return rcpInstallProps;		
	}	
	
	/**
	 * The prefix test is case-insensitive, but the name is cut from the original key after the
	 * prefix plus one separator character. Example: "RcpInstall.Prop.Foo" gives "Foo".
	 */
	private String getRcpInstallPropName(String key) {

		String rcpInstallPropName = null;
		String lcKey = key.toLowerCase();
		if (lcKey.startsWith(RCP_INSTALL_PROP_PREFIX)) { 
			rcpInstallPropName = key.substring(RCP_INSTALL_PROP_PREFIX.length()+1);
		} else if (lcKey.startsWith(RCP_INSTALL_SYS_PROP_PREFIX)) {
			// -d properties are used as is
			rcpInstallPropName = key;
		} else if (lcKey.startsWith(RCP_BOOTCLASSPATH_APPEND)) {
			// xbootclasspath.append properties are used as is
			rcpInstallPropName = key;
		} 
		return rcpInstallPropName;
	}

	private String getLoggerPropName(String key) {
		String rcpInstallPropName = null;
		if (key.startsWith(RCP_LOGGER_PROP_PREFIX)) { 
			if ("logger.level".equals(key)) {
				// root
				rcpInstallPropName = ".level";
			} else {
				// anAppender.level
				rcpInstallPropName = key.substring(RCP_LOGGER_PROP_PREFIX.length()+1);
			}
		} 
		return rcpInstallPropName;
	}
	
	/**
	 * Merges any unique rcplauncher properties in this feature into the
	 * RCP launcher properties file.
	 */
	protected void mergeRcpLauncherProperties(Properties props) {
		log("Merging rcplauncher properties");
		// Same filtering pattern as mergeRcpInstallProps, but for launcher keys. Errors are logged
		// and swallowed.
		Properties rcpLauncherProperties = getRcpLauncherPropertyUpdates(props);
		if (rcpLauncherProperties.size() > 0) {
			try {
				doUpdateRcpLauncherProperties(rcpLauncherProperties);
			} catch (Throwable t) {
				log("Exception merging rcplauncher propreties", t);
			}
		} else {
			log("No rcplauncher properties found to merge");
		}
	}
	
	/**
	 * Returns the RCPLauncher properties in the handler properties
	 */
	private Properties getRcpLauncherPropertyUpdates(Properties props) {
		Properties rcpInstallProps = new Properties();
		Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String value = props.getProperty(key);
			log("Checking for rcplauncher.properties - evaluating property ["+key+"]");			
			String rcpLanucherPropKey = getRcpLauncherPropName(key);
			if (rcpLanucherPropKey != null) {
				if (SYSTEM_CURRENT_TIME_MILLIS_TOKEN.equals(value)) {
					value = String.valueOf(System.currentTimeMillis());
				}
				log("Got rcplauncher.properties property: "+rcpLanucherPropKey+"="+value);
				rcpInstallProps.setProperty(rcpLanucherPropKey, value);
			} 
		}
		return rcpInstallProps;		
	}	

	/**
	 * The test accepts the prefix anywhere in the key, but the cut is always made at the prefix
	 * length plus one from the start. Example: "rcplauncher.prop.vm.args" gives "vm.args".
	 */
	private String getRcpLauncherPropName(String key) {
		String rcpLauncherPropName = null;
		if (key.indexOf(RCP_LAUNCHER_PROP_PREFIX) > -1) { 
			rcpLauncherPropName = key.substring(RCP_LAUNCHER_PROP_PREFIX.length()+1);
		} 
		
		return rcpLauncherPropName;
	}
	/**
	 * Merges the given properties into the RCPLauncher.properties file
	 */
	protected void doUpdateRcpLauncherProperties(Properties pulissLauncherProperties) throws IOException {
		// No conflict handler is passed and overwrite is true, so keys already in the file take
		// the new value.
		updatePropertiesFile(InstallHandlerUtils.getRcpLauncherPropsFile(), pulissLauncherProperties, true);
	}

	
	protected void updatePropertiesFile(File propsFile, Properties propsToMerge, boolean overwrite) throws IOException {
		updatePropertiesFile(propsFile, propsToMerge, overwrite, null);
	}

	/**
	 * A missing file is a no-op, and nothing is created. Otherwise each line passes through
	 * writeLine, which removes matched keys from propsToMerge, so the caller's object is changed
	 * and the keys left over are appended. The result is copied back over the original file rather
	 * than renamed, and then the temp file is deleted.
	 */
	protected void updatePropertiesFile(File propsFile, Properties propsToMerge, boolean overwrite, PropertyConflictHandler handler) throws IOException {
		if (!propsFile.exists()) {
			log("Properties file does not exist! " + propsFile.getAbsolutePath());
			return;
		}

		log("Updating " + propsFile);
		
		File parentDir = propsFile.getParentFile(); 
		File tmp = new File(parentDir, propsFile.getName() + ".temp");
		if (tmp.exists()) {
			tmp.delete();
		}
		
		BufferedReader reader = new BufferedReader(new FileReader(propsFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tmp));
		
		String line = null;
		while ((line=reader.readLine()) != null) {
			writeLine(line, writer, propsToMerge, overwrite, handler);
		}
		
		// update rest of the properties not in props file already
		Iterator it = propsToMerge.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String value = propsToMerge.getProperty(key);
			// Appended keys follow the Properties iteration order, which has no fixed order, and
			// values are written without escaping.
			writer.write(key+"="+value);
			writer.write(lineSeparator);
		}
		
		writer.flush();
		writer.close();
		
		reader.close();
		
		FileUtils.copy(tmp, propsFile);
		tmp.delete();
		
	}

	/**
	 * Keeps comments, blank lines and lines whose value differs. Lines are dropped only when key
	 * and value both match an entry in props. A missing file is a no-op.
	 */
	protected void removeProperties(File propsFile, Properties props) throws IOException {
		if (!propsFile.exists()) {
			log("Properties file does not exist! " + propsFile.getAbsolutePath());
			return;
		}

		log("Updating " + propsFile);
		
		File parentDir = propsFile.getParentFile(); 
		File tmp = new File(parentDir, propsFile.getName() + ".temp");
		if (tmp.exists()) {
			tmp.delete();
		}
		
		BufferedReader reader = new BufferedReader(new FileReader(propsFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tmp));
		
		String line = null;
		while ((line=reader.readLine()) != null) {
			removeLine(line, writer, props);
		}
				
		writer.flush();
		writer.close();		
		reader.close();		
		FileUtils.copy(tmp, propsFile);
		tmp.delete();
		
	}

	
	/**
	 * Handle  the newline by overwriting the current line, or leaving it alone.
	 * 
	 * @param line
	 * @param writer
	 * @param props
	 * @param overwrite
	 * @param handler
	 * @throws IOException
	 */
	protected void writeLine(String line, Writer writer, Properties props, boolean overwrite, PropertyConflictHandler handler) throws IOException {
		// A line is split at its first '=' with no trimming, so "key = v" has key "key " and will
		// not match "key". Only '#' comment lines are skipped. A non-null handler takes
		// precedence: its non-null result replaces the value, and a null result drops the line.
		// Without a handler, overwrite decides whether the line is replaced or kept as it is.
		String nextLine = line;
		if (!line.startsWith("#")) {					
			// handle the newLine by either overwriting, or leaving the 
			// current value.
			String key = getPropFromLine(line);
			if (key != null) {
				String defaultValue = props.getProperty(key);
				if (defaultValue != null) {
					if (handler != null) {
						String value = getPropValueFromLine(line);							
						log("PropertyConflictHandler to resolve property: " + key);																										
						String resolvedValue = handler.resolvePropertyConflict(key, value, props);
						if (resolvedValue != null) {
							nextLine = key+"="+resolvedValue;
							log("PropertyConflictHandler resolved property: " + nextLine);							
						} else {
							nextLine = null;
							log("PropertyConflictHandler removed property: " + key);
						}
					} else if (overwrite) {
						nextLine = key+"="+defaultValue;							
						log("Overwriting property: " + nextLine);													
					}
					// remove the property from the props
					// so it is not added twice
					props.remove(key);	
				}
			}
		}
				
		if (nextLine != null) {
			writer.write(nextLine);
			writer.write(lineSeparator);
		} else {
			log("Removing line: " + nextLine);
		}					
	}
	
	protected void removeLine(String line, Writer writer, Properties props) throws IOException {
		boolean remove = false;
		if (!line.startsWith("#")) {
			String key = getPropFromLine(line);
			if (key != null) {				
				String valueInPropsFile = props.getProperty(key);
				if (valueInPropsFile != null) {
					String value = getPropValueFromLine(line);
					// Example: with props key "a" and value "1", the line "a=1" is removed, while
					// "a=2" is kept.
					if (valueInPropsFile.equals(value)) {
						remove = true;
					}
				}
			}
		}
		if (!remove) {
			writer.write(line);
			writer.write(lineSeparator);
		}
	}
	
	/**
	 * Example: "a=b=c" gives key "a" and value "b=c". A line without '=' gives null for both, so
	 * it is never matched.
	 */
	private String getPropFromLine(String line) {
		String key = null;
		int index = line.indexOf('=');
		if (index > -1) {
			key = line.substring(0, index);
		}
		return key;
	}
	
	private String getPropValueFromLine(String line) {
		String value = null;
		int index = line.indexOf('=');
		if (index > -1) {
			value = line.substring(index+1);
		}	
		return value;		
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any case. A missing key yields false, as does any
	 * exception while loading the launcher properties, which is only logged.
	 */
	protected boolean logToFile() {
    	boolean logToFile = false;
    	try {
			logToFile = Boolean.valueOf(getRcpLauncherProps().getProperty("verbose.handlers"));
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, NLS.bind("Unable to locate verbose.handlers in rcplauncher.properties: {0}", e.getMessage()));	
			}
		}
    	return logToFile;    	
	}
	
	/**
	 * A failed load throws and leaves the cache null, so the next call tries again.
	 */
	protected Properties getRcpLauncherProps() throws IOException {
		if(rcpLaunchProperties == null) {
			rcpLaunchProperties = InstallHandlerUtils.getRcpLauncherProps();
		}
		return rcpLaunchProperties;
	}
	
	protected void log(String message) {
		log(message, null);
	}
	
	/**
	 * Everything is logged at FINE, so whether it appears depends on the logging handlers that are
	 * configured.
	 */
	protected void log(String message, Throwable t) {
		if (t == null) {
			logger.fine(message);
		} else {
			logger.log(Level.FINE, message, t);
		}
	}
	
	/**
	 * Logs one entry per key, in the Properties iteration order.
	 */
	protected void debugProperties(Properties props) {
		Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String value = props.getProperty(key);
			log(" "+key+"="+value);
		}
	}
	

}
