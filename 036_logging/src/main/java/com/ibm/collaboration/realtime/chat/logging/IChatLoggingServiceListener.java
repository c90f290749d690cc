package com.ibm.collaboration.realtime.chat.logging;

import java.net.URL;

/**
 * Interface used with AbstractChatLoggingService to notify interested parties when a chat transcript
 * moves to a new location.
 *  
 */
public interface IChatLoggingServiceListener {

	/**
	 * Notifies the listener that the transcript is now available at the
	 * given location.
	 * 
	 * @param transcriptName The name of the transcript
	 * @param location The new location of the transcript
	 */
	void changeTranscriptLocation(String transcriptName, URL location);
}
