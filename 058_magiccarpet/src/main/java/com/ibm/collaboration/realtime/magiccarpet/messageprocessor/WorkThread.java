package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * WorkThread is a Thread which pulls WorkItems off a WorkQueue and runs them
 * until stopThread() is called.
 */
class WorkThread extends Thread
{
	private static final Logger logger = Logger.getLogger(WorkThread.class.getName());
    /**
     * Constructs a WorkThread object
     * 
     * @param wq [in] the WorkQueue
     * @param name [in] the thread name
     */
    public WorkThread(WorkQueue wq, String name)
    {
    	setName(name);
        _wq = wq;
    }
    
    public void stopThread()
    {
        // This Throwable is never thrown. It only carries the caller's stack into the warning,
        // showing who asked for the stop.
        java.lang.Throwable t = new Throwable();
        
        logger.log(Level.WARNING, "Trying to stop thread: "+this.getName(), t);

        // The loop sees this only between items, so a work item that is running is never
        // interrupted.
        _running = false;
    }
    
    /**
     * The run method
     */
    public void run()
    {
        while(_running)
        {
            // Any Exception from dequeuing or from log formatting is logged, and the loop goes on,
            // so one bad pass does not end the thread.
            try {            
                // we loop getting work items from the queue
                WorkItemRunnable workItem;
                workItem = _wq.getWorkItem();
                if (logger.isLoggable(Level.FINEST))
                {
                	// The message is formatted only when FINEST is enabled, so NLS.bind costs
                	// nothing per item otherwise.
                	String logMessage = NLS.bind(LogMessages.workThreadRunningWorkItem, new String[]{this.getName(), workItem._event.getMessageEventCodeString(), workItem._eventListener.getClass().getName()});
                    logger.finest(logMessage);
                }
                workItem.run();
            } catch(Exception e) {
            	if (logger.isLoggable(Level.WARNING))
            	{
            		logger.log(Level.WARNING, LogMessages.unexpectedExInWorkThread, e);
            	}

            }
        }
    }
    
    // members
    private volatile WorkQueue _wq;
    private volatile boolean _running = true;
}
