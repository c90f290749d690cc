/*
 * Describes the meeting-minutes message tag. It returns a fixed CSS style, localized tooltip and
 * filter label, and the display name as the short tooltip, and it is filterable.
 */
package com.ibm.rtc.meetings.messages.tags;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

public class MinutesTag extends AbstractMessageTag {
	private String messageTypeMinute = "color:#39577a;width:11px;height:16px;";

	public String getCssStyleForTag() {
		return messageTypeMinute;
	}

	public String getLongHoverTooltip() {
		return Messages.minutesMenuTxt;
	}

	public String getShortHoverTooltip() {
		return getTagDisplayName();
	}

	@Override
	public String getFilterString() {
		return Messages.meetingMinutes;
	}

	@Override
	public boolean isFilterable() {
		return true;
	}
}
