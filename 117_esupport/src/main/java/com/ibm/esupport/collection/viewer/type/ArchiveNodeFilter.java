/*
 * Keeps a node only when it holds at least one tag added through addTagToFilter. With no tags
 * added, every node is filtered out. The test matches ArchiveEntryFilter's, without the logging.
 */
package com.ibm.esupport.collection.viewer.type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ArchiveNodeFilter extends ViewerFilter {

	List tags = new ArrayList();
	
	public ArchiveNodeFilter() {	
		
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		IArchiveNode node = (IArchiveNode)element;
		boolean result = false;
		
		for(String tag : (List<String>)tags) {
	  	
			if (node.containsTagType(tag)) {
				
				result = true;
				break;
				
			}
	    }	
		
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
