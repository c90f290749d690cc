package com.ibm.collaboration.realtime.appshare;

/**
 * Receives the shared screen's pictures and cursor, to draw them. An image is an SWT ImageData.
 */
public interface ViewerDataListener {

	public void hostLeft();

	public void resizeContainer(int width, int height);

	public void drawImage(Object image, int x, int y, int width, int height, Object rawData);

	public void setCursor(Object cursorImageSource);

	public void moveCursor(int x, int y);
}
