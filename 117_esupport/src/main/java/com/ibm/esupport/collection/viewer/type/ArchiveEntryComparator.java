/*
 * Orders archive nodes by label, ignoring case through default-locale lowercasing, with
 * directories and files mixed together.
 */
package com.ibm.esupport.collection.viewer.type;

import java.util.Comparator;

public class ArchiveEntryComparator implements Comparator {


	public int compare(Object o1, Object o2) {
		
		IArchiveNode node1 = (IArchiveNode)o1;
		IArchiveNode node2 = (IArchiveNode)o2;
		
		return node1.getLabel().toLowerCase().compareTo(node2.getLabel().toLowerCase());
	
	}

}
