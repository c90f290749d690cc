/*
 * Mutable popup description whose public fields callers fill in. getNotification wraps it as the
 * payload of a Notification tagged with NOTIFICATION_ID and the given sender.
 */
package com.ibm.rtc.meetings.ui.popups;

import com.ibm.rtccore.notificationcenter.Notification;

import org.eclipse.swt.graphics.Image;

public class PopupNotificationEvent {
	
	public static final String NOTIFICATION_ID = "popupNotificationEvent";
	public boolean isSimple = true;
	public boolean isOpen = true;
	public boolean showWhenNotFullScreen = false;
	public String header = null;
	public String timestamp = null;
	public String message = null;
	public String userId = null;
	public Image userImage = null;
	
	public PopupNotificationEvent(){
		
	}
	
	public Notification getNotification(Object sender){
		return new Notification(sender, NOTIFICATION_ID, this);
	}
}
