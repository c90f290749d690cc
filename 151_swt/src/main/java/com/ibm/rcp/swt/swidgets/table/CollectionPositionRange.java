package com.ibm.rcp.swt.swidgets.table;

/**
 * A run of positions, first to last, both included.
 */
public class CollectionPositionRange {

	private final CollectionPosition start;

	private final CollectionPosition end;

	public CollectionPositionRange(CollectionPosition start, CollectionPosition end) {
		this.start = start;
		this.end = end;
	}

	public CollectionPosition getStart() {
		return start;
	}

	public CollectionPosition getEnd() {
		return end;
	}
}
