package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains methods for parsing date strings as well as composing formatted date strings.
 */
public class DateUtil {
    /**
     * Shared formatter. SimpleDateFormat holds mutable state, so composeDateString is
     * synchronized.
     */
    private static SimpleDateFormat s_dateFormat = null;
    private static DecimalFormat s_decimalFormat = null;

    private static final String CNAME = DateUtil.class.getName();
    private static final Logger logger = Logger.getLogger(CNAME);

    static {
        try {
        		// Uses the default time zone, so formatted times are local wall-clock time.
        		s_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); //$NON-NLS-1$
            s_dateFormat.setTimeZone(TimeZone.getDefault());

            s_decimalFormat = new DecimalFormat("00"); //$NON-NLS-1$
        } catch (Exception e) {
            // If this fails, both formatters stay null and every later compose or parse call will
            // throw.
            CallHistoryActivator.getLogger().log(Level.SEVERE, "Unable to initiate data utilities", e); //$NON-NLS-1$
        }
    }

    static private String PLUS = "+";
    static private String MINUS = "-";
    static private String COLON = ":";

    /**
     * Formats a date as local time followed by its offset from UTC.
     * 
     * @param date date instance
     * @return string that contains a date in the format "yyyy-MM-dd'T'HH:mm:ss+hh:mm", or an empty string for null
     */
    synchronized public static String composeDateString(Date date) {

        if (date == null) {
            return "";
        }

        String bohString, adoString, offsetString = "";
        // The offset is taken at the given date, so DST in effect on that date is included.
        int offset = s_dateFormat.getTimeZone().getOffset(date.getTime());// TZ offset from UTC in milliseconds
        bohString = PLUS;
        if (offset < 0) {
        	offset = -offset;
        	bohString = MINUS;
        }
        // Example: 19800000 ms gives 5 hours and 30 minutes, written as "+05:30". A negative
        // offset of -18000000 becomes "-05:00".
        int offsetHours = offset/3600000;
        int offsetMinutes = (offset - offsetHours*3600000)/60000;
        offsetString = s_decimalFormat.format(offsetHours);
    		adoString = COLON + s_decimalFormat.format(offsetMinutes);
    		
        return s_dateFormat.format(date) + bohString + offsetString + adoString;
    }

    /**
     * Parses a date string in the format of "yyyy-MM-dd'T'HH:mm:ss+hh:mm" or "yyyy-MM-dd'T'HH:mm:ss-hh:mm".
     * 
     * @param dateString
     * @return date instance, or null if the string is empty or cannot be parsed
     */
    public static Date parseDateString(String dateString) {
		if (dateString == null || dateString.length() == 0)
			return null;
		else {
			long ms = parseDateToLong(dateString);
			return (ms == -1) ? null : new Date(ms);
		}
    }

    /**
     * Parses a date string in the format of "yyyy-MM-dd'T'HH:mm:ss+hh:mm" or "yyyy-MM-dd'T'HH:mm:ss-hh:mm" to long value.
     * 
     * @param dateString
     * @return long representing milliseconds since Epoch. -1 if failed.
     */
	static public long parseDateToLong(String dateString) {
		// Format: <yyyy-MM-dd'T'HH:mm:ss>+<hh:mm> or <yyyy-MM-dd'T'HH:mm:ss>-<hh:mm>
		DateStringParser parser = new DateStringParser(dateString);
		// yyyy
		int year = parser.matchInteger(4);
		// Integer.MIN_VALUE is the parser's failure sentinel. Any field mismatch makes the whole
		// parse return -1.
		if (year == Integer.MIN_VALUE)
			return -1;
		if (!parser.match('-'))
			return -1;
		
		// MM
		int month = parser.matchInteger(2);
		if (month == Integer.MIN_VALUE)
			return -1;
		if (!parser.match('-'))
			return -1;
		
		// dd
		int mday = parser.matchInteger(2);
		if (mday == Integer.MIN_VALUE)
			return -1;
		if (!parser.match('T'))
			return -1;
		
		// HH
		int hour = parser.matchInteger(2);
		if (hour == Integer.MIN_VALUE)
			return -1;
		if (!parser.match(':'))
			return -1;

		// mm
		int minute = parser.matchInteger(2);
		if (minute == Integer.MIN_VALUE)
			return -1;
		if (!parser.match(':'))
			return -1;

		// ss
		int second = parser.matchInteger(2);
		if (second == Integer.MIN_VALUE)
			return -1;
		boolean isPlus = parser.match('+');
		if (!isPlus && !parser.match('-'))
			return -1;

		// TZ hh
		int hourOffset = parser.matchInteger(2);
		if (hourOffset == Integer.MIN_VALUE)
			return -1;
		if (!parser.match(':'))
			return -1;

		// TZ mm
		int minuteOffset = parser.matchInteger(2);
		if (minuteOffset == Integer.MIN_VALUE)
			return -1;

		// Trailing characters after the offset are rejected.
		if (!parser.isEOF())
			return -1;

		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based. The fields are first read as local time in the default zone
		// and then corrected below to the string's offset.
		calendar.set(year, month - 1, mday, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, 0);

		long date = calendar.getTimeInMillis();
		long offset = (hourOffset * 3600 + minuteOffset * 60) * 1000;
		offset = isPlus ? offset : -offset;
		
        // The local offset is taken at the parsed date, so DST in effect on that date is included.
        boolean DSTApplicable = s_dateFormat.getTimeZone().inDaylightTime(new Date(date));	// is the parsed date in DST?
        logger.logp(Level.FINE, CNAME, "parseDateToLong", "DSTApplicable : " + DSTApplicable);
        
        long currentOffset = 0L;
        		currentOffset = s_dateFormat.getTimeZone().getOffset(date);
        		logger.logp(Level.FINER, CNAME, "parseDateToLong", "Inside DSTApplicable - offset = " + offset + "current offset = " + currentOffset);
        		if (offset != currentOffset) {
        			logger.logp(Level.FINEST, CNAME, "parseDateToLong", "Adding current offset instead of offset");
        			// Example: local zone UTC-5 in DST on the parsed date gives currentOffset -14400000. A
        			// "-05:00" string gives offset -18000000, so date moves one hour later.
        			date = date - offset + currentOffset;
        		}
		return date;
	}

    private static class DateStringParser {
        private final String string;
        private final int count;
        private int pointer;

        public DateStringParser(String string) {
            this.string = string;
            this.count = string.length();
        }

        public boolean isEOF() {
            if (pointer >= count)
                return true;
            return false;
        }

        public int getCurrentPosition() {
            return pointer;
        }

        public boolean startsWith(char ch) {
            if (pointer < count) {
                if (string.charAt(pointer) == ch)
                    return true;
            }

            return false;
        }

        public boolean match(char ch) {
            if (startsWith(ch)) {
                pointer++;
                return true;
            }

            return false;
        }

        /**
         * Needs exactly maxCount digits, with no sign. The pointer advances only on success, so a
         * failed match consumes nothing.
         */
        public int matchInteger(int maxCount) {
            if (pointer + maxCount > count)
                return Integer.MIN_VALUE;

            int imax = pointer + maxCount;
            int starti = pointer;
            int value = 0;

            for (int i = starti; i < imax; i++) {
                char ch = string.charAt(i);
                if (!Character.isDigit(ch))
                    return Integer.MIN_VALUE;
                value = value * 10 + (ch - '0');
            }
            pointer = imax;

            return value;
        }

        public int getNextInteger() {
            int starti = pointer;
            int value = 0;

            boolean isNegative = false;
            if (starti < count) {
                if (string.charAt(starti) == '-') {
                    isNegative = true;
                    starti++;
                }
            }

            int i;
            for (i = starti; i < count; i++) {
                char ch = string.charAt(i);
                if (!Character.isDigit(ch))
                    break;
                value = value * 10 + (ch - '0');
            }

            if (i > starti + (isNegative ? 1 : 0)) {
                pointer = i;
                return isNegative ? -value : value;
            } else {
                return Integer.MIN_VALUE;
            }
        }
    }

	public static void main(String[] args) {
		Date date = parseDateString("2008-01-15T09:01:15-05:00");
		System.out.println(date.toString());
	}
}
