/*
 * Places a selection margin's children inside its client area. The header child gets the full
 * width and the parent table's header height at the top, and the body child fills the rest below
 * it. The composite must be an STableMargin whose parent is an STable, because both are cast.
 */
package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out a selection margin: its header (as tall as the table's header) on top and its body
 * below.
 */
class TableMarginLayout extends Layout {

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		STableMargin margin = (STableMargin) composite;
		// A missing width hint falls back to the margin's own computed width. A missing height
		// hint gives 0, so the height comes from whoever lays out the margin.
		return new Point(wHint != SWT.DEFAULT ? wHint : margin.computeWidth(), hHint != SWT.DEFAULT ? hHint : 0);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		STable table = (STable) composite.getParent();
		int headerHeight = table.getHeaderHeight();
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof STableMarginHeader) {
				children[i].setBounds(area.x, area.y, area.width, headerHeight);
			} else if (children[i] instanceof STableMarginBody) {
				// With the table header hidden, the body starts at the top of the area, although
				// the header child still gets headerHeight. The max keeps the body height from
				// going negative: area height 10 with header 20 gives 0.
				int top = table.getHeaderVisible() ? headerHeight : 0;
				children[i].setBounds(area.x, area.y + top, area.width, Math.max(0, area.height - top));
			}
		}
	}
}
