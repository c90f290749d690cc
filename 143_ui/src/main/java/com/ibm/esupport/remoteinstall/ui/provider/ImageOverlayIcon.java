package com.ibm.esupport.remoteinstall.ui.provider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Overlays an icon onto an image.
 */
public class ImageOverlayIcon extends AbstractOverlayIcon {

	/**
	 * Read only when the overlay is drawn, so it must stay undisposed until then.
	 */
	private Image base;

	/**
	 * Creates a new overlay icon with the specified image descriptors.
	 *
	 * @param base
	 *            The base image to draw the overlay on.
	 * @param overlays
	 *            An array of arrays consisting of overlays to draw on title
	 *            image.
	 */
	public ImageOverlayIcon(Image base, ImageDescriptor[][] overlays) {
        this(base, overlays, null);

	}
	/**
	 * Creates a new overlay icon with the specified image descriptors.
	 *
	 * @param base The base image to draw the overlay on.
	 * @param overlays An array of arrays consisting of overlays to draw on title img.
	 * @param boundingImageSize the size of the bounding image to use.
	 */
	public ImageOverlayIcon(Image base, ImageDescriptor[][] overlays,
			Point boundingImageSize) {
		super(overlays, boundingImageSize);
		this.base = base;
	}

	@Override
	protected ImageData getBaseImageData() {
		// SWT returns a fresh ImageData on each call, so the base image itself is never altered.
		return base.getImageData();
	}
}
