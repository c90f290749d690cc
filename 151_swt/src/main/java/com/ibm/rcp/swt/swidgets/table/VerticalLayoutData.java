package com.ibm.rcp.swt.swidgets.table;

import java.util.ArrayList;

/**
 * How a table in vertical mode places its columns: the rows of columns (an ArrayList of Lists of
 * STableColumn, null for one row of all), the column the later rows line up with and its offset,
 * and the width at which text wraps.
 */
public class VerticalLayoutData {

	private ArrayList layout;

	private STableColumn alignColumn;

	private int alignOffset;

	private int wrapWidth;

	public VerticalLayoutData() {
	}

	public VerticalLayoutData(ArrayList layout, STableColumn alignColumn, int alignOffset) {
		this.layout = layout;
		this.alignColumn = alignColumn;
		this.alignOffset = alignOffset;
	}

	public ArrayList getLayout() {
		return layout;
	}

	public STableColumn getAlignColumn() {
		return alignColumn;
	}

	public int getAlignOffset() {
		return alignOffset;
	}

	public int getWrapWidth() {
		return wrapWidth;
	}

	public void setWrapWidth(int wrapWidth) {
		this.wrapWidth = wrapWidth;
	}
}
