/*
 * Shared string keys for message storage, the message channel, user attributes and tags, plus
 * regular expressions used to strip markup and backslashes from text.
 */
package com.ibm.rtc.meetings.messages;

public class MessageConstants {
	
	public static final String MESSAGE_STYLED = "message";
	
	public static final String MESSAGE_TAGS = "tags";
	
	public static final String MESSAGE_MAP = "meetings.map.messages";
	
	public static final String MESSAGE_CHANNEL = "meetings.channel.messages";
	
	public static final String ATTRIBUTE_HAND_RAISE = "handRaise";
	public static final String ATTRIBUTE_USER_INFO = "userInfo";
	
	public static final String MESSAGE_TAG = "tag";
	
	public static final String HTML_STRIP_REGEX = "<[^>]*>";
	public static final String BACKSLASH_STRIP_REGEX = "\\\\";
	
	/**
	 * Non-greedy and able to span newlines, so each escaped tag is matched on its own rather than
	 * one run from the first escaped tag to the last.
	 */
	public static final String ENCODED_HTML_STRIP_REGEX = "&lt;[\\s\\S]*?&gt;";
	
	public static final String COMPLIANCE_REPLACEMENT_KEY = "sysTextMsg";
	
}
