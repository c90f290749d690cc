/*
 * Holds the tag strings that nodes are marked with and that filters match on. ArchiveNode adds
 * TAG_ANY to every new node.
 */
package com.ibm.esupport.collection.viewer.type;

public class CollectionArchiveManager {

	public static final String TAG_ZIP = "zip";
	public static final String TAG_LOG = "log";
	public static final String TAG_TRACE = "trace"; 
	public static final String TAG_JAVA_DUMP = "java_dump"; 
	public static final String TAG_ANY = "any";  
	public static final String TAG_UNCATEGORIZED = "uncategorized";
	
}
