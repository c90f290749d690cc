// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

import java.util.Date;

/**
 * One page of a collection: its objects, where it starts and how large the whole collection is.
 */
public class PagedContent {

	private Object[] objects = new Object[0];

	private int totalObjectCount;

	private int startingOffset;

	private Date sourceLastModified;

	public Object[] getObjects() {
		return objects;
	}

	public void setObjects(Object[] objects) {
		this.objects = objects == null ? new Object[0] : objects;
	}

	public int getTotalObjectCount() {
		return totalObjectCount;
	}

	public void setTotalObjectCount(int totalObjectCount) {
		this.totalObjectCount = totalObjectCount;
	}

	public int getStartingOffset() {
		return startingOffset;
	}

	public void setStartingOffset(int startingOffset) {
		this.startingOffset = startingOffset;
	}

	public Date getSourceLastModified() {
		return sourceLastModified;
	}

	public void setSourceLastModified(Date sourceLastModified) {
		this.sourceLastModified = sourceLastModified;
	}
}
