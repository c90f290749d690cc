// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin.impl;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.BrokerFactory;
import com.ibm.micro.admin.LocalBroker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The brokers defined in this process, by name. */
public class MicroBrokerFactory implements BrokerFactory {

	private final Map brokers = new HashMap();

	public synchronized boolean exists(String name) {
		return brokers.containsKey(name);
	}

	public synchronized LocalBroker getByName(String name) throws AdminException {
		LocalBroker broker = (LocalBroker) brokers.get(name);
		if (broker == null) {
			throw new AdminException("No broker named " + name);
		}
		return broker;
	}

	/** Stops the broker if it runs, and forgets it. */
	public synchronized void delete(String name) throws AdminException {
		getByName(name).stop(true);
		brokers.remove(name);
	}

	public BrokerDefinition createBrokerDefinition(String name) {
		return new Definition(name);
	}

	/** Defines a broker; it starts when asked. */
	public synchronized LocalBroker create(BrokerDefinition definition) throws AdminException {
		String name = ((Definition) definition).getName();
		if (brokers.containsKey(name)) {
			throw new AdminException("A broker named " + name + " exists");
		}
		Broker broker = new Broker(definition);
		brokers.put(name, broker);
		return broker;
	}

	synchronized void stopAll() {
		for (Iterator it = brokers.values().iterator(); it.hasNext();) {
			((Broker) it.next()).stop(true);
		}
	}
}
