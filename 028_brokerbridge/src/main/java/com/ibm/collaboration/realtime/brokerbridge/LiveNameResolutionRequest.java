package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.logging.Logger;

/**
 * Parent class for resolve message requests to the LiveNameResolver. This class and its children encapsulate
 * resolution requests that are executed on the handler's request processing thread rather than the caller's.
 *
 */
public abstract class LiveNameResolutionRequest
{
	protected static final Logger		s_logger	= Logger.getLogger(LiveNameResolutionRequest.class.getName());

	/**
	 * Runs on the LiveNameMessageHandler thread with the resolver current at that moment. An
	 * exception thrown here is logged by that thread, and the request is dropped.
	 */
	public abstract void execute(LiveNameResolver resolver);
}
