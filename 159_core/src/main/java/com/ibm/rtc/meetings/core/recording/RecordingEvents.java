package com.ibm.rtc.meetings.core.recording;

/**
 * The {@link RecordingEvents} class contains {@link String} constants for all Meetings recording events. The event
 * types are documented next to their respective name.
 * 
 */
public class RecordingEvents {
	/**
	 * Event Type = {@link Boolean}
	 */
    public static final String KEYFRAME_EVENT = "RecordingKeyframeEvent"; //$NON-NLS-1$
    /**
     * Event Type = {@link Boolean}
     */
    public static final String ADJUST_PREFS_EVENT = "AdjustRecordingPrefsEvent"; //$NON-NLS-1$
}
