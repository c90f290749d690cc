/*
 * Dispatches message events to registered listeners on background threads. postMessageEvent wraps
 * an event in an EventQueueItem and pushes it on a FIFO; a single handler thread pops each item,
 * runs pre callbacks inline, then hands each listener to a pool of worker threads through a
 * WorkQueue, to a single-thread scheduled executor, or to a fresh thread. A caller may block until
 * the item leaves STATE_INIT with a threadCount of zero, or until a timeout passes. start must run
 * after construction and before any post, since it creates the threads and sets the started flag
 * that postMessageEvent checks.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpetExtensionLoader;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventHandlerProxy;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class MessageProcessor {
    private static final Logger logger = Logger.getLogger(MessageProcessor.class.getPackage().getName());

    /**
     * Separate logger, used only to record a stack trace whenever a PolicyChanged event is posted.
     */
    private static final Logger debugLogger = Logger.getLogger("st.message.processor");

    /**
     * Read by start to size the worker pool; 0 means a new thread per listener dispatch.
     */
    private int _maxThreads = 5;
	
	private volatile MessageEventRegistry	_er 			= new MessageEventRegistry();
	private volatile FIFO<EventQueueItem> 	_eventQueue		= new FIFO<EventQueueItem>();
	private _HandlerThread	_handlerThread			= null;
	private volatile WorkQueue				_wq				= new WorkQueue();
	private WorkThread[] 					_workThreads;
	
	//Singleton
	private static MessageProcessor msgProcessor = null;
	
	/**
	 * Seeded from the current time; used only by generateUniqueID.
	 */
	private static Random _random = new Random((new Date()).getTime());
	private static boolean started = false;

	private static final String EVENT_PROC_THREAD = "STMC Event Processor Thread ";
	
    private static ListenerList msgProcessorListeners;
    
    /**
     * One thread for every item of events flagged useSequentialWorkItemThread, so such work runs
     * one item at a time across all events.
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Each construction replaces the static singleton returned by getInstance, so the most
	 * recently built instance is the one reached through static lookups.
	 */
	public MessageProcessor() {
		msgProcessor = this;
	}
	
	/**
	 * Threads and extension listeners are set up only on the first call, but every call notifies
	 * processor listeners and posts another InitializeCommand event.
	 */
	public synchronized void start() {
		if (!started) {
		    if (logger.isLoggable(Level.INFO)) {
			    logger.info("MessageProcessor includes SequentialWorkItemThread support");
		        logger.log(Level.INFO, NLS.bind(LogMessages.MessageProcessor_0, new Integer(_maxThreads)));
		    }
			_handlerThread = new _HandlerThread();
			_handlerThread.start();
			
			// The pool is sized from _maxThreads at this moment; setMaxThreads after start changes
			// the dispatch mode but not the pool size.
			_workThreads = new WorkThread[_maxThreads];
			for (int i=0; i<_maxThreads; i++) {
				_workThreads[i] = new WorkThread(_wq, EVENT_PROC_THREAD + i);
				_workThreads[i].start();
			}
			
			//Initialize all the listeners.
            MagicCarpetExtensionLoader.getInstance().init(msgProcessor);

			// started becomes true only after extension init, so a postMessageEvent call made
			// during that init throws IllegalStateException.
			started = true;
		}
		//notifies that message processor is started
		notifyMessageProcessorListeners(new MessageProcessorEvent(MessageProcessorEvent.TYPE_MSG_PROCESSOR_STARTED));
		
		//Send the initialize command message
		postMessageEvent(new MessageEvent(StandardMessageEventConstants.InitializeCommand));
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.MagicCarpetExtensionLoader_3);
        }
	}
	
	/**
	 * Throws IllegalStateException until some instance has been constructed.
	 */
	public static MessageProcessor getInstance() {
		if (msgProcessor == null)
			throw new IllegalStateException("MessageProcessor is null!");
	
		return msgProcessor;
	}
	
	public static boolean isStarted()
	{
	    return started;
	}

    /**
     * Set a value for maximum threads. If this is 0 then a new thread is created for each listener of an event.
     * 
     * @param maxThreads
     */
	public void setMaxThreads(int maxThreads)
	{
        _maxThreads = maxThreads;
	}
	
	/**
	 * Only clears the handler's run flag; a handler blocked in pop sees it after the next event is
	 * popped and dispatched, and the worker threads keep running.
	 */
	public void stop() {
		_handlerThread.stopThread();
	}
	
	public boolean postMessageEvent(MessageEvent event) {
		return this.postMessageEvent(event, false);
	}
	
	public boolean postMessageEvent(MessageEvent event, boolean aWaitForProcessing) {
		return this.postMessageEvent(event, aWaitForProcessing, 30);
	}
	
	public boolean postMessageEvent(MessageEvent event, boolean aWaitForProcessing, int aTimeoutValue) {
		if (!started)
			throw new IllegalStateException("MessageProcessor has not been started!");
		
		// A dead handler thread means nothing would drain the queue, so the event is refused with
		// false instead of queued.
		if (_handlerThread.isAlive() == false) {
			logger.warning("[STMC MessageProcessor Runner] Thread is not alive!");
			return false;
		}
		
		if (debugLogger.isLoggable(Level.FINE)) {
		    if (event.matches(MessageEventConstants.PolicyChanged)) {
		        debugLogger.log(Level.FINE, "PolicyChanged event posted from: ", new Throwable());
		    }
		}
		
		EventQueueItem e = new EventQueueItem();
		e.event = event;
		e.state = EventQueueItem.STATE_INIT;
		e.threadCount = 0;
		
		// Queued before the wait starts; from here on the handler thread may change state and
		// threadCount at any time.
		_eventQueue.push(e);
		
		if (aWaitForProcessing) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("postMessageEvent: Need wait " + aTimeoutValue + " seconds");
            }
			// Deadline in milliseconds: an aTimeoutValue of 30 gives now plus 30000 ms.
			Date timeout = new Date((new Date()).getTime() + (aTimeoutValue * 1000));
			while(true) {
				// Keeps waiting while the handler has not yet taken the item (STATE_INIT) or
				// dispatched work is still counted in threadCount; a timeout still returns true.
				if (e.state == EventQueueItem.STATE_INIT || e.threadCount > 0) {
					Date now = new Date();
					if (now.after(timeout)) {
						MagicCarpet.debugTrace("postMessageEvent:Timing Out");
						break;
					}
					// Polls every 50 ms; an interrupt restores the thread's interrupt flag and
					// ends the wait early, again returning true.
					try {
						//force out a thread yield so that we have a better chance of finishing this call before we timeout
						Thread.yield();
						
						//sleep for a bit
						Thread.sleep (50);
					}
					catch (InterruptedException ig) {
						//Keep the interrupt status and stop waiting
						Thread.currentThread().interrupt();
						break;
					}
				}
				else
					break;
			}
		}
		
		return true;
	}
	
	/*
	 * Pass through methods
	 * */
	public void deRegisterEventListener(MessageEventCode anEventList, MessageEventListenerInf aListener) {
		// Registry exceptions, including the EventRegistrationException for null arguments, are
		// swallowed, so callers get no sign of failure.
		try {
			_er.deRegisterEventListener(anEventList, aListener);
		}
		catch (Exception e) {
			//Eat the exception tonight. 
		}
	}
	
	public void registerEventListener(MessageEventCode anEventList, MessageEventListenerInf aListener) {
		try {
			_er.registerEventListener(anEventList, aListener);
		}
		catch (Exception e) {
			//Eat the exception tonight. 
		}
	}
	
	public void registerEventCallback(MessageEventCallback aCallback) {
		try {
			MessageEvent[] events = aCallback.getMessageEventFilter();
			if (events == null) {
				//This will register for all messages
				_er.registerEventCallback(new MessageEventCode("/*"), aCallback);
			}
			else {
			    //Register Call back separately with code
				for (int i=0; i < events.length; i++)
					_er.registerEventCallback(events[i].getMessageEventCode(), aCallback);
			}
		}
		catch (Throwable e) {
			//Eat the exception tonight. 
		}
	}
	
	public void deRegisterEventCallback(MessageEventCallback aCallback) {
		try {
			MessageEvent[] events = aCallback.getMessageEventFilter();
			if (events == null) {
				//This will deregister for all messages
				_er.deRegisterEventCallback(new MessageEventCode("/*"), aCallback);
			}
			else {
                //deregister call back separately with code
				for (int i=0; i < events.length; i++)
					_er.deRegisterEventCallback(events[i].getMessageEventCode(), aCallback);
			}
		}
		catch (Throwable e) {
			//Eat the exception tonight. 
		}
	}
	
	public MessageEventListenerInf[] getListenersForEvent(MessageEventCode aCode) {
		ArrayList<MessageEventListenerInf> listenerList = _er.getEventHandlers(aCode);
		// An empty registry result becomes null rather than an empty array, so callers must
		// null-check.
		if (listenerList == null || listenerList.size() <= 0)
			return null;
		
		return listenerList.toArray(new MessageEventListenerInf[listenerList.size()]);
	}
	
	public MessageEventCallback[] getPreCallbacksForEvent(MessageEventCode aCode) {
		ArrayList<MessageEventCallback> callbackList = _er.getEventPreCallbacks(aCode);
		
		if (callbackList == null || callbackList.size() <= 0)
			return null;
		
		return callbackList.toArray(new MessageEventCallback[callbackList.size()]);
	}
	
	public MessageEventCallback[] getPostCallbacksForEvent(MessageEventCode aCode) {
		ArrayList<MessageEventCallback> callbackList = _er.getEventPostCallbacks(aCode);
		
		if (callbackList == null || callbackList.size() <= 0)
			return null;
		
		return callbackList.toArray(new MessageEventCallback[callbackList.size()]);
	}
	
	/**
	 * The single consumer of _eventQueue; every dispatch decision for an event is made on this
	 * thread, in queue order.
	 */
	private class _HandlerThread extends Thread {
		private volatile boolean _running = true;
		
		public _HandlerThread() {
			super();
			this.setName("STMC MessageProcessor Runner");
		}
		
		private void stopThread() {
		    logger.log(Level.WARNING, "Trying to stop [STMC MessageProcessor Runner] thread!", new Throwable());
			_running=false;
		}
		
		public void run() {
			EventQueueItem aWorkItem;
			while(_running) {
				try {
					aWorkItem = _eventQueue.pop();
					
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Handle event: " + aWorkItem.event.getMessageEventCode() + ", from: " + aWorkItem.event.getSourceID());
					}
					
					ArrayList<MessageEventListenerInf> listenerList = _er.getEventHandlers(aWorkItem.event.getMessageEventCode());
					//If there are no listeners for this
                    if (listenerList == null || listenerList.isEmpty()) {
						// With no listeners the item moves straight to STATE_RUNNING with a
						// threadCount of 0, which releases a waiting poster at its next poll.
						aWorkItem.state = EventQueueItem.STATE_RUNNING;
						continue;
					}
					
					//I need to know if ANY pre listeners consumed the event so that I should
					//skip the rest of the in process listeners
					boolean stopListeners = false;
					// Pre callbacks run synchronously on this thread before any listener is
					// dispatched; any one returning false marks the event consumed, but the
					// remaining pre callbacks still run, and an exception one throws is only
					// logged.
					MessageEventCallback[] preCallbacks = getPreCallbacksForEvent(aWorkItem.event.getMessageEventCode());
					if (preCallbacks != null) {
						for (int i=0; i < preCallbacks.length; i++) {
							//Notice that I do NOT spawn a new thread for processing callbacks
							try {
                                if (logger.isLoggable(Level.FINER)) {
                                    logger.finer("handle precallback:" + preCallbacks[i].getClass().getName());
                                }
								if (!preCallbacks[i].beforeProcessing(aWorkItem.event)) {
									stopListeners = true;
								}
							}
							catch (Throwable t) {
		                        if (logger.isLoggable(Level.WARNING)) {
		                            logger.log(Level.WARNING, LogMessages.MessageProcessor_9, t);
		                        }
							}
						}
					}
					
					// Only the presence of this property matters: any non-null value selects the
					// sequential executor, unless _maxThreads is 0.
					Object useSequentialWorkItemThread = aWorkItem.event.getProperty("useSequentialWorkItemThread");
					
					//Only spawn a thread for each listener
					//and add it to the work queue
					
					//We'll iterate through the listeners,
					// we need to also check the type constraint
					for (MessageEventListenerInf listener: listenerList) {
						boolean counted = false;
						try {
							boolean consumable = listener.canBeConsumed();
							// Once the event is consumed, listeners that report canBeConsumed are
							// skipped, while the others are still dispatched.
							if (consumable && stopListeners) {
								if (logger.isLoggable(Level.FINER))
									logger.finer ("Ignore the listener: " + listener.getClass());

								continue;
							}
							
							WorkItemRunnable wi = new WorkItemRunnable(aWorkItem, listener, aWorkItem.event);
							// The count is raised before the work item is handed off, so it is
							// already above zero by the time any thread can run the item.
							synchronized (aWorkItem) { aWorkItem.threadCount++; }
							// counted records that the increment happened, so the catch blocks
							// below undo it only for a listener that was counted.
							counted = true;
							aWorkItem.state = EventQueueItem.STATE_RUNNING;
							
							if (_maxThreads == 0) {
								//If we're this far, lets spawn a thread for the work item
								new Thread(wi, "HandlerThread").start();
							}
							else
							{
								if (useSequentialWorkItemThread != null) {
									// The delay property must be a String holding a decimal number
									// of milliseconds, e.g. "250" schedules the item 250 ms from
									// now; a non-String value throws ClassCastException and a
									// malformed number throws NumberFormatException, both caught
									// below, undoing the count so this listener is skipped.
									String delay = (String) aWorkItem.event.getProperty("sequentialWorkItemThreadDelay");
									
									if (logger.isLoggable(Level.FINER))
										logger.finer ("Using sequential work item thread for " + listener.getClass() + " with delay: " + delay);
									
									if (delay != null) {
										long d = Integer.parseInt(delay);
										executor.schedule(wi, d, TimeUnit.MILLISECONDS);
									} else {
										// Without a delay the item is queued on the same executor
										// and runs once the earlier sequential items finish.
										executor.submit(wi);
									}
								}
								else
								{
									//If we're this far, lets add the work item to the main work Queue
									if (logger.isLoggable(Level.FINER)) {
										if (listener instanceof MessageEventHandlerProxy) {
											MessageEventHandlerProxy mehp = (MessageEventHandlerProxy) listener;
											logger.finer("Add to work queue: " + mehp.getID());
										}
										else {
											logger.finer("Add to work queue: " + listener.getClass());
										}
									}
									// Default path: the item goes on the shared WorkQueue that the
									// pool threads were given in start.
									_wq.addWorkItem(wi);
								}
							}
						}
						catch (ClassCastException cce) {
						    //eat this... we don't care about this!
						    if (counted) synchronized (aWorkItem) { aWorkItem.threadCount--; }
						}
                        catch (IllegalArgumentException iae) {
                            // eat this... we don't care about this!
                            if (counted) synchronized (aWorkItem) { aWorkItem.threadCount--; }
                        }
					}
					// Reached when every listener was skipped or failed; leaving STATE_INIT lets a
					// waiting poster return once threadCount is zero.
					if (aWorkItem.state == EventQueueItem.STATE_INIT)
						aWorkItem.state = EventQueueItem.STATE_RUNNING;
				}
				catch (Exception e) {
                    // Any other exception is logged and the loop moves on to the next event, so
                    // one bad event does not stop the handler.
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, LogMessages.MessageProcessor_10, e);
                    }
				}
			}
			logger.warning("[STMC MessageProcessor Runner] thread stopped."); //$NON-NLS-1$
		}
	}
	
	public static String generateUniqueID() {
		// Produces "$" followed by the upper-case hex of the absolute random value, e.g. 255 gives
		// "$FF"; Long.toHexString treats its input as unsigned, so Long.MIN_VALUE, which Math.abs
		// leaves negative, gives "$8000000000000000".
		return "$" + Long.toHexString(Math.abs(_random.nextLong())).toUpperCase();
	}
	
	public static void addMessageProcessorListener(MessageProcessorListener aListener) {
	    if (aListener != null) {
	        getMessageProcessorListeners().add(aListener);
	    }
	}
	
	/**
	 * Created lazily on the first add; removal and notification treat a null list as having no
	 * listeners.
	 */
	private static ListenerList getMessageProcessorListeners() {
	    if (msgProcessorListeners == null) {
	        msgProcessorListeners = new ListenerList();
	    }
	    return msgProcessorListeners;
	}
	
	public static void removeMessageProcessorListener(MessageProcessorListener aListener) {
	    if (aListener != null && msgProcessorListeners != null) {
	        msgProcessorListeners.remove(aListener);
	    }
	}
	
	private static void notifyMessageProcessorListeners(final MessageProcessorEvent event) {
	    // Listeners are called from an Eclipse Jobs background job marked as a system job, so
	    // start returns without waiting for them.
	    Job job = new Job("notifyMessageProcessorListenersJob") {
	        protected IStatus run(IProgressMonitor monitor) {
	            doNotifyMessageProcessorListeners(event);
	            return Status.OK_STATUS;
	        }
	    };
	    job.setSystem(true);
	    job.schedule();
	}
	
    private static void doNotifyMessageProcessorListeners(final MessageProcessorEvent event) {
    	if(null == msgProcessorListeners) {
    		return;
    	}
        // getListeners returns an array snapshot, so listeners added or removed during
        // notification do not affect this pass.
        Object[] messageProcessorListenersArray = msgProcessorListeners.getListeners();
        for (int i = 0; i < messageProcessorListenersArray.length; i++) {
        	final MessageProcessorListener messageProcessorListener = (MessageProcessorListener) messageProcessorListenersArray[i];
            try {
            	messageProcessorListener.handleMessageProcessorEvent(event);
            } catch (Throwable t) {
                if(logger.isLoggable(Level.FINE)) {
                	String classname = messageProcessorListener.getClass().getName();
                	logger.log(Level.FINE, NLS.bind(LogMessages.exNotifyingMsgProcessorListener, classname), t);
                }
            }
        }
    }	
}
