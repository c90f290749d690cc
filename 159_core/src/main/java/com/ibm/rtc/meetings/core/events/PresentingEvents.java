package com.ibm.rtc.meetings.core.events;

/**
 * The {@link PresentingEvents} class contains {@link String} constants for all Meetings presenting events.  
 * The event types are documented next to their respective name.
 * 
 */
public class PresentingEvents {
	/**
	 * Event Type = {@link Boolean} <br>
	 * Data = {@link Session}.
	 */	
	public static final String IS_PRESENTING = "Presenting"; //$NON-NLS-1$
	/**
	 * Event Type = {@link Boolean} <br>
	 * Data = {@link Boolean}.
	 */
	public static final String SIZE_TO_FIT = "SizeToFit"; //$NON-NLS-1$
}
