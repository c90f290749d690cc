package com.ibm.jse.util.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The instances of this class allow to transform a Date to a schema string
 * representation and also do the inverse transformation.
 */
public class XSDDate implements Serializable{
	/**
	 * -1 means "not set". toString omits the date when year is -1 and the time when hour is -1.
	 */
	protected int year = -1;
	/**
	 * Month is zero-based like Calendar.MONTH. parseMonth subtracts 1 and printMonth adds it back.
	 */
	protected int month = -1;
	protected int day = -1;
	protected int hour = -1;
	protected int minutes = -1;
	protected int seconds = -1;
	protected int milliSeconds = -1;
	protected boolean posOffset = true;
	protected int hrOffset = 0;
	protected int minOffset = 0;

	protected XSDDate() {
		// do nothing
	}

	/**
	 * Create an XSDDate object from a schema (ISO 8601) datetime String.
	 * 
	 * @param dateTime
	 *            ISO 8601 datetime String.
	 * @throws IllegalArgumentException
	 *             if the string doesn't contain a valid datetime representation.
	 */
	public XSDDate(String dateTime) throws IllegalArgumentException {
		String date = null;
		String time = null;
		// Without 'T' only the date is parsed. hour stays -1, so toString prints the date alone.
		int index = dateTime.indexOf("T");
		if (index != -1) {
			date = dateTime.substring(0, index);
			time = dateTime.substring(index + 1);
		} else {
			date = dateTime;
		}
		parseDate(date);
		parseTime(time);
	}

	/**
	 * Create an XSDDate object from a java.util.Calendar object.
	 * 
	 * @param cal
	 *            java.util.Calendar object.
	 */
	public XSDDate(Calendar cal) {
		year = getField(cal, Calendar.YEAR);
		month = getField(cal, Calendar.MONTH);
		day = getField(cal, Calendar.DATE);
		hour = getField(cal, Calendar.HOUR_OF_DAY);
		minutes = getField(cal, Calendar.MINUTE);
		// Milliseconds are not read from the calendar. They stay -1 here, and toCalendar then sets
		// them to 0.
		seconds = getField(cal, Calendar.SECOND);

		// offset in millis
		int offset = getField(cal, Calendar.ZONE_OFFSET) +
				getField(cal, Calendar.DST_OFFSET);
		// in minutes
		offset /= 60000;
		if (offset < 0) {
			posOffset = false;
			offset *= -1;
		}
		minOffset = offset % 60;
		hrOffset = offset / 60;
	}

	/**
	 * Create a string representation of the instance.
	 * 
	 * @return schema representation of the instance.
	 */
	public String toString() {
		String ret = "";

		if (year != -1) {
			ret += printDateString();
		}

		if (hour != -1) {
			ret += "T" + printTimeString();
		}

		return ret;
	}

	/**
	 * Create a String representation of the date stored within the object.
	 * 
	 * @return Schema date string.
	 */
	protected String printDateString() {
		return printYear() + "-" + printMonth() + "-" + fmtInt2(day);
	}

	/**
	 * Create a String representation of the time stored within the object.
	 * 
	 * @return Schema time string.
	 */
	protected String printTimeString() {
		String ret = fmtInt2(hour) + ":" + fmtInt2(minutes) + ":" +
				fmtInt2(seconds);

		// A zero offset prints "Z" whatever posOffset holds.
		if (hrOffset == 0 && minOffset == 0) {
			ret += "Z";
		} else {
			ret += ((posOffset) ? '+' : '-') + fmtInt2(hrOffset) +
			":" + fmtInt2(minOffset);
		}
		return ret;
	}

	/**
	 * Create a String representation of the Year stored within the object.
	 * 
	 * @return String representation of the year stored within the object.
	 */
	protected String printYear() {
		// Year 2024 gives CC 20 and YY 24, printed as "2024". Year 5 gives "0005".
		// A negative year keeps its sign in front: year -44 gives "-0044".
		int absYear = Math.abs(year);
		int CC = absYear / 100;
		int YY = absYear % 100;
		return ((year < 0) ? "-" : "") + (fmtInt2(CC) + fmtInt2(YY));
	}

	/**
	 * Create a String representation of the month stored within the object.
	 * 
	 * @return String representation of the month stored within the object.
	 */
	protected String printMonth() {
		return fmtInt2(month + 1);
	}

	/**
	 * Create a java.util.Calendar object from the information stored in the
	 * object.
	 * 
	 * @return java.util.Calendar object representing the instance.
	 */
	public Calendar toCalendar() {
		// The zone comes from the stored offset. Unset date fields keep the calendar's current
		// date, while unset time fields become 0.
		GregorianCalendar cal = new GregorianCalendar(getTimeZone());
		setField(cal, Calendar.YEAR, year);
		setField(cal, Calendar.MONTH, month);
		setField(cal, Calendar.DATE, day);
		setField0(cal, Calendar.HOUR_OF_DAY, hour);
		setField0(cal, Calendar.MINUTE, minutes);
		setField0(cal, Calendar.SECOND, seconds);
		setField0(cal, Calendar.MILLISECOND, milliSeconds);
		return cal;
	}

	/**
	 * Format the int number with at least two characters.
	 * 
	 * @param num
	 *            number to be formated
	 * @return 2 character String representation of the number.
	 */
	protected String fmtInt2(int num) {
		// Pads to two digits only: 7 gives "07", 123 stays "123".
		if (num < 10) {
			return "0" + String.valueOf(num);
		}
		return String.valueOf(num);
	}

	/**
	 * Set the value for the specified field. Ignored if the value is lass than
	 * 0.
	 * 
	 * @param cal
	 *            GregorianCalendar field
	 * @param field
	 *            field to be set
	 * @param value
	 *            new value for the field.
	 */
	private void setField(GregorianCalendar cal, int field, int value) {
		if (value < 0) {
			return;
		}
		cal.set(field, value);
	}

	/**
	 * Set the value for the specified field. If the value is lass than 0, this
	 * method sets the field to 0.
	 * 
	 * @param cal
	 *            GregorianCalendar field
	 * @param field
	 *            field to be set
	 * @param value
	 *            new value for the field.
	 */
	private void setField0(GregorianCalendar cal, int field, int value) {
		if (value < 0) {
			value = 0;
		}
		cal.set(field, value);
	}

	/**
	 * Get the value of the specified field.
	 * 
	 * @param cal
	 *            java.util.Calendar field.
	 * @param field
	 *            to be get
	 * @return value associated with the field.
	 */
	private int getField(Calendar cal, int field) {
		return cal.get(field);
	}

	/**
	 * Get the TimeZone instance for the offset defined for the instance
	 * 
	 * @return TimeZone instance corresponding to instance offset. If not TimeZone
	 *         is associated with the offset, the default TimeZone is returned.
	 */
	protected TimeZone getTimeZone() {
		TimeZone timeZone = null;
		int diff = 0;
		String min = null;
		String hr = null;

		// The offset is in milliseconds, e.g. 5 h 30 min gives 19800000. The first zone ID with
		// that raw offset is used.
		diff = hrOffset;
		diff *= 60;
		diff += minOffset;
		diff *= 60000;

		if (!posOffset) {
			diff *= -1;
		}

		String[] zones = TimeZone.getAvailableIDs(diff);
		if (zones == null || zones.length == 0) {
			return TimeZone.getDefault();
		}
		return TimeZone.getTimeZone(zones[0]);
	}

	/**
	 * Parse the date string, initializes the internal state accordingly.
	 * 
	 * @param dateTime
	 *            date string to be parsed.
	 */
	protected void parseDate(String dateTime) throws NumberFormatException {
		if (dateTime == null) {
			return;
		}
		String[] tmp = splitYear(dateTime);
		parseYear(tmp[0]);
		dateTime = tmp[1];
		// The remainder must contain '-', otherwise substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int index = dateTime.indexOf("-");
		parseMonth(dateTime.substring(0, index));
		dateTime = dateTime.substring(index + 1, dateTime.length());
		parseDay(dateTime);
	}

	/**
	 * Splits the year and remaining date String apart.
	 * 
	 * @param date
	 *            date String.
	 * @return String[] string[0] year string string[1] remaining date String.
	 */
	protected String[] splitYear(String date) {
		String[] ret = new String[2];
		String year = "";
		String remain = null;
		int index = date.indexOf("-");
		// index < 1 covers a leading '-' (negative year, e.g. "-0044-03-15" gives year "-0044" and
		// remainder "03-15") and also no '-' at all. In the latter case index is still -1 and the
		// substring below throws StringIndexOutOfBoundsException.
		if (index < 1) {
			year += '-';
			date = date.substring(index + 1);
			index = date.indexOf("-");
		}
		year += date.substring(0, index);
		remain = date.substring(index + 1);
		ret[0] = year;
		ret[1] = remain;
		return ret;
	}

	/**
	 * Parse and assign the day of the month.
	 * 
	 * @param dateTime
	 *            Date String to be parsed.
	 */
	protected void parseDay(String dateTime) {
		day = parseInt(dateTime);
	}

	/**
	 * Parse and assign the time String.
	 * 
	 * @param time
	 *            Time String to be parsed.
	 * @throws IllegalArgumentException
	 *             if the string is not a valid schema time.
	 */
	protected void parseTime(String time) {
		if (time == null) {
			return;
		}
		// The time must contain two ':' before the seconds, otherwise substring throws
		// StringIndexOutOfBoundsException.
		int index = time.indexOf(":");
		String tmp = time.substring(0, index);
		parseHour(tmp);
		time = time.substring(index + 1);
		index = time.indexOf(":");
		tmp = time.substring(0, index);
		parseMinutes(tmp);
		time = time.substring(index + 1);
		// The offset marker is searched as 'Z', then '+', then '-'. Its position ends the seconds
		// part, e.g. "30.5+05:30" gives seconds "30.5".
		index = time.indexOf("Z");
		if (index == -1) {
			index = time.indexOf("+");
			if (index == -1) {
				index = time.indexOf("-");
				if (index == -1) {
					// no offset given: keep a zero offset
					parseOffset(null, true);
					index = time.length();
				} else {
					parseOffset(time.substring(index + 1), false);
				}
			} else {
				parseOffset(time.substring(index + 1), true);
			}
		} else {
			// UTC
			parseOffset(null, true);
		}
		tmp = time.substring(0, index);
		parseSeconds(tmp);
	}

	/**
	 * Parse the time zone offset and set timezone accordingly.
	 * 
	 * @param off
	 *            Zone offset string to be parsed.
	 * @param isPos
	 *            whether the offset is positive.
	 */
	protected void parseOffset(String off, boolean isPos) {
		int diff = 0;
		String min = null;
		String hr = null;

		posOffset = isPos;
		if (off != null) {
			int index = off.indexOf(":");
			if (index == -1) {
				// Without a colon, the first two characters are hours and the rest minutes: "0530"
				// gives 5 and 30.
				hrOffset = parseInt(off.substring(0, 2));
				minOffset = parseInt(off.substring(2));
			} else {
				hrOffset = parseInt(off.substring(0, index));
				minOffset = parseInt(off.substring(index + 1));
			}
		}
	}

	/**
	 * Parse the seconds and milli-seconds and set corresponding values.
	 * 
	 * @param tmp
	 *            String containing seconds and milli-seconds.
	 */
	protected void parseSeconds(String tmp) {
		int index = tmp.indexOf('.');
		if (index == -1) {
			seconds = parseInt(tmp);
			milliSeconds = 0;
		} else {
			seconds = parseInt(tmp.substring(0, index));
			// The fraction is scaled to milliseconds, so ".5" gives 500 and ".123"
			// gives 123.
			String frac = tmp.substring(index + 1);
			milliSeconds = parseInt(frac);
			for (int i = frac.length(); i < 3; i++) {
				milliSeconds *= 10;
			}
		}
	}

	/**
	 * Parse the minutes and set the minutes attribute.
	 * 
	 * @param tmp
	 *            minutes String to be parsed.
	 */
	protected void parseMinutes(String tmp) {
		minutes = parseInt(tmp);
	}

	/**
	 * Parse the hours and set the hours attribute.
	 * 
	 * @param tmp
	 *            hours String to be parsed.
	 */
	protected void parseHour(String tmp) {
		hour = parseInt(tmp);
	}

	/**
	 * Parse an integer string, ignores leading 0's and throws a
	 * NumberFormatException if the conversion is not possible.
	 * 
	 * @param num
	 *            integer string to be parsed.
	 * @return integer instance.
	 */
	protected int parseInt(String num) {
		// Integer.parseInt accepts leading zeros and a sign. On bad input, NumberFormatException
		// (a subclass of IllegalArgumentException) leaves the constructor.
		return Integer.parseInt(num);
	}

	/**
	 * Parse the month and set the month attribute.
	 * 
	 * @param string
	 *            month String to be parsed.
	 */
	protected void parseMonth(String string) {
		month = parseInt(string) - 1;
	}

	/**
	 * Parse the year and set the year attribute.
	 * 
	 * @param string
	 *            year String to be parsed.
	 */
	protected void parseYear(String string) {
		year = parseInt(string);
	}

}
