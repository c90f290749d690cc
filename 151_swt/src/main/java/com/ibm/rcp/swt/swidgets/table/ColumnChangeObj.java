package com.ibm.rcp.swt.swidgets.table;

/**
 * What changed on a column: its move (from and to visual index) or its new width.
 */
public class ColumnChangeObj {

	private int from;

	private int to;

	private int width;

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
