/*
 * Adds stream reading and writing to an event; AbstractEventFactory calls readFrom only after it
 * has read the type string itself.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface STIEventInternal extends STIEvent {

	void readFrom(InputStream inputStream) throws IOException;

	void writeTo(OutputStream outputStream) throws IOException;
}
