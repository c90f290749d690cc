package com.ibm.jse.util.js;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between Date and text like "Mon, 19 Feb 2007 17:27:39 GMT".
 */
public class DateUtil {
	public static Date getDateFromJSGMT(String dataContent) throws ParseException {
		String pattern = getPattern();
		// Default locale and time zone apply; 'GMT' is only a literal, so the time is read and
		// written as local time.
		SimpleDateFormat f = new SimpleDateFormat(pattern );
		Date date = f.parse(dataContent);
		return date;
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
		SimpleDateFormat f = new SimpleDateFormat(pattern );
		String content = f.format(date);
		return content;
	}

}
