package com.ibm.rcp.swt.swidgets.table;

/**
 * Scrolling inside rows taller than the table's body. The table keeps no pixel offset inside an
 * item, so a scroll is never taken inside a row: each answers false and the table scrolls whole
 * items.
 */
class ScrollHelper {

	static boolean isScrollUpTallTableItem(STable table, boolean keyboard) {
		return false;
	}

	static boolean isScrollDownTallTableItem(STable table) {
		return false;
	}

	static boolean isScrollPageUpTallTableItem(STable table, boolean keyboard) {
		return false;
	}

	static boolean isScrollPageDownTallTableItem(STable table) {
		return false;
	}
}
