package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object containing a MessageEvent and MessageEventListenerInf.  The run method calls
 * the processEvent method on the listener.  Runnable allows them to be added to
 * a work queue which is processed by a thread pool.
 */
class WorkItemRunnable implements Runnable
{
	private static final Logger logger = Logger.getLogger(WorkItemRunnable.class.getPackage().getName());

    /**
     * Constructs a WorkItem object.
     * 
     * @param eventQueueItem [in] the EventQueueItem to which we belong
     * @param eventListener [in] the MessageEventListener that will be notified
     * @param messageEvent [in] the MessageEvent to be passed into the listener
     * @throws IllegalArgumentException if eventQueueItem, eventListener or messageEvent is null 
     */
    public WorkItemRunnable(EventQueueItem eventQueueItem, MessageEventListenerInf eventListener, MessageEvent messageEvent) 
        throws IllegalArgumentException
    {
        // All three references are required up front, so run() can use them without null checks.
        if ((eventQueueItem != null) &&
        	(eventListener != null) &&
        	(messageEvent != null))
        {
            _eqi = eventQueueItem;
            _eventListener = eventListener;
            _event = messageEvent;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Implements the run method of the Runnable class. 
     */
    public void run()
    {
    	// Throwable is caught, not just Exception, so a failing listener still reaches the
    	// threadCount bookkeeping below. If the error escaped, the count would never reach zero
    	// and doPostCallback would never run.
    	try {
    		_eventListener.processEvent(_event);
    	}
    	catch(Throwable t)	{
    		// The level is checked first, so nothing is logged when warnings are turned off.
    		if (logger.isLoggable(Level.WARNING))	{
    			logger.log(Level.WARNING, LogMessages.unexpectedExInWorkItemRunnable, t);
    		}
    	}

    	// now that we have completed, make sure we decrement the
        // threadCount in the eventQueueItem (the one to which we belong),
        // and make sure that if threadCount is zero, and state is not
        // STATE_COMPLETE, then set the state to COMPLETE and call doPostCallback
        boolean complete = false;
        synchronized (_eqi)
        {
        _eqi.threadCount--;
        // Only the work item whose decrement brings the count to zero completes the
        // EventQueueItem. The state test keeps an item that is already complete from getting
        // doPostCallback a second time.
        if ((_eqi.threadCount == 0) &&
            (_eqi.state != EventQueueItem.STATE_COMPLETE))
        { // since the work item that has completed is the last work item that was queued
          // for the processor, and since the processor has had beforeProcessing called, and
          // since afterProcessing has not yet been called, then afterProcessing needs to
          // be called.
            
            _eqi.state = EventQueueItem.STATE_COMPLETE;
            complete = true;
        }
        }
        if (complete)
        {
            _eqi.doPostCallback();
        }
    }
    
    final MessageEventListenerInf _eventListener;
    final MessageEvent _event;
    private EventQueueItem _eqi; // to which does this workItem belong
}
