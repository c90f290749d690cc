package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.Image;

/**
 * Gives the expand and collapse images of a tree row from its data element; null keeps the
 * table's.
 */
public interface ITwistieImageModifier {

	public Image getExpandedImage(Object element);

	public Image getCollapsedImage(Object element);
}
