// Stand-in for the AutoPD collector library's time helper: written from its callers.
package com.ibm.autopd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current time.
 */
public class TimeUtils {

	private TimeUtils() {
	}

	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
