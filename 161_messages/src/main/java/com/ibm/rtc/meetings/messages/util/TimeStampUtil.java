/*
 * Formats a message time as a short time alone when it falls on today's calendar day, and as a
 * short date and time otherwise. The calendars and formatters are static and reused by every call.
 * The method is synchronized because it changes that shared state.
 */
package com.ibm.rtc.meetings.messages.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeStampUtil {

	private static 	GregorianCalendar timeOfMessage = new GregorianCalendar();
	private static 	GregorianCalendar systemTime = new GregorianCalendar();
	/**
	 * The default locale is read once, when the class loads.
	 */
	private static	DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	private static	DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

	/**
	 * @param time The message time in milliseconds
	 * @return Formatted date
	 */
	public synchronized static String computeTimeStamp(long time) {
		timeOfMessage.setTimeInMillis(time);
		long currentTime = System.currentTimeMillis();
		systemTime.setTimeInMillis(currentTime);
		
		
		String timestamp = null;
		
		Date date = new Date(time);
		
		//Same Day
		if((timeOfMessage.get(Calendar.YEAR) == systemTime.get(Calendar.YEAR) ) && 
				(timeOfMessage.get(Calendar.DAY_OF_YEAR) == systemTime.get(Calendar.DAY_OF_YEAR))) {
		
			// "Today" means the same YEAR and DAY_OF_YEAR in the default time zone, so a message
			// sent at 23:50 yesterday gets the date and time format.
			timestamp = timeFormatter.format(date);
		}
		else {		
			timestamp = dateTimeFormatter.format(date);
		}
		
		return timestamp;

	}

}
