package com.ibm.rtc.meetings.ui;

/**
 * Notification names for refresh, docking and full-screen events. The fields are public and not
 * final, so a reassignment changes the name for all senders and receivers.
 */
public class NotificationKeys 
{
	/**
	 * Notification used to signal a refresh.
	 */
	public static String REFRESH_EVENT = "notificationRefreshEvent";
	
	/**
	 * Notification used by a docking view when it will become undocked.
	 */
	public static String VIEW_TO_BE_UNDOCKED = "viewAboutToBeUndocked";

	/**
	 * Notification used by a docking view when it has successfully become undocked.
	 */
	public static String VIEW_UNDOCKED = "viewSuccessfullyUndocked";

	/**
	 * Notification used by a docking view when it will become docked.
	 */
	public static String VIEW_TO_BE_DOCKED = "viewAboutToBeDocked";
	
	/**
	 * Notification used by a docking view when it has successfully become docked.
	 */
	public static String VIEW_DOCKED = "viewSuccessfullyDocked";

	/**
	 * Notification used to request the undocking of a docking view.
	 */
	public static String UNDOCK_VIEW_REQUEST = "undockViewRequest";
	
	/**
	 * Notification used to request the docking of a docking view.
	 */
	public static String DOCK_VIEW_REQUEST = "dockViewRequest";
	
	/**
	 * Notification used to signal the UI that it should enter full screen mode.
	 */
	public static String ENTER_FULL_SCREEN = "enterFullScreenMode";
	
	/**
	 * Notification used to signal the UI that it should leave full screen mode.
	 */
	public static String LEAVE_FULL_SCREEN = "leaveFullScreenMode";
}
