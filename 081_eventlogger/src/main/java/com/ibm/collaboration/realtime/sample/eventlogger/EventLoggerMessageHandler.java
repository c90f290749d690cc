/*
 * Logs each incoming message's event through java.util.logging as a single multi-line record
 * holding the message's simple class name, its event code, any destination and source IDs, and
 * every event property. The four typed handleMessage overrides log the event and then pass the
 * message on to the inherited handling. handleDefaultMessage only logs it.
 */
package com.ibm.collaboration.realtime.sample.eventlogger;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.messages.AlertUserMessage;
import com.ibm.collaboration.realtime.messages.ApplicationDefinedMessage;
import com.ibm.collaboration.realtime.messages.BuddySelectedMessage;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.AttentionForChatOffMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.logging.Logger;

public class EventLoggerMessageHandler extends DefaultMessageHandler {

    private final Logger logger;

    public EventLoggerMessageHandler() {
		super();
		// The logger is named after the runtime class's simple name, so a subclass instance logs
		// under its own name rather than this class's.
		this.logger = Logger.getLogger(shortName(this));
	}

	private static String shortName(Object o) {
		Class c;

		if (o instanceof Class) {
			c = (Class) o;
		} else {
			c = o.getClass(); // fold to Class
		}

		String cName = c.getName();

		// lastIndexOf gives -1 when the name has no dot, so the offset becomes 0 and the whole
		// name is kept; for "a.b.Foo" the offset is 4 and the result is "Foo".
		int offset = (cName.lastIndexOf(".") + 1);
		return cName.substring(offset);
	}

	protected void logEvent(Message message) {
		MessageEvent messageEvent = message.getMessageEvent();
		// A null properties map skips logging entirely, so not even the event code is written.
		if (messageEvent.getPropertiesMap() != null) {
			Iterator iterator = messageEvent.getPropertiesMap().keySet().iterator();
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			printWriter.println();
			printWriter.println(shortName(message) + " = " + messageEvent.getMessageEventCode().getCode());
			if (messageEvent.getDestinationID() != null) {
				printWriter.println("[destinationID]: [" + messageEvent.getDestinationID() + "]");
			}
			if (messageEvent.getSourceID() != null) {
				printWriter.println("[sourceID]: [" + messageEvent.getSourceID() + "]");
			}
			while (iterator.hasNext()) {
				Object propertyName = iterator.next();
				Object propertyValue = messageEvent.getProperty(propertyName.toString());
				String value = propertyValue.toString();
				// String arrays are joined with ";" and no trailing separator, so {"a","b","c"}
				// becomes "a;b;c"; any other value keeps its toString form.
				if (propertyValue instanceof String[]) {
					String[] values = (String[]) propertyValue;
					value = "";
                    for (int i = 0; i < values.length; i++) {
                        value += values[i];
                        if (i < values.length - 1) {
                            value += ";";
                        }
                    }
				}
				printWriter.println("[" + propertyName + "]: [" + value + "]");
			}
			this.logger.info(stringWriter.toString());
		}
	}

	/**
	 * This path logs the message but does not call any inherited handling.
	 */
	public void handleDefaultMessage(Message message) {
		logEvent(message);
	}

	@Override
	public void handleMessage(AlertUserMessage message) {
		logEvent(message);
		super.handleMessage(message);
	}

	@Override
	public void handleMessage(ApplicationDefinedMessage message) {
		logEvent(message);
		super.handleMessage(message);
	}

	@Override
	public void handleMessage(AttentionForChatOffMessage message) {
		logEvent(message);
		super.handleMessage(message);
	}

	@Override
	public void handleMessage(BuddySelectedMessage message) {
		logEvent(message);
		super.handleMessage(message);
	}

}
