package com.ibm.rtc.meetings.core;

import com.ibm.rtccore.notificationcenter.NotificationCenter;

/**
 * Interface to represent an RTC meeting controller.
 *
 */
public interface Controller {

	/**
	 * Initialize this controller. State of incoming session object is not guaranteed, so this
	 * method should not make assumptions like those made in start().
	 * @param session
	 */
	public void init(Session session);
	
	/**
	 * Start this controller
	 */
	public void start();
	
	/**
	 * Stop this controller
	 */
	public void stop();
	
	/**
	 * Get the session for this controller.
	 */
	public Session getSession();
	
	/**
	 * Get the ID for this controller.
	 * @return
	 */
	public String getId();
	
	
	/**
	 * Get the notification center for this controller.
	 * @return
	 */
	public NotificationCenter getNotificationCenter();	
	
	
}
