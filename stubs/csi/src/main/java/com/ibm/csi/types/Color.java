// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** A device-independent RGB colour of a folder design. */
public class Color {

	private final int red;

	private final int green;

	private final int blue;

	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
