/*
 * Holds a list of names and, when the handler's worker thread executes it, passes the whole list
 * to the resolver in one call; toString lists the names for the handler's log lines.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Request class executed to resolve a list of names.
 *
 */
public class LiveNameResolveRequest extends LiveNameResolutionRequest
{
	private String[] names;
	
	public LiveNameResolveRequest(String[] _names)
	{
		names = _names;
	}

	@Override
	public void execute(LiveNameResolver resolver)
	{
		resolver.resolve(names);		
		if (s_logger.isLoggable(Level.FINER))
			s_logger.finer("Sent names to resolver: " + Arrays.asList(names));
	}
	
	@Override
	public String toString()
	{
		return "LiveNameResolveRequest " + Arrays.asList(names);
	}

}
