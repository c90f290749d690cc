package com.ibm.collaboration.realtime.calendar;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;

/**
 * Each calendar read is compared with the last one: new entries are scheduled for the automatic
 * status change, known ones are left alone, and entries gone from the calendar are marked deleted.
 */
public class CalendarPluginTest
{
	static class Plugin extends CalendarPlugin
	{
		final PreferenceStore store = new PreferenceStore();

		public IPreferenceStore getPreferenceStore()
		{
			return store;
		}
	}

	static CalendarEntry entry(String guid, long startsIn)
	{
		CalendarEntry entry = new CalendarEntry();
		entry.setGuid(guid);
		entry.setSubject(guid);
		entry.setStatus("added");
		entry.setStartTime(System.currentTimeMillis() + startsIn);
		entry.setEndTime(System.currentTimeMillis() + startsIn + 3600000);
		return entry;
	}

	@Test
	void calendarReadsAreComparedWithTheLastOne()
	{
		Plugin plugin = new Plugin();
		plugin.store.setValue(CalendarPlugin.PREF_ENABLED, "1");
		assertTrue(plugin.isEnabledAutoStatusChange());
		CalendarEntry planning = entry("planning", 3600000);
		CalendarEntry review = entry("review", 7200000);

		assertTrue(plugin.processCalendar("test", new CalendarEntry[] { planning }));
		assertFalse(plugin.processCalendar("test", new CalendarEntry[] { planning }), "nothing new");
		assertTrue(plugin.processCalendar("test", new CalendarEntry[] { review }));
		assertEquals("deleted", planning.getStatus());
		assertEquals("added", review.getStatus());
		plugin.cleanUpMeetingStatusTimer();
	}
}
