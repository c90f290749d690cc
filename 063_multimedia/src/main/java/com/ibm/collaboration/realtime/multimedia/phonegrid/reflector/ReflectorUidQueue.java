package com.ibm.collaboration.realtime.multimedia.phonegrid.reflector;

/**
 * Simple FIFO hand-rolled queue
 *
 */
public class ReflectorUidQueue {
    /**
     * _start is always 0. _current counts items queued and _next items dequeued. Both drop by
     * maxsize whenever _next reaches maxsize, so slots are reused and at most maxsize items are held.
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
        if (_current - _next == _max) {
            throw new Exception("Reflector UID queue is full.");
        }

        _items[_current++ % _max] = obj;
    }

    /**
     * Dequeue an item off the queue.
     * 
     * @return the item
     * @throws Exception
     *             if queue is empty.
     */
    public synchronized Object dequeue() throws Exception {
        if (_current == _next) {
            throw new Exception("Reflector UID queue is empty.");
        }

        // Items come out in the order they were queued.
        Object obj = _items[_next++];
        if (_next == _max) {
            _next = _start;
            _current -= _max;
        }
        return obj;
    }
}
