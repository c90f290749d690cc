/*
 * Describes the answered-question tag. It returns a fixed CSS style, localized tooltip and filter
 * label, and the display name as the short tooltip.
 */
package com.ibm.rtc.meetings.messages.tags;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

public class AnsweredQuestionTag extends AbstractMessageTag {
	private String messageTypeAnswer = "color:#39577a;width:11px;height:16px;";

	public AnsweredQuestionTag() {
		// Marks this tag as one a new message cannot start with.
		setCanEnterAsInitialTag(false);
	}

	public String getCssStyleForTag() {
		return messageTypeAnswer;
	}

	public String getLongHoverTooltip() {
		return Messages.answeredQnMenuTxt;
	}

	public String getShortHoverTooltip() {
		return getTagDisplayName();
	}

	@Override
	public String getFilterString() {
		return Messages.answers;
	}

	@Override
	public boolean isFilterable() {
		// This is the only tag shown here that filters leave out.
		return false;
	}
}
