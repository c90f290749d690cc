/*
 * Implements the calendar service provider contract with fixed results: it reports itself as
 * valid, with its own class name as the calendar type, while the entry, version and free-time
 * queries return null and the init and attachment-saving methods do nothing.
 */
package com.ibm.collaboration.realtime.calendar;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider;

import java.util.Date;
import java.util.Vector;

/**
 * Placeholder calendar service; the unified calendar is not implemented.
 */
public class UnifiedCalendarService implements CalendarServiceProvider {
	
	/** Service string for this calendar. */
	public static final String SVC_CALENDAR_TYPE =UnifiedCalendarService.class.getName();

	/**
	 * The type string is the fully qualified class name, so moving or renaming the class changes
	 * it.
	 */
	public String getCalendarType() {		
		return SVC_CALENDAR_TYPE;
	}

	public boolean isValid() {		
		return true;
	}

	/**
	 * Callers get null rather than an empty array, whatever year is passed.
	 */
	public CalendarEntry[] getCalendarEntries(int startYear) throws CalendarException {		
		return null;
	}
	
	
	public String getServiceVersion() {
		return null;
	}

	public void init() throws Exception {
		
	}

	public void saveAttachedFile(CalendarEntry ceEntry, String fileName,
			String filePath) throws CalendarException {
		
	}

	public void saveAttachedFiles(CalendarEntry ceEntry, String directory)
			throws CalendarException {
		
		
	}

	/**
	 * Returns null for any arguments; no parameter is read.
	 */
	public Vector<?> getFreetime(String evalName, Object calendar,
			Date startTime, Date endTime, boolean showBusy)
			throws CalendarException {
	
		return null;
	}

}
