/*
 * Sets a composite's background to a one-pixel-wide vertical gradient image sized to its current
 * client-area height, using at least one pixel when the height is zero.
 */
package com.ibm.collaboration.realtime.instantshare.utility;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class GradientHelper {
	public static void applyGradientBG(Composite target, Color top, Color bottom) {
		Rectangle bounds = target.getClientArea();
	    // A width of one is enough because SWT tiles background images horizontally.
	    Image gradientImage = new Image(target.getDisplay(), 1, Math.max(1, bounds.height));
	    GC gc = new GC(gradientImage);
	    gc.setForeground(top);
	    gc.setBackground(bottom);
	    gc.fillGradientRectangle(0, 0, 1, bounds.height, true);
	    gc.dispose();
	    target.setBackgroundImage(gradientImage);
	}
}
