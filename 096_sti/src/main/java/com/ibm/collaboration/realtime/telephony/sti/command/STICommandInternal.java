/*
 * Gives a command the means to write itself onto an output stream; a failed write raises
 * IOException.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import java.io.IOException;
import java.io.OutputStream;

public interface STICommandInternal extends STICommand {

	void writeTo(OutputStream outputStream) throws IOException;
}
