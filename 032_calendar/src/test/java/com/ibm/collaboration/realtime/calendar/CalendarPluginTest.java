package com.ibm.collaboration.realtime.calendar;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;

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

	@Test
	void anEmptyReadUnschedulesTheMeetingsItRemoves() throws Exception
	{
		Plugin plugin = new Plugin();
		plugin.store.setValue(CalendarPlugin.PREF_ENABLED, "1");
		Field field = CalendarPlugin.class.getDeclaredField("currentTimerTasks");
		field.setAccessible(true);
		Map<?, ?> scheduled = (Map<?, ?>) field.get(plugin);

		plugin.processCalendar("test", new CalendarEntry[] { entry("planning", 3600000) });
		assertTrue(scheduled.containsKey("planning"));
		// the calendar now holds nothing, and no upload service is there to mark entries deleted
		plugin.processCalendar("test", new CalendarEntry[0]);
		assertFalse(scheduled.containsKey("planning"), "status change still scheduled for a removed meeting");
		plugin.cleanUpMeetingStatusTimer();
	}
}
