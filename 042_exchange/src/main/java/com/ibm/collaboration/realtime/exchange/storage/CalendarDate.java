/*
 * Splits a Date into year, month, day, hour, minute and second in the default time zone and
 * rebuilds a Date from those fields.
 */
package com.ibm.collaboration.realtime.exchange.storage;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date and time in the fields the calendar storage exchanges (month 1-12).
 */
public class CalendarDate {

    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int second;

    public CalendarDate(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January 0 is stored as 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public Date toDate() {
        // Subtracts the 1 again and leaves milliseconds at 0, so a round trip returns the input
        // truncated to the second.
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }
}
