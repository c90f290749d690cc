/*
 * Event that tells a named view whether to hide, identified by HIDE_EVENT_ID; the constructor sets
 * both values and there are no setters.
 */
package com.ibm.rtc.meetings.presentationevents;

public class HideEvent {
	public static final String HIDE_EVENT_ID = "presentationHideEvent";
	private String viewName = null;
	private boolean shouldHide = false;
	
	public HideEvent(String viewName, boolean shouldHide){
		this.viewName = viewName;
		this.shouldHide = shouldHide;
	}
	
	public boolean shouldHide(){
		return shouldHide;
	}
	
	public String getViewName(){
		return viewName;
	}
}
