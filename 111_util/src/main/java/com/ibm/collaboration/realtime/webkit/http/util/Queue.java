/*
 * Keeps objects in first-in, first-out order, locking the synchronized list in each method so an
 * emptiness check and its removal act as one step.
 */
package com.ibm.collaboration.realtime.webkit.http.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Queue
{
    private transient List list;

    public Queue()
    {
        list = Collections.synchronizedList(new ArrayList());
    }

    public Object pop()
    {
        synchronized (list)
        {
            if (list.isEmpty())
            {
                // An empty queue returns null instead of throwing.
                return null;
            } else
            {
                return list.remove(0);
            }
        }
    }

    public void push(Object object)
    {
        synchronized (list)
        {
            // Nulls are dropped, so a null from pop only ever means the queue was empty.
            if (object != null)
            {
                list.add(object);
            }
        }
    }

    public boolean isEmpty()
    {
        synchronized (list)
        {
            return list.isEmpty();
        }
    }
}
