/*
 * Drives ThreadSwitcher proxies over the one dispatcher CommandDispatcherFactory hands out, which
 * is started on first use and shared by both tests. A call that returns a value runs on the
 * dispatcher thread, and its result reaches the caller. A void call returns at once and runs
 * later, which the second test proves by holding the storage on a latch.
 */
package com.ibm.collaboration.realtime.exchange.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.exchange.storage.Appointment;
import com.ibm.collaboration.realtime.exchange.storage.CalendarDate;
import com.ibm.collaboration.realtime.exchange.storage.CalendarStorage;
import com.ibm.collaboration.realtime.exchange.storage.Disposable;

/**
 * Storage calls go through the thread switcher's proxy and run on the one dispatcher thread;
 * the appointments they return become calendar entries of the Outlook calendar.
 */
public class ThreadSwitcherTest
{
	@Test
	void storageCallsRunOnTheDispatcherThread()
	{
		// A one-element array lets the anonymous storage record the thread it ran on, since a
		// local it captures must be effectively final.
		final String[] thread = new String[1];
		Date start = ISODateFormatter.midnightToday();
		// midnightToday has zero milliseconds, so start and this end one hour later are both whole
		// seconds.
		Date end = new Date(start.getTime() + 3600000);
		CalendarStorage storage = new CalendarStorage() {
			public Appointment[] getAppointments(Date startDate, int days, boolean includeSubjectOnly)
			{
				thread[0] = Thread.currentThread().getName();
				return new Appointment[] { new Appointment("a1", "Planning", "Room 1", null,
						new CalendarDate(startDate), new CalendarDate(end)) };
			}

			public Vector getFreeTime(String server, Object recipients, Date startDate, Date endDate, boolean subjectOnly)
			{
				return null;
			}
		};
		CalendarStorage proxy = (CalendarStorage) new ThreadSwitcher(storage, new Class[] { CalendarStorage.class },
				CommandDispatcherFactory.getInstance().getCommandDispatcher()).getProxy();

		Appointment[] appointments = proxy.getAppointments(start, 2, true);
		// The name shows the storage ran on the dispatcher's thread, not on the test thread that
		// called the proxy.
		assertEquals("OutlookCommandDispatcher", thread[0]);
		CalendarEntry entry = appointments[0].getCalendarEntry();
		assertEquals("a1", entry.getGuid());
		assertEquals("Planning", entry.getSubject());
		assertEquals(start.getTime(), entry.getStartTime());
		// The division and multiplication model toDate's loss of milliseconds. With the end at a
		// whole second, e.g. 1000 ms, the value is unchanged.
		assertEquals(end.getTime() / 1000 * 1000, entry.getEndTime());
		// A null return from the storage passes back through the proxy as null.
		assertNull(proxy.getFreeTime(null, "bob", start, end, true));
	}

	@Test
	void voidCallsReturnBeforeTheDispatcherRunsThem() throws Exception
	{
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		// The storage blocks for up to 3 seconds until released, then marks itself done.
		Disposable storage = () -> {
			try
			{
				release.await(3, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			done.countDown();
		};
		Disposable proxy = (Disposable) new ThreadSwitcher(storage, new Class[] { Disposable.class },
				CommandDispatcherFactory.getInstance().getCommandDispatcher()).getProxy();

		proxy.dispose();
		// Had dispose run on the caller's thread, it would return only after the 3-second wait had
		// timed out, with the count already at 0.
		assertEquals(1, done.getCount());
		release.countDown();
		// Once released, the dispatcher must finish the queued call within 3 seconds.
		assertTrue(done.await(3, TimeUnit.SECONDS));
	}
}
