package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import java.util.NoSuchElementException;

/**
 * A WorkQueue is a simple FIFO containing WorkItemRunnable objects.
 */
class WorkQueue
{
    /**
     * Constructs an Empty WorkQueue
     */
    public WorkQueue()
    {
    }
    
    /**
     * Adds the WorkItem to the WorkQueue
     * @param wir the item to be added
     */
    public void addWorkItem(WorkItemRunnable wir)
    {
        _fifo.push(wir);
    }
    
    /**
     * Returns the WorkItemRunnable from the head of the <code>WorkQueue</code>.  The returned
     * item is "dequeued" and removed by the request.
     * 
     * @return a <code>WorkItemRunnable</code> object
     * @throws NoSuchElementException if no item is available
     */
    public WorkItemRunnable getWorkItem()
    	throws NoSuchElementException
    {
        // An empty queue is signalled by NoSuchElementException rather than by a null return.
        // Callers therefore either test empty() first or catch the exception.
        return _fifo.pop();
    }
    
    /**
     * Returns <code>true</code> if the <code>WorkQueue</code> is empty; <code>false</code> otherwise.
     * 
     * @return boolean indicating if <code>WorkQueue</code> is empty
     */
    public boolean empty()
    {
        return _fifo.empty();
    }
    
    private volatile FIFO<WorkItemRunnable> _fifo = new FIFO<WorkItemRunnable>();
}
