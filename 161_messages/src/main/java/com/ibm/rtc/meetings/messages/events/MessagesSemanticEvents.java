/*
 * Holds the string names of message-list events (entries added, list refreshed, tags updated,
 * messages cleared, console output); publishers and subscribers match only when they use these
 * exact values.
 */
package com.ibm.rtc.meetings.messages.events;

public interface MessagesSemanticEvents {
	
	public static final String MESSAGE_LIST_ADDED_EVENT = "MessageListEvent";
	public static final String MESSAGE_LIST_REFRESH_EVENT = "MessageListRefreshEvent";
	public static final String MESSAGE_LIST_TAGS_UPDATED_EVENT = "MessageListTagsUpdatedEvent";
	public static final String MESSAGES_CLEAR_EVENT = "ClearMessages";
	public static final String CONSOLE_MESSAGE_EVENT="ConsoleMessageEvent";
	
}
