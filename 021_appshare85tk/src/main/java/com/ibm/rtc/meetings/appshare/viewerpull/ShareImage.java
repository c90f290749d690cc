package com.ibm.rtc.meetings.appshare.viewerpull;

import org.eclipse.swt.graphics.Image;

/**
 * One region of a shared screen pulled from the meeting server: its image and where it goes.
 */
public class ShareImage {

	private Image image;
	private final int xOffset;
	private final int yOffset;
	private final int width;
	private final int height;

	public ShareImage(Image image, int xOffset, int yOffset, int width, int height) {
		this.image = image;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.width = width;
		this.height = height;
	}

	public Object getImage() {
		return image;
	}

	public int getXOffset() {
		return xOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Free the image once it has been drawn.
	 */
	public void clearImageCaches() {
		if (image != null) {
			image.dispose();
			image = null;
		}
	}
}
