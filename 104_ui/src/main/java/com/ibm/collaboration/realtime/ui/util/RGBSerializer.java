package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.graphics.RGB;

/**
 * Stores a colour as the text "red,green,blue" (each 0-255) and reads it back.
 */
public class RGBSerializer {

	private RGBSerializer() {
	}

	public static String toString(RGB rgb) {
		return rgb.red + "," + rgb.green + "," + rgb.blue; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The colour of the text; black when the text is empty or not of that form. */
	public static RGB fromString(String value) {
		if (value != null) {
			String[] parts = value.split(","); //$NON-NLS-1$
			if (parts.length == 3) {
				try {
					return new RGB(channel(parts[0]), channel(parts[1]), channel(parts[2]));
				} catch (IllegalArgumentException e) {
					// falls through to black
				}
			}
		}
		return new RGB(0, 0, 0);
	}

	private static int channel(String s) {
		int v = Integer.parseInt(s.trim());
		if (v < 0 || v > 255)
			throw new IllegalArgumentException(s);
		return v;
	}
}
