/*
 * Callbacks for minimizing, restoring and showing or hiding a control panel.
 */
package com.ibm.rtc.meetings.messages.legacy;

public interface MessageTitleBarListener {

	public void minimize();
	public void restore();	
	public void toggleControlPanel(boolean visible);
	
}
