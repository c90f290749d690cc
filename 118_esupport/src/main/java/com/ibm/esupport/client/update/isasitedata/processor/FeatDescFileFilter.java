/*
 * Accepts a directory entry only when its name starts with featureDesc and ends with .html, for
 * example featureDesc.html or featureDesc_sv.html. The dir argument is ignored.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import java.io.File;
import java.io.FilenameFilter;

public class FeatDescFileFilter implements FilenameFilter {

	
	public boolean accept(File dir, String name) {
		
		// startsWith(featureDesc) 
		if ( name.startsWith("featureDesc") 
				&& name.endsWith(".html")){
			return true;
		}
		
		// only for the files featureDesc.html, featureDesc_xx, featureDesc_yy
		
		return false;
	}

	

}
