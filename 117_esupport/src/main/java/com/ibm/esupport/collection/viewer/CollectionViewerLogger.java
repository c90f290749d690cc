/*
 * Holds one java.util.logging logger, named for the UI module, that the viewer classes share.
 */
package com.ibm.esupport.collection.viewer;

import java.util.logging.Logger;

public class CollectionViewerLogger {
    
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.collection.viewer.ui";
	
	public static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
	
}
