// Stand-in for the platform layer's window with side shelves (not served by any registry): the
// members the client calls (by reflection, on the window's adapter to this type).
package com.ibm.rcp.ui.shelf;

/**
 * A workbench window that holds shelf pages at its sides.
 */
public interface IWorkbenchWindowWithShelfPages {

	/** The shelf at the window's right side. */
	String RIGHT = "right"; //$NON-NLS-1$

	/** The shelf page at the position, or null when the window has none there. */
	ShelfPage getShelfPage(String position);
}
