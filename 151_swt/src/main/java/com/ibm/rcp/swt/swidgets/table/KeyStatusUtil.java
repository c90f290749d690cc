package com.ibm.rcp.swt.swidgets.table;

/**
 * Mutable holder for three key flags. The setters let one instance be updated between events.
 */
class KeyStatusUtil {

	private boolean arrowDown;
	private boolean shiftDown;
	private boolean ctrlDown;

	/**
	 * All three parameters are booleans, so passing them out of order still compiles.
	 */
	public KeyStatusUtil(boolean arrowDown, boolean shiftDown,
			boolean ctrlDown) {
		super();
		this.arrowDown = arrowDown;
		this.shiftDown = shiftDown;
		this.ctrlDown = ctrlDown;
	}

	/**
	 * @return Returns the arrowDown.
	 */
	boolean isArrowDown() {
		return arrowDown;
	}

	/**
	 * @param arrowDown
	 *            The arrowDown to set.
	 */
	void setArrowDown(boolean arrowDown) {
		this.arrowDown = arrowDown;
	}

	/**
	 * @return Returns the shiftDown.
	 */
	boolean isShiftDown() {
		return shiftDown;
	}

	/**
	 * @param shiftDown The shiftDown to set.
	 */
	void setShiftDown(boolean shiftDown) {
		this.shiftDown = shiftDown;
	}
	
	/**
	 * @return Returns the ctrlDown.
	 */
	boolean isCtrlDown() {
		return ctrlDown;
	}

	/**
	 * @param ctrlDown The ctrlDown to set.
	 */
	void setCtrlDown(boolean ctrlDown) {
		this.ctrlDown = ctrlDown;
	}
}
