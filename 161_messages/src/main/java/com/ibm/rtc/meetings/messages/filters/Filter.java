/*
 * Contract for a message filter: pick the included messages out of a set, test a single message,
 * and report the filter's type key.
 */
package com.ibm.rtc.meetings.messages.filters;

import com.ibm.rtc.meetings.messages.Message;

import java.util.List;
import java.util.Set;

public interface Filter {

	public List<Message> getIncludedMessages(Set<Message> messageList);
	public boolean isIncluded(Message messageObj);
	public String getFilterType();

}
