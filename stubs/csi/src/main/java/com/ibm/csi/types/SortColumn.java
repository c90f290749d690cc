// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** The column a folder is sorted by, and its direction. */
public class SortColumn {

	private final int column;

	private final SortDirection direction;

	public SortColumn(int column, SortDirection direction) {
		this.column = column;
		this.direction = direction;
	}

	public int getColumn() {
		return column;
	}

	public SortDirection getDirection() {
		return direction;
	}
}
