// Stand-in for the platform document views (not served by any registry).
package com.ibm.rcp.csiviews.providers;

import com.ibm.csi.types.SortColumn;

/** The collection a document view shows, and the column it is sorted by. */
public interface ICSICollectionModel {

	Object getObject();

	void setObject(Object object);

	SortColumn getCurrentSortColumn();

	void setCurrentSortColumn(SortColumn column);
}
