/*
 * Sorts archive nodes for a table column chosen by criteria: name, size or last-modified time.
 * Each comparison first separates directories from files, then compares within the group. Ties on
 * size or date fall back to name order. The direction flag reverses both the order within a group
 * and the side that directories land on.
 */
package com.ibm.esupport.collection.viewer.type;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class ArchiveEntrySorter extends ViewerSorter {

    public final static int NAME = 1;
    public final static int SIZE = 2;
    public final static int LASTMODIFIED = 3;

	  /**
	   * Holds NAME, SIZE or LASTMODIFIED. Any other value makes every pair compare equal.
	   */
	  private int criteria;

	  private boolean toggle = true;

	  public ArchiveEntrySorter(int criteria, int toggle) {
	    // Only SWT.UP counts as ascending; any other value, such as SWT.DOWN, gives descending
	    // order.
	    if(SWT.UP == toggle) {
	      this.toggle = true;
	    } else {
	      this.toggle = false;
	    }
	  	 
	    this.criteria = criteria;
	  
	  }

	  public int compare(Viewer viewer, Object o1, Object o2) {
	    
		  IArchiveNode node1 = (IArchiveNode) o1;
	      IArchiveNode node2 = (IArchiveNode) o2;

	    int result;

	    switch (criteria) {

	    case SIZE:

	      result = compareSize(node1, node2);
	      break;

	    case LASTMODIFIED:

	      result = compareDates(node1, node2);
	      break;

	    case NAME:
	      result = compareNames(node1, node2);
	      break;

	    default:
	      result = 0;

	    }

	    return result;

	  }

	private int compareDates(IArchiveNode node1, IArchiveNode node2) {
		
		// True when both nodes are directories or both are files, because the XOR is true only for
		// one of each.
		if (!(node1.isDirectory() ^ node2.isDirectory())) {
			
		long time1 =  node1.getLongDate();
		long time2 =  node2.getLongDate();
		
			if (time1 == time2) {
				
				return compareNames(node1, node2);
			
			}
			
			// Ascending puts earlier times first: times 100 and 200 give -1, and with toggle false
			// the same pair gives 1.
			if (toggle) {

				if (time1 < time2) {
					return -1;
				}

				return 1;
			
			}
			else {

				if (time1 < time2) {
					return 1;
				}

				return -1;
			
			}
		
		}
		
		// For a mixed pair, ascending places the directory first (-1 when node1 is the directory)
		// and descending places it last.
		if (toggle) {

			if (node1.isDirectory()) {
				return -1;
			}

			return 1;
		
		}
		else {

			if (node1.isDirectory()) {
				return 1;
			}

			return -1;
		
		}
		
	}

	private int compareSize(IArchiveNode node1, IArchiveNode node2) {

		if (!(node1.isDirectory() ^ node2.isDirectory()) ){
			
			long size1 =  node1.getByteSize();
			
			long size2 =  node2.getByteSize();
			

			// Equal sizes fall back to name order, so rows with the same size still get a fixed
			// order.
			if (size1 == size2) {
				
				return compareNames(node1, node2);
			
			}
			if (toggle) {

				if (size1 < size2) {
					return -1;
				}

				return 1;
			
			}
			else {

				if (size1 < size2) {
					return 1;
				}

				return -1;
			
			}
		
		}
		if (toggle) {

			if (node1.isDirectory()) {
				return -1;
			}

			return 1;
		
		}
		else {

			if (node1.isDirectory()) {
				return 1;
			}

			return -1;
		
		}
		
	}

	private int compareNames(IArchiveNode node1, IArchiveNode node2) {
		
		if (!(node1.isDirectory() ^ node2.isDirectory()) ){
		
			String label1 = node1.getLabel().toLowerCase();
			String label2 = node2.getLabel().toLowerCase();

			if (toggle) {
				return label1.compareTo(label2);
			}
			else {
				return label2.compareTo(label1);
			}
		
		}
		
		if (toggle) {

			if (node1.isDirectory()) {
				return -1;
			}

			return 1;
		
		}
		else {

			if (node1.isDirectory()) {
				return 1;
			}

			return -1;
		
		}
		
	  }
	
}
