/*
 * Describes the tag for system messages. It is fixed, cannot start a new message, and reports an
 * empty CSS style. It answers true to isSystemMessage and false to isDiscussionMessage, and it
 * filters under the transcript label.
 */
package com.ibm.rtc.meetings.messages.tags;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

public class SystemMessageTag extends AbstractMessageTag {
	private String system = "font-size:12px;" //$NON-NLS-1$
			+ "margin-left:4px; " //$NON-NLS-1$
			+ "margin-bottom:10px; " //$NON-NLS-1$
			+ "word-wrap:break-word;" //$NON-NLS-1$
			+ "color:rgb(151,151,151);" //$NON-NLS-1$
			+ "font-style:normal;" //$NON-NLS-1$
			+ "font-weight:normal; " //$NON-NLS-1$
			+ "white-space:-moz-pre-wrap; " //$NON-NLS-1$
			+ "_white-space:pre;"; //$NON-NLS-1$

	public SystemMessageTag() {
		// Set in the constructor so every instance is fixed and never offered as a starting tag.
		setFixedTag(true);
		setCanEnterAsInitialTag(false);
	}

	public String getCssStyleForTag() {
		return ""; //$NON-NLS-1$
	}

	public String getFilterString() {
		return Messages.meetingTranscript;
	}

	@Override
	public boolean isFilterable() {
		return true;
	}

	@Override
	public boolean isSystemMessage() {
		return true;
	}
	
	public boolean isDiscussionMessage() {
		return false;
	}
}
