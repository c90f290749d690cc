package com.ibm.rtc.meetings.core.events;

/**
 * The {@link AudioEvents} class contains {@link String} constants for all Meetings audio events.  The event 
 * types are documented next to their respective name.
 * 
 */
public class AudioEvents {
	/**
	 * Event Type = {@link Boolean} <br>
	 * Data = {@link Boolean}
	 */
	public static final String JOIN_AUDIO_CALL = "JoinCall"; //$NON-NLS-1$
	/**
	 * Event Type = {@link Boolean} <br>
	 * Data = {@link Boolean}
	 */
	public static final String END_AUDIO_CALL = "EndCall"; //$NON-NLS-1$
	/**
	 * Event Type = {@link Boolean} <br>
	 * Data = {@link Session}
	 */
	public static final String AUDIO_CALL_JOINED = "CallJoined"; //$NON-NLS-1$
	/**
	 * Event Type = {@link String}
	 */
	public static final String AUDIO_USER_TALKING = "UserTalking"; //$NON-NLS-1$
	/**
	 * Event Type = {@link Boolean}
	 */
	public static final String AUDIO_CALL_ENDED = "CallEnded"; //$NON-NLS-1$
}
