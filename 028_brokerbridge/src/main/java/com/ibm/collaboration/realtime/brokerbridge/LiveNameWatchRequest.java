/*
 * Holds one partner id, its community id and a request code. When the handler's worker thread
 * executes it, the code selects a watch, ignore or refresh call to the resolver for that partner.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.logging.Level;

/**
 * Class corresponding to processing a watch, refresh or ignore, depending on the type passed
 * in.
 *
 */
public class LiveNameWatchRequest extends LiveNameResolutionRequest
{
	private int type;
	private String partnerId;
	private String communityId;
	
	public LiveNameWatchRequest(int type, String partnerId, String communityId)
	{
		this.type = type;
		this.partnerId = partnerId;
		this.communityId = communityId;		
	}

	@Override
	public void execute(LiveNameResolver resolver)
	{
		switch (type)
		{
			case LiveNameMessageHandler.WATCH:
				resolver.watch(partnerId, communityId);
				break;
				
			case LiveNameMessageHandler.IGNORE:
				resolver.ignore(partnerId, communityId);
				break;

			case LiveNameMessageHandler.REFRESH:
				resolver.refreshWatch(partnerId, communityId);
				break;

			// RESOLVE and any other code throw here; the handler's run loop catches the exception,
			// logs it and goes on with the next request.
			default:
				throw new RuntimeException("Unkown LiveNameResolutionRequest type");
		}
		if (s_logger.isLoggable(Level.FINER))
			s_logger.finer("Sent name to resolver (" + type + "): " + communityId + ":" + partnerId);
	}
	
	@Override
	public String toString()
	{
		return "LiveNameWatchRequest (" + type + ") " + communityId + ":" + partnerId;
	}

}
