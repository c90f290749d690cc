// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Adapts a paged tree provider to a tree content provider: the children of the input are its
 * pages from the first on; the children of a node are read with the node as the provider's input.
 */
public class CollectionContentProvider implements ITreeContentProvider {

	private static final int PAGE_SIZE = 500;

	private final ITreePagedContentProvider provider;

	private Viewer viewer;

	private Object input;

	public CollectionContentProvider(ITreePagedContentProvider provider) {
		this.provider = provider;
	}

	public ITreePagedContentProvider getPagedContentProvider() {
		return provider;
	}

	public Object[] getElements(Object inputElement) {
		return readAll();
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement == input)
			return readAll();
		provider.inputChanged(viewer, input, parentElement);
		try {
			return readAll();
		} finally {
			provider.inputChanged(viewer, parentElement, input);
		}
	}

	public Object getParent(Object element) {
		return provider.getParent(element);
	}

	public boolean hasChildren(Object element) {
		return provider.hasChildren(element);
	}

	private Object[] readAll() {
		try {
			PagedContent page = provider.getInitialPage(PAGE_SIZE);
			if (page == null)
				return new Object[0];
			Object[] all = page.getObjects();
			while (all.length < page.getTotalObjectCount()) {
				page = provider.getNextPage(all.length, PAGE_SIZE);
				if (page == null || page.getObjects().length == 0)
					break;
				Object[] more = new Object[all.length + page.getObjects().length];
				System.arraycopy(all, 0, more, 0, all.length);
				System.arraycopy(page.getObjects(), 0, more, all.length, page.getObjects().length);
				all = more;
			}
			return all;
		} catch (CpException e) {
			return new Object[0];
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		this.input = newInput;
		provider.inputChanged(viewer, oldInput, newInput);
	}

	public void dispose() {
		provider.dispose();
	}
}
