/*
 * Keeps a node when it carries at least one of the tags added to the filter, and logs entry and
 * exit of each check. With no tags, every node is rejected. Every ArchiveNode starts tagged
 * TAG_ANY, so adding that tag lets such nodes through until their tags are replaced.
 */
package com.ibm.esupport.collection.viewer.type;

import com.ibm.esupport.collection.viewer.CollectionViewerLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ArchiveEntryFilter extends ViewerFilter {

	private static Logger logger = CollectionViewerLogger.logger;	
	private static String className = ArchiveEntryFilter.class.getName();
	
	List tags = new ArrayList();
	
	public ArchiveEntryFilter() {	
		
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		

		String methodName = "select";
		logger.entering(className, methodName);
		
		IArchiveNode node = (IArchiveNode)element;
		boolean result = false;
		
		for(String tag : (List<String>)tags) {
	  	
			if (node.containsTagType(tag)) {
				
				result = true;
				break;
				
			}
	    }	
		
		logger.exiting(className, methodName);
		
		return result;
		
	}
		
	public void addTagToFilter (String tag) {
		
		if ( !tags.contains(tag)) {
			
			tags.add(tag);
			
		}
		
	}

	public void clearTags() {
	
		tags.clear();
		
	}
	
}
