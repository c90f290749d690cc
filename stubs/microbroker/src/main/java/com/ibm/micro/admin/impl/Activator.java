// Stand-in for the micro broker administration API (not served by any registry): the brokers it
// starts are Moquette's; the bundle's activator registers the BrokerFactory service.
package com.ibm.micro.admin.impl;

import com.ibm.micro.admin.BrokerFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Registers the broker factory, where the client's broker manager looks it up. */
public class Activator implements BundleActivator {

	private MicroBrokerFactory factory;

	public void start(BundleContext context) {
		factory = new MicroBrokerFactory();
		context.registerService(BrokerFactory.class.getName(), factory, null);
	}

	public void stop(BundleContext context) {
		factory.stopAll();
	}
}
