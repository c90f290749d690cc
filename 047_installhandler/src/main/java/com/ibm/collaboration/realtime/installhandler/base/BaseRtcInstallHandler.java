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
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.ArrayList;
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
 * 
 * This class provides a base for recurrent install handler logic such as merging properties files or 
 *   copying items to various target locations.
 *   
 * In addition, it serves a platform for version specific implementations of the handler logic, such as 
 *   version-specific feature configurations
 * 
 * 
 *
 */
public abstract class BaseRtcInstallHandler extends BaseInstallHandler {

	private static final String HANDLER_PROPERTIES = "handler.properties";

	/**the base directory of the product installation*/
	public static final String PRODUCT_INSTALL_DIR = "product.install.dir";
	

	/**the base directory for the platform workspace*/
	public static final String PRODUCT_WORKSPACE_DIR = "workspace.dir";

	// prefix of custom properties that are merged into rcplauncher.properties on install
	protected static final String RCP_LAUNCHER_PROP_PREFIX = "rcplauncher.prop";
	/**
	 * Must be the entire property value to be replaced by the current time in milliseconds.
	 */
	protected static final String SYSTEM_CURRENT_TIME_MILLIS_TOKEN = "${System.currentTimeMillis}";
	
	protected static final String RCP_INSTALL_PROP_PREFIX = "rcpinstall.prop";
	/**
	 * Compared against the lower-cased key, so "-D" keys match too.
	 */
	protected static final String RCP_INSTALL_SYS_PROP_PREFIX = "-d";

	//prefix of custom properties that are merged into jvm.properties on install
	protected static final String JVM_PROP_PREFIX = "jvm.prop";

	protected static final String RCP_BOOTCLASSPATH_APPEND = "xbootclasspath.append";
	protected static final String RCP_BOOT_DELEGATION = RCP_INSTALL_SYS_PROP_PREFIX + "org.osgi.framework.bootdelegation";

	protected static final String VM_ARG = "vmarg";
	protected static final String VM_ARG_OSGI_EXT = VM_ARG + ".Dosgiext";
	
	protected final static String SHARED_ECLIPSE_PATH = "shared/eclipse";
	protected static final String USE_RCP_HOME_FOR_SHARED_PATH = "use.rcp.home.var.for.shared.path";
	protected static final String RCP_HOME_VAR = "${rcp.home}";

	//rcp standard plug-in_customization property
	private static final String PLUGIN_CUSTOMIZATION = "plugin_customization.ini";
	private static final String PLUGIN_CUSTOMIZATION_PATH = "plugin.customization.path";
	private static final String PLUGIN_CUSTOMIZATION_REPLACE_EXISTING_FILE = "plugin.customization.replaceExistingFile";
	private static final String PLUGIN_CUSTOMIZATION_OVERWRITE_PROPS = "plugin.customization.overwriteProps";
	
	private static final String PROP_FILE_COPY_SRC = "file.copy.src";
	private static final String PROP_FILE_COPY_OS = "file.copy.os";
	private static final String PROP_FILE_COPY_DEST = "file.copy.dest";
	private static final String PROP_FILE_COPY_REPLACE = "file.copy.replaceExisting";
	private static final String PROP_FILE_COPY_REPLACE_TOKENS = "file.copy.replaceTokens";
	private static final String PROP_FILE_COPY_FORCE = "file.copy.force";
	private static final String PROP_FILE_COPY_UNINSTALL = "file.copy.uninstall";
	
	private static final String PROP_DIR_COPY_SRC = "dir.copy.src";
	private static final String PROP_DIR_COPY_DEST = "dir.copy.dest";
	private static final String PROP_DIR_COPY_UNINSTALL = "dir.copy.uninstall";
	
	private static final String RCP_LOGGER_PROP_PREFIX = "logger";
	
	
	/**the logger*/
	protected static Logger logger = Logger.getLogger(BaseRtcInstallHandler.class.getPackage().getName());
	static {
		/** FIXME: hardcoded logging level */
		logger.setLevel(Level.FINEST);
	}
	
	//line separator
	protected static String lineSeparator = System.getProperty("line.separator");

	//properties for rcp plugin directories
	protected static Properties rcpPluginProps;

	/**properties from rcplauncher.properites*/
	protected static Properties rcpLaunchProperties;

	/**
	 * handles update site installation lifecycle events by loading the handler properties file and delegating
	 *   events to subsequent <b>complete</b> subclass
	 *   
	 * sub-classes may override this method to perform actions in response to <b>complete</b> events before 
	 *   the event is delegated
	 *   
	 * sub-classes may not override this method.
	 * in other words, this method must call the subclass <b>complete</b> method
	 *   
	 *   @param consumer the feature content consumer
	 *   @throws CoreException if any issues occur
	 */
	public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
		logger.finest("Begin completeInstall"); //$NON-NLS-1$
		//delegate to subclass logic
		completeInstall(consumer, getHandlerProperties(consumer.getFeature()));
		logger.finest("End completeInstall"); //$NON-NLS-1$
	}

	/**
	 * handles update site installation lifecycle events
	 * sub-classes may perform post-install operations such as merging properties files etc. here
	 * 
	 * 
	 * @param consumer the feature content consumer
	 * @param props the properties from the feature's <b>handler.properties</b> file
	 * 
	 * @throws CoreException
	 */
	protected abstract void completeInstall(IFeatureContentConsumer consumer, Properties props) throws CoreException;


	/**
	 * handles uninstall initiation lifecycle events by loading the handler properties file and delegating
	 *   events to subsequent uninstall processing
	 *   
	 * sub-classes may override this method to perform actions in response to uninstall events before
	 *   the event is delegated
	 *   
	 * sub-classes may not override this method; 
	 * in other words, this method must call the subclass uninstall method
	 * 
	 * @throws CoreException if any issues occur
	 */
	public void uninstallInitiated() throws CoreException {
		logger.finest("Begin uninstallInitiated"); //$NON-NLS-1$
		//delegate to subclass logic
		Properties props = getHandlerProperties(this.feature);
		uninstallInitiated(props);
		logger.finest("End uninstallInitiated"); //$NON-NLS-1$
	}

	/**
	 * handles uninstall initiation lifecycle events for a given set of properties
	 *   -- uninstall initiation lifecycle events allow sub-classes to perform 
	 *   pre-uninstall operations
	 *   
	 * this method is called by {@link #uninstallInitiated()} after handler properties are
	 *   loaded from the feature jar
	 *   
	 * sub-classes may implement this method to perform pre-uninstall operations 
	 * 
	 * @param props the properties from the <b>handler.properties</b> file
	 */
	protected abstract void uninstallInitiated(Properties props) throws CoreException;

	/**
	 * invoked when update site begins configuring the feature
	 *  -- load the {@link #HANDLER_PROPERTIES} and call {@link #configureInitiated(Properties)}
	 * @throws CoreException
	 */
	public void configureInitiated() throws CoreException {
		logger.finest("Begin configureInitiated"); //$NON-NLS-1$
		//delegate to subclass logic
		Properties props = getHandlerProperties(this.feature);
		configureInitiated(props);
		logger.finest("End configureInitiated"); //$NON-NLS-1$		
	}

	/**
	 * may be invoked when update site begins configuring the feature, with access
	 *   to the {@link #HANDLER_PROPERTIES} from the feature jar
	 *   
	 * @param props properties loaded from the feature jar's handler properties
	 * @throws CoreException if any issues occur
	 */
	public void configureInitiated(Properties props) throws CoreException {}

	/**
	 * invoked when update site finishes configuring a feature, 
	 *  -- load the {@link #HANDLER_PROPERTIES} and call {@link #completeConfigure(Properties)}
	 * @throws CoreException
	 */
	public void completeConfigure() throws CoreException {
		logger.finest("Begin completeConfigure"); //$NON-NLS-1$
		//delegate to subclass logic
		Properties props = getHandlerProperties(this.feature);
		completeConfigure(props);
		logger.finest("End completeConfigure"); //$NON-NLS-1$		
	}

	/**
	 * may be invoked when update site finishes configuring a feature, with access
	 *   to the {@link #HANDLER_PROPERTIES} from the feature jar
	 *   
	 * @param props properties loaded from the feature jar's handler properties
	 * @throws CoreException if any issues occur
	 */
	protected abstract void completeConfigure(Properties props) throws CoreException;

	/**
	 * invoked when update site finishes unconfiguring a feature, 
	 *  -- load the {@link #HANDLER_PROPERTIES} and call {@link #completeUnconfigure(Properties)}
	 * @throws CoreException
	 */
	public void completeUnconfigure() throws CoreException {
		logger.finest("Begin completeUnconfigure"); //$NON-NLS-1$
		//delegate to subclass logic
		Properties props = getHandlerProperties(this.feature);
		completeUnconfigure(props);
		logger.finest("End completeUnconfigure"); //$NON-NLS-1$		
	}

	/**
	 * invoked when update site finishes unconfiguring a feature, with access
	 *   to the {@link #HANDLER_PROPERTIES} from the feature jar
	 *   
	 * @param props properties loaded from the feature jar's handler properties
	 * @throws CoreException if any issues occur
	 */
	protected abstract void completeUnconfigure(Properties props) throws CoreException;

	/**
	 * helper method to invoke when update site initiates installation process
	 *  -- load the {@link #HANDLER_PROPERTIES} and call {@link #installInitiated(Properties)}
	 *  
	 * @throws CoreException if issues occur
	 */
	public void installInitiated() throws CoreException {
		logger.finest("Begin installInitiated"); //$NON-NLS-1$
		//delegate to subclass logic
		Properties props = getHandlerProperties(this.feature);
		installInitiated(props);
		logger.finest("End installInitiated"); //$NON-NLS-1$
	}

	/**
	 * invoked when update site initiates installation of a feature, with access
	 *   to the {@link #HANDLER_PROPERTIES} from the feature jar
	 *   
	 * @param props properties loaded from the feature's "handler.properties" file
	 * @throws CoreException
	 */
	public void installInitiated(Properties props) throws CoreException{};

	/**
	 * loads properties from <b>handler.properties</b> file
	 *   -- used to define merge actions and other post-installation actions
	 *   
	 * @param feature the feature
	 * @return the properties
	 */
	protected Properties getHandlerProperties(IFeature feature) {
		Properties props = null;
		try{
			props = new Properties();
			InputStream is = InstallHandlerUtils.getFeatureResource(feature, HANDLER_PROPERTIES);
			if (is != null){
				try {
				props.load(is);
				// Tokens are added after the file is loaded, so they replace any same-named keys
				// in handler.properties.
				addTokens(feature, props);
				log(NLS.bind("Loaded {0} for feature {1}", HANDLER_PROPERTIES, getId(feature))); //$NON-NLS-1$
				} finally {
					is.close();
				}
			}
			else {
				log(NLS.bind("Unable to find {0} for feature {1}", HANDLER_PROPERTIES, getId(feature))); //$NON-NLS-1$
			}
		}
		catch (Throwable e) {
			log(Level.INFO,"Exception loading handler.properties", e); //$NON-NLS-1$
		}

		// Never null. A missing file or any Throwable yields whatever was set before the failure,
		// which may be nothing.
		return props;
	}

	/**
	 * plug-ins property manipulation can reference folder/device locations that are unknown at build, 
	 *   install or configuration time
	 * add these tokens to the handler properties so they become tools available for resolving plugins properties
	 * 
	 * update this method to ensure support for all features/plugins
	 * 
	 * @param feature the feature
	 * @param props the properties to add tokens to
	 */
	private void addTokens(IFeature feature, Properties props) {

		//-----------------------------------
		//add tokens for known locations
		//-----------------------------------
		
		// base dir for product
		props.setProperty(PRODUCT_INSTALL_DIR, InstallHandlerUtils.getInstallPath());

		//-----------------------------------
		//compute feature locations
		//-----------------------------------
		File featureRoot = getFeatureDirectory(feature);

		//add feature and plugin directory properties
		props.setProperty("feature.dir", featureRoot.getParent().toString().replaceAll("\\\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		// feature.dir, set just above, is the parent of the feature's URL path, with backslashes
		// turned to '/'. Properties files treat '\' as an escape. For example
		// ".../features/x_1.0/" gives ".../features".
		props.setProperty("feature.id", getId(feature)); //$NON-NLS-1$
		props.setProperty("feature.version", getVersion(feature)); //$NON-NLS-1$

		//-----------------------------------------------------------------
		//plugins directory
		//-----------------------------------------------------------------
		props.setProperty("plugin.dir", getPluginsDirectoryPath(feature, props)); //$NON-NLS-1$
		
		//-----------------------------------------------------------------
		//workspace directory
		//-----------------------------------------------------------------
		props.setProperty(PRODUCT_WORKSPACE_DIR, getWorkspaceDirectoryPath(feature, props));
		
		//-----------------------------------
		//compute plug-in locations
		//-----------------------------------
		// Add new property of format "plugin.dir.<pluginId>"
		for (IPluginEntry pluginEntry : feature.getPluginEntries()) 
		{
			// plugin.dir.<id> holds only a folder name. For example id "a.b" with version "1.0.0"
			// gives plugin.dir.a.b = "a.b_1.0.0". Combine it with ${plugin.dir} to get a full
			// path.
			String pluginId = pluginEntry.getVersionedIdentifier().getIdentifier();
			String pluginVersion = pluginEntry.getVersionedIdentifier().getVersion().toString();
			String pluginDir = pluginId + "_" + pluginVersion; //$NON-NLS-1$
			props.setProperty("plugin.dir." + pluginId, pluginDir); //$NON-NLS-1$
		}
		
		//-----------------------------------
		//add rcp plugin properties as extended tokens
		//-----------------------------------
		Properties plugProps = getRcpPluginProps();
		if (plugProps == null) {
			plugProps = new Properties();
		}
		// RCP plugin entries are copied last, so they replace any earlier key with the same name.
		log("Got ["+plugProps.size()+"] rcp plugin properties"); //$NON-NLS-1$ //$NON-NLS-2$
		for (Iterator it = plugProps.keySet().iterator(); it.hasNext(); ){
			String key = (String)it.next();
			props.setProperty(key, plugProps.getProperty(key));
		}
		
	}

	/**
	 * gets the platform workspace directory
	 * @param feature the feature being installed
	 * @param props properties from handler properties
	 * @return 
	 */
	private String getWorkspaceDirectoryPath(IFeature feature, Properties props)
	{
		logger.log(Level.FINE, "getWorkspaceDirectory entry"); //$NON-NLS-1$
		String workspace = InstallHandlerUtils.getPlatformWorkspace().toString().replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "getWorkspaceDirectory exit: " + workspace); //$NON-NLS-1$
		return workspace;
	}

	/**
	 * finds folders in the rcp plugins folder and creates properties for them
	 * keys are the rcp plugin keys in the format rcp.plugin.[pluginId]
	 * values are the base directory for the plugin
	 * 
	 * The properties are lazily initialized once on first request and reused for subsequent requests
	 * 
	 * @return the properties for the rcp plugin directories
	 */
	private Properties getRcpPluginProps() {

		// Static cache shared by every handler in this class loader. It is filled once and never
		// refreshed.
		if (rcpPluginProps != null) return rcpPluginProps;
		
		File rcpPluginsDir = InstallHandlerUtils.getRcpPluginsDir();
		// When the directory is missing the cache stays null, so a later call tries again.
		if (rcpPluginsDir != null && rcpPluginsDir.exists()){
			rcpPluginProps = new Properties();
			for (File rcpPlugin: rcpPluginsDir.listFiles()){
				if (rcpPlugin.isDirectory()){
					String dirname = rcpPlugin.getName();
					// The id is cut at the first underscore: "a.b.core_1.2.0" gives key
					// rcp.plugin.a.b.core, with the absolute path as value. Ids that contain '_'
					// are cut short. Folders without '_' and plain files are skipped.
					int version = dirname.indexOf("_"); //$NON-NLS-1$
					if (version > -1){
						String pluginId = dirname.substring(0, version);
						String propname = "rcp.plugin."+pluginId; //$NON-NLS-1$
						String value = rcpPlugin.getAbsolutePath();
						rcpPluginProps.setProperty(propname, value);
					}
				}
			}
		}
		return rcpPluginProps;
	}

	/**
	 * get plugin root directory 
	 * 
	 * @param feature the feature to get
	 * @return path to the plugins directory
	 */
	protected String getPluginsDirectoryPath(IFeature feature, Properties props) {
		return getPluginsDirectory(feature).toString().replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * get plugin root directory 
	 * 
	 * @param feature the feature to get
	 * @return the plugin root directory
	 */
	protected File getPluginsDirectory(IFeature feature) {
		//get the feature directory
		File ffile = getFeatureDirectory(feature);
		if (ffile != null){
			//go up 2 levels to get the plugins directory
			File pfile = ffile.getParentFile().getParentFile();
			return new File(pfile, "plugins"); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * get the directroy in which the feature is installed
	 * @param feature the feature
	 * @return the feature directory
	 */
	private File getFeatureDirectory(IFeature feature) {
		URL url = InstallHandlerUtils.getFeatureURL(feature);
		String path = url.getPath();
		// The trailing slash is dropped again by File. getParent on the result therefore gives the
		// folder that contains the feature.
		if (!path.endsWith("/")) { //$NON-NLS-1$
			path = path + "/"; //$NON-NLS-1$
		}
		return new File(path);
	}

	/**
	 * get the id of the feature without the version number
	 * @param feature the feature
	 * @return the id of the feature without the version
	 */
	public static String getId(IFeature feature) {
		return feature.getVersionedIdentifier().getIdentifier();
	}

	/**
	 * get the version number of the feature
	 *   
	 * @param feature the feature
	 * @return the version number of the feature
	 */
	public static String getVersion(IFeature feature) {
		return feature.getVersionedIdentifier().getVersion().toString();
	}

	/**
	 * helper method to load resources from features
	 *   -- logs when resource is loaded/not loaded
	 *   
	 * @param feature the feature to load the resource from
	 * @param resourcePath the file path to the resource (assumed to be relative to feature jar root)
	 * @return the input stream for the resource
	 */
	protected InputStream getFeatureResource(IFeature feature, String resourcePath){
		log(new StringBuilder("Loading resource ").append(resourcePath)
				.append(" from feature ").append(getId(feature)).toString()); //$NON-NLS-1$
		InputStream is = InstallHandlerUtils.getFeatureResource(feature, resourcePath);
		if (is == null){
			log(NLS.bind(LogMessages.warn_unableToLoadFeatureResource, new String[]{resourcePath, getId(feature)}));
		}
		return is;
	}

	/**
	 * If the feature is jar'd get a handle to that jar
	 * @param feature the feature
	 * @return a handle to the feature jar
	 */
	protected JarFile getFeatureJar(IFeature feature) throws IOException {
		URL url = InstallHandlerUtils.getFeatureURL(feature);
		// Packaging is decided only by the URL text ending in ".jar". getFeatureDir uses the
		// opposite test, so at most one of the two returns non-null.
		if (url.toExternalForm().endsWith(".jar")) //$NON-NLS-1$
		{
			return new JarFile(InstallHandlerUtils.toFile(url));
		}
		return null;
	}

	/**
	 * if the feature is not jar'd get a handle to directory location
	 * @param feature the feature
	 * @return a handle to the feature directory
	 */
	protected File getFeatureDir(IFeature feature) throws IOException {
		URL url = InstallHandlerUtils.getFeatureURL(feature);
		if (!url.toExternalForm().endsWith(".jar")) //$NON-NLS-1$
		{
			return InstallHandlerUtils.toFile(url);
		}
		else {
			return null;
		}
	}

	/**
	 * copy the specified feature resource to the specified destination location
	 * @param feature the feature to load the resource from
	 * @param resourcePath the feature-relative path to the resource (assumed to be relative to feature jar root)
	 * @param destination the file to write the resource to
	 * @throws IOException if an error occurs writing to the destination file
	 */
	protected void copyResource(IFeature feature, String resourcePath, File destination)
	throws IOException {
		InputStream is = getFeatureResource(feature, resourcePath);
		if (is != null) {
			log("Copying " + resourcePath + " to " + destination.getAbsolutePath());
			BufferedInputStream in = new BufferedInputStream(is);
			try {
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destination));
				try {
					FileUtils.copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
		else {
			log("No input stream found for " + resourcePath);
		}
	}
	
	/**
	 * replaces a file with the content from the given {@code InputStream}
	 * 
	 * @param in the {@code InputStream} with the content for the new file
	 * @param targetDir the path to the directory containing the file to overwrite 
	 * @param targetFilename the name of the file to overwrite
	 * @param props {@code Properties} used for token replacement
	 * @param resolveTokens whether to resolve property tokens in value 
	 * @param forceReplace whether to write directly into the existing file instead of using a temp file
	 * @throws IOException if any exceptions occur when accessing the filesystem
	 */
	protected void replaceFile(InputStream in, String targetDir, String targetFilename, Properties props, boolean resolveTokens, boolean forceReplace)
		throws IOException{
		File dest = new File(targetDir + File.separator + targetFilename);

		log(NLS.bind(LogMessages.replacingFile, dest.getAbsolutePath()));
		InputStream is = new BufferedInputStream(in);
		OutputStream os = null;
		// Without force, the content goes to "<name>.temp" first and then is moved over dest. With
		// force, dest is opened directly and truncated.
		if(!forceReplace) {
			log("Replacing file [" + dest.getAbsolutePath() + "]");
			File output = new File(targetDir,  targetFilename+ ".temp"); //$NON-NLS-1$
			os = new BufferedOutputStream(new FileOutputStream(output, false)); //force content to its temp location before replacing the existing file
			
			try {
				FileUtils.copy(is, os);
				is.close();
			} finally {
				os.close();
			}
			
			Files.move(output.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} 
		else {
			log("Force replacing [" + dest.getAbsolutePath() + "]");
			os = new BufferedOutputStream(
					new FileOutputStream(dest));
			
			try {
				FileUtils.copy(is, os);
				is.close();
			} finally {
				os.close();
			}
		}
		if (resolveTokens){
			// Token resolution reads the file just written back from disk. The stream argument is
			// not read in replaceTokens.
			replaceTokens(in, targetDir, targetFilename, props);
		}
	}

	/**
	 * resolves property tokens in the file located at the given path.
	 * 
	 * @param targetDir the path to the directory containing the file
	 * @param targetFilename the name of the file
	 * @param props {@code Properties} used for token replacement
	 * @throws IOException if any exceptions occur when accessing the filesystem
	 */
	private void replaceTokens(InputStream is, String targetDir, String targetFilename, Properties props) throws IOException{

		//make sure we have a valid file	
		File file = new File(targetDir, targetFilename);
		//fixup property tokens if any
		File f = new File(targetDir, targetFilename + ".temp" //$NON-NLS-1$
		);
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
		BufferedWriter bw = new BufferedWriter(new FileWriter(f, false));
		try {
		String line = null;
		while ((line = br.readLine()) != null){
			try {
				// Each line is resolved with index 1 against props. On a ParseException the line
				// is written unresolved.
				line = PropertyUtils.resolvePropertyValue(line, 1, props, true);
			} catch (ParseException e) {
				log("Exception parsing line: " + line);
			}
			bw.write(line);
			bw.write(lineSeparator);
		}
		} finally {
			bw.close();
		}
		} finally {
			br.close();
		}

		// This reuses the ".temp" name from replaceFile. That is fine because the earlier temp
		// file has already been renamed to the target by this point.
		Files.move(f.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/*** methods to merge handler.properties into rcpinstall.properties ***/

	/**
	 * get {@code Properties} from the {@link #HANDLER_PROPERTIES} that begin with {@link #RCP_INSTALL_PROP_PREFIX}.
	 * and write them to {@code RcpInstall.Properties} -- set overwrite to true
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 */
	protected void mergeRcpInstallProps(Properties props){
		mergeRcpInstallProps(props, true);
	}

	/**
	 * get {@code Properties} from the {@link #HANDLER_PROPERTIES} that begin with {@link #RCP_INSTALL_PROP_PREFIX}.
	 * and write them to {@code RcpInstall.Properties}.  
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 */
	protected void mergeRcpInstallProps(Properties props, boolean overwriteExistingProps){
		PropertyConflictHandler propertyConflictHandler = new DefaultPropertyConflictHandler(props, overwriteExistingProps);
		mergeRcpInstallProps(props, propertyConflictHandler);
	}

	/**
	 * merges the properties for rcpinstall from the handler into the existing properties resolving conflicts with a PropertyConflictHandler
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 * @param propertyConflictHandler the PropertyConflictHandler used to resolve any conflicts the merge generates
	 */
	protected void mergeRcpInstallProps(Properties props, PropertyConflictHandler propertyConflictHandler) {
		log("Merging rcpinstall properties"); //$NON-NLS-1$
		Properties rcpInstallProps = getRcpInstallProps(props);
		if (rcpInstallProps.size() > 0){
			log("Found rcpinstall properties to merge "+rcpInstallProps); //$NON-NLS-1$
			File f = InstallHandlerUtils.getRCPInstallPropsFile();

			try {
				updatePropertiesFile(f, rcpInstallProps, true, propertyConflictHandler);
			} catch (Throwable e) {
				log(Level.WARNING, "Exception adding rcp install properties", e); //$NON-NLS-1$
			}
		}
		else {
			log("No rcpinstall properties found to merge"); //$NON-NLS-1$
		}
	}

	/**
	 * get {@code Properties} from the {@link #HANDLER_PROPERTIES} that begin with {@link #RCP_INSTALL_PROP_PREFIX}.
	 * and remove them to {@code RcpInstall.Properties}.  
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 */
	protected void removeRcpInstallProps(Properties props){
		log("Removing rcp install properties"); //$NON-NLS-1$
		Properties rcpInstallProps = getRcpInstallProps(props);
		if (rcpInstallProps.size() > 0){
			log("Found rcpinstall properties to remove "+rcpInstallProps); //$NON-NLS-1$
			File f = InstallHandlerUtils.getRCPInstallPropsFile();

			try {
				removeProperties(f, rcpInstallProps);
			} catch (Throwable e) {
				log(Level.WARNING, "Exception removing rcp install propreties", e); //$NON-NLS-1$
			}
		}
		else {
			log("No rcp install properties found to add"); //$NON-NLS-1$
		}
	}

	/**
	 * loads all the {@link #RCP_INSTALL_PROP_PREFIX} and {@link #RCP_INSTALL_SYS_PROP_PREFIX} properties
	 * that were merged from the feature handler.properties into one consolidated collection for rcpinstall.properties
	 *  
	 * @return the rcpinstall properties cached during install handling
	 */
	private Properties getRcpInstallProps(Properties featureHandlerProperties){
		Properties rtnValue = new Properties();
		for (Iterator it = featureHandlerProperties.keySet().iterator(); it.hasNext(); ){
			String name = (String)it.next();
			String value = featureHandlerProperties.getProperty(name);
			
			log(Level.FINEST, "Checking for rcpinstall.property ["+name+"]"); 
			
			String propName = getRcpInstallPropName(name);
			if (propName != null) {
				//check for time based properties
				if (SYSTEM_CURRENT_TIME_MILLIS_TOKEN.equals(value)){
					value = String.valueOf(System.currentTimeMillis());
				}
				
				log("Got rcpinstall.prop property: "+propName+"="+value); //$NON-NLS-1$
				rtnValue.setProperty(propName, value);
			}
			
			else {
				
				String loggerPropName = getLoggerPropName(name);
				if (loggerPropName != null){
					log("Got logger property: "+loggerPropName+"="+value); //$NON-NLS-1$
					rtnValue.setProperty(loggerPropName, value);
				}
			}
			
		}
		return rtnValue;
	}


	/**
	 * gets the rcpinstall.prop property name for a given property found in the
	 * feature handler.properties
	 * 
	 * this method strips away the prefix (rcpinstall.prop); names that begin
	 * with -d, xbootclasspath.append or vmarg are returned unchanged
	 * 
	 * @param propName -
	 *            the full name of the property from handler.properties
	 * @return - the rcpinstall property name, or null if the property does not apply
	 */
	private String getRcpInstallPropName(String propName) {
		
		String rtnValue = null;
		String lower = propName.toLowerCase();
		// The prefix check ignores case, but the substring is taken from the original name. The +1
		// drops the dot: "rcpinstall.prop.foo.bar" becomes "foo.bar".
		if (lower.startsWith(RCP_INSTALL_PROP_PREFIX)){
			//strip the prefix, leaving the java property name
			rtnValue = propName.substring(RCP_INSTALL_PROP_PREFIX.length()+1);
		}
		else if (lower.startsWith(RCP_INSTALL_SYS_PROP_PREFIX)){
			// A key starting with "-d" or "-D" is kept whole, e.g. "-Dfoo" stays "-Dfoo". This
			// also covers the boot delegation key.
			rtnValue = propName;
		}
		else if (lower.startsWith(RCP_BOOTCLASSPATH_APPEND)){
			rtnValue = propName;
		}
		else if (lower.startsWith(VM_ARG)){
			// Matches both "vmarg" keys and the "vmarg.Dosgiext" form; these keys are kept whole.
			rtnValue = propName;
		}
		return rtnValue;
	}
	
	/*** methods to merge handler.properties into jvm.properties ***/
	
	/**
	 * get {@code Properties} from the {@link #HANDLER_PROPERTIES} that begin with {@link #JVM_PROP_PREFIX}.
	 * and write them to {@code jvm.properties} -- set overwrite to true
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 */
	protected void mergeJvmProps(Properties props){
		mergeJvmProps(props, true);
	}

	/**
	 * get {@code Properties} from the {@link #HANDLER_PROPERTIES} that begin with {@link #JVM_PROP_PREFIX}.
	 * and write them to {@code jvm.Properties}
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 * @param overwrite
	 */
	protected void mergeJvmProps(Properties props, boolean overwrite){
		PropertyConflictHandler propertyConflictHandler = new DefaultPropertyConflictHandler(props, overwrite);
		mergeJvmProps(props, propertyConflictHandler);
	}

	/**
	 * merges the properties for jvm from the handler into the existing properties resolving conflicts with a PropertyConflictHandler
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 * @param propertyConflictHandler the PropertyConflictHandler used to resolve any conflicts the merge generates
	 */
	protected void mergeJvmProps(Properties props, PropertyConflictHandler propertyConflictHandler) {
		log("Merging jvm.properties"); //$NON-NLS-1$
		Properties jvmProps = getJvmProps(props);
		if (jvmProps.size() > 0){
			log("Found jvm properties to merge "+jvmProps); //$NON-NLS-1$
			File f = InstallHandlerUtils.getJvmPropsFile();

			try {
				updatePropertiesFile(f, jvmProps, true, propertyConflictHandler);
			} catch (Throwable e) {
				log(Level.WARNING, "Exception adding jvm properties", e); //$NON-NLS-1$
			}
		}
		else {
			log("No jvm properties found to merge"); //$NON-NLS-1$
		}
	}

	/**
	 * loads all the {@link #JVM_PROP_PREFIX} properties from the collection of 
	 * feature handler.properties that may already be persisted
	 * 
	 * @return the jvm properties cached during install handling
	 */
	private Properties getJvmProps(Properties props){
		Properties rtnValue = new Properties();
		for (Iterator it = props.keySet().iterator(); it.hasNext(); ){
			String key = (String)it.next();
			String value = props.getProperty(key);
			
			log(Level.FINEST, "Checking for jvm property ["+key+"]"); 
			
			String pname = getJvmPropName(key);
			if (pname != null) {
				log("Got jvm property: "+pname+"="+value); //$NON-NLS-1$
				rtnValue.setProperty(pname, value);
			}
		}
		return rtnValue;
	}
	
	/**
	 * gets the jvm.properties property name for a given property found in the
	 * feature handler.properties
	 * 
	 * this method strips away the prefix (jvm.prop) 
	 * 	so we're left with a JVM statement
 
	 * 
	 * @param propName - the full name of the property from 
	 * 		handler.properties that	includes the jvm.prop prefix
	 * @return - the jvm property name with the prefs removed 
	 */
	private String getJvmPropName(String propName) {
		
		String rtnValue = null;
		String lower = propName.toLowerCase();
		if (lower.startsWith(JVM_PROP_PREFIX)){
			//strip the prefix, leaving the java property name
			rtnValue = propName.substring(JVM_PROP_PREFIX.length()+1);
		}
		return rtnValue;
	}
	
	/**
	 * gets the logger property name by stripping the handler property prefix and the dot.
	 * So logger.rcp becomes rcp to be used as property name and value of the logger.
	 * 
	 * @param propName
	 *            the full name of the property from handler.properties that
	 *            includes the logger prefix
	 * @return the logger level name with the prefix and dot removed
	 */
	private String getLoggerPropName(String propName) {
		String rtnValue = null;
		
		// Unlike the rcpinstall check, this is case-sensitive. It is only reached for keys that
		// getRcpInstallPropName did not claim.
		if (propName.startsWith(RCP_LOGGER_PROP_PREFIX)){
			if (propName.equals("logger.level")){
				// "logger.level" maps to ".level", the root level key of java.util.logging
				// configuration. "logger.a.b.level" becomes "a.b.level".
				rtnValue = ".level";
			} else {
				rtnValue = propName.substring(RCP_LOGGER_PROP_PREFIX.length() + 1);
			}
		}
		
		return rtnValue;
	}
	/*** methods to merge handler.properties into rcplauncher.properties ***/

	/**
	 * get {@code Properties} from the {@link #HANDLER_PROPERTIES} that begin with {@link #RCP_LAUNCHER_PROP_PREFIX}.
	 * and write them to {@code rcplauncher.properties}
	 * 
	 * @param props the {@code Properties} representing the {@link #HANDLER_PROPERTIES}
	 */
	protected void mergeRcpLauncherProperties(Properties props){
		log("Merging rcplauncher properties"); //$NON-NLS-1$
		Properties rl = getRcpLauncherPropertyUpdates(props);
		if (rl.size() > 0){
			try {
				doUpdateRcpLauncherProperties(rl);
			} catch (Throwable e) {
				log(Level.WARNING, "Exception adding rcplauncher propreties", e); //$NON-NLS-1$
			}
		}
		else {
			log("No rcplauncher properties found to merge"); //$NON-NLS-1$
		}
	}

	/**
	 * loads all the {@link #RCP_LAUNCHER_PROP_PREFIX} properties from the collection of 
	 * feature handler.properties that may already be persisted
	 * 
	 * @return the rcplauncher properties cached during install handling
	 */
	private Properties getRcpLauncherPropertyUpdates(Properties props){
		Properties rl = new Properties();
		for (Iterator it = props.keySet().iterator(); it.hasNext(); ){
			String key = (String)it.next();
			String value = props.getProperty(key);
			
			log(Level.FINEST, "Checking for rcplauncher.properties - evaluating property ["+key+"]"); 
			
			String rlkey = getRcpLauncherPropName(key);
			if (rlkey != null) {
				//check for time based properties
				if (SYSTEM_CURRENT_TIME_MILLIS_TOKEN.equals(value)){
					value = String.valueOf(System.currentTimeMillis());
				}
				log("Got rcplauncher.properties property: "+rlkey+"="+value); //$NON-NLS-1$
				rl.setProperty(rlkey, value);
			}
		}
		return rl;
	}



	/**
	 * gets the rcplauncher.property name for a given property found in the
	 * feature handler.properties
	 * 
	 * this method strips away the prefix (rcplauncher.prop) 
	 * 	so we're left with the rcplauncher.properties key
	 * 
	 * @param propName - the full name of the property from 
	 * 		handler.properties that includes the rcplauncher.prop prefix
	 * @return - the rcplauncher property name with the prefix removed 
	 */
	private String getRcpLauncherPropName(String propName) {
		
		String rtnValue = null;
		// Case-sensitive. "rcplauncher.prop.verbose.handlers" becomes "verbose.handlers".
		if (propName.startsWith(RCP_LAUNCHER_PROP_PREFIX)){
			//strip the prefix, leaving the java property name
			rtnValue = propName.substring(RCP_LAUNCHER_PROP_PREFIX.length()+1);
		}
		return rtnValue;
	}


	/**
	 * this method can be implemented to update rcplauncher.properties with details on 
	 * 	how the workspace should be located
	 * 
	 * properties are cached soon after the jvm starts so it needs to happen before the application loads 
	 * @param props
	 * @throws IOException 
	 */
	protected void doUpdateRcpLauncherProperties(Properties props) throws IOException{
		updatePropertiesFile(InstallHandlerUtils.getRcpLauncherPropsFile(), props, true);
	}

	/**
	 * merges properties in the provided {@link Properties} overwriting existing ones
	 * 
	 * @param f the filepath
	 * @param props the {@link Properties} to merge into the destination file
	 * @param overwrite overwrite existing properties
	 * @throws IOException
	 */
	protected void updatePropertiesFile(File f, Properties props, boolean overwrite) throws IOException{
		updatePropertiesFile(f, props, overwrite, null);
	}

	/**
	 * merges properties in the provided {@link Properties} overwriting existing ones and resolving conflicts with a PropertyConflictHandler
	 * 
	 * @param f the filepath
	 * @param props the {@link Properties} to merge into the destination file
	 * @param overwrite overwrite existing properties
	 * @param propertyConflictHandler the PropertyConflictHandler used to resolve any conflicts the merge generates
	 * @throws IOException
	 */
	protected void updatePropertiesFile(File f, Properties props, boolean overwrite, PropertyConflictHandler propertyConflictHandler) throws IOException{
		// A missing target file is only logged at FINE. Merging never creates the properties file.
		if (!f.exists()) {
			log("Properties file does not exist! "+f.getAbsolutePath());
			return;
		}
		log("Updating "+f);

		//create path for a temp file
		File tempFile = new File(f.getParentFile(), f.getName()+".temp"); //$NON-NLS-1$
		// Output goes to a sibling such as "jvm.properties.temp". Any existing file with that name
		// is truncated.
		BufferedReader br = new BufferedReader(new FileReader(f));
		try {
		BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile, false));
		try {
		String line = null;
		while ((line = br.readLine()) != null){
			writeLine(line, bw, props, overwrite, propertyConflictHandler);
		}

		//write feature properties that are not already accounted for
		for (Iterator it = props.keySet().iterator(); it.hasNext(); ){
			// Keys not found in the file are written raw as name=value, without Properties
			// escaping. They come after all existing lines, in the Properties' hash order.
			String name = (String)it.next();
			String value = props.getProperty(name);
			bw.write(name+"="+value); //$NON-NLS-1$
			bw.write(lineSeparator);
		}

		//cleanup file ops
		bw.flush();
		} finally {
			bw.close();
		}
		} finally {
			br.close();
		}

		//copy the temp file over the original
		FileUtils.copy(tempFile, f);

		// The temp file is copied over the original rather than renamed, so the original file
		// keeps its path. The temp file is deleted afterwards.
		tempFile.delete();

	}

	/**
	 * removes properties in the provided {@link Properties} from the destination properties file
	 * 
	 * @param destinationFile the filepath
	 * @param propertiesToRemove the {@link Properties} to remove
	 * @throws IOException
	 */
	protected void removeProperties(File destinationFile, Properties propertiesToRemove) throws IOException{
		if (!destinationFile.exists()) {
			log("Properties file does not exist! "+destinationFile.getAbsolutePath());
			return;
		}
		log("Updating "+destinationFile);

		//create path for a temp file
		File tempFile = new File(destinationFile.getParentFile(), destinationFile.getName()+".temp"); //$NON-NLS-1$
		BufferedReader br = new BufferedReader(new FileReader(destinationFile));
		try {
		BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile, false));
		try {
		String line = null;
		while ((line = br.readLine()) != null){
			removeLine(line, bw, propertiesToRemove);
		}

		//cleanup file ops
		bw.flush();
		} finally {
			bw.close();
		}
		} finally {
			br.close();
		}

		//copy the temp file over the original
		FileUtils.copy(tempFile, destinationFile);

		tempFile.delete();

	}
	
	/**
	 * writes a single line of property to the temp file
	 * 	-- by default, this line of the file will be replaced with the feature properties 
	 * 		having the same name
	 * 
	 * override this if the line needs to be written different (conditional logic)
	 * 
	 * extenders can overwrite this if they need to write something different
	 * 
	 * @param line 		the current line
	 * @param writer 	the writer to use to write the line
	 * @param fprops 	the feature properties 
	 * @param overwrite boolean indicating if feature properties should replace host properties
	 * @param propertyConflictHandler the PropertyConflictHandler used to resolve any conflicts the merge generates
	 * @throws IOException if issues
	 */
	protected void writeLine(String line, Writer writer, Properties fprops, boolean overwrite, PropertyConflictHandler propertyConflictHandler)
	throws IOException
	{
		String localLine = line;
		// Only lines whose first character is '#' are left alone. '!' comments and indented '#'
		// lines go through the key lookup.
		if (!localLine.startsWith("#")) { //$NON-NLS-1$
			// The name is the text before the first '=', with no trimming. A line "a = b" gives
			// the key "a ", which does not match a feature key "a", so that line stays and "a" is
			// appended again. Lines that use ':' or whitespace as the separator have no '=' and
			// pass through unchanged.
			String name = getPropFromLine(localLine);
			if (name != null){
				String fpval = fprops.getProperty(name);
				// Every matching key is removed from fprops below, whatever the outcome. The
				// caller's trailing loop then appends only keys that never appeared in the file.
				// This changes the Properties object that was passed in.
				if (fpval != null){
					//write the line of text to the file
					if (propertyConflictHandler != null) {
						// When a conflict handler is given it alone decides, and the overwrite
						// flag is only passed on to it. Without a handler and with overwrite
						// false, the existing line stays and the feature value is dropped, because
						// the key is still removed from fprops.
						String companionVal = getPropValueFromLine(localLine);
						log("PropertyConflictHandler to resolve property: "+name);
						String resolution = propertyConflictHandler.resolvePropertyConflict(name, companionVal, fprops, overwrite);
						// A null resolution drops the existing line. The key is still removed from
						// fprops, so it is not appended at the end of the file either.
						if (resolution != null) {
							localLine = name+"="+resolution;
							log("PropertyConflictHandler resolved property: "+localLine);
						}
						else {
							localLine = null;
							log("PropertyConflictHandler removed property: "+name);
						}
					}
					else if (overwrite){
						localLine = name+"="+fpval; //$NON-NLS-1$
						log("Overwriting property: "+localLine); 
					}
					//handled here, so it is not appended again at the end of the file
					fprops.remove(name);
				}
			}
		}
		if (localLine != null) {
			writer.write(localLine);
			writer.write(lineSeparator);
		}
		else {
			log("Removing line: "+localLine);
		}
	}
	
	/**
	 * Removes a single line of property from the temp file
	 * @param line the current line
	 * @param writer the writer to use to write the line
	 * @param propertiesToRemove the properties to remove
	 * @throws IOException
	 */
	protected void removeLine(String line, Writer writer, Properties propertiesToRemove) throws IOException{
		boolean removeLine = false;

		String localLine = line;
		if (!localLine.startsWith("#")) { //$NON-NLS-1$
			String name = getPropFromLine(localLine);
			if (name != null){
				String fpval = propertiesToRemove.getProperty(name);
				if (fpval != null){
					// A line is removed only when the text after its first '=' equals the given
					// value exactly. The same key with any other value is kept.
					if (fpval.equals(getPropValueFromLine(line))){
						removeLine = true;
					}
				}
			}
		}
		if (!removeLine) {
			writer.write(localLine);
			writer.write(lineSeparator);
		}
	}

	/**
	 * get full property name (begins with the prop name, ends with the first '=' sign)
	 * @param line the line from the properties file
	 * @return the property name
	 */
	private String getPropFromLine(String line){
		String rtnValue = null;
		int i = line.indexOf('=');
		if (i > -1){
			rtnValue = line.substring(0, i);
		}
		return rtnValue;
	}
	
	/**
	 * get full property value (begins with the first character after the first '=' sign)
	 * @param line the line from the properties file
	 * @return the property value
	 */
	private String getPropValueFromLine(String line){
		String rtnValue = null;
		int i = line.indexOf('=');
		if (i > -1){
			rtnValue = line.substring(i+1);
		}
		return rtnValue;
	}

	/**
	 * plugin_customization property contents are appended to a shared plugin_customization.ini
	 * 
	 * @param props the {@link Properties} from the handler.properties
	 */
	public void processPluginCustomizations(Properties props) {
		try {
			String path = props.getProperty(PLUGIN_CUSTOMIZATION_PATH);
			// A missing or empty path means there is no customization to apply.
			if (path == null || path.length() <= 0) return;

			InputStream in = getFeatureResource(feature, path);
			if (in != null){
				try {
				// replaceExistingFile defaults to false and overwriteProps to true. Only "true",
				// in any case, turns an option on.
				if(replaceExistingFile(props)) {
					replacePluginCustomization(in, props);
				} 
				else {
					updatePluginCustomization(in, overwriteProps(props));
				}
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			log("Exception handling plugin_customization.ini", e);
		}
	}

	private boolean replaceExistingFile(Properties props) {
		boolean replaceExistingFile = false;
		String ret = props.getProperty(PLUGIN_CUSTOMIZATION_REPLACE_EXISTING_FILE);
		if (ret!=null){
			replaceExistingFile = Boolean.valueOf(ret);
		}
		return replaceExistingFile;
	}

	private boolean overwriteProps(Properties props) {
		boolean overwrite = true;
		String ret = props.getProperty(PLUGIN_CUSTOMIZATION_OVERWRITE_PROPS);
		if (ret!=null){
			overwrite = Boolean.valueOf(ret);
		}
		return overwrite;
	}

	private void replacePluginCustomization(InputStream in, Properties props) throws IOException {
		// A replaced customization file always has its tokens resolved and always goes through a
		// temp file.
		replaceFile(in, getPluginCustomizationDir().getAbsolutePath(), PLUGIN_CUSTOMIZATION, props, true, false);
	}

	private File getPluginCustomizationDir() {
		File dir = InstallHandlerUtils.getRcpDir();
		// The rcp dir is used when it exists; otherwise the install path.
		if (dir.exists()){
			return dir;
		}

		String dirpath = InstallHandlerUtils.getInstallPath();  
		return new File(dirpath);
	}

	/**
	 * load plugin_customization.ini
	 * 		add properties and overwrite existing properties
	 * @param featureIn -- the stream with the feature's customization properties
	 * @param overwrite -- if true overwrites properties with the same name
	 * @throws IOException
	 */
	private void updatePluginCustomization(InputStream featureIn, boolean overwrite) throws IOException {
		
		//extract properties from the feature resource input stream
		Properties props = new Properties();
		props.load(featureIn);

		//get a handle to the plugin_customizations 
		File dir = getPluginCustomizationDir();
		File pcf = new File(dir, PLUGIN_CUSTOMIZATION);
		// A missing file is only logged here. Opening the reader below then throws
		// FileNotFoundException before any temp file exists. processPluginCustomizations logs it
		// and nothing is written.
		if (!pcf.exists()){
			if (logger.isLoggable(Level.FINE)){
				String msg = NLS.bind("{0} does not exist: {1}", PLUGIN_CUSTOMIZATION, pcf.getAbsolutePath()); //$NON-NLS-1$
				logger.fine(msg);
			}
		} 
		else {
			if (logger.isLoggable(Level.FINE)){
				logger.fine("Located " +PLUGIN_CUSTOMIZATION+": "+pcf.getAbsolutePath());
				String msg = NLS.bind("Located {0}: {1}", PLUGIN_CUSTOMIZATION, pcf.getAbsolutePath()); //$NON-NLS-1$
				logger.fine(msg);
			}
		}

		//update the plugin_customization.ini
		File spcf = new File(dir, PLUGIN_CUSTOMIZATION+".temp"); //$NON-NLS-1$
		BufferedReader br = new BufferedReader(new FileReader(pcf));
		BufferedWriter bw = null;
		try {
		bw = new BufferedWriter(new FileWriter(spcf, false));
		String line = null;
		while ((line = br.readLine()) != null){
			// No conflict handler here, so the overwrite flag alone decides whether existing lines
			// take the feature value.
			writeLine(line, bw, props, overwrite, null);
		}

		//write feature properties that are not already accounted for
		for (Iterator it = props.keySet().iterator(); it.hasNext(); ){
			String name = (String)it.next();
			String value = props.getProperty(name);
			bw.write(name+"="+value); //$NON-NLS-1$
			bw.write(lineSeparator);
		}

		} finally {
			try {
				if (bw != null)
					bw.close();
			} finally {
				br.close();
			}
		}

		// Move over the original, unlike updatePropertiesFile, which copies.
		Files.move(spcf.toPath(), pcf.toPath(), StandardCopyOption.REPLACE_EXISTING);

	}
	
	
	/**
	 * test "verbose.handlers" property in rcplauncher.properties
	 * @return true if handler should log to file
	 */
	protected boolean logToFile(){
		boolean rtnValue = false;
		try {
			Properties props = getRcpLauncherProps();	
			String prop = props.getProperty("verbose.handlers"); //$NON-NLS-1$
			// A missing key gives false, since Boolean.valueOf(null) is false. Any Exception while
			// loading the file also gives false.
			rtnValue = Boolean.valueOf(prop);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINEST)){
				logger.log(Level.FINEST, NLS.bind("Unable to locate verbose.handlers in rcplauncher.properties: {0}", e.getMessage()));  //$NON-NLS-1$
			}
		}
		return rtnValue;	
	}

	/**get properties from rcplauncher.properties*/
	protected Properties getRcpLauncherProps() throws IOException {
		// Loaded once and kept in a static field. Later writes by doUpdateRcpLauncherProperties do
		// not refresh it.
		if (rcpLaunchProperties == null){
			rcpLaunchProperties = InstallHandlerUtils.getRcpLauncherProps();
		}
		return rcpLaunchProperties;
	}

	/**log a message -- shorthand to {@link #log(Level, String)}**/
	protected void log(String message){
		log(null, message);
	}
	/**log a message -- shorthand to {@link #log(Level, String, Throwable)}**/
	protected void log(Level level, String message){
		log(level, message, null);
	}
	/**log a message -- shorthand to {@link #log(Level, String, Throwable)}**/
	protected void log(String message, Throwable t){
		log(null, message, t);
	}

	/**log a message and throwable**/
	protected void log(Level level, String message, Throwable t){
		// A null level logs at FINE.
		if (t == null){
			if (level == null){
				logger.fine(message);
			}
			else {
				logger.log(level, message);
			}
		}
		else {
			if (level == null){
				logger.log(Level.FINE, message, t);
			}
			else {
				logger.log(level, message, t);
			}
		}
	}

	/**log the properties to the logger*/
	protected void debugProperties(Properties p){
		for (Iterator it = p.keySet().iterator(); it.hasNext(); ){
			String key = (String)it.next();
			String value = p.getProperty(key);
			log(" "+key+"="+value); //$NON-NLS-1$
		}
	}

	

	
	/*** file copy utilities ***/
	
	/**
	 * process all feature dir copies
	 * 
	 * This method will copy/unjar the source within a feature to the
	 *   destination location on the file system
	 * 
	 * @param props the properties with features copy information
	 */
	protected void processDirCopies(Properties props){
		DirCopyContext[] ctxs = getDirCopyContexts(props);
		if (ctxs.length == 0){
			log(LogMessages.noDirCopyProps);
			return;
		}
		for (DirCopyContext ctx: ctxs){
			processDirCopyContext(feature, ctx, props);
		}
	}

	private void processDirCopyContext(IFeature feature, DirCopyContext ctx,
			Properties props) {
		try{
			String featureId = getId(feature);
			log(NLS.bind(LogMessages.processingDirCopyCmd, new Object[]{ctx.src, featureId}));

			//get an input stream for the source in the feature jar
			JarFile jaredFeature = getFeatureJar(feature);
			if (jaredFeature != null){
				try {
				log("Got feature jar"); //$NON-NLS-1$
				// For a jar'd feature the target passed on is dest itself. For a directory feature
				// it is dest/src. The resulting layout therefore depends on how the feature is
				// packaged.
				File outdir = getTargetDir(ctx, false);
				log("unzipping "+ctx.src+" from feature jar"); //$NON-NLS-1$
				ZipUtil.unzip(jaredFeature, ctx.src, outdir);
				} finally {
					jaredFeature.close();
				}
			}
			else {
				File dir = getFeatureDir(feature);
				if (dir != null && dir.exists()){
					log("Got feature dir"); //$NON-NLS-1$
					File outdir = getTargetDir(ctx, true);
					File fromDir = new File(dir, ctx.src);
					if (fromDir.exists()){
						log("copying from "+ctx.src+" to "+outdir.getAbsolutePath()); //$NON-NLS-1$
						FileUtils.copyFiles(fromDir, outdir);
					}
					else {
						log("From dir not found."); //$NON-NLS-1$
					}
				}
			}
		}
		catch (Throwable e){
			// Any Throwable in one context is logged here, and the remaining contexts are still
			// processed.
			String featureId = getId(feature);
			log(NLS.bind(LogMessages.warn_exCopyingFile, new Object[]{ctx.src, featureId}), e);
		}

	}

	/**
	 * get the destination directory for writing the dir copy
	 * 
	 * @param ctx the DirCopyContext
	 * @param includeSrc true if the will be a new sub-directory created withing destination
	 * 		according to name given in 'src' field of the DirCopyConext
	 * @return the destination directory
	 */
	private File getTargetDir(DirCopyContext ctx, boolean includeSrc){

		//get the disk location to write the file to
		File outdir = null;
		if (includeSrc){
			// With includeSrc, src is appended under dest. For example dest "/opt/app" with src
			// "lib/x" gives "/opt/app/lib/x".
			outdir = new File(ctx.dest, ctx.src);
		}
		else {
			outdir = new File(ctx.dest);
		}

		//can't write a file unless the destination already exists
		if (!outdir.exists()){
			log("Creating destination directory: "+outdir.getAbsolutePath()); //$NON-NLS-1$
			// The directory and its parents are created when absent. This also happens when called
			// from undoDirCopyContext.
			outdir.mkdirs();
		}
		else {
			log("Destination directory already exists: "+outdir.getAbsolutePath()); //$NON-NLS-1$
		}

		return outdir;

	}

	protected void processFileCopies(Properties props){
		FileCopyContext[] ctxs = getFileCopyContexts(props);
		if (ctxs.length == 0){
			log(LogMessages.noFileCopyProps);
			return;
		}
		for (FileCopyContext ctx: ctxs){
			if (osMatches(ctx)){
				processFileCopyContext(feature, ctx, props);
			}
			else {
				log("Skipping file copy ctx "+ctx.src+" because OS does not match."); //$NON-NLS-1$
			}
		}
	}

	private boolean osMatches(FileCopyContext ctx) {
		boolean rtnValue = true;
		// A null or empty os matches every platform. The "win", "linux" and "mac" prefixes are
		// case-sensitive, and any other value, such as "solaris", also matches every platform.
		if (ctx.os != null && ctx.os.length() > 0){
			if (ctx.os.startsWith("win") && !InstallHandlerUtils.isWin32()){ //$NON-NLS-1$
				rtnValue = false;
			}
			else if (ctx.os.startsWith("linux") && !InstallHandlerUtils.isLinux()){ //$NON-NLS-1$
				rtnValue = false;
			}
			else if (ctx.os.startsWith("mac") && !InstallHandlerUtils.isMac()){ //$NON-NLS-1$
				rtnValue = false;
			}
		}
		return rtnValue;
	}

	private void processFileCopyContext(IFeature feature, FileCopyContext ctx,
			Properties props) {
		try{
			String featureId = getId(feature);
			log(NLS.bind(LogMessages.processingCopyCmd, new Object[]{ctx.src, featureId}));
			InputStream  is = getFeatureResource(feature, ctx.src);
			// A missing resource ends this context; getFeatureResource has already logged it.
			if (is == null){
				return;
			}

			try {
			//get the disk location to write the file to
			//can't write a file unless the destination already exists
			File outfile = new File(ctx.dest);
			
			// When the destination is missing, its parent directories and an empty file are
			// created first. The file is then written regardless of replaceExisting.
			if (!outfile.exists()) {
				log("Destination file does not exist: "+outfile.getAbsolutePath()); //$NON-NLS-1$
				File parent = outfile.getParentFile();
				if (!parent.exists()){
					parent.mkdirs();
				}
				outfile.createNewFile();
				replaceFile(is, outfile.getParentFile().getAbsolutePath(), outfile.getName(), props, ctx.replaceTokens, ctx.force);
			}
			else if(ctx.replaceExisting) {
				// An existing destination is rewritten only when replaceExisting is set; otherwise
				// it is left as it is. It stays in place until replaceFile moves the new file over it.
				replaceFile(is, outfile.getParentFile().getAbsolutePath(), outfile.getName(), props, ctx.replaceTokens, ctx.force);
			}
			} finally {
				is.close();
			}
		}
		catch (Exception e){
			String featureId = getId(feature);
			log(NLS.bind(LogMessages.warn_exCopyingFile, new Object[]{ctx.src, featureId}), e);
		}

	}

	/**
	 * parses properties for description of destination file and source (from feature jar)
	 * 
	 * @param props
	 * @return array of file copy descriptors
	 */
	protected FileCopyContext[] getFileCopyContexts(Properties props){
		ArrayList<FileCopyContext> ctxs = new ArrayList<FileCopyContext>();
		// Numbering starts at 1, and scanning stops at the first index that lacks src or dest.
		// Indices must therefore be contiguous: with .1, .2 and .4 defined, .4 is never read.
		int index = 0;
		
		while (index > -1){
			index++;
			FileCopyContext ctx = null;
			try{
				String src = props.getProperty(PROP_FILE_COPY_SRC+"."+index); //$NON-NLS-1$
				String dest = props.getProperty(PROP_FILE_COPY_DEST+"."+index); //$NON-NLS-1$
				String replaceExisting = props.getProperty(PROP_FILE_COPY_REPLACE+"."+index); //$NON-NLS-1$
				String replaceTokens = props.getProperty(PROP_FILE_COPY_REPLACE_TOKENS+"."+index); //$NON-NLS-1$
				String force = props.getProperty(PROP_FILE_COPY_FORCE+"."+index); //$NON-NLS-1$
				String uninstall = props.getProperty(PROP_FILE_COPY_UNINSTALL+"."+index); //$NON-NLS-1$
				
				String os = props.getProperty(PROP_FILE_COPY_OS+"."+index); //$NON-NLS-1$

				//src and dest are always required
				if (src == null || dest == null){
					// Setting -1 ends the while loop after the continue.
					index = -1;
					continue;	
				}

				//destination must begin with ${
				if (!dest.startsWith("${")){ //$NON-NLS-1$
					// An entry whose dest lacks "${" is skipped, but index stays positive, so the
					// next number is still read.
					continue;
				}

				// dest is resolved against the handler properties, including the tokens added by
				// addTokens. For example "${product.install.dir}/x.ini" becomes the install path
				// followed by "/x.ini".
				String destinationFile = PropertyUtils.resolvePropertyValue(dest, index, props, true);

				// Defaults: replaceExisting true, replaceTokens false, force false, uninstall
				// true. The uninstall default differs from the field default in FileCopyContext.
				// Boolean.valueOf gives true only for "true" in any case, so any other text means
				// false.
				boolean replaceExistingFile = true;
				if (replaceExisting!=null){
					replaceExistingFile = Boolean.valueOf(replaceExisting);
				}
				
				boolean replaceFileTokens = false;
				if (replaceTokens!=null){
					replaceFileTokens = Boolean.valueOf(replaceTokens);
				}
				
				boolean forceFileReplace = false;
				if (force!=null){
					forceFileReplace = Boolean.valueOf(force);
				}
				
				boolean uninstallFile = true;
				if (uninstall!=null){
					uninstallFile = Boolean.valueOf(uninstall);
				}

				ctx = new FileCopyContext();
				ctx.src = src;
				ctx.dest = destinationFile;
				ctx.replaceExisting = replaceExistingFile;
				ctx.replaceTokens = replaceFileTokens;
				ctx.force = forceFileReplace;
				ctx.uninstall = uninstallFile;
				ctx.os = os;

				ctxs.add(ctx);

			} catch (ParseException e) {
				// A ParseException skips only this index; later numbers are still read.
				log("", e);
			}
		}
		return ctxs.toArray(new FileCopyContext[ctxs.size()]);
	}

	/**
	 * parses properties for description of destination directory and source (from feature jar)
	 * 
	 * @param props
	 * @return array of directory copy descriptors
	 */
	private DirCopyContext[] getDirCopyContexts(Properties props){
		ArrayList<DirCopyContext> ctxs = new ArrayList<DirCopyContext>();
		int index = 0;
		
		while (index > -1){
			index++;
			DirCopyContext ctx = null;
			try{
				String src = props.getProperty(PROP_DIR_COPY_SRC+"."+index); //$NON-NLS-1$
				String dest = props.getProperty(PROP_DIR_COPY_DEST+"."+index); //$NON-NLS-1$
				String uninstall = props.getProperty(PROP_DIR_COPY_UNINSTALL+"."+index); //$NON-NLS-1$

				//src and dest are always required
				if (src == null || dest == null){
					index = -1;
					continue;	
				}

				//destination must specify the install or workspace directory
				if (!(dest.startsWith("${" +PRODUCT_INSTALL_DIR+ "}") || //$NON-NLS-1$ //$NON-NLS-2$
						dest.startsWith("${" +PRODUCT_WORKSPACE_DIR+ "}") )){ //$NON-NLS-1$ //$NON-NLS-2$
					// A dir copy whose dest does not start with ${product.install.dir} or
					// ${workspace.dir} is skipped without a log entry. Scanning continues with the
					// next index.
					continue;
				}

				String destinationDir = PropertyUtils.resolvePropertyValue(dest, index, props, true);
				
				// Directory copies are removed on uninstall unless dir.copy.uninstall.N says
				// otherwise.
				boolean uninstallDir = true;
				if (uninstall!=null){
					uninstallDir = Boolean.valueOf(uninstall);
				}

				ctx = new DirCopyContext();
				ctx.src = src;
				ctx.dest = destinationDir;
				ctx.uninstall = uninstallDir;

				ctxs.add(ctx);

			} catch (ParseException e) {
				log("", e);
			}
		}
		return ctxs.toArray(new DirCopyContext[ctxs.size()]);
	}
	
	protected void undoFileCopies(Properties props){
		FileCopyContext[] ctxs = getFileCopyContexts(props);
		if (ctxs.length == 0){
			log(LogMessages.noFileCopyProps);
			return;
		}
		for (FileCopyContext ctx: ctxs){
			undoFileCopyContext(feature, ctx, props);
		}
	}
	
	private void undoFileCopyContext(IFeature feature, FileCopyContext ctx,
			Properties props) {
		
		// The resolved destination is deleted whenever it exists. Its content is not compared with
		// the feature resource.
		if (ctx.uninstall){
			File file = new File(ctx.dest);
			if (file.exists()){
				log("Deleting file "+file);
				file.delete();
			}
		}

	}
	
	/**
	 * getFileCopyContexts assigns every field. These defaults matter only for instances built
	 * elsewhere.
	 */
	public class FileCopyContext {
		public String src;
		public String dest;
		public String os;
		public boolean replaceExisting = true;
		public boolean replaceTokens = false;
		public boolean force = false;
		public boolean uninstall = false;
	}
	
	public class DirCopyContext {
		public String src;
		public String dest;
		public boolean uninstall;
	}
	
	protected void undoDirCopies(Properties props){
		DirCopyContext[] ctxs = getDirCopyContexts(props);
		if (ctxs.length == 0){
			log(LogMessages.noDirCopyProps);
			return;
		}
		for (DirCopyContext ctx: ctxs){
			undoDirCopyContext(feature, ctx, props);
		}
	}
	
	private void undoDirCopyContext(IFeature feature, DirCopyContext ctx,
			Properties props) {
		if (ctx.uninstall){
			// Undo always targets dest/src, the layout used for directory features.
			File outdir = getTargetDir(ctx, true);
			if (outdir.exists()){
				log("Deleting dir "+outdir);
				FileUtils.cleanFolder(outdir);
			}
		}
	}
}
