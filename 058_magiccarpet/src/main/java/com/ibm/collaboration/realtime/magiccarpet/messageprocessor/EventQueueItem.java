package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One posted event plus the progress fields that a waiting postMessageEvent polls: it returns once
 * state has left STATE_INIT and threadCount is back to zero.
 */
public class EventQueueItem {
    private static final Logger logger = Logger.getLogger(EventQueueItem.class.getPackage().getName());

	//Constants for state values
	public static int STATE_INIT	  = 0;
	public static int STATE_RUNNING   = 1;
	public static int STATE_COMPLETE  = 2;
	
	//State value
	public int state 				= STATE_INIT;
	
	//keeps track of worker threads currently working on the event.
	public int threadCount			= 0;
	
	//The event.
	public MessageEvent event 		= null;
	
	//Runs the post callbacks registered for the event
	public void doPostCallback() {
		// A null array means no post callbacks match this code. A throwing callback is logged and
		// the remaining ones still run.
		MessageEventCallback[] callbacks = MessageProcessor.getInstance().getPostCallbacksForEvent(event.getMessageEventCode());
		if (callbacks == null) {
		    return;
		}
		for (int i=0; i < callbacks.length; i++) {
			try {
				callbacks[i].afterProcessing(event);
			}
			catch (Throwable t) {
	            if (logger.isLoggable(Level.WARNING)) {
	                logger.log(Level.WARNING, LogMessages.unexpectedExInAfterProcessing, t);
	            }
			}
		}
	}
}
