package com.ibm.rcp.swt.swidgets.table;

/**
 * The height and text baseline an item or cell needs.
 */
class JustifyData {

	private int height;

	private int baseline;

	int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}

	int getBaseline() {
		return baseline;
	}

	void setBaseline(int baseline) {
		this.baseline = baseline;
	}
}
