// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.appshare.viewer.event;

import java.util.EventObject;

/**
 * A viewer event: the host present or gone, the image size, a repainted region with its image,
 * or the cursor's image and position. Images are kept as the objects the viewer gives.
 */
public class STAppShareViewerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private boolean hostPresent;
	private int imageWidth;
	private int imageHeight;
	private Object repaintImage;
	private int repaintX;
	private int repaintY;
	private int repaintWidth;
	private int repaintHeight;
	private Object rawImageData;
	private Object cursorMemoryImageSource;
	private int cursorPosX;
	private int cursorPosY;

	public STAppShareViewerEvent(int type, Object source) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean getHostPresent() {
		return hostPresent;
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setRepaintImage(Object image) {
		repaintImage = image;
	}

	public Object getRepaintImage() {
		return repaintImage;
	}

	public void setRepaintPosition(int x, int y) {
		repaintX = x;
		repaintY = y;
	}

	public void setRepaintSize(int width, int height) {
		repaintWidth = width;
		repaintHeight = height;
	}

	public int getRepaintX() {
		return repaintX;
	}

	public int getRepaintY() {
		return repaintY;
	}

	public int getRepaintWidth() {
		return repaintWidth;
	}

	public int getRepaintHeight() {
		return repaintHeight;
	}

	public Object getRawImageData() {
		return rawImageData;
	}

	public void setCursorMemoryImageSource(Object imageSource) {
		cursorMemoryImageSource = imageSource;
	}

	public Object getCursorMemoryImageSource() {
		return cursorMemoryImageSource;
	}

	public void setCursorPosition(int x, int y) {
		cursorPosX = x;
		cursorPosY = y;
	}

	public int getCursorPosX() {
		return cursorPosX;
	}

	public int getCursorPosY() {
		return cursorPosY;
	}
}
