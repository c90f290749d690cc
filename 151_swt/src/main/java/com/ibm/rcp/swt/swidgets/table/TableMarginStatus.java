package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.Image;

/**
 * A margin cell's status (one of the STATUS_ constants) together with its image and pixel width.
 */
public class TableMarginStatus {
	/**
	 * Status of margin
	 */
	private int _status;

	/**
	 * Margin image
	 */
	private Image _image;

	/**
	 * Margin width
	 */
	private int _width;
	
	/**
	 * status is none
	 */
	public final static int STATUS_NONE = 0;

	/**
	 * status is selected
	 */
	public final static int STATUS_SELECTED = 1;

	/**
	 * status is unselected
	 */
	public final static int STATUS_UNSELECTED = 2;

	/**
	 * returns a hash code value for the receiver.
	 * 
	 * @return a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		return 31 * _status + (_image == null ? 0 : _image.hashCode());
	}


	/**
	 * width of default image
	 */
	private static int DEFAULT_IMAGE_WIDTH = 15;

	/**
	 * default cell padding
	 */
	static int DEFAULT_CELL_PADDING = 3;

	/**
	 * Constructs a new instance TableMarginStatus with the specified status,
	 * image,and table.
	 * 
	 * @param status
	 *            the value of status
	 * @param image
	 *            the image to status
	 * @param parent
	 *            a component which contains the instance
	 */
	public TableMarginStatus(int status, Image image, STable parent) {

		// 0 or 1 or 2
		_status = status;

		_image = image;

		int padding = 0;

		// Width comes from the image, or defaults to 15 when there is none.
		if (image == null) {
			_width = DEFAULT_IMAGE_WIDTH;
		} else {

			_width = image.getBounds().width;
		}

	}

	/**
	 * Constructs a new instance TableMarginStatus with the specified
	 * TableMarginStatus.
	 * 
	 * @param marginStatus
	 *            the margin status to copy
	 */
	public TableMarginStatus(TableMarginStatus marginStatus) {
		_status = marginStatus.getStatus();
		// The copy shares the same image object.
		_image = marginStatus.getImage();
		_width = marginStatus.getWidth();
	}

	/**
	 * Returns the width of margin image.
	 * 
	 * @return the width of margin image
	 */
	public int getWidth() {
		return _width;
	}

	/**
	 * Returns image of margin image.
	 * 
	 * @return the image of margin image
	 * 
	 */
	public Image getImage() {
		return _image;
	}

	/**
	 * Returns status of margin image.
	 * 
	 * @return the status of margin image
	 * 
	 */
	public int getStatus() {
		return _status;
	}

	/**
	 * Sets the status of margin.
	 * 
	 * @param status
	 *            the status of margin
	 * @param image
	 *            the new image of margin
	 * 
	 */
	public void setStatus(int status, Image image) {
		// The width is left unchanged even when the image changes.
		_status = status;
		_image = image;
	}

	/**
	 * Sets the default width of margin.
	 * 
	 * @param leftPadding
	 *            the padding of margin into the left
	 * @param rightPadding
	 *            the padding of margin into the right
	 */
	void setDefaultWidth(int leftPadding, int rightPadding) {
		// An unpadded side gets DEFAULT_CELL_PADDING instead. For example, 15 + 2 + 0 + 3 = 20,
		// and 15 + 3 + 3 = 21 when both sides are 0.
		int width = DEFAULT_IMAGE_WIDTH + leftPadding + rightPadding;
		if (leftPadding == 0)
			width += DEFAULT_CELL_PADDING;
		if (rightPadding == 0)
			width += DEFAULT_CELL_PADDING;

		_width = width;
	}

	/**
	 * Sets the width of margin.
	 * 
	 * @param width
	 *            the width of margin
	 */
	void setWidth(int width) {
		_width = width;
	}

	/**
	 * Compares two objects. the image and status of margin attached to each cell 
	 * are used as the comparison criteria.
	 * 
	 * @param obj
	 *            the object to be compared for equality to this instance.
	 * @return true if the object is the same as this instance; false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		// type check
		if (!(obj instanceof TableMarginStatus)) {
			return false;
		}

		if (_status != ((TableMarginStatus) obj).getStatus()) {
			return false;
		}

		// Images match only when both are absent or both are equal.
		if (_image != null) {
			if (!_image.equals(((TableMarginStatus) obj).getImage())) {
				return false;
			}
		} else if (((TableMarginStatus) obj).getImage() != null) {
			return false;
		}

		return true;
	}

}
