// Stand-in for the platform layer's side shelf page (not served by any registry): the members the
// client calls.
package com.ibm.rcp.ui.shelf;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * One shelf of a window: shows views in a mode (collapsed, normal, maximized...).
 */
public class ShelfPage {

	private final IWorkbenchPage page;

	private int mode;

	public ShelfPage(IWorkbenchPage page) {
		this.page = page;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** Opens the view on the shelf's page and brings it to the top. */
	public IViewPart showView(String viewId) throws PartInitException {
		return page == null ? null : page.showView(viewId);
	}
}
