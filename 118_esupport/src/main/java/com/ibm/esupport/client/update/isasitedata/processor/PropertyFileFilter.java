/*
 * Accepts file names that start with feature and end in .properties, such as feature.properties or
 * feature_fr.properties.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import java.io.File;
import java.io.FilenameFilter;

public class PropertyFileFilter implements FilenameFilter {
	
	public boolean accept(File dir, String name) {
		
		if ((name.startsWith("feature")) && (name.endsWith(".properties"))) 
		 return true; 
		return false;
	}

}
