// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

/**
 * An object of a collection together with its offset in the collection.
 */
public class CollectionObject {

	private final Object object;

	private final int offset;

	public CollectionObject(Object object, int offset) {
		this.object = object;
		this.offset = offset;
	}

	public Object getObject() {
		return object;
	}

	public int getOffset() {
		return offset;
	}
}
