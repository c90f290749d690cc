package com.ibm.collaboration.realtime.exchange.storage;

import java.util.Date;
import java.util.Vector;

/**
 * Read access to the user's calendar.
 */
public interface CalendarStorage {

    /**
     * @return the appointments from startDate for the given number of days
     */
    Appointment[] getAppointments(Date startDate, int days, boolean includeSubjectOnly);

    /**
     * @return the free time of the recipients (one name or a Vector of names) between the dates
     */
    @SuppressWarnings("rawtypes")
    Vector getFreeTime(String server, Object recipients, Date startDate, Date endDate, boolean includeSubjectOnly);
}
