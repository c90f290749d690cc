/*
 * Describes the action-item message tag. It returns a fixed CSS style, localized tooltip and
 * filter label from Messages, and the tag's display name as the short tooltip, and it takes part
 * in filtering.
 */
package com.ibm.rtc.meetings.messages.tags;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

public class ActionItemTag extends AbstractMessageTag {
	private String messageTypeActionItem = "color:#39577a;width:11px;height:16px;"; //$NON-NLS-1$

	public String getCssStyleForTag() {
		return messageTypeActionItem;
	}

	public String getLongHoverTooltip() {
		return Messages.actionItemMenuTxt;
	}

	public String getShortHoverTooltip() {
		return getTagDisplayName();
	}

	@Override
	public String getFilterString() {
		return Messages.actionItems;
	}

	@Override
	public boolean isFilterable() {
		return true;
	}
}
