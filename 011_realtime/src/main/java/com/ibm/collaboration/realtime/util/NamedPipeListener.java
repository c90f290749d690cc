package com.ibm.collaboration.realtime.util;

/**
 * Told of each line written into a {@link NamedPipe}.
 */
public interface NamedPipeListener
{
	public void processLine(String line);
}
