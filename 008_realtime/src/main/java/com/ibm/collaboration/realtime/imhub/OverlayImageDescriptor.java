package com.ibm.collaboration.realtime.imhub;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An icon with a status overlay drawn on its lower right corner. Without an overlay it is the
 * base icon alone.
 */
public class OverlayImageDescriptor extends CompositeImageDescriptor {
	public ImageData idBase;
	public ImageData idOverlay;

	protected void drawCompositeImage(int width, int height) {
		if (idBase != null) {
			drawImage(idBase, 0, 0);
		}
		if (idOverlay != null) {
			drawImage(idOverlay, width - idOverlay.width, height - idOverlay.height);
		}
	}

	protected Point getSize() {
		if (idBase != null) {
			return new Point(idBase.width, idBase.height);
		}
		return idOverlay != null ? new Point(idOverlay.width, idOverlay.height) : new Point(16, 16);
	}
}
