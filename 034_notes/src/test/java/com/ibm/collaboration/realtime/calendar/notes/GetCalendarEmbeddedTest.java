package com.ibm.collaboration.realtime.calendar.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;

import org.junit.jupiter.api.Test;

class GetCalendarEmbeddedTest {

	/** Without a Notes client the calendar read reports that no native support is installed. */
	@Test
	void calendarWithoutNotesIsNotUsable() {
		GetCalendarEmbedded reader = new GetCalendarEmbedded("ann", GetCalendarEmbedded.DEFAULT_CALENDAR_RANGE);
		CalendarException e = assertThrows(CalendarException.class, () -> reader.syncCalendar(null));
		assertEquals(CalendarException.NO_NATIVE_SUPPORT_INSTALLED_EXCEPTION, e.getErrorCode());
	}
}
