package com.ibm.collaboration.realtime.telephony.sti.event;

import com.lotus.sametime.community.ChannelEvent;

import java.util.Properties;

public interface STIEventFactory {

	void init(Properties properties);

	void term();

	/**
	 * A new, empty event of the type, or null when the type is not known.
	 */
	STIEvent createEvent(String type);

	/**
	 * The event a channel message carries: its type, then the event's own fields.
	 */
	STIEvent createEvent(ChannelEvent event);
}
