/*
 * Accepts file names that start with a plugin name followed by an underscore.
 */
package com.ibm.collaboration.realtime.installhandler.oi;

import java.io.File;
import java.io.FilenameFilter;

class PluginDirectoryFilenameFilter implements FilenameFilter {
	private String id;
	
	public PluginDirectoryFilenameFilter(String pluginName) {
		// The trailing underscore stops "a.b" from matching "a.bc_1.0" while still matching
		// "a.b_1.0".
		id = pluginName + "_"; 
	}
	
	/*
	 * @see FilenameFilter
	 */
	public boolean accept(File dir, String name) {
		return name.startsWith(id);
	}
}
