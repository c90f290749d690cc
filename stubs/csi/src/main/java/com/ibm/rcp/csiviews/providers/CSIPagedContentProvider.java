// Stand-in for the platform document views (not served by any registry).
package com.ibm.rcp.csiviews.providers;

import org.eclipse.jface.viewers.Viewer;

import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.rcp.jface.viewers.CpException;
import com.ibm.rcp.jface.viewers.FindOptions;
import com.ibm.rcp.jface.viewers.FindPagedContent;
import com.ibm.rcp.jface.viewers.ITreePagedContentProvider;
import com.ibm.rcp.jface.viewers.PagedContent;

/**
 * Pages of a flat folder: subclasses give the pages; the rows have no children and are found by
 * position only.
 */
public abstract class CSIPagedContentProvider implements ITreePagedContentProvider {

	private final IRuntimeFolder folder;

	private final ICSICollectionModel model;

	public CSIPagedContentProvider(IRuntimeFolder folder, ICSICollectionModel model) {
		this.folder = folder;
		this.model = model;
	}

	public IRuntimeFolder getFolder() {
		return folder;
	}

	public ICSICollectionModel getCSICollectionModel() {
		return model;
	}

	/** All rows of the folder. */
	public Object[] getPage() {
		try {
			PagedContent page = getPage(0, Integer.MAX_VALUE);
			return page == null ? new Object[0] : page.getObjects();
		} catch (CpException e) {
			return new Object[0];
		}
	}

	public int getChildrenCount(Object element) {
		return element == model ? getPage().length : 0;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public PagedContent getPage(Object start, int pageSize) throws CpException {
		return getPage(0, pageSize);
	}

	public FindPagedContent findInColumn(String nodeName, String columnId, int pageSize) throws CpException {
		return null;
	}

	public FindPagedContent find(String nodeName, Object start, FindOptions options, int pageSize)
			throws CpException {
		return null;
	}

	public FindPagedContent findAgain(String nodeName, Object start, FindOptions options, int pageSize)
			throws CpException {
		return null;
	}

	public void setRange(Object start, Object end) {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
