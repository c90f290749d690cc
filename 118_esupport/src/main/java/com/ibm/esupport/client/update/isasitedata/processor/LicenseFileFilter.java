/*
 * Accepts file names that start with license and end in .html, such as license.html or
 * license_de.html.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import java.io.File;
import java.io.FilenameFilter;

public class LicenseFileFilter implements FilenameFilter {
	
	public boolean accept(File dir, String name) {
		
		if ((name.startsWith("license")) && (name.endsWith(".html"))) 
		 return true; 
		return false;
	}

}
