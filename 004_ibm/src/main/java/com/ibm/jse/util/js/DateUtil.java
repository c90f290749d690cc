/*
 * Converts between Date values and strings in one fixed GMT format with English day and month
 * abbreviations, 24-hour time and a literal GMT suffix. Parsing and formatting share the pattern
 * from getPattern, so a formatted string parses back to the same second.
 */
package com.ibm.jse.util.js;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	public static Date getDateFromJSGMT(String dataContent) throws ParseException {
		String pattern = getPattern();
		// English names and the GMT time zone apply, so the time is read as GMT.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.parse(dataContent);
	}

	private static String getPattern() {
		return "EEE, d MMM yyyy HH:mm:ss 'GMT'";
	}
	public static void main(String[] args) {
		try {
			Date date = null;
			date = DateUtil.getDateFromJSGMT("Mon, 19 Feb 2007 17:27:39 GMT");

			System.out.println(DateUtil.getJSGMTStringFromDate(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public static String getJSGMTStringFromDate(Date date) {
		String pattern = getPattern();
		// A new formatter is made on each call because SimpleDateFormat instances are not
		// thread-safe and these methods are static.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

}
