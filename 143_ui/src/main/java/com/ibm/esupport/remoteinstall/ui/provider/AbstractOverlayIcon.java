package com.ibm.esupport.remoteinstall.ui.provider;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An icon drawn from a base image with overlays in its corners: overlays[0] top right,
 * overlays[1] bottom right, overlays[2] bottom left, overlays[3] top left.
 */
public abstract class AbstractOverlayIcon extends CompositeImageDescriptor {

	private static final Point DEFAULT_SIZE = new Point(16, 16);

	private final ImageDescriptor[][] overlays;
	private final Point size;

	/**
	 * @param size the size of the icon, or null for the size of the base image
	 */
	public AbstractOverlayIcon(ImageDescriptor[][] overlays, Point size) {
		this.overlays = overlays;
		this.size = size;
	}

	protected abstract ImageData getBaseImageData();

	protected Point getSize() {
		if (size != null)
			return size;
		ImageData base = getBaseImageData();
		return base == null ? DEFAULT_SIZE : new Point(base.width, base.height);
	}

	protected void drawCompositeImage(int width, int height) {
		ImageData base = getBaseImageData();
		if (base != null)
			drawImage(base, 0, 0);
		if (overlays == null)
			return;
		for (int corner = 0; corner < overlays.length && corner < 4; corner++) {
			ImageDescriptor[] stack = overlays[corner];
			int offset = 0;
			for (int i = 0; stack != null && i < stack.length; i++) {
				if (stack[i] == null)
					continue;
				ImageData data = stack[i].getImageData(100);
				if (data == null)
					continue;
				int x = corner == 0 || corner == 1 ? width - data.width - offset : offset;
				int y = corner == 1 || corner == 2 ? height - data.height : 0;
				drawImage(data, x, y);
				offset += data.width;
			}
		}
	}
}
