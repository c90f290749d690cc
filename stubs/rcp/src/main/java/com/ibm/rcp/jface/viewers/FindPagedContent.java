// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

/**
 * A page found by a search: the page and the offset of the object found in it.
 */
public class FindPagedContent extends PagedContent {

	private int foundOffset = -1;

	public int getFoundOffset() {
		return foundOffset;
	}

	public void setFoundOffset(int foundOffset) {
		this.foundOffset = foundOffset;
	}
}
