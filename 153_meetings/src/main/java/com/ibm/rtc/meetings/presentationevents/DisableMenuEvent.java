/*
 * Event that tells a named view to enable its menu when shouldEnable is true and to disable it
 * when false, identified by DISABLE_MENU_ID.
 */
package com.ibm.rtc.meetings.presentationevents;

public class DisableMenuEvent {
	public static final String DISABLE_MENU_ID = "presentationDisableMenu";
	private String viewName = null;
	private boolean shouldEnable = true;
	
	public DisableMenuEvent(String viewName, boolean shouldEnable){
		this.viewName = viewName;
		this.shouldEnable = shouldEnable;
	}
	
	public boolean shouldEnable(){
		return shouldEnable;
	}
	
	public String getViewName(){
		return viewName;
	}
}
