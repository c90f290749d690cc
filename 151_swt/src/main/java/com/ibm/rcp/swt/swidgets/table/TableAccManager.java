package com.ibm.rcp.swt.swidgets.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds tree items by the child id the accessibility support gave them.
 */
class TableAccManager {

	private final Map items = new HashMap();

	void addAccItemToMap(int id, STableItem item) {
		items.put(new Integer(id), item);
	}

	STableItem getAccItemById(int id) {
		return (STableItem) items.get(new Integer(id));
	}
}
