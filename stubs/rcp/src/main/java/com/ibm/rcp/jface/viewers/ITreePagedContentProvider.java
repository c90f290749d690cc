// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

import org.eclipse.jface.viewers.IContentProvider;

/**
 * Serves a tree a page at a time. The page methods serve the children of the provider's current
 * input; the viewer makes a node the input to read its children.
 */
public interface ITreePagedContentProvider extends IContentProvider {

	int getChildrenCount(Object element);

	Object getParent(Object element);

	boolean hasChildren(Object element);

	PagedContent getInitialPage(int pageSize) throws CpException;

	PagedContent getNextPage(int offset, int pageSize) throws CpException;

	PagedContent getPreviousPage(int offset, int pageSize) throws CpException;

	PagedContent getPage(int offset, int pageSize) throws CpException;

	PagedContent getPage(Object start, int pageSize) throws CpException;

	FindPagedContent findInColumn(String nodeName, String columnId, int pageSize) throws CpException;

	FindPagedContent find(String nodeName, Object start, FindOptions options, int pageSize)
			throws CpException;

	FindPagedContent findAgain(String nodeName, Object start, FindOptions options, int pageSize)
			throws CpException;

	void setRange(Object start, Object end);
}
