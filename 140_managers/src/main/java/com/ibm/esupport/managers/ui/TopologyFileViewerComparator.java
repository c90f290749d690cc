/*
 * Sorts remote artifact rows by one of three columns: 0 by display name, 1 by remote file size and
 * 2 by last-modified time, with any other column using the inherited comparison.
 * switchSortCategory keeps the chosen column and direction, and each column comparison flips its
 * sign when the direction is descending.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.topology.IRemoteArtifact;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class TopologyFileViewerComparator extends ViewerComparator {

	private int column = 0;
	private boolean ascending = true;


	/**
	 * Constructs a new instance of this class.
	 */
	TopologyFileViewerComparator(){
		super();
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		switch(column){
		case 0:
			return compareByName(viewer, e1, e2);
		case 1:
			return compareBySize(viewer, e1, e2);
		case 2:
			return compareByLastModified(viewer, e1, e2);
		}
		return super.compare(viewer, e1, e2);
	}

	void switchSortCategory(int column){

		// Picking the current column again toggles the direction, and picking another column
		// switches to it in ascending order, so the calls 1, 1, 2 give size descending and then
		// time ascending.
		if ( this.column == column ) {
			ascending = !ascending;
		} else {
			this.column = column;
			this.ascending = true;
		}
	}

	private int compareByName(Viewer viewer, Object e1, Object e2){
		// Elements must be IDisplayable here, and the size and date getters need IRemoteArtifact;
		// any other element type raises ClassCastException.
		int rc = super.compare(viewer, ((IDisplayable)e1).getDisplayName(), ((IDisplayable)e2).getDisplayName());
		return (ascending?rc:rc*-1);
	}

	private int compareBySize(Viewer viewer, Object e1, Object e2){
		int rc = compareLongs(getSize(e1), getSize(e2));
		return (ascending?rc:rc*-1);
	}

	private int compareByLastModified(Viewer viewer, Object e1, Object e2){
		int rc = compareLongs(getDate(e1), getDate(e2));
		return (ascending?rc:rc*-1);
	}


	/**
	 * Returns -1 when the first value is larger, 1 when the second is larger and 0 when they are
	 * equal, so (10, 3) gives -1 and in ascending mode 10 sorts before 3.
	 */
	private int compareLongs(long l1, long l2){
		int rc = 0;

		if(l1 > l2){
			rc=-1;
		}
		else if(l2 > l1){
			rc=1;
		}
		return rc;
	}

	private long getSize(Object object){
		long size = 0;


		size = ((IRemoteArtifact)object).getRemoteFileSize();

		return size;
	}

	private long getDate(Object object){
		long date = 0;


		date = ((IRemoteArtifact)object).getLastModified();

		return date;
	}
}
