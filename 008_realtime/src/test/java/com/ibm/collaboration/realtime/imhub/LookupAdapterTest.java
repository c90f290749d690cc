/*
 * Tests LookupAdapter as a waiting job uses it: one thread waits on the adapter's monitor while a
 * second thread delivers a failed-names lookup event, and then reset clears the stored answer.
 */
package com.ibm.collaboration.realtime.imhub;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.contacts.search.LookupEvent;

import org.junit.jupiter.api.Test;

/** The add-group search waits on the adapter until the directory answers. */
class LookupAdapterTest {

	@Test
	void waitingJobIsWokenWithTheAnswerAndResetForgetsIt() throws Exception {
		final LookupAdapter adapter = new LookupAdapter();
		adapter.reset();
		final String[] failed = { "nobody" };
		Thread directory = new Thread(() -> adapter.handleLookupEvent(new LookupEvent(this, 1, failed)));
		// The loop checks resultAvailable again after each wait, so a timeout or a wake-up with no
		// result just waits again, with each wait bounded by getWaitTimeout.
		synchronized (adapter) {
			directory.start();
			while (!adapter.resultAvailable())
				adapter.wait(adapter.getWaitTimeout());
		}
		assertArrayEquals(failed, adapter.getFailedNames());
		assertNull(adapter.getGroupInfos());
		// After reset, the failed names are gone, so a reused adapter can't report an old answer.
		adapter.reset();
		assertFalse(adapter.resultAvailable());
		assertNull(adapter.getFailedNames());
		assertTrue(adapter.getWaitTimeout() > 0);
	}
}
