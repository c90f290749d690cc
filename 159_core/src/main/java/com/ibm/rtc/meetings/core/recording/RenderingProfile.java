/*
 * Value holder for an output format name, a width and height, and a display label, all set at
 * construction and exposed only through getters.
 */
package com.ibm.rtc.meetings.core.recording;

public class RenderingProfile {
	private String format = null;
	private int width = 0;
	private int height = 0;
	private String label = null;
	
	public RenderingProfile(String format, int width, int height, String label){
		this.format = format;
		this.width = width;
		this.height = height;
		this.label = label;
 	}
	
	public String getFormat(){
		return format;
	}
	
	public int getHeight(){
		return height;
	}
	
	public String getLabel(){
		return label;
	}
	
	public int getWidth(){
		return width;
	}

}
