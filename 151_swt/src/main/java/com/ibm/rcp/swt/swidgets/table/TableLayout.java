/*
 * Sizes and places the table's children using the five margin fields. computeSize adds up the
 * visible column widths and the selection margin for the width, and the header, title and every
 * row for the height. layout stacks the title, header and body from top to bottom. The selection
 * margin is placed at the left, running from below the title to the bottom edge.
 */
package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out a table inside its margins: the title bar on top, then the header (and the space below
 * it), then the body; the selection margin runs down the left of header and body.
 */
class TableLayout extends Layout {

	int _leftMargin;

	int _topMargin;

	int _rightMargin;

	int _bottomMargin;

	int _belowHeader;

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		STable table = (STable) composite;
		int width = _leftMargin + _rightMargin;
		STableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (!columns[i].isHidden()) {
				width += columns[i].getWidth();
			}
		}
		if (table.getSelectionMargin() != null) {
			width += table.getSelectionMargin().computeWidth();
		}
		int height = _topMargin + _bottomMargin + table.getHeaderHeight() + _belowHeader;
		if (table.isTitleVisible() && table.getTitleBar() != null) {
			height += table.getTitleBar().getHeight();
		}
		// Worked example with zero margins: visible columns of 100 and 50 plus a margin 20 wide
		// give a width of 170. A header of 20, _belowHeader 2 and 10 items of 18 give a height of
		// 202. Without hints, each is raised to at least 64.
		height += table.getItemCount() * table.getItemHeight();
		return new Point(wHint != SWT.DEFAULT ? wHint : Math.max(width, 64), hHint != SWT.DEFAULT ? hHint : Math.max(height, 64));
	}

	protected void layout(Composite composite, boolean flushCache) {
		STable table = (STable) composite;
		Rectangle area = table.getClientArea();
		int x = area.x + _leftMargin;
		int y = area.y + _topMargin;
		int width = Math.max(0, area.width - _leftMargin - _rightMargin);
		int bottom = area.y + area.height - _bottomMargin;

		STableTitleBar title = table.getTitleBar();
		if (title != null && !title.isDisposed()) {
			if (table.isTitleVisible()) {
				int h = title.computeSize(width, SWT.DEFAULT, flushCache).y;
				title.setBounds(x, y, width, h);
				title.setVisible(true);
				y += h;
			} else {
				title.setVisible(false);
			}
		}

		int marginWidth = 0;
		STableMargin margin = table.getSelectionMargin();
		if (margin != null && !margin.isDisposed()) {
			marginWidth = margin.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x;
			// The margin is measured before the header because both the header and the body are
			// shifted right by its width.
			margin.setBounds(x, y, marginWidth, Math.max(0, bottom - y));
		}

		if (table.getHeaderVisible() && !table.getHeader().isDisposed()) {
			int h = table.getHeader().computeSize(width - marginWidth, SWT.DEFAULT, flushCache).y;
			table.getHeader().setBounds(x + marginWidth, y, Math.max(0, width - marginWidth), h);
			y += h + _belowHeader;
		}
		// Clamping to 0 keeps the bounds valid when the margins and header exceed the client area.
		table.getBody().setBounds(x + marginWidth, y, Math.max(0, width - marginWidth), Math.max(0, bottom - y));
	}
}
