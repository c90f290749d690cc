package com.ibm.rcp.swt.swidgets.table;

import java.util.Comparator;

/**
 * Orders table items (or their collection positions) by position offset. The result is the
 * difference of the offsets, so items next to each other compare as 1 or -1.
 */
class CPComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return position(o1).compareTo(position(o2));
	}

	private static CollectionPosition position(Object o) {
		if (o instanceof STableItem) {
			return ((STableItem) o).getCollectionPosition();
		}
		return (CollectionPosition) o;
	}
}
