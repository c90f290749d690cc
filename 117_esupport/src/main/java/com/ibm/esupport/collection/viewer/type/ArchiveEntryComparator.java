package com.ibm.esupport.collection.viewer.type;

import java.util.Comparator;

public class ArchiveEntryComparator implements Comparator {


	public int compare(Object arg0, Object arg1) {
		
		IArchiveNode foo1 = (IArchiveNode)arg0;
		IArchiveNode foo2 = (IArchiveNode)arg1;
		
		// Case-insensitive order by label only; directories are not grouped apart from files.
		return foo1.getLabel().toLowerCase().compareTo(foo2.getLabel().toLowerCase());
	
	}

}
