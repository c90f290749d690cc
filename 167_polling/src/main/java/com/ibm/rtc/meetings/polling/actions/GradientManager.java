/*
 * Draws vertical gradients into images, either a composite's background image or an existing image
 * supplied by the caller.
 */
package com.ibm.rtc.meetings.polling.actions;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Paints vertical gradient backgrounds onto Composites and Images.
 */
public class GradientManager {

	private static final String GRADIENT_IMAGE_KEY = GradientManager.class.getName() + ".image";
	
	/**
	 * Builds a one-pixel-wide image as tall as the client area, fills it with the gradient, and
	 * sets it as the background. The image is stored under a data key so the next call can dispose
	 * the one it replaces.
	 */
	public static void applyGradientBG(Composite comp, Image bg, Color start,
			Color end) {
		Rectangle bounds = comp.getClientArea();
		// A client area of height zero still yields a one-pixel image, because an image needs a
		// positive size.
		Image image = new Image(comp.getDisplay(), 1, Math.max(1,
				bounds.height));
		GC gc = new GC(image);
		gc.setForeground(start);
		gc.setBackground(end);
		gc.fillGradientRectangle(0, 0, 1, bounds.height, true);
		gc.dispose();
		Object previous = comp.getData(GRADIENT_IMAGE_KEY);
		comp.setBackgroundImage(image);
		comp.setData(GRADIENT_IMAGE_KEY, image);

		if (bg != null) {
			bg.dispose();
		}
		// The stored image is skipped when it is the same object as bg, which was already disposed
		// just above.
		if (previous instanceof Image && previous != bg) {
			((Image) previous).dispose();
		}
		bg = image;
	}
	
	/**
	 * Fills only the first pixel column, from the top down to the given height.
	 */
	public static void applyGradientToImage(final Image image, Color c1, Color c2, int height) {
		GC gc = new GC(image);
		gc.setForeground(c1);
		gc.setBackground(c2);
		gc.fillGradientRectangle(0, 0, 1, height, true);
		gc.dispose();
	}	
}
