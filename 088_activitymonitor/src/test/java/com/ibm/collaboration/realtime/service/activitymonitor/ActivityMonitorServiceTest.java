/*
 * Drives the activity monitor service end to end against the PlatformActivityMonitor test double.
 * The test sets the double's static idle seconds and lock flag, starts the service singleton, and
 * reads what the registered listener is told.
 */
package com.ibm.collaboration.realtime.service.activitymonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.activitymonitor.PlatformActivityMonitor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ActivityMonitorServiceTest {

	@Test
	void listenersHearIdleMinutesAndLockChanges() throws Exception {
		// Callbacks may come later and from another thread, so a thread-safe queue with timed
		// polls lets the test wait for them in order.
		BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		IActivityMonitorServiceListener listener = new IActivityMonitorServiceListener() {
			public void trackLockState(boolean isLocked) {
				heard.add("locked " + isLocked);
			}
			public void trackIdle(int idleInMinutes) {
				heard.add("idle " + idleInMinutes);
			}
		};
		PlatformActivityMonitor.idleSeconds = 150;
		PlatformActivityMonitor.locked = true;
		new ActivityMonitorService().addListener(listener);
		try {
			ServiceImpl.getInstance().start();
			assertTrue(ServiceImpl.getInstance().isStarted());
			assertEquals("locked true", heard.poll(10, TimeUnit.SECONDS));
			// 150 idle seconds are expected as 2 minutes, so the service reports whole minutes
			// rounded down.
			assertEquals("idle 2", heard.poll(10, TimeUnit.SECONDS));
			assertTrue(ServiceImpl.isLocked());

			// back at work: the next poll reports the change once
			PlatformActivityMonitor.idleSeconds = 0;
			PlatformActivityMonitor.locked = false;
			assertEquals("locked false", heard.poll(10, TimeUnit.SECONDS));
			assertEquals("idle 0", heard.poll(10, TimeUnit.SECONDS));
		} finally {
			new ActivityMonitorService().removeListener(listener);
			// Run in finally so the singleton is stopped even when an assertion fails. The
			// double's static values are left as last set.
			ServiceImpl.getInstance().terminate();
		}
	}
}
