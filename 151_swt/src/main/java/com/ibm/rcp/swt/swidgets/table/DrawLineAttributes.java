package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.Color;

/**
 * A line an item draws along its row: colour (null for the table's line colour), width and style
 * (negative for the table's), and its offsets.
 */
class DrawLineAttributes {

	private final Color color;

	private final int lineWidth;

	private final int horizontalOffset;

	private final int verticalOffset;

	private final int style;

	DrawLineAttributes(Color color, int lineWidth, int horizontalOffset, int verticalOffset, int style) {
		this.color = color;
		this.lineWidth = lineWidth;
		this.horizontalOffset = horizontalOffset;
		this.verticalOffset = verticalOffset;
		this.style = style;
	}

	Color getColor() {
		return color;
	}

	int getLineWidth() {
		return lineWidth;
	}

	int getHorizontalOffset() {
		return horizontalOffset;
	}

	int getVerticalOffset() {
		return verticalOffset;
	}

	int getStyle() {
		return style;
	}
}
