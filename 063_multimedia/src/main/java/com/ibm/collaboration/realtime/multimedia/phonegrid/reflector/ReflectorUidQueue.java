package com.ibm.collaboration.realtime.multimedia.phonegrid.reflector;

/**
 * Simple FIFO hand-rolled queue
 *
 */
public class ReflectorUidQueue {
    /**
     * _start is always 0. _current counts items ever queued and _next items ever dequeued. Neither
     * is reset, so maxsize items can be queued over the queue's whole lifetime.
     */
    private final int _start;
    
    private volatile int _next;
    
    private volatile int _current = 0;

    private final int _max;

    private Object[] _items;

    /**
     * Construct a ReflectorUidQueue with a maximum amount of items.
     * 
     * @param maxsize
     */
    public ReflectorUidQueue(int maxsize) {
        _start = 0;
        _max = maxsize;
        // A negative maxsize throws NegativeArraySizeException. Zero makes every queue() call
        // report full.
        _items = new Object[_max];
    }

    /**
     * Queue an item on to the queue
     * 
     * @param obj
     *            the item.
     * @throws Exception
     *            if full.
     */
    public synchronized void queue(Object obj) throws Exception {
        if (_current == _max) {
            throw new Exception("Reflector UID queue is full.");
        }

        _items[_current++] = obj;
    }

    /**
     * Dequeue an item off the queue.
     * 
     * @return the item
     * @throws Exception
     *             if queue is empty.
     */
    public synchronized Object dequeue() throws Exception {
        if (_current == _start) {
            throw new Exception("Reflector UID queue is empty.");
        }

        // Items come out in the order they were queued.
        return _items[_next++];
    }
}
