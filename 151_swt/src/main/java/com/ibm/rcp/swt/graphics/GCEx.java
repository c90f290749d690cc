package com.ibm.rcp.swt.graphics;

import org.eclipse.swt.graphics.GC;

/**
 * Extra drawing on a GC that SWT does not offer: soft shadows.
 */
public class GCEx {

	private boolean disposed;

	/**
	 * Paints a shadow around the (optionally rounded) rectangle in the GC's foreground colour: one
	 * outline per pixel of shadow width, outward, its alpha going from startAlpha next to the
	 * rectangle to endAlpha at the outer edge.
	 */
	public void paintRoundRectangleShadow(GC gc, int x, int y, int width, int height, int arcWidth,
			int arcHeight, int shadowWidth, int startAlpha, int endAlpha) {
		int oldAlpha = gc.getAlpha();
		for (int i = 0; i < shadowWidth; i++) {
			int alpha = shadowWidth == 1 ? startAlpha : startAlpha + (endAlpha - startAlpha) * i / (shadowWidth - 1);
			gc.setAlpha(Math.max(0, Math.min(255, alpha)));
			if (arcWidth == 0 && arcHeight == 0) {
				gc.drawRectangle(x - i, y - i, width + 2 * i, height + 2 * i);
			} else {
				gc.drawRoundRectangle(x - i, y - i, width + 2 * i, height + 2 * i, arcWidth + 2 * i, arcHeight + 2 * i);
			}
		}
		gc.setAlpha(oldAlpha);
	}

	public void dispose() {
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}
}
