package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;

/**
 * This interface is to notify a transcript has been deleted.
 * 
 */
public interface ITranscriptDeletedListener
{
	/**
	 * Called to notify a transcript has been deleted.
	 *
	 * @param chatPersonHistory the person history that a transcript has been deleted
	 * @param chatTranscript the transcript that has been deleted
	 */
	void transcriptDeleted(IChatPersonHistory chatPersonHistory, IChatTranscript chatTranscript);
}
