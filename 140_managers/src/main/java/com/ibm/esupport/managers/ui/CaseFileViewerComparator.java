/*
 * Sorts case file rows by the column chosen with switchSortCategory (export flag, name, size or
 * last-modified time), then flips the result when the direction is descending. Column and
 * direction are fields kept between compare calls.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.casemgr.IPMRExportable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class CaseFileViewerComparator extends ViewerComparator {

	// Various sorting categories
	private int column = 1;
	/**
	 * Starts by sorting on the name column in the ascending direction.
	 */
	private boolean ascending = true;
	
	CaseFileViewerComparator() {
		
	}
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		switch(column) {
		case 0:
			return compareByPrivateFlag(viewer,e1,e2);
		case 1:
			return compareByName(viewer,e1,e2);
		case 2:
			return compareBySize(viewer,e1,e2);
		case 3:
			return compareByLastModified(viewer,e1,e2);
		}
		
		// Column values outside 0 to 3 fall back to the base class's comparison, with no direction
		// applied.
		return super.compare(viewer, e1, e2);
	}
	
	
	/**
	 * Choosing the current column again flips the direction; any other column becomes current with
	 * direction reset. Example: from name ascending, choosing 2 sorts by size ascending, and
	 * choosing 2 again makes it descending.
	 */
	void switchSortCategory( int theColumn ) {
		if( column == theColumn ) {
			ascending = !ascending;
		}
		else {
			column = theColumn;
			ascending = true;
		}
	}
	
	/**
	 * Both elements must be IPMRExportable. When ascending, excluded items come before included
	 * ones; equal flags fall back to name order, which applies the direction itself.
	 */
	private int compareByPrivateFlag(Viewer viewer, Object e1, Object e2) {
		int result = 0;
		IPMRExportable obj1 = (IPMRExportable)e1;
		IPMRExportable obj2 = (IPMRExportable)e2;
		
		//If the export status is the same, the compare by name
		if(obj1.isExcludedFromExport() == obj2.isExcludedFromExport())
			return compareByName(viewer, e1, e2);
		
		if(obj1.isExcludedFromExport()) {
			result = -1;
		}
		else 
			result = 1;
		
		return ascending ? result : result * -1;
	}
	
	private int compareByName(Viewer viewer,Object e1, Object e2) {		
		// Compares the two display names through the base class rather than the elements
		// themselves.
		int result = super.compare(viewer, ((IDisplayable)e1).getDisplayName(), ((IDisplayable)e2).getDisplayName());
		return ascending ? result : (result * -1);
	}
	
	private int compareBySize(Viewer viewer, Object e1, Object e2) {
		int rc = compareLongs(getSize(e1), getSize(e2));
		return ascending ? rc : (rc * -1);
	}
	
	private int compareByLastModified(Viewer viewer, Object e1, Object e2) {
		int rc = compareLongs(getDate(e1),getDate(e2));
		return ascending ? rc : (rc * -1);
	}
	
	/**
	 * Larger values give -1, so the ascending direction puts larger values first: sizes 500 and
	 * 200 give -1 and the 500 one sorts first.
	 */
	private int compareLongs(long l1, long l2) {
		int rc = 0;
		
		if(l1 > l2) {
			rc = -1;
		}
		else if( l2 > l1) {
			rc = 1;
		}
		
		return rc;
	}
	
	
	private long getSize(Object obj) {
		
		if(obj instanceof ILocalArtifact) {
			ILocalArtifact artifact = (ILocalArtifact)obj;
			return artifact.getLocalFile().length();
		}
		
		if(obj instanceof INote) {
			INote note = (INote)obj;
			// A note's size here is its text length in characters.
			return note.getText().length();
		}
		
		// Elements that are neither local artifacts nor notes get -1, so they sort after every
		// real size when ascending.
		return -1;
		
	}
	
	private long getDate(Object obj) {
		if(obj instanceof ILocalArtifact) {
			ILocalArtifact artifact = (ILocalArtifact)obj;
			return artifact.getLocalFile().lastModified();
		}
		
		if(obj instanceof INote) {
			INote note = (INote)obj;
			return note.getLastModified().getTime();
		}
		
		return -1;
	}


}
