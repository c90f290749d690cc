// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

import java.util.ArrayList;
import java.util.List;

/** Design of a folder: its columns in order and how its rows are drawn. */
public class FolderDesign {

	private final List<FolderDesignColumn> columns = new ArrayList<FolderDesignColumn>();

	private int rowLineCount = 1;

	private boolean shrinkRows;

	private RowSpacing rowSpacing = RowSpacing.SINGLE;

	private Color altRowBgColor;

	public void addColumn(FolderDesignColumn column) {
		columns.add(column);
	}

	public List<FolderDesignColumn> getColumns() {
		return columns;
	}

	public int getRowLineCount() {
		return rowLineCount;
	}

	public void setRowLineCount(int rowLineCount) {
		this.rowLineCount = rowLineCount;
	}

	public boolean isShrinkRows() {
		return shrinkRows;
	}

	public void setShrinkRows(boolean shrinkRows) {
		this.shrinkRows = shrinkRows;
	}

	public RowSpacing getRowSpacing() {
		return rowSpacing;
	}

	public void setRowSpacing(RowSpacing rowSpacing) {
		this.rowSpacing = rowSpacing;
	}

	public Color getAltRowBgColor() {
		return altRowBgColor;
	}

	public void setAltRowBgColor(Color altRowBgColor) {
		this.altRowBgColor = altRowBgColor;
	}
}
