package com.ibm.collaboration.realtime.chatwindow;

/**
 * Keys of the chat window's preferences.
 */
public interface ChatWindowPreferences {

	/** How times show in the transcript: 0 none, 1 short, 2 with seconds. */
	public static final String PREF_TIME_FORMAT = "timeFormat"; //$NON-NLS-1$

	public static final String PREF_PRINT_ENABLED = "printEnabled"; //$NON-NLS-1$

	public static final String PREF_KEEP_UI_COLLAPSED_IN_CHAT_ROOM = "keepUICollapsedSavedInChatRoom"; //$NON-NLS-1$

	public static final String PREF_ENABLE_NWAY_TRANSCRIPT_HISTORY = "enableNwayTranscriptHistory"; //$NON-NLS-1$

	public static final String PREF_ALLOW_OTHERS_TO_SEE_TRANSCRIPT = "allowOthersToSeeTranscript"; //$NON-NLS-1$
}
