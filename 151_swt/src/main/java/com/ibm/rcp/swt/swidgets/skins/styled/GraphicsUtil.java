package com.ibm.rcp.swt.swidgets.skins.styled;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Drawing helpers of the styled skins.
 */
class GraphicsUtil {

	/**
	 * Fills the bounds with a gradient through the colours. percents[i] is where, in percent of the
	 * height (vertical) or width, the band from colors[i] to colors[i + 1] ends; the last colour
	 * fills what is left.
	 */
	static void fillGradient(GC gc, Rectangle bounds, Color[] colors, int[] percents, boolean vertical) {
		Color oldBg = gc.getBackground();
		Color oldFg = gc.getForeground();
		if (colors.length == 1) {
			gc.setBackground(colors[0]);
			gc.fillRectangle(bounds);
		} else {
			int size = vertical ? bounds.height : bounds.width;
			int pos = 0;
			for (int i = 0; i < percents.length && i + 1 < colors.length; i++) {
				int end = percents[i] * size / 100;
				gc.setForeground(colors[i]);
				gc.setBackground(colors[i + 1]);
				if (vertical) {
					gc.fillGradientRectangle(bounds.x, bounds.y + pos, bounds.width, end - pos, true);
				} else {
					gc.fillGradientRectangle(bounds.x + pos, bounds.y, end - pos, bounds.height, false);
				}
				pos = end;
			}
			if (pos < size) {
				gc.setBackground(colors[colors.length - 1]);
				if (vertical) {
					gc.fillRectangle(bounds.x, bounds.y + pos, bounds.width, size - pos);
				} else {
					gc.fillRectangle(bounds.x + pos, bounds.y, size - pos, bounds.height);
				}
			}
		}
		gc.setBackground(oldBg);
		gc.setForeground(oldFg);
	}
}
