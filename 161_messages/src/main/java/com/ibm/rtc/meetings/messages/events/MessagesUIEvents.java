/*
 * Defines string keys for the messages panel: identifiers for the question, hand-raise, minutes,
 * chat, scribe, action-item and no-filter choices, names for filter update, filter selection and
 * search notices, a clear-all command, and notices for the bold, italic and underline key
 * combinations. They are plain strings, so a sender and a receiver only pair up when both use the
 * same constant.
 */
package com.ibm.rtc.meetings.messages.events;

/**
 * Events for the Messages Panel.
 *
 */
public class MessagesUIEvents {

	public static final String QNS_FILTER = "questionsFilter";
	public static final String HANDRAISE_FILTER = "handRaiseFilter";
	public static final String MINUTES_FILTER = "minutesFilter";
	public static final String CHAT_FILTER="chatFilter";
	public static final String SCRIBE_FILTER="scribeFilter";
	public static final String ACTION_ITEM_FILTER = "actionItemFilter";
	public static final String NO_FILTER = "noFilter";
	public static final String FILTERS_UPDATED_EVENT = "filtersUpdated";
	public static final String FILTERS_SELECTED_EVENT="filtersSelected";
	public static final String SEARCH_FILTER_UPDATED = "searchFilter";
	public static final String CLEAR_ALL_MSGS = "clearChatMessages";
	public static final String BOLD_KEY_COMBO_PRESSED = "boldKeyPressed";
	public static final String ITALIC_KEY_COMBO_PRESSED = "italicKeyPressed";
	public static final String UNDERLINE_KEY_PRESSED = "underlineKeyPressed";
}
