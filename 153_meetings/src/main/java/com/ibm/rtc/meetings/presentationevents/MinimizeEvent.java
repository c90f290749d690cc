/*
 * Event that tells a named view whether to minimize, identified by MINIMIZE_EVENT_ID, with an
 * optional minimum value.
 */
package com.ibm.rtc.meetings.presentationevents;

public class MinimizeEvent {
	public static final String MINIMIZE_EVENT_ID = "presentationMinimizeEvent";
	private boolean shouldMinimize = true;
	private String viewName = null;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int minimumValue = 0;
	
	public MinimizeEvent(String viewName, boolean shouldMinimize){
		this.shouldMinimize = shouldMinimize;
		this.viewName = viewName;
	}
	
	public MinimizeEvent(String viewName, boolean shouldMinimize, int minimumValue){
		// Delegates, so both constructors set the name and the flag the same way.
		this(viewName, shouldMinimize);
		this.minimumValue = minimumValue;
	}
	
	public int getMinimumValue(){
		return minimumValue;
	}
	
	public boolean shouldMinimize(){
		return shouldMinimize;
	}
	public String getViewName(){
		return viewName;
	}
}
