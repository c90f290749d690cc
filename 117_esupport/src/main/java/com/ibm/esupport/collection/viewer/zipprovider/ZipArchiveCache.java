/*
 * Builds the in-memory tree for a zip archive. processZip opens the file, creates a root
 * ZipArchiveNode and feeds each entry to addZipEnty. addZipEnty walks the entry's slash-separated
 * path, finding or creating a ZipArchiveNode per directory, and attaches files as ZipArchiveEntry
 * leaves, or as EmbeddedZipEntry leaves for names ending in .zip. When the archive carries an
 * index document, addEntry uses it to set a description and a category tag. Tags go on the entry
 * and all its ancestors and are recorded once each in a static list shared by all callers until
 * clearTagCloud empties it.
 */
package com.ibm.esupport.collection.viewer.zipprovider;

import com.ibm.esupport.collection.viewer.CollectionViewerLogger;
import com.ibm.esupport.collection.viewer.core.beans.FileInfo;
import com.ibm.esupport.collection.viewer.index.ArchiveIndexUtils;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;

/**
 * This class is used to process the zip archive
 * 
 */
public class ZipArchiveCache {

	/** The logger object */
	private static Logger logger = CollectionViewerLogger.logger;
	private static String className = ZipArchiveCache.class.getName();
	
	/**
	 * Holds each tag at most once, in first-seen order; addTagToCloud keeps that uniqueness with a
	 * linear contains check.
	 */
	private static ArrayList tagCloudList = new ArrayList();
	
	public static void addZipEnty(ZipArchiveNode root, ZipEntry entry, Document archiveIndexDoc ) {
		String METHOD_NAME = "addZipEnty";
		logger.entering(className, METHOD_NAME);

		if (entry == null)
			return;

		String[] entries = null;
		
		// Entries at the archive root have no slash and become direct children or entries of root.
		if(!entry.getName().contains("/")){
		   if(entry.isDirectory()){
			   ZipArchiveNode node = new ZipArchiveNode(root.getFileRef(), entry.getName());
			   node.setDate(entry.getTime());
			   node.setCompleteZipEntry(entry.getName());
			   root.addChild(node);
		   }
		   else{
		       //this is a file add it as an entry
		       if(entry.getName().toLowerCase().endsWith(".zip")){
		           addEmbeddedZipNode(root, entry, entry.getName());
		       }
		       else{
		           addEntry(root, entry, entry.getName(), archiveIndexDoc);
		       }
		       
		   }
		   return;
		}
		else{
		    //we are dealing with a directory structure add this as a child node
		    entries = getPathEntries(entry.getName());
		    // The name is split on slashes, so a/b/c.txt gives [a, b, c.txt]; String.split drops
		    // the trailing empty string, so the directory entry a/b/ gives [a, b].
		    ZipArchiveNode parent = root;
		    ZipArchiveNode curr = null;
		    int i = 0;
		    // Every segment but the last is a directory. An existing child node is reused;
		    // otherwise one is created whose complete entry comes from createRelativePath, for
		    // example a/ and then a/b/. After the loop, i indexes the last segment.
		    for (i = 0; i < (entries.length - 1); i++) {
		        curr = (ZipArchiveNode) parent.getChildNode(entries[i]);
                if (curr == null) {
                    curr = new ZipArchiveNode(root.getFileRef(), entries[i]);
                     curr.setDate(entry.getTime());
                    String entryStr = createRelativePath(entries, i);
                    curr.setCompleteZipEntry(entryStr);
                    
                }
                parent.addChild(curr);
                parent = curr;
		    }
		    
		    // The last segment of a directory entry becomes a node keyed by its own name, with the
		    // entry's full name as its complete path.
		    if(entry.isDirectory()){
		        //add this as a child node
                            curr = (ZipArchiveNode) parent.getChildNode(entries[i]);
                            if (curr == null) {
                                curr = new ZipArchiveNode(root.getFileRef(), entries[i]);
                                curr.setDate(entry.getTime());
                                curr.setCompleteZipEntry(entry.getName());
                                    
                            }
                            parent.addChild(curr);
                            parent = curr;
		    }
                    else{
                        // The .zip test is case-insensitive and looks at the full name, while the
                        // label is only the last segment.
                        if(entry.getName().toLowerCase().endsWith(".zip")){
                            addEmbeddedZipNode(parent, entry, entries[i]);
                        }
                        else{
                            addEntry(parent, entry, entries[i], archiveIndexDoc);
                        }
		    }
		    
		}
		logger.exiting(className, METHOD_NAME);
	}
	
	public static void addEmbeddedZipNode(ZipArchiveNode parent, ZipEntry entry, String label){
	    
	EmbeddedZipEntry zipEntry = new EmbeddedZipEntry(parent, label);
	    
	zipEntry.setCompleteZipEntry(entry.getName());
	zipEntry.setDate(entry.getTime());
	zipEntry.setSize(entry.getSize());
	      
	parent.addEntry(zipEntry);
	}
	
	public static void addEntry(ZipArchiveNode parent, ZipEntry entry, String label,  Document archiveIndexDoc) {
        // need to create a new Entry
        ZipArchiveEntry zipEntry = new ZipArchiveEntry(parent, label);
        
        zipEntry.setCompleteZipEntry(entry.getName());
        zipEntry.setDate(entry.getTime());
        zipEntry.setSize(entry.getSize());
              
        parent.addEntry(zipEntry);
        
        FileInfo info = null;
        
        // Without an index document, or when it gives no category for this entry, the entry is
        // tagged uncategorized.
        if(archiveIndexDoc != null){
        	info = ArchiveIndexUtils.getFileInfo(archiveIndexDoc, entry.getName());
        }
        
        if(info != null && info.getCategory() != null ){
        	zipEntry.setDescription(info.getFileDescription());
        	addContentTypeTagToEntry(zipEntry, info.getCategory());
        }else{		
        	addContentTypeTagToEntry(zipEntry, "uncategorized");
        }
    }
	
	/**
	 * Returns null when the path contains no slash, so callers must check for a separator first,
	 * as addZipEnty does.
	 */
	public static String[] getPathEntries(String fullPath) {
		String METHOD_NAME = "getPathEntries";
		logger.entering(className, METHOD_NAME);
		logger.logp(Level.FINE, className, METHOD_NAME, "fullPath <" + fullPath + ">");
		String[] entries = null;

		if (fullPath.contains("/")) {
			entries = fullPath.split("/");
		}

		if (entries == null) {
			logger.exiting(className, METHOD_NAME, "null");
			return null;
		}

		logger.exiting(className, METHOD_NAME);
		return entries;
	}
	
	/**
	 * Registers the tag in the cloud and then adds it to the node and to each ancestor up to the
	 * root; a null node or tag is ignored.
	 */
	public static void addContentTypeTagToNode(IArchiveNode node, String tag){
		if(node != null && tag != null){
			addTagToCloud(tag);
		    IArchiveNode temp = node;
		    while(temp != null){
		        temp.addContentTypeTag(tag);
		        temp = temp.getParent();
		    }
		}
	}
	
	/**
	 * Same effect as addContentTypeTagToNode, written as tagging the entry first and then walking
	 * upward from its parent.
	 */
	public static void addContentTypeTagToEntry(IArchiveNode entry, String tag){
		if(entry != null && tag != null){
			addTagToCloud(tag);
			entry.addContentTypeTag(tag);
		    IArchiveNode temp = entry.getParent();
		    while(temp != null){
		        temp.addContentTypeTag(tag);
		        temp = temp.getParent();
		    }
		}
	}

	/**
	 * Returns null, without touching parent, when f is null or cannot be opened as a zip.
	 * Otherwise it returns the new root node, already attached to parent when one is given.
	 */
	public static IArchiveNode processZip(File f, IArchiveNode parent) {
		String METHOD_NAME = "processZip";
		logger.entering(className, METHOD_NAME);

		/** Handle to the zip archive file */
		ZipFile zipfile = null;
		if (f != null) {
			try {
				zipfile = new ZipFile(f);
			} catch (Exception e) {
				logger.logp(Level.FINE, className, METHOD_NAME, "Could not open file <" + f.getAbsolutePath() + ">");
			}
		}

		if (zipfile == null) {
			return null;
		}
		
		//parse the archive index.xml file if it exist
		Document archiveIndexDoc = ArchiveIndexUtils.getArchiveIndexFile(f.getAbsolutePath());
		
		ZipArchiveNode zipRoot = new ZipArchiveNode(f, UIStrings.ZIP_ROOT);
		if (parent != null) {
			parent.addChild(zipRoot);
		}

		Enumeration enumeration = zipfile.entries();

		while (enumeration.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) enumeration.nextElement();
			String name = entry.getName();
			logger.logp(Level.FINE, className, METHOD_NAME, "zip entry name <" + name + ">");
			logger.logp(Level.FINE, className, METHOD_NAME, "\t is directory <" + entry.isDirectory() + ">");
			logger.logp(Level.FINE, className, METHOD_NAME, "\t last modification <" + entry.getTime() + ">");

			ZipArchiveCache.addZipEnty(zipRoot, entry, archiveIndexDoc);
		}
		
		// The index has already been parsed into archiveIndexDoc, so its temporary file is removed
		// once all entries are added.
		ArchiveIndexUtils.deleteTempArchiveIndexFile();

		try {
			zipfile.close();
		} catch (IOException e) {
			logger.logp(Level.FINEST, className, METHOD_NAME, e.getLocalizedMessage(), e);
		}

		logger.exiting(className, METHOD_NAME);
		
		return zipRoot;
	}
	
	
	/**
	 * Joins entries[0..index] with a slash after each one; for example, [a, b, c.txt] with index 1
	 * gives a/b/, and a null array gives an empty string.
	 */
	private static String createRelativePath(String[] entries, int index){
	    String entryStr = "";
        
        if(entries == null){
            return entryStr;
        }
        
        if(index > entries.length){
            return entryStr;
        }
        
        StringBuffer buff = new StringBuffer();
        
        for(int i = 0; i <=index; i++){
            buff.append(entries[i] + "/");
        }
        entryStr = buff.toString();
        
        return entryStr;
	}
	
	public static void addTagToCloud(String tag){
		if(tagCloudList.contains(tag)){
			return;
		}
		
		tagCloudList.add(tag);
	}
	
	public static void clearTagCloud(){
		tagCloudList.clear();
	}
	
	/**
	 * Returns the live shared list itself, so changes made through it are seen by every later
	 * caller.
	 */
	public static List getTagCloud(){
		return tagCloudList;
	}
	
}
