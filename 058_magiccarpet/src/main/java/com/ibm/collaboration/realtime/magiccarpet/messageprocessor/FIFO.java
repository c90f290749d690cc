/*
 * Blocking first-in-first-out queue: push appends to the tail and wakes waiters, pop removes the
 * head and blocks while the queue is empty, both guarded by the list's own monitor.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Threadsafe variant of FIFO List
 */
public class FIFO <T> {
	private static final Logger logger = Logger.getLogger(FIFO.class.getPackage().getName());
	
    private final transient List<T> _internalList = Collections.synchronizedList(new LinkedList<T>());

    /**
     * Waits on the list monitor until an item exists; an interrupt is logged and the wait resumes,
     * so pop only returns once it has an item.
     */
    public T pop() throws NoSuchElementException {
        synchronized (_internalList) {
	        while(_internalList.isEmpty()) {
	            try {
	                _internalList.wait();
	            }
	            catch (InterruptedException i) {
		            if (logger.isLoggable(Level.WARNING)) {
		                logger.log(Level.WARNING, i.getMessage(), i);
		            }
	            }
	        }
	        return _internalList.remove(0);
        }
    }

    public void push(T aObj){
    	synchronized (_internalList) {
    		// Null items are dropped, so pop never returns null.
    		if (aObj == null)
    			return;
    		
	        try {
	            _internalList.add(aObj);
	        }
	        catch (Throwable t) {
		        if (logger.isLoggable(Level.WARNING)) {
		            logger.log(Level.WARNING, t.getMessage(), t);
		        }
	        }
	        // notifyAll wakes every blocked pop; each rechecks emptiness in its loop before
	        // removing.
	        _internalList.notifyAll();
		}
    }
    
    public boolean empty() {
    	synchronized (_internalList) {
    		return _internalList.isEmpty();
		}
    }
}
