package com.ibm.rcp.swt.swidgets.table;

/**
 * A request of a virtual table for items it has not got: which context, under which parent, from
 * which index, how many levels, and whom to tell when done.
 */
public class FetchEvent {

	public final Object id;

	public final Object parent;

	public final int index;

	public final int level;

	public final Object startOffset;

	public final FetchCompleteListener eventTarget;

	/** Whether the fetcher may add the items later, from another job. */
	public boolean _isAsync;

	public FetchEvent(Object id, Object parent, int index, int level, Object startOffset,
			FetchCompleteListener eventTarget) {
		this.id = id;
		this.parent = parent;
		this.index = index;
		this.level = level;
		this.startOffset = startOffset;
		this.eventTarget = eventTarget;
	}
}
