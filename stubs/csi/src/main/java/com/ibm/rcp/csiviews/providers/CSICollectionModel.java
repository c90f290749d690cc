// Stand-in for the platform document views (not served by any registry).
package com.ibm.rcp.csiviews.providers;

import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.csi.types.SortColumn;

/** Holds a folder's collection, its sort column and whether its design must be applied again. */
public class CSICollectionModel implements ICSICollectionModel {

	private final IRuntimeFolder folder;

	private Object object;

	private SortColumn currentSortColumn;

	private boolean designChanged;

	public CSICollectionModel(IRuntimeFolder folder) {
		this.folder = folder;
	}

	public IRuntimeFolder getFolder() {
		return folder;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public SortColumn getCurrentSortColumn() {
		return currentSortColumn;
	}

	public void setCurrentSortColumn(SortColumn column) {
		this.currentSortColumn = column;
	}

	public boolean isDesignChanged() {
		return designChanged;
	}

	public void setDesignChanged(boolean designChanged) {
		this.designChanged = designChanged;
	}
}
