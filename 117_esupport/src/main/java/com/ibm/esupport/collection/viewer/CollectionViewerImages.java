/*
 * Maps each image key to the plugin-relative path of its icon file, so the plugin's image registry
 * can load each icon once under a key and callers can fetch it by that same key. Each row is {key,
 * path}. CollectionViewerUIPlugin.initializeImageRegistry reads column 0 as the key and column 1
 * as the path.
 */
package com.ibm.esupport.collection.viewer;

public class CollectionViewerImages {

	/**
	 * Returns the table itself rather than a copy, so a caller that writes into it changes what a
	 * later registry setup loads.
	 */
	public static String getContents()[][] {

		return CONTENTS;
		
	}
	
	/**
	 * Each key's value equals its constant name. These are the strings passed to
	 * CollectionViewerUIPlugin.getImage.
	 */
	public final static String ANALYZE = "ANALYZE";
	public final static String BLUEFOLDER = "BLUEFOLDER";
	public final static String COMPRESSED_FOLDER = "COMPRESSED_FOLDER";
	public final static String DUMPS = "DUMPS";
	public final static String GENERIC_FILE = "GENERIC_FILE";
	public final static String GENERIC_FILE_BIG ="GENERIC_FILE_BIG";
	public final static String LIGHT_BULB = "LIGHT_BULB";
	public final static String LOGS = "LOGS";
	public final static String QUICK_VIEW = "QUICK_VIEW";
	public final static String ZIP_FILE = "ZIP_FILE";
	public final static String ZIP_FILE_BIG ="ZIP_FILE_BIG";
	
	private final static String CONTENTS[][] =
			                    new String[][] {{ANALYZE, "icons/analyze.gif"},
		                                        {BLUEFOLDER, "icons/bluefolder.gif" },
		                                        {COMPRESSED_FOLDER, "icons/compressed_folder_obj.gif" },
	                                            {DUMPS, "icons/dump.gif" },
	                                            {GENERIC_FILE, "icons/generic_file.gif"},
		                                        {GENERIC_FILE_BIG, "icons/generic_file_big.gif"},
		                                        {LIGHT_BULB, "icons/light_bulb.gif"},
		                                        {LOGS, "icons/logs.gif"},
		                                        {QUICK_VIEW, "icons/quick_view.gif"},
		                                        {ZIP_FILE, "icons/zip_file.gif"},
		                                        {ZIP_FILE_BIG, "icons/zip_file_big.gif"}
	                                            };

}
