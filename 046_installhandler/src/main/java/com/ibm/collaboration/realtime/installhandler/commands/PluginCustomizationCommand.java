/*
 * Installs a plugin_customization.ini that a feature supplies. execute reads a resource path from
 * the command properties and opens that resource from the feature. It then either hands the
 * resource to the inherited replaceFile or merges its key=value pairs line by line into the
 * existing file. The target directory is the RCP directory when it exists, otherwise the install
 * path. A merge writes a .temp copy and swaps it in through a .bak file, and undo does nothing, so
 * neither action is reversed.
 */
package com.ibm.collaboration.realtime.installhandler.commands;

import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;
import com.ibm.collaboration.realtime.installhandler.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;

public class PluginCustomizationCommand extends BaseCommand {
	private static final String PLUGIN_CUSTOMIZATION = "plugin_customization.ini";
	private static final String PROP_PATH="plugin.customization.path";
	private static final String PROP_REPLACE_EXISTING_FILE="plugin.customization.replaceExistingFile";
	private static final String PROP_OVERWRITE_PROPS="plugin.customization.overwriteProps";
	
	public void execute(IFeature feature, Properties commandProps) throws Exception {
		// first resolve the plugin customization property
		String pluginCustomizationProp = commandProps.getProperty(PROP_PATH);
		// A missing or empty path means the feature brings no customization, and the command does
		// nothing.
		if (pluginCustomizationProp != null && pluginCustomizationProp.length() > 0){
			InputStream pluginCustomization = 
				this.getFeatureResource(feature, pluginCustomizationProp);
			// A null stream from getFeatureResource ends the command quietly, without an error.
			if(pluginCustomization == null){return;}
			try {
			if(this.replaceExistingFile(commandProps)){
				// replace plugin_customization.ini
				this.replacePluginCustomization(pluginCustomization, commandProps);
			}else{
				// update plugin_customization.ini
				this.updatePluginCustomization(pluginCustomization, this.overwriteProps(commandProps));
			}
			} finally {
				// The stream is closed here whichever branch ran, so neither helper needs to close
				// it.
				pluginCustomization.close();
			}
		}

	}

	public void undo(IFeature feature, Properties commandProps) throws Exception {
		// not implemented
	}

	private void replacePluginCustomization(InputStream pluginCustomization, Properties commandProps) throws IOException{
		File pluginCustomizationDir = getPluginCustomizationDir();
        this.replaceFile(pluginCustomization, pluginCustomizationDir.getAbsolutePath(), PLUGIN_CUSTOMIZATION, commandProps);
	}

	private void updatePluginCustomization(InputStream pluginCustomization, boolean overwrite) 
													throws IOException{
		// read the properties from the input stream
		Properties toMerge = new Properties();
		// Properties.load reads the source as ISO 8859-1 key=value lines, drops its comments and
		// blank lines, and keeps the last value of a repeated key.
		toMerge.load(pluginCustomization);
		// locate plugin_customization file
		File pluginCustomizationDir = getPluginCustomizationDir();
		File pluginCustomizationFile = new File(pluginCustomizationDir, PLUGIN_CUSTOMIZATION);
		if(!pluginCustomizationFile.exists()){
			if (logger.isLoggable(Level.FINE)){
				String errorMsg = NLS.bind(LogMessages.pluginCustomizationNotFound, 
						new String[]{PLUGIN_CUSTOMIZATION, pluginCustomizationFile.getAbsolutePath()});
				logger.fine(errorMsg);
			}
			// An empty file is created so the FileReader below can open it; with no existing
			// lines, every key in toMerge is appended by the loop after the copy.
			pluginCustomizationFile.createNewFile();
		}else{
			if (logger.isLoggable(Level.FINE)){
				logger.fine("Located " + PLUGIN_CUSTOMIZATION + ": " + pluginCustomizationFile.getAbsolutePath());
				String locatedPluginCustomizationMsg = NLS.bind(LogMessages.locatedPluginCustomization, 
						new String[]{PLUGIN_CUSTOMIZATION, pluginCustomizationFile.getAbsolutePath()});
				logger.fine(locatedPluginCustomizationMsg);
			}
		}
		// read content from plugin_customization
		File copyTo = new File(pluginCustomizationDir, PLUGIN_CUSTOMIZATION+".temp");
		// A .temp file left over from an earlier run is removed before the new copy is written.
		if (copyTo.exists()){
			copyTo.delete();
		}
		BufferedReader reader = new BufferedReader(new FileReader(pluginCustomizationFile));
		BufferedWriter writer = null;
		try {
		writer = new BufferedWriter(new FileWriter(copyTo));
		String line = null;
		// Each existing line goes to writeLine together with toMerge and the overwrite flag, which
		// decide what is written for that line.
		while((line = reader.readLine()) != null){
			this.writeLine(line, writer, toMerge, overwrite);
		}
		// now write the props that were not merged
		for(Iterator iter = toMerge.keySet().iterator(); iter.hasNext();){
			// Keys come out in Properties hash order, so appended entries need not follow their
			// order in the source file.
			String key = (String)iter.next();
			String value = toMerge.getProperty(key);
			writer.write(key+"="+value);
			writer.write(lineSeparator);
		}
		} finally {
			// close streams and merge properties
			try {
				// The nested finally closes the reader even when closing the writer throws; the
				// writer is null only if opening the temp file failed.
				if (writer != null)
					writer.close();
			} finally {
				reader.close();
			}
		}
		// backup existing plugin_customization.ini
		File oldPluginCust = new File(pluginCustomizationDir, PLUGIN_CUSTOMIZATION+".bak");
		// The files are swapped through a .bak: the original is moved aside, the temp file takes
		// its name, and then the .bak is deleted. A failed rename puts the original back and throws.
		moveIntoPlace(copyTo, pluginCustomizationFile, oldPluginCust);
	}
	
	private boolean replaceExistingFile(Properties commandProps){
		boolean replace = false;
		String replaceStr = commandProps.getProperty(PROP_REPLACE_EXISTING_FILE);
		if (replaceStr != null){
			// Boolean.valueOf is true only for "true" in any letter case, so values such as "yes"
			// or "1", or no property at all, lead to a merge rather than a replace.
			replace = Boolean.valueOf(replaceStr);
		}
		return replace;
	}
	
	private boolean overwriteProps(Properties commandProps){
		// default is true
		boolean overwrite = true;
		String overwriteStr = commandProps.getProperty(PROP_OVERWRITE_PROPS);
		if (overwriteStr != null){
			overwrite = Boolean.valueOf(overwriteStr);
		}
		return overwrite;
	}
	
	/**
	 * This method returns the directory where 'plugin_customization.ini' is located.
	 * 
	 * @return the RCP directory if it exists, otherwise the install path
	 */
	private static File getPluginCustomizationDir(){
        File pluginCustDir = null;
        File rcpDir = InstallHandlerUtils.getRcpDir();
        // The RCP directory is preferred; when it does not exist, the file goes to the path from
        // OSUtils.getInstallPath instead.
        if (rcpDir.exists()){
        	pluginCustDir = rcpDir;
        }else{
            String defaultInstallDir = OSUtils.getInstallPath();
            pluginCustDir = new File(defaultInstallDir);
        }
        return pluginCustDir;
	}
}
