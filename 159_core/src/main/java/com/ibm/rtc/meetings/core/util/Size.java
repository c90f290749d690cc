package com.ibm.rtc.meetings.core.util;

/**
 * {@link Size} serves as an alias of {@link Point}, but provides additional, more intuitive access methods such as
 * #getWidth() and #getHeight(), instead of #getX() and #getY().
 * 
 */
public class Size extends Point {
	public Size(){
		//do nothing
	}
	
	public Size(int newWidth, int newHeight) {
		super(newWidth, newHeight);
	}
	
	public Size(Point newSize){
		super(newSize.getX(), newSize.getY());
	}
	
	public void setSize(Point newSize){
		setLocation(newSize.getX(), newSize.getY());
	}

	/**
	 * Width and height are stored as Point's x and y; these methods only rename that access.
	 */
	public int getWidth(){
		return getX();
	}
	
	public int getHeight(){
		return getY();
	}
}
