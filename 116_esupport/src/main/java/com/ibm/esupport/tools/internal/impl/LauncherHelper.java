package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.internal.LauncherActivator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class LauncherHelper {
    
    /**
	 * Returns the canonical path of a resource in the given plugin
	 * @param pathToResource path of the resource inside the plugin
	 * @param pluginBundleId of the plugin that holds the resource
     * @return the canonical path, or null if the resource cannot be found
	 */
	public static String getPathToResourceInPlugin ( String pathToResource
	          											, String pluginBundleId
	          										) {
	    String pathToResoruceInPlugin = null;
	    File file = getResourceInPlugin(pathToResource, pluginBundleId);
	    
	    if(file != null) {
		    try {
		        pathToResoruceInPlugin = file.getCanonicalPath();
		    } catch (IOException e) {
		    	pathToResoruceInPlugin = null;
		    }
	    }
	    
		return pathToResoruceInPlugin;
	}

	/**
	 * Resolves a bundle entry to a local file, or null if the entry is missing or cannot be
	 * resolved. pluginBundleId must name an installed bundle.
	 */
	public static File getResourceInPlugin ( String pathToResource
	          									 , String pluginBundleId ) {
	    File file = null;
	    
	    IPath path = null;
	    Bundle bundle = Platform.getBundle(pluginBundleId);
	    URL resource = bundle.getEntry(pathToResource);
	    if (resource != null) {
		    try {
		        // Turns the bundle-internal URL into a file: URL, whose path is taken as the file;
		        // a plug-in installed as a jar has its entry extracted first.
		        URL fileURL = FileLocator.toFileURL(resource);
		        path = new Path(fileURL.getFile());
		        file = path.toFile();
		    } catch (IOException e1) {
		    }
	    }
	    return file;
	}
	
	public static File getPluginsOutputDirectory (String pluginBundleId) {
	    Bundle bundle = Platform.getBundle(pluginBundleId);
	    IPath path = null;
	    // The plugin's state location, its own writable area in the workspace metadata.
	    path = Platform.getStateLocation(bundle);
	    return path.toFile();	    
	}
	
	public static File getPluginsDirectory ( String pluginBundleId ) {
	    // The plugin's root entry, resolved to its install directory.
	    return getResourceInPlugin("/", pluginBundleId);
	}
	
	/**
	 * Used as ${PLUGIN_DIR}$ and ${OUTPUT_DIR}$ in strings given to resolveVariablesInString.
	 */
	public static final String VARIABLE_NAME_PLUGIN_WORKING_DIRECTORY = "PLUGIN_DIR";
	public static final String VARIABLE_NAME_PLUGIN_OUTPUT_DIRECTORY = "OUTPUT_DIR";
	
	/*
	 * The hashmap that holds the environment variables
	 */
	private static HashMap env ;
	
	static {
		// Built once at class load; getSystemEnvVariables hands out this same map, so changes made
		// by a caller are seen by all later callers.
		env = new HashMap();
		env.put("JAVA_HOME", System.getProperty("java.home"));

		String javaHome = System.getProperty("java.home");
		String fileSeparator = System.getProperty("file.separator"); 
		if(! javaHome.endsWith(fileSeparator)) {
			javaHome += fileSeparator;
		}
		// ISA_JVM is the java launcher under java.home, e.g. /opt/jre/bin/java, or
		// C:\jre\bin\java.exe on Windows.
		String jvmFileName = javaHome + "bin"+fileSeparator+ "java" + (System.getProperty("os.name").toLowerCase().startsWith("windows")? ".exe" : "");
		env.put("ISA_JVM", jvmFileName);
	}
	
	public static HashMap getSystemEnvVariables() {
		return env;
	}
	
	/**
	 * NLS.bind fills {0} with a name, so JAVA_HOME is looked for as ${JAVA_HOME}$.
	 */
	private static final String varString = "${0}$";

	/**
	 * An entry is left out when getCanonicalPath fails for its directory.
	 */
	public static HashMap getPluginSpecificVariables(String pluginBundleId) {
		HashMap vars = new HashMap();
		String path = null;
		try {
			File pluginDir = getPluginsDirectory(pluginBundleId);
			path = (pluginDir == null) ? null : pluginDir.getCanonicalPath();
		} catch (IOException e) {
			path = null;
		}
		if(path != null) {
			vars.put(LauncherHelper.VARIABLE_NAME_PLUGIN_WORKING_DIRECTORY, path);
		}

		path = null;
		try {
			path = getPluginsOutputDirectory(pluginBundleId).getCanonicalPath();
		} catch (IOException e) {
			path = null;
		}
		if(path != null) {
			vars.put(LauncherHelper.VARIABLE_NAME_PLUGIN_OUTPUT_DIRECTORY, path);
		}
		
		return vars;
	}
	
	/**
	 * replaces every ${name}$ in the string with the value of the variable of that name
	 * @param string the string holding the variables
	 * @param listOfVariables variable names as keys with their values
	 * @return the resolved and trimmed string
	 */
	public static String resolveVariablesInString(String string, HashMap listOfVariables) {
		StringBuffer resultString = new StringBuffer(string);
		
		for (Iterator iterator = listOfVariables.keySet().iterator(); iterator
				.hasNext();) {
			String variable = (String) iterator.next();
			
			String value = null;
	
			Object oValue = listOfVariables.get(variable);
			// A null value removes the placeholder; a String[] becomes a comma-separated list,
			// e.g. {a, b} gives "a,b".
			if (oValue == null) {
				value = "";
			} else {
				if (oValue instanceof String[]) {
					StringBuffer b = new StringBuffer(); 
					String[] vals = (String[])oValue;
					for (int i = 0; i < vals.length; i++) {
						if (i != 0) {
							b.append(",");
						}
						b.append(vals[i]);
					}
					value = b.toString();
				} else {
					value = oValue.toString();
				}
			}
			
			variable = NLS.bind(varString, variable);
			int indexOf = resultString.indexOf(variable);
			while (indexOf > -1) {
				resultString.replace(indexOf, indexOf + variable.length(), value);
				// Searching resumes after the inserted value, so a value holding its own
				// placeholder is not expanded again. Placeholders whose names are not in the map
				// stay as written.
				indexOf = resultString.indexOf(variable, indexOf + value.length() );
			}
		}
		// Trimming drops blanks left at the ends, e.g. around a placeholder replaced by an empty
		// value.
		return resultString.toString().trim();
	}

	/**
	 * uses the list of variables as key and returns the variables in a string
	 * @param string to retrieve the unique variables
	 * @param listOfVariables
	 * @return HashMap containing unique variables in the string
	 */
	public static HashMap getVariablesInString(String string, HashMap listOfVariables) {
		// Keeps only names with at least one ${name}$ in the string, each once, with its value
		// from listOfVariables.
		HashMap varsInString = new HashMap();
		
		for (Iterator iterator = listOfVariables.keySet().iterator(); iterator
				.hasNext();) {
			String variable = (String) iterator.next();
			
			String pattern = NLS.bind(varString, variable);
			int indexOf = string.indexOf(pattern);
			while (indexOf > -1) {
				varsInString.put(variable, listOfVariables.get(variable));
				indexOf = string.indexOf(pattern, indexOf + pattern.length());
			}
		}
		return varsInString;
	}
	
    /**
     * Adaptor method to builds a complete URL pointing to localhost with the given context path
     * 
     * @return Complete URL pointing to localhost
     */
    public static String constructCompleteURLforWebContainer(String contextPath) {
        return LauncherActivator.getFullURLFromContextPath(contextPath);
    }
    
    public static String getFullURL(String relURL) {
        return LauncherActivator.getFullURL(relURL);
    }
 
    
	/**
	 * Values go through toString and are encoded as UTF-8 form data, e.g. "a b&c" becomes
	 * "a+b%26c"; null values are skipped.
	 */
	private static HashMap doEncode(HashMap keyValued) {
		HashMap encodedVariables = new HashMap();
		
		for (Iterator iterator = keyValued.keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			Object oVal = keyValued.get(key);
			if(oVal != null) {
				String val = oVal.toString();
				try {
					encodedVariables.put(key, URLEncoder.encode(val, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return encodedVariables;
	}
    
	/**
	 * Returns a new map with the values URL-encoded; entries with null values are left out.
	 * A null or empty map is returned as it is.
	 * @param keyValued
	 * @return
	 */
	public static HashMap encodeValuesUsingURLEncoding(HashMap keyValued) {
		HashMap encodedVariables = keyValued;

		// Null or empty input is returned as the same object, not a copy.
		if(keyValued != null && keyValued.size() != 0) {
			encodedVariables = doEncode(keyValued);
		}
		
		return encodedVariables;
	}

}
