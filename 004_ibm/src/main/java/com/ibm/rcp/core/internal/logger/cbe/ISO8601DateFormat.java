package com.ibm.rcp.core.internal.logger.cbe;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ISO8601DateFormat extends DateFormat {

	
	private static final long serialVersionUID = 6701565712327568002L;
	
	/*
	 * Some constants used in this class
	 */
	private static final int SECONDS_PER_MINUTE = 60;

	private static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * SECONDS_PER_MINUTE;

	private static final int MILLIS_PER_SECOND = 1000;

	private static final int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * SECONDS_PER_MINUTE;

	private static final int MILLIS_PER_HOUR = MILLIS_PER_SECOND * SECONDS_PER_HOUR;

	private static final String ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS"; // fixed format                      //$NON-NLS-1$

	/**
	 * The date-time part "yyyy-MM-ddTHH:mm:ss.SSS" is 23 characters and "+hh:mm" adds 6. The
	 * offset therefore spans indices 23 to 29 of the formatted date.
	 */
	private static final int BEGIN_TIMEZONE_FIELD = 23; // this is fixed field		
	private static final int END_TIMEZONE_FIELD = 29;   // this is fixed field

	/*
	 * These objects are not thread-safe
	 */
	private final SimpleDateFormat formatHelper;

	private final TimeZone formatTimeZone;

	private final GregorianCalendar formatTZCalendar;

	private final SimpleDateFormat parseHelper;

	/* time zone hours formatter */
	private final DecimalFormat tzHFormat;

	/* time zone minutes formatter */
	private final DecimalFormat tzMFormat;

	/* time zone separator */
	private static final String TZ_SEPARATOR = ":";                                 //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public ISO8601DateFormat() {
		super();
		// Formatting uses the default time zone. Parsing reads the date as GMT and then applies
		// the written offset.
		formatHelper = new SimpleDateFormat(ISO_8601_FORMAT);
		formatTimeZone = formatHelper.getTimeZone();
		formatTZCalendar = new GregorianCalendar(formatTimeZone);
		parseHelper = new SimpleDateFormat(ISO_8601_FORMAT);
		
		/*
		 * All dates, including dates to be parsed, are GMT
		 */
		parseHelper.setTimeZone(new SimpleTimeZone(0, "GMT"));               //$NON-NLS-1$
		
		// Hours carry an explicit sign; minutes are always written unsigned.
		tzHFormat = new DecimalFormat("+00;-00");                            //$NON-NLS-1$
		tzMFormat = new DecimalFormat("00;00");                              //$NON-NLS-1$ 
	}

	/**
	 * Formats a date according to the given timezone property. Reference ISO
	 * 8601 time format: ISO_8601_FORMAT
	 * 
	 * Example: 2006-01-24T15:56:35.818-02:00
	 */
	public StringBuffer format(Date date, StringBuffer toAppendTo,
			FieldPosition pos) {
		
		StringBuffer buf = null;

		// Returns null and appends nothing if date or toAppendTo is null.
		if (date != null && toAppendTo != null) {
			int offset = getTZOffsetSeconds(date);
			// Example: an offset of +19800 s gives hours 5 and minutes 330 % 60 = 30, written as
			// "+05:30".
			int hours = offset / SECONDS_PER_HOUR;
			int minutes = (offset / SECONDS_PER_MINUTE) % 60;
			if (minutes < 0) {
				minutes = -minutes;
			}

			buf = toAppendTo;
			formatHelper.format(date, buf, pos);
			buf.append(tzHFormat.format(hours));
			buf.append(TZ_SEPARATOR);
			buf.append(tzMFormat.format(minutes));

			// update (correct) field position info for ISO 8601 format
			if (pos != null && TIMEZONE_FIELD == pos.getField()) {
				pos.setBeginIndex(BEGIN_TIMEZONE_FIELD);
				pos.setEndIndex(END_TIMEZONE_FIELD);
			}
		}
		return buf;
	}

	/**
	 * Calculates the timezone offset for the given date.
	 * 
	 * @param date
	 * @return timezone offset (in seconds)
	 */
	private synchronized int getTZOffsetSeconds(Date date) {
		// Synchronized because formatTZCalendar is changed here. The DST offset is added only when
		// the date falls in daylight time.
		int tzOffset = formatTimeZone.getRawOffset(); // get offset in millisec
		if (formatTimeZone.inDaylightTime(date)) {
			// check DST setting for this date
			formatTZCalendar.setTime(date);
			tzOffset += formatTZCalendar.get(GregorianCalendar.DST_OFFSET);
		}
		return tzOffset / MILLIS_PER_SECOND;
	}

	/**
	 * Parse a date in the ISO 8601 format produced by format.
	 * 
	 * The date part is parsed as GMT and the trailing timezone offset
	 * is then subtracted from it.
	 */
	public Date parse(String text, ParsePosition pos) {
		Date d = null;
		if (text != null && pos != null) {
			Number tzH, tzM;
			int tzOffset = 0;
			// Example: "2006-01-24T15:56:35.818+05:30" parses as 15:56:35.818 GMT. Subtracting
			// 5h30m gives 10:26:35.818 GMT.
			d = parseHelper.parse(text, pos);
			// On failure pos keeps the error index set by the helper, and null is returned.
			if (d == null) {
				return null;
			}
			int tzStart = pos.getIndex();
			tzH = tzHFormat.parse(text, pos);
			// skip the ":" token.
			pos.setIndex(pos.getIndex() + 1);         
			tzM = tzMFormat.parse(text, pos);

			if (tzH != null) {
				tzOffset += tzH.intValue() * MILLIS_PER_HOUR;
			}
			if (tzM != null) {
				if (text.charAt(tzStart) == '-') {
					tzOffset -= tzM.intValue() * MILLIS_PER_MINUTE;
				} else {
					tzOffset += tzM.intValue() * MILLIS_PER_MINUTE;
				}
			}

			/*
			 * we want the resulting time to be GMT
			 */
			d.setTime(d.getTime() - tzOffset);                             
		}
		return d;
	}
}
