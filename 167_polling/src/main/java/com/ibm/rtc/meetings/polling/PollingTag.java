/*
 * Defines the "poll" message tag that posted poll results carry. It is a fixed tag that cannot be
 * entered as a message's initial tag. It has its own inline style and uses one localized name for
 * both tooltips and the filter. It is filterable but is not a discussion message.
 */
package com.ibm.rtc.meetings.polling;

import com.ibm.rtc.meetings.polling.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

public class PollingTag extends AbstractMessageTag {

	public static final String POLLING_TAG = "poll";
	
	private String messageTypePoll = "color:#39577a;width:11px;height:16px;";
	
	public PollingTag() {
		super();
		setFixedTag(true);
		setCanEnterAsInitialTag(false);
	}
	
	public String getCssStyleForTag() {
		return messageTypePoll;
	}
	
	public String getLongHoverTooltip() {
		return Messages.pollingTagDisplayName;
	}
	
	public String getShortHoverTooltip() {
		return Messages.pollingTagDisplayName;
	}

	public String getFilterString() {
		return Messages.pollingTagDisplayName;
	}

	public boolean isDiscussionMessage() {
		return false;
	}

	@Override
	public boolean isFilterable() {
		return true;
	}
}
