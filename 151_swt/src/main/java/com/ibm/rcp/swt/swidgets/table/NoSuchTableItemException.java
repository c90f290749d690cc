package com.ibm.rcp.swt.swidgets.table;

/**
 * Thrown when a walk over the items of a virtual table reaches an item not yet fetched. It names
 * the parent whose children are missing, the last item (or position) reached and the kind of
 * fetch needed, so the table can ask for the missing items.
 */
public class NoSuchTableItemException extends Exception {

	private static final long serialVersionUID = 1L;

	public STableItem parent;

	public Object lastItem;

	public int type;

	public NoSuchTableItemException() {
	}

	public NoSuchTableItemException(STableItem parent) {
		this.parent = parent;
	}

	public NoSuchTableItemException(STableItem parent, Object lastItem, int type) {
		this.parent = parent;
		this.lastItem = lastItem;
		this.type = type;
	}
}
