/*
 * Loads the core and netstatus plug-in manifests into an in-memory extension registry, starts
 * ServiceHub on it, and checks the status manager it hands out. The test reads the current network
 * state, then registers one listener for that state and one for the opposite state. Only the first
 * should be told, and exactly once. The second must stay silent both before and after its
 * notification is cancelled.
 */
package com.ibm.collaboration.realtime.netstatus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.netstatus.internal.NetStatusMgr;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * The network status service as callers get it from the service hub: it tells a listener once
 * when the network is in the state the listener waits for, and keeps polling otherwise.
 */
public class NetStatusMgrTest
{
	/**
	 * Counts each kind of callback and releases a latch on the first one. The test can then wait
	 * for a notification and check which kind it was.
	 */
	static class Listener implements INetStatusListener
	{
		final CountDownLatch told = new CountDownLatch(1);
		final AtomicInteger up = new AtomicInteger();
		final AtomicInteger down = new AtomicInteger();

		public void connectionAvailable()
		{
			up.incrementAndGet();
			told.countDown();
		}

		public void connectionNotAvailable()
		{
			down.incrementAndGet();
			told.countDown();
		}
	}

	@Test
	void notifiesListenersOfTheCurrentStateOnly() throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Both paths are relative to the module folder, so the test must run from 065_netstatus.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "netstatus", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();

		INetStatusMgr mgr = NetStatusUtil.getNetStatusMgr();
		// Confirms the hub hands out the internal NetStatusMgr and not some other registration.
		assertTrue(mgr instanceof NetStatusMgr);
		// The expectations below follow the state read here, so the test assumes the network does
		// not change during the run.
		boolean up = mgr.isNetworkConnectionAvailable();

		Listener current = new Listener();
		Listener other = new Listener();
		if (up)
		{
			mgr.notifyWhenConnected(current, 20);
			mgr.notifyWhenDisconnected(other, 20);
		}
		else
		{
			mgr.notifyWhenDisconnected(current, 20);
			mgr.notifyWhenConnected(other, 20);
		}
		assertTrue(current.told.await(5, TimeUnit.SECONDS));
		// If the network was up, current got exactly one connectionAvailable and no
		// connectionNotAvailable; if it was down, the reverse.
		assertEquals(up ? 1 : 0, current.up.get());
		assertEquals(up ? 0 : 1, current.down.get());

		// the other listener is still waiting until it is cancelled
		assertFalse(other.told.await(200, TimeUnit.MILLISECONDS));
		// Once cancelled, the other listener must stay silent even as more time passes.
		mgr.cancelNotification(other);
		assertFalse(other.told.await(100, TimeUnit.MILLISECONDS));
	}
}
