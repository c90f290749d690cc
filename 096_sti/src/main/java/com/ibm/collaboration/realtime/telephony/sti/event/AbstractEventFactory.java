package com.ibm.collaboration.realtime.telephony.sti.event;

import com.lotus.sametime.community.ChannelEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes events by type from the classes registered with addClass. Each class needs a public
 * no-argument constructor; its type is read from a first instance.
 */
public abstract class AbstractEventFactory implements STIEventFactory {

	private static final Logger logger = Logger.getLogger(AbstractEventFactory.class.getName());

	private final Map _classes = new HashMap();

	protected void addClass(Class eventClass) {
		STIEvent event = (STIEvent) newInstance(eventClass);
		if (event != null) {
			_classes.put(event.getType(), eventClass);
		}
	}

	public STIEvent createEvent(String type) {
		Class eventClass = (Class) _classes.get(type);
		if (eventClass == null) {
			logger.warning("Unknown event type " + type);
			return null;
		}
		return (STIEvent) newInstance(eventClass);
	}

	/**
	 * The type is read here; the event reads the rest. A message that can't be read gives null.
	 */
	public STIEvent createEvent(ChannelEvent event) {
		ByteArrayInputStream in = new ByteArrayInputStream(event.getData());
		try {
			STIEvent stiEvent = createEvent(new DataInputStream(in).readUTF());
			if (stiEvent instanceof STIEventInternal) {
				((STIEventInternal) stiEvent).readFrom(in);
			}
			return stiEvent;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot read event", e);
			return null;
		}
	}

	private static Object newInstance(Class c) {
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Cannot create " + c.getName(), e);
			return null;
		}
	}
}
