/*
 * Listens for property changes on watched people. For status or statusText only, it pushes a fresh
 * PersonImpl snapshot of the source person onto the session queue and wakes the waiting poll. The
 * mutex and queue come from its creator and are shared with the partner and poll servlets, which
 * synchronize on the same mutex.
 */
package com.ibm.collaboration.realtime.webapi.awareness.servlet;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.webapi.json.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.webapi.util.Queue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Property change listener that pushes status updates into the queue and
 * notifies the servlet polling for updates through the shared mutex.
 * 
 */
public class Updater implements PropertyChangeListener { 
	
	private final static Logger logger = Logger.getLogger(Updater.class.getName());
	
	private Object mutex;
	
	private Queue queue;
	
	public Updater(Object mutex, Queue queue) {
		this.mutex = mutex;
		this.queue = queue;		
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(Updater.class.getName(), "propertyChange(evt)");
		}
		String propertyName = evt.getPropertyName();
		
		// Other property names are ignored, so they neither queue anything nor wake a poll.
		if (propertyName.equals("status") || propertyName.equals("statusText")) {

			synchronized (mutex) {
				// The event source is cast to Person, so this listener must be registered only on
				// Person objects.
				Person p = (Person) evt.getSource();
				queue.push(new PersonImpl(p));
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Person = " + p.getId() + " added to queue. Notifying mutex." );
				}
				
				// notify wakes one thread waiting on the mutex.
				mutex.notify();
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(Updater.class.getName(), "propertyChange(evt)");
		}
	}

	public Queue getQueue() {
		return queue;
	}

	public void setQueue(Queue queue) {
		this.queue = queue;
	}

	public Object getMutex() {
		return mutex;
	}

	public void setMutex(Object mutex) {
		this.mutex = mutex;
	}

}
