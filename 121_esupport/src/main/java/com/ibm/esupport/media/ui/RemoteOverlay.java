/*
 * Builds an image the size of the base image, drawing the overlay flush with its bottom-right
 * corner.
 */
package com.ibm.esupport.media.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Overlays base image with a remote overlay icon.
 */
public class RemoteOverlay extends CompositeImageDescriptor
{
	ImageDescriptor baseDesc = null;
	ImageDescriptor overlayDesc = null;
	
	public RemoteOverlay(ImageDescriptor base, ImageDescriptor overlay) {
		baseDesc = base;
		overlayDesc = overlay;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(baseDesc.getImageData(), 0, 0);
		int remoteX = getSize().x;
		int remoteY = getSize().y;
		ImageData remoteData = overlayDesc.getImageData();
		// For example, a 16x16 base with a 7x8 overlay puts the overlay at (9, 8).
		drawImage(remoteData, remoteX - remoteData.width, remoteY - remoteData.height);
	}
	protected Point getSize()
	{
		return new Point (baseDesc.getImageData().width, baseDesc.getImageData().height);
	}
}
