package com.ibm.rtc.meetings.core.util;

/**
 * {@link Rectangle} is a logical rectangle bounded by two {@link Point}s, where {@link #location} indicates the 
 * top-left corner and {@link #size} indicates the width and height.  This class can be used to indicate a region 
 * of the screen for presentation, for example.
 *
 */
public class Rectangle {
	/**
	 * These fields are never reassigned; the setters update these Point objects in place.
	 */
	private Point location = new Point();
	private Point size = new Point();
	
	public Rectangle(){
		//do nothing
	}
	
	public Rectangle(Point location, Point size){
		setLocation(location);
		setSize(size);
	}
	
	public Rectangle(Rectangle rect){
		setLocation(rect.getLocation());
		setSize(rect.getSize());
	}
	
	/**
	 * x2 and y2 are width and height, not a second corner, so (10, 20, 30, 40) spans x from 10 to
	 * 40.
	 */
	public Rectangle(int x1, int y1, int x2, int y2){
		setLocation(x1, y1);
		setSize(x2, y2);
	}
	/**
	 * Needs at least four values: x, y, width and height. Fractions are truncated toward zero.
	 */
	public Rectangle(float[] coordinates){
		setLocation((int)coordinates[0], (int)coordinates[1]);
		setSize((int)coordinates[2], (int)coordinates[3]);
	}
	
	/**
	 * Returns the internal Point, so changing it moves this rectangle.
	 */
	public Point getLocation(){
		return location;
	}
	
	public void setLocation(Point location){
		this.location.setLocation(location);
	}
	
	public void setLocation(int x, int y){
		location.setLocation(x, y);
	}
	
	public Point getSize(){
		return size;
	}
	
	public void setSize(Point size){
		this.size.setLocation(size);
	}
	
	public void setSize(int x, int y){
		size.setLocation(x, y);
	}
	public int getX(){
		return getLocation().getX();
	}
	
	public int getY(){
		return getLocation().getY();
	}
	
	public int getWidth(){
		return getSize().getX();
	}
	
	public int getHeight(){
		return getSize().getY();
	}
	
	public void scale(double scale){
		scale(scale, scale);
	}
	
	/**
	 * Location is scaled along with size, so the whole rectangle is mapped, not just resized.
	 */
	public void scale(double x, double y){
		location.scale(x, y);
		size.scale(x, y);
	}
}
