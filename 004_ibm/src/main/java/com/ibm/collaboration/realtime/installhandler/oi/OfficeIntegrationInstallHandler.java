package com.ibm.collaboration.realtime.installhandler.oi;

import com.ibm.collaboration.realtime.installhandler.base.BaseRtcInstallHandler;
import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;
import com.ibm.collaboration.realtime.installhandler.base.PropertyUtils;
import com.ibm.collaboration.realtime.installhandler.oi.strings.LogMessages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Iterator;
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
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.model.InstallAbortedException;

@SuppressWarnings("restriction")
public class OfficeIntegrationInstallHandler extends BaseRtcInstallHandler {

	// Constants used for I/O to process exec command
	private static final String TYPE_ERR = "err";
	private static final String TYPE_OUT = "out";
	// Properties
	private static final String KEY = "exec.command"; // KEY for install time
														// processing
	private static final String U_KEY = "u." + KEY; // KEY for un-install time
													// processing
	private static final String DOT = ".";
	private static final String PLUGIN_CUSTOMIZATION = "plugin_customization.ini";
	private static final String PROP_PATH = "plugin.customization.path";

	// Controls whether the system plugin_customization.ini file is replaced
	// completely by the value in OICustomizationProperties
	private static final String PROP_REPLACE_EXISTING_FILE = "plugin.customization.replaceExistingFile";
	// Controls whether plugin_customization settings found in
	// OICustomizationProperties that already exist in plugin_customization.ini
	// should overwrite them.
	private static final String PROP_OVERWRITE_PROPS = "plugin.customization.overwriteProps";
	// plugin_customization names for install Properties
	private static final String PROP_DISPLAYINSTALLOIUI = "com.ibm.collaboration.realtime.oi/displayInstallOIUI";
	private static final String PROP_UPDATEPROPERTY = "com.ibm.collaboration.realtime.oi.property";
	private static final String PLUGIN_NAME_PROPERTY = "${plugin.dir.com.ibm.collaboration.realtime.oi.baseFiles";
	private static final String LIBRARY_LIST_PROPERTY_NAME = "native.libs";

	private static final String NEUTRALIZE_OLD_PLUGINS_FLAG_PROPERTY_NAME = "neutralize.old.plugin";

	// properties required to deal with launching in the case of
	// branded notes
	private static final String NOTES_BRANDING_PLUGIN_ID = "com.ibm.notes.branding";
	private static final String NOTES_LAUNCHER_RCP_PROP = "config.notes.restartExe.win32";
	private static final String ST_LAUNCHER_PROP = "sametime.launcher";
	private static final String RCP_HOME_PROP = "${rcp.home}";
	private static final String RCP_LAUNCHER = "rcp/rcplauncher.exe";

	//Constants for locating and replacing the customproperties file
	// in the brokerbridge folder of the install directory
	private static final String CUSTOMPROPERTIES_FILENAME = "customproperties";
	private static final String CUSTOMPROPERTIES_EXT = "ini";
	private static final String BROKERBRIDGE_FOLDER = "brokerbridge85";
	private static final String CUSTOMPROPERTIES_SECTION = "PropertyMapping";
	private static final String CUSTOMPROPERTIES_BAKEXT = "bak";
	
	private static final String MSI_MARKER_FILE_NAME = "oi.msi.txt";
	private static final String INSTALL_PATH_PROP_NAME = "product.install.dir";
	/*
	 * Private inner class that reads and logs an output stream of an executed process.
	 */
	private class InputStreamHandler extends Thread {
		InputStream is;
		String type;

		InputStreamHandler(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}

		@Override
		public void run() {
			BufferedReader br = null;
			try {
				InputStreamReader isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(type + "===>" + line);
					}
					log(type + "===>" + line);
				}
			} catch (Exception ioe) {
                log("Exception in RuntimeExecCommand input stream handler.", ioe);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					} 
				} 
			} 
		} 
	} 

	public OfficeIntegrationInstallHandler() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "ctor", this);
	} 

	@Override
	public void installInitiated(Properties fileProps) throws CoreException {

		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "installInitiated", fileProps);
	
		FailIfMsiMarkerFilePresent(fileProps);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(OfficeIntegrationInstallHandler.class.getName(), "installInitiated");
		
	}
	@Override
	protected void completeInstall(IFeatureContentConsumer consumer, Properties fileProps){
	}

	@Override
	protected void uninstallInitiated(Properties fileProps) {
	}
		
	@Override
	protected void completeConfigure(Properties fileProps) throws CoreException {

		log("Doing completeConfigure");
		
		if(logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "completeConfigure", fileProps);
		FailIfMsiMarkerFilePresent(fileProps);
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeConfigure2", fileProps);
		
		//Proactively check the native library in use
		this.doCheckRunningProcesses(fileProps);
	    
		if(Platform.getBundle(NOTES_BRANDING_PLUGIN_ID) != null){
			/*
			 * In branded notes the launching executable is taken from the
			 * RCP launcher properties instead of the default
			 * "rcp/rcplauncher.exe".
			 */			
			String rcpLauncherCommand = "";
			try {
				Properties rcpLauncherProps = getRcpLauncherProps();
				String noteslauncherPropVal = rcpLauncherProps.getProperty(NOTES_LAUNCHER_RCP_PROP);
				// If the property is missing or empty, sametime.launcher is left as fileProps
				// already had it.
				if(noteslauncherPropVal != null && noteslauncherPropVal.length()>0){
					if(noteslauncherPropVal.startsWith(RCP_HOME_PROP)){
						// Drops the "${rcp.home}" prefix and then a single leading slash or
						// backslash to get a path relative to the RCP home. For example,
						// "${rcp.home}\x\launcher.exe" becomes "x\launcher.exe".
						noteslauncherPropVal = noteslauncherPropVal.substring(RCP_HOME_PROP.length());
					}
					
					if(noteslauncherPropVal.startsWith("/") || noteslauncherPropVal.startsWith("\\")){
						noteslauncherPropVal = noteslauncherPropVal.substring(1);
					}
					fileProps.put(ST_LAUNCHER_PROP, noteslauncherPropVal);
				}
			} catch (IOException e1) {
				logger.severe("IO exception while reading RCP launcher properties: " + e1.getMessage());
			}	
		}else{
			// use the default launcher executable
			fileProps.put(ST_LAUNCHER_PROP, RCP_LAUNCHER);
		}
		
		try {
		    neutralizeOldPlugins(fileProps);		
		    // This is where the usual bat command gets run to register the 
		    // component
			this.doExecCmd(fileProps);	
			
			//This method scans the batch file execution results and if an error
			// is found, an exception will be thrown within.
			this.checkErrorCode();
			
			//Apply the OI settings to plugin_customization.ini.
			this.doPluginCustomization(fileProps);
			
			//Update the CustomProperties file from the users preferences.
			Properties oldFileProps = this.loadPreferencesFromMemory();
			// Only the Message.SentRepresenting.AddressBook preference is carried into
			// customproperties.ini.
			this.doCustomProperties(oldFileProps);
			
		} catch (CoreException ce) {
			// An exception will be thrown from the handler to install/uninstall stopping 
			//  the execution and instruct the user, on screen about what the error is. 
			if (logger.isLoggable(Level.FINER)){
				logger.throwing("OfficeIntegrationInstallHandler", "completeConfigure", ce);
			}
			// Only CoreExceptions (batch error, process check, MSI marker) stop the configure. Any
			// other exception, such as an IOException while rewriting plugin_customization.ini or
			// customproperties.ini, is only traced at FINER and the configure still completes.
			throw ce;
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINER)){
				logger.throwing("OfficeIntegrationInstallHandler", "completeConfigure", e);
			}
		}

		if (logger.isLoggable(Level.FINER)){
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "completeConfigure2");
		}
	}

	private void doCustomProperties(Properties oldFileProps)
			throws IOException {
		if (logger.isLoggable(Level.FINER)){
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "doCustomProperties", oldFileProps);
		}
		log("inside doCustomProperties");
		
		IPath brokerBridgePath = new Path(InstallHandlerUtils.getInstallPath()).append(BROKERBRIDGE_FOLDER); 
		
		File customPropertiesFile = new File(brokerBridgePath.toString(), CUSTOMPROPERTIES_FILENAME + '.' + CUSTOMPROPERTIES_EXT);
		log("Custom properties file: " + customPropertiesFile.getAbsolutePath());
		
		// A missing or read-only customproperties.ini is only logged, and the configure continues.
		if(customPropertiesFile.exists() && customPropertiesFile.canWrite()){
			IniFileHandler iniFileHandler = new IniFileHandler();
			
			//Get a TEMP file in the brokerbridge folder which will have a name like rjp1234598764 
			File tmpFile = File.createTempFile("rjp", null, brokerBridgePath.toFile()); 
			
			try{
				log("enter fix PPZZ8A9CXT - catch for restricted files");
				log("enter replace");
				iniFileHandler.replaceFilePropertiesFromList(customPropertiesFile, tmpFile, oldFileProps);
				log("out replace");
				
				File backUpFile = new File(brokerBridgePath.toString(), CUSTOMPROPERTIES_FILENAME + '.' + CUSTOMPROPERTIES_BAKEXT);
				// The old .bak is removed first because File.renameTo is platform dependent and
				// may not replace an existing target.
				if(backUpFile.exists())
					backUpFile.delete();
				
				//Keep the original path of the customproperties.ini file
				File newCustomPropertiesFile = new File(customPropertiesFile.getAbsolutePath());
				//Rename the existing customproperties file with the extension .bak
				customPropertiesFile.renameTo(backUpFile);
				//Now move the temp file to the original path of the customproperties.ini file
				if (!tmpFile.renameTo(newCustomPropertiesFile))
					backUpFile.renameTo(newCustomPropertiesFile);
				log("exit fix PPZZ8A9CXT - catch for restricted files");
			} catch (Exception e){
				log("could not replace customproperties.ini file");
			}
			
		} else {
			log("CustomProperties.ini file " +
					"could not be found or written to");
		}			
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "doCustomProperties");
		}
	}
	
	/**
	 * Hide the batch and registry files of old plugin directories.
	 * @param fileProps
	 */
	
	protected void neutralizeOldPlugins(Properties fileProps) {

		// Only neutralize old plugins when the flag property is set to TRUE.
		String property = fileProps.getProperty(NEUTRALIZE_OLD_PLUGINS_FLAG_PROPERTY_NAME);
		
		// Only the value "true", in any case, enables this step. An absent or other value leaves
		// old plugins alone.
		if (null == property || !property.equalsIgnoreCase("TRUE"))
		{
			// nothing more to process
			return;
		}
		
		// Get current sharedPluginsDir (child of root install folder) 
		File sharedPluginDir = InstallHandlerUtils.getSharedPluginsDir();

		// hide bats in old plugins. It's the plugin that still has the old version major/minor
		// in the directory (plugin version 8.0....)
		File[] dirs = sharedPluginDir.listFiles();
		for (File file: dirs) {
			String plugin = file.getName();
			
			// Only entries whose name contains both "realtime.oi" and "_8.0" are treated. Plain
			// files among them are rejected in hideBatchFile.
			if (!plugin.contains("realtime.oi") || !plugin.contains("_8.0")){
				continue;
			}
			hideBatchFile(file);
		}
	}

	
	private void hideBatchFile(File plugin) {
		
		logger.severe("hideBats called with plugin named " + plugin.getName());

		File[] files = plugin.listFiles();
		
		if(files == null) {
			logger.severe("ERROR passed File object " + plugin.getName() + " not a normal folder");
			return;
		}
		
		for (int i=0; i<files.length; i++)
		{
			File file = files[i];
			String name = file.getName();
			String lcName = name.toLowerCase();
			// rename any files with suffix of .bat or .reg, and ignore the rest
			if (lcName.endsWith(".bat") || lcName.endsWith(".reg"))
			{
				logger.severe("Renaming file " + name);
				// Appending ".hide" keeps the file contents but stops the name from ending in .bat
				// or .reg. The match is case-insensitive, so "X.BAT" becomes "X.BAT.hide".
				file.renameTo(new File(plugin, name+".hide"));
			}	
		}
		
	}


	@Override
	protected void completeUnconfigure(Properties fileProps) throws CoreException{

		log("completeUnconfigure called. Undoing exec & plugin_customization.ini changes");
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "completeUnconfigure", fileProps);
		
		//Proactively check the native library in use.
		// This will throw an exception if the native libraries are in use.
		this.doCheckRunningProcesses(fileProps);
		
		try {
			// This is where the usual bat command gets run to unregister the 
			// component
			this.undoExecCmd(fileProps);
		} catch (CoreException ce){
			// As in completeConfigure, only CoreExceptions abort. Other failures of the undo
			// command are logged and the unconfigure proceeds.
			log(ce.getMessage(), ce);
			throw ce;
		} catch (Exception e) {
			log(e.getMessage(), e);
		}

		if (logger.isLoggable(Level.FINER)){
			logger.exiting(OfficeIntegrationInstallHandler.class.getName(), "completeUnconfigure");
		}

	}

	public void doExecCmd(Properties props) throws Exception {
		String cmd = this.getExecCommand(props);
		// A missing or empty command for this platform runs nothing, which is not an error.
		if (cmd != null && cmd.length() > 0){
			this.doExec(cmd);
		}
	}

	public void undoExecCmd(Properties props) throws Exception {
		String cmd = this.getUndoCommand(props);
		if (cmd != null && cmd.length() > 0) {
			this.doExec(cmd);
		}
	}

	public void doCheckRunningProcesses(Properties props) throws CoreException {
		String nativeLibraries = null;
			
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "doCheckRunningProcesses", props);

		ProcessCheckerNative checker = new ProcessCheckerNative();
		/* Detect and throw an exception if native DLLs are in use */
		nativeLibraries = props.getProperty(LIBRARY_LIST_PROPERTY_NAME);
		if(nativeLibraries != null) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Checking for native library locking: "+nativeLibraries);
			// native.libs is a ';'-separated list. An empty value still passes one empty name.
			// When the property is absent, no check is made.
			checker.CheckRunningProcesses(feature, installIsInteractive(), nativeLibraries.split(";"));
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "doCheckRunningProcesses");
	}

	private String getExecCommand(Properties props) {
		String os = Platform.getOS();
		String arch = Platform.getOSArch();
		// The key is built from the platform OS and arch joined with no separator. For example,
		// "win32" and "x86" give "exec.command.win32x86", and getUndoCommand builds
		// "u.exec.command.win32x86".
		String cmdKey = KEY + DOT + os + arch;

		return PropertyUtils.getResolvedProperty(cmdKey, props, true);
	}

	private String getUndoCommand(Properties props) {
		String os = Platform.getOS();
		String arch = Platform.getOSArch();
		String cmdKey = U_KEY + DOT + os + arch;

		return PropertyUtils.getResolvedProperty(cmdKey, props, true);
	}

	/**
	 * This will execute the command passed in, log all of its output and
	 * wait for it to finish.
	 * 
	 * @param cmd
	 * @throws InterruptedException
	 * @throws CoreException 
	 */
	
	public void doExec(String cmd) throws InterruptedException, CoreException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "doExec", cmd);
		log("Begin running cmd " + cmd);
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec(cmd);
			// any error message?
			InputStreamHandler errorHandler = new InputStreamHandler(
					proc.getErrorStream(), TYPE_ERR);

			// any output?
			InputStreamHandler outputHandler = new InputStreamHandler(
					proc.getInputStream(), TYPE_OUT);

			// kickoff stderr reading thread
			errorHandler.start();
			// kickoff stdout reading thread
			outputHandler.start();
			// Stdout and stderr are drained on their own threads so the child cannot block on a
			// full pipe. waitFor does not join those threads, so trailing output may be logged
			// after "Finished running cmd".
			proc.waitFor();
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.finer("IOException " + e.getMessage());
		}
		log("Finished running cmd " + cmd);
		if (logger.isLoggable(Level.FINER))
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), cmd);
	}

	/**
	 * Set based on file properties, OI preferences in the installation's
	 * plugin_customization.ini
	 * 
	 * @param fileProps
	 * @throws Exception
	 */
	private void doPluginCustomization(Properties fileProps) throws Exception {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getSimpleName(), "doPluginCustomization", fileProps);

		String customizationPath = fileProps.getProperty(PROP_PATH);
			

		if (null != customizationPath && customizationPath.length() > 0){
			if (logger.isLoggable(Level.FINE))
				logger.fine("Found plugin_customization.ini customization file: "+customizationPath);			
		
			InputStream is = getFeatureResource(feature, customizationPath);
			if (is == null)
				return;

			try {
			boolean replaceFile = replaceExistingFile(fileProps);
			if (replaceFile) {
				replacePluginCustomization(is, fileProps);
			} else {
				boolean bOvewriteExisting = overwriteProps(fileProps);
				updatePluginCustomization(is, bOvewriteExisting);
			}
			} finally {
				is.close();
			}
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "doPluginCustomization", fileProps);
	}

	private void replacePluginCustomization(InputStream is, Properties prop)
			throws IOException {
		File dir = getPluginCustomizationDir();

		replaceFile(is, dir.getAbsolutePath(), PLUGIN_CUSTOMIZATION, prop,
				false, false);
	}

	private void updatePluginCustomization(InputStream is,
			boolean bOvewriteExisting) throws IOException {
		Properties prop = new Properties();
		prop.load(is);

		// the plugin_customization file we wish to update
		// The OI installation plugin_customization.ini file is found where the
		// RTC plugin_customization.ini is stored.
		File dir = getPluginCustomizationDir();
		File customizeFile = new File(dir, PLUGIN_CUSTOMIZATION);
		if(!customizeFile.exists()){
			log("Plugin customization file: " + customizeFile.getAbsolutePath() + " not found.");
		} else {
			log("Found plugin customization file: " + customizeFile.getAbsolutePath() + " not found.");
		}
		
		// A stale temp file from an earlier run is removed so FileWriter starts from an empty
		// file.
		File outputfile = new File(dir, PLUGIN_CUSTOMIZATION + ".temp");

		if (outputfile.exists()) {
			outputfile.delete();
		}
		BufferedReader input = new BufferedReader(
				new FileReader(customizeFile));
		BufferedWriter output = null;
		try {
		output = new BufferedWriter(new FileWriter(outputfile));
		String line = null;

		while ((line = input.readLine()) != null) {
			writeLine(line, output, prop, bOvewriteExisting);
		}

		// Keys left in prop were not present in the file. They are appended in Properties hash
		// order, which is unspecified.
		Set<?> set = prop.keySet();
		for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String val = prop.getProperty(key);
			line = key + "=" + val;
			output.write(line);
			output.write(lineSeparator);
		}

		} finally {
			try {
				if (output != null)
					output.close();
			} finally {
				input.close();
			}
		}

		// rename plugin_customization.ini to .bak,
		// rename the temp file to plugin_customization.ini
		// and delete the backup
		File oldBak = new File(dir, PLUGIN_CUSTOMIZATION + ".bak");
		// The original is moved to .bak before the temp file takes its name, and the .bak is then
		// deleted, so no backup survives a successful update.
		customizeFile.renameTo(oldBak);
		if (outputfile.renameTo(customizeFile)) {
			oldBak.delete();
		} else {
			oldBak.renameTo(customizeFile);
		}
	}

	protected void writeLine(String line, Writer writer, Properties prop,
			boolean bOvewriteExisting) throws IOException {
		String writeLine = line;
		if (!line.startsWith("#")) {
			// The key is the text before the first '=' and is not trimmed, so "a = 1" yields "a "
			// and will not match a property named "a".
			String key = getPropFromLine(line);
			if (key != null) {
				String val = prop.getProperty(key);
				if (null != val) {
					// With overwrite off, the existing line is kept but the key is still removed
					// below. In both cases a matched key is not appended again at the end of the
					// file.
					if (bOvewriteExisting) {
						writeLine = key + "=" + val;
					}
					prop.remove(key);
				}
			}
		}
		writer.write(writeLine);
		writer.write(lineSeparator);
	}

	private String getPropFromLine(String line) {
		String retval = null;
		int equalIndex = line.indexOf('=');
		if (equalIndex > -1) {
			retval = line.substring(0, equalIndex);
		}
		return retval;
	}

	private boolean replaceExistingFile(Properties fileProps) {
		boolean retval = false;

		String val = fileProps.getProperty(PROP_REPLACE_EXISTING_FILE);
		if (null != val) {
			retval = Boolean.valueOf(val);
		}
		return retval;
	}

	
	private boolean overwriteProps(Properties fileProps) {
		// Overwriting defaults to true while replacing the whole file defaults to false.
		// Boolean.valueOf treats anything but "true" (any case) as false.
		boolean retval = true;

		String val = fileProps.getProperty(PROP_OVERWRITE_PROPS);
		if (null != val) {
			retval = Boolean.valueOf(val);
		}
		return retval;
	}

	private static File getPluginCustomizationDir() {		
		File dir = null;
		
		// Use the RCP directory if it exists, otherwise the install path.
		File defaultRCPInstallDir = InstallHandlerUtils.getRcpDir();
		
		// The RCP directory wins whenever it exists, so installIsInteractive and both
		// customization paths all work on the same file.
		if(defaultRCPInstallDir.exists()){
			dir = defaultRCPInstallDir;
		} else {
			String propInstallDir = InstallHandlerUtils.getInstallPath();
			dir = new File(propInstallDir);
		}
		
		return dir;
	}

	private void checkErrorCode() throws CoreException, IOException {
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "checkErrorCode");
		}
		
		// If TEMP is not set, the null parent makes File resolve "result.txt" against the current
		// working directory.
		String temp = System.getenv("TEMP");
		File file = new File(temp, "result.txt");
		if(file.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
			// Only the first character of result.txt is read, so the batch counts as successful
			// only when the file starts with '0'. An empty file reads as -1 and fails as well, and
			// the file being absent counts as success.
			if('0' != reader.read()) {
				//Batch file failed if any error
				if (logger.isLoggable(Level.FINE))
					logger.fine("Return code from batch file is not 0 ["+file.getAbsolutePath() +"] !");
				// InstallAbortedException is a CoreException, so completeConfigure rethrows it and
				// the configure is aborted with "Batch File Error" instead of continuing to the
				// customization steps.
				throw new InstallAbortedException("Batch File Error", new IOException());
			}
			} finally {
				reader.close();
			}
		} 
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(OfficeIntegrationInstallHandler.class.getSimpleName(), "checkErrorCode");
		}
	}
	
	private boolean installIsInteractive(){
		//We need to open up plugin_customization.ini and read the properties from inside.  We want
		// to confirm if the property com.ibm.collaboration.realtime.oi/displayInstallOIUI is true or false
		boolean bDisplayOI = true;   //default when the property is not set to false
		
		// The OI installation plugin_customization.ini file is found where the
		// RTC plugin_customization.ini is stored.
		File dir = getPluginCustomizationDir();
		File customizeFile = new File(dir, PLUGIN_CUSTOMIZATION);
		if(!customizeFile.exists()){
			log("Plugin customization file: " + customizeFile.getAbsolutePath() + " not found.");
		} else {
			log("Found plugin customization file: " + customizeFile.getAbsolutePath() + " not found.");
		}
		
		BufferedReader input;
		try {
			input = new BufferedReader(new FileReader(customizeFile));
			String line = null;
			while ((line = input.readLine()) != null) {
				String[] s1 = line.split("=");
				// The first line whose trimmed key starts with the displayInstallOIUI name
				// decides. Only the value "false", in any case, makes the install non-interactive.
				if(s1.length>1 && s1[0].trim().startsWith(PROP_DISPLAYINSTALLOIUI)){
					if(s1[1].trim().compareToIgnoreCase("false")==0){
						bDisplayOI = false;
					}
					break;
				}				
			}
			input.close();
		} catch (IOException e) {
			log("error: Could not read "+ PROP_DISPLAYINSTALLOIUI);
		}
		return bDisplayOI;
	}
	
	/**
	 * Returns the Message.SentRepresenting.AddressBook preference of
	 * com.ibm.collaboration.realtime.oi.property as a Properties group
	 * @return
	 * @throws IOException
	 */
	private Properties loadPreferencesFromMemory() throws IOException {			
		Properties retval = new Properties();
		
		IPreferencesService prefs = Platform.getPreferencesService();
		
		//Value needs to be explicitly put in my the install-time UI for this to work
		// 1st parameter is the preference qualifier
		// 2nd parameter is the preference we're trying to obtain
		// 3rd parameter is the default value in the event we can't find the parameter
		String strAddressBook = prefs.getString("com.ibm.collaboration.realtime.oi.property", "Message.SentRepresenting.AddressBook", "", null);	
		retval.setProperty("Message.SentRepresenting.AddressBook", strAddressBook);
		
		log(lineSeparator);
		log("Property Message.SentRepresenting.AddressBook = " + strAddressBook);
		log(lineSeparator);
		
		return retval;
	}
	
	/**
	 * Reads a list of properties in the following format, from the file plugin_customization.ini
	 * Not currently used.
	 * 
	 * com.ibm.collaboration.realtime.oi.property/CWSOI/Prop2=a2
	 * where "com.ibm.collaboration.realtime.oi.property" is the used prefix, "CWSOI/Prop2" is the property and "a2"is the property value.
	 * 
	 * @return
	 * @throws IOException
	 */
	private Properties loadPreferencesFromFile() throws IOException {
		Properties retval = new Properties();
		
		// The OI installation plugin_customization.ini file is found where the
		// RTC plugin_customization.ini is stored.
		File dir = getPluginCustomizationDir();
		File customizeFile = new File(dir, PLUGIN_CUSTOMIZATION);
		if(!customizeFile.exists()){
			log("Plugin customization file: " + customizeFile.getAbsolutePath() + " not found.");
		} else {
			log("Found plugin customization file: " + customizeFile.getAbsolutePath() + " not found.");
		}
		
		BufferedReader input;
		input = new BufferedReader(new FileReader(customizeFile));
		String line = null;
		while ((line = input.readLine()) != null) {

			if (line.startsWith(PROP_UPDATEPROPERTY)) {
				// This will return a string that looks like
				// <prop name>=<prop value>
				
				String strForObtainingPreference = line;

				String[] s1 = strForObtainingPreference
						.split("=");

				if (s1 != null && s1.length > 0) {
					String propName = s1[0];
					String[] s2 = propName.split("/");
					propName = null;

					if (s2 != null && s2.length > 1) {
						// Everything before the first '/' is dropped and later segments are
						// rejoined with '/'. For example,
						// "com.ibm.collaboration.realtime.oi.property/CWSOI/Prop2=a2" yields
						// "CWSOI/Prop2" with value "a2". A key with no '/' is skipped.
						propName = s2[1]; // Drop the prefix before the first 'slash' only...
						// properties may have more '/'s in them
						for (int i = 2; i < s2.length; i++) {
							String separator = "/";
							if (i < 1) {
								separator = "";
							}
							propName = propName + separator + s2[i];
						}
					}
					if (propName != null) {
						// split("=") keeps only the text up to a second '=', so "p/k=a=b" stores
						// "a".
						retval.put(propName, s1.length > 1 ? s1[1] : "");
					}
				}
			}
		}
		input.close();
		
		return retval;
	}

	private void FailIfMsiMarkerFilePresent(Properties fileProps) throws CoreException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OfficeIntegrationInstallHandler.class.getName(), "FailIfMsiMarkerFilePresent", fileProps);

		// The MSI install lays down a marker file to let us know that
		// OI is already installed. If so, refuse to complete this install.
		String installPath = InstallHandlerUtils.getInstallPath();
		File markerFile = new File(installPath, MSI_MARKER_FILE_NAME);
		log("Looking for marker file at: " + markerFile);
		if(markerFile.exists()) {
			if (logger.isLoggable(Level.WARNING))
				logger.warning(LogMessages.err_oiInstalledByMsiAlready);
			// The ERROR status aborts the install. The check runs both at installInitiated and
			// again at completeConfigure.
			throw new CoreException(new Status(IStatus.ERROR, "oi.feature", LogMessages.err_oiInstalledByMsiAlready));
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(OfficeIntegrationInstallHandler.class.getName(), "FailIfMsiMarkerFilePresent");
	}

}
