/*
 * Checks that the sample event logger writes one log record per bus event, naming the event's
 * class and code and listing each property. It does this by catching the records sent to the
 * logger named EventLoggerMessageHandler.
 */
package com.ibm.collaboration.realtime.sample.eventlogger;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class EventLoggerTest
{
	@Test
	void busEventIsLoggedWithItsProperties()
	{
		final List<String> logged = new ArrayList<String>();
		// The handler is added to a shared, named logger and never removed, so it stays attached
		// for the rest of the JVM.
		Logger.getLogger("EventLoggerMessageHandler").addHandler(new Handler() {
			public void publish(LogRecord r) { logged.add(r.getMessage()); }
			public void flush() { }
			public void close() { }
		});

		MessageEvent e = new MessageEvent(ImTextReceivedMessage.MESSAGE_EVENT_CODE);
		e.setProperty("text", "hello");
		// An array property is logged with its elements joined by ";", giving "[to]: [a;b]".
		e.setProperty("to", new String[] { "a", "b" });
		new EventLoggerMessageHandlerAdapter().handleMessageEvent(e);

		assertEquals(1, logged.size());
		String text = logged.get(0);
		assertTrue(text.contains("ImTextReceivedMessage = " + ImTextReceivedMessage.MESSAGE_EVENT_CODE.getCode()), text);
		assertTrue(text.contains("[text]: [hello]") && text.contains("[to]: [a;b]"), text);
	}
}
