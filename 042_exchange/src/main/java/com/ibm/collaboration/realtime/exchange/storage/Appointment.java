/*
 * Holds one appointment read from calendar storage, fixed at construction, and converts it to a
 * CalendarEntry tagged with the CALENDAR_TYPE_OUTLOOK calendar type.
 */
package com.ibm.collaboration.realtime.exchange.storage;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;

/**
 * An appointment read from the calendar storage.
 */
public class Appointment {

    private final String id;
    private final String subject;
    private final String location;
    private final String description;
    private final CalendarDate start;
    private final CalendarDate end;

    public Appointment(String id, String subject, String location, String description,
            CalendarDate start, CalendarDate end) {
        this.id = id;
        this.subject = subject;
        this.location = location;
        this.description = description;
        this.start = start;
        this.end = end;
    }

    /**
     * @return the appointment as a calendar entry of the Outlook calendar
     */
    public CalendarEntry getCalendarEntry() {
        CalendarEntry entry = new CalendarEntry();
        entry.setGuid(id);
        entry.setSubject(subject);
        // A null location or description becomes an empty string, while id and subject are passed
        // on unchanged, nulls included.
        entry.setLocation(location == null ? "" : location); //$NON-NLS-1$
        entry.setDescription(description == null ? "" : description); //$NON-NLS-1$
        // Times go through CalendarDate.toDate, which keeps whole seconds only, so 10:15:30.750
        // becomes 10:15:30.000. A null start or end throws NullPointerException.
        entry.setStartTime(start.toDate().getTime());
        entry.setEndTime(end.toDate().getTime());
        entry.setCalendarType(CalendarEntry.CALENDAR_TYPE_OUTLOOK);
        return entry;
    }
}
