package com.ibm.collaboration.realtime.chat.logging;

/**
 * 
 * Extension interface for IChatTranscript 
 * @see IChatTranscript
 *
 */
public interface IChatTranscriptEx extends IChatTranscript {

	/**
	 * this API provides a hint to the IChatTranscript implementation that the chat
	 *  transcript is partially loading, e.g. the server loads only the last n messages
	 * 
	 * @param mode true if the transcript is loading partially
	 * @public
	 */
	public boolean setPartiallyLoadingMode (boolean mode, boolean forExport);
	
	/**
	 * returns true if the transcript is loading partially
	 * 
	 * @return true if the transcript is loading partially
	 * @public
	 */
	public boolean isPartiallyLoadingMode ();
	
	/**
	 * sets hint for the number of last messages to export
	 * 
	 * @param n number of last messages to export
	 * 
	 * @public
	 */
	public void setNumberOfLastMessages (int n);

	/**
	 * @return return true if all messages from the server were already loaded
	 */
	public boolean isAllMessagesLoaded ();

}
