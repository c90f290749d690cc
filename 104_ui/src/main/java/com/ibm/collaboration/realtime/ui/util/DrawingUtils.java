package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.graphics.Region;

/**
 * Outlines for custom-shaped widgets and shells.
 */
public class DrawingUtils {

	private DrawingUtils() {
	}

	/**
	 * The polygon points (x0, y0, x1, y1, ...) of a circle around (x, y) with the radius, one point
	 * per step of the circumference.
	 */
	public static int[] getCircle(int x, int y, int r) {
		int steps = Math.max(8, (int) Math.ceil(2 * Math.PI * r));
		int[] points = new int[steps * 2];
		for (int i = 0; i < steps; i++) {
			double a = 2 * Math.PI * i / steps;
			points[i * 2] = x + (int) Math.round(r * Math.cos(a));
			points[i * 2 + 1] = y + (int) Math.round(r * Math.sin(a));
		}
		return points;
	}

	/**
	 * A region of the rectangle with its corners rounded by the radius; used as a shell's region
	 * to give it round corners.
	 */
	public static Region getRoundRectangleRegion(int x, int y, int width, int height, int r) {
		Region region = new Region();
		region.add(x + r, y, width - 2 * r, height);
		region.add(x, y + r, width, height - 2 * r);
		int[] corner = getCircle(0, 0, r);
		int[][] centres = { { x + r, y + r }, { x + width - r, y + r }, { x + r, y + height - r },
				{ x + width - r, y + height - r } };
		for (int c = 0; c < centres.length; c++) {
			int[] points = new int[corner.length];
			for (int i = 0; i < corner.length; i += 2) {
				points[i] = corner[i] + centres[c][0];
				points[i + 1] = corner[i + 1] + centres[c][1];
			}
			region.add(points);
		}
		return region;
	}
}
