package com.ibm.rtc.meetings.core.util;

/**
 * {@link Point} is a logical position (or, through {@link Size}, an extent) in whole units,
 * independent of any toolkit.
 */
public class Point {
	private int x = 0;
	private int y = 0;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point point) {
		this(point.getX(), point.getY());
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(Point point) {
		setLocation(point.getX(), point.getY());
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public void translate(Point offset) {
		translate(offset.getX(), offset.getY());
	}

	/** Multiplies both coordinates, rounding to the nearest whole unit. */
	public void scale(double factorX, double factorY) {
		x = (int) Math.round(x * factorX);
		y = (int) Math.round(y * factorY);
	}

	public void scale(double factor) {
		scale(factor, factor);
	}

	public boolean equals(Object other) {
		return other instanceof Point && ((Point) other).x == x && ((Point) other).y == y;
	}

	public int hashCode() {
		return 31 * x + y;
	}

	public String toString() {
		return "(" + x + "," + y + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
