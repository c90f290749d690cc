/*
 * Describes the chat message tag. Its CSS style sets only width and height, with no color. Its
 * tooltip and filter label come from Messages, and the tag is filterable.
 */
package com.ibm.rtc.meetings.messages.tags;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

public class ChatTag extends AbstractMessageTag {
	private String messageTypeChat = "width:11px;height:16px;"; //$NON-NLS-1$

	public String getCssStyleForTag() {
		return messageTypeChat;
	}

	public String getLongHoverTooltip() {
		return Messages.chatMenuTxt;
	}

	public String getShortHoverTooltip() {
		return getTagDisplayName();
	}

	@Override
	public String getFilterString() {
		return Messages.chats;
	}

	@Override
	public boolean isFilterable() {
		return true;
	}
}
