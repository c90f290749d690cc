package com.ibm.rtc.meetings.core;

/**
 * Interface to represent an RTC4Web controller.
 *
 */
public interface Rtc4webController extends Controller  
{
	/**
	 * Register for and handles RTC4Web updates.
	 */
	public void registerForRtcUpdates();

}
