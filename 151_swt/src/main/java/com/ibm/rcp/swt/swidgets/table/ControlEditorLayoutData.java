package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.SWT;

/**
 * How an editor control is placed over a table cell: its minimum size, whether it grows to the
 * cell, and its alignment in the cell.
 */
public class ControlEditorLayoutData {

	public int minimumWidth;

	public int minimumHeight;

	public boolean grabHorizontal;

	public boolean grabVertical;

	public int horizontalAlignment = SWT.LEFT;

	public int verticalAlignment = SWT.TOP;

	public boolean offsetFromImage;

	public int getMinimumWidth() {
		return minimumWidth;
	}

	public int getMinimumHeight() {
		return minimumHeight;
	}

	public boolean getGrabHorizontal() {
		return grabHorizontal;
	}

	public boolean getGrabVertical() {
		return grabVertical;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public boolean isOffsetFromImage() {
		return offsetFromImage;
	}
}
