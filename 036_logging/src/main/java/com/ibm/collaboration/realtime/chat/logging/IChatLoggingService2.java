package com.ibm.collaboration.realtime.chat.logging;

/**
 * Interface implemented by any chat transcript service. The service may implement
 * additional interfaces to access specialized operations.
 * 
 */

public interface IChatLoggingService2 extends IChatLoggingService
{
	/**
	 * Retrieve all transcripts from each person in the list
	 * 
	 * @param persons The persons to check (null for all of them)
	 * @return transcripts A list of all available IChatTranscript objects for the given people
	 */
	public IChatTranscript[] getAllTranscripts(IChatPersonHistory[] persons);
}
