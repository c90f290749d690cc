package com.ibm.esupport.notification.internal.scheduler.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Job: the update check runs at the next day and hour chosen on the preference page.
 */
public class NotificationStartupTest {

	static final long HOUR = 3600000L;

	@Test
	void nextCheckFollowsTheChosenDayAndHour() {
		// Wednesday 10:30.
		Calendar now = new GregorianCalendar(2024, Calendar.JANUARY, 3, 10, 30);
		assertEquals(24, NotificationStartup.HOURS.length);
		assertEquals(8, NotificationStartup.DAYS.length);
		// Every day at 12:00: later today; at 09:00: tomorrow.
		assertEquals(HOUR + HOUR / 2, NotificationStartup.delay(0, 12, now));
		assertEquals(22 * HOUR + HOUR / 2, NotificationStartup.delay(0, 9, now));
		// Friday (index 6) at 10:00, and Wednesday at 10:00, which has passed: next week.
		assertEquals(2 * 24 * HOUR - HOUR / 2, NotificationStartup.delay(6, 10, now));
		assertEquals(7 * 24 * HOUR - HOUR / 2, NotificationStartup.delay(4, 10, now));
	}
}
