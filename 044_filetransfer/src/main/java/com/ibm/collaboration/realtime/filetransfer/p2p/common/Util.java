/*
 * Static formatters that turn byte counts and millisecond durations into display strings, using
 * grouping symbols of the default locale captured when the class loads, plus a helper that renders
 * an exception's stack trace as text.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Utility functions
 *
 */
public class Util {

	private Util() {
		// no instantiation
	}
	
	private final static long MILLIS_PER_SECOND = 1000L;
	private final static long MILLIS_PER_MINUTE = 60000L;
	private final static long MILLIS_PER_HOUR = 3600000L;

	private static DecimalFormat df1 = new DecimalFormat("###,###,##0", new DecimalFormatSymbols(Locale.getDefault())); //$NON-NLS-1$

	private static DecimalFormat df2 = new DecimalFormat("###,###,##0.00", new DecimalFormatSymbols(Locale.getDefault())); //$NON-NLS-1$

	private static DecimalFormat df3 = new DecimalFormat("###,###,#00", new DecimalFormatSymbols(Locale.getDefault())); //$NON-NLS-1$

	//
	// public methods
	//
	public static String getFormattedSize(long size) {
		// Under 32768 bytes the whole count is shown, e.g. 1500 gives "1,500 Bytes" with comma
		// grouping; below 1048576 it is kilobytes with two decimals, 40960 giving "40.00 KBytes";
		// larger sizes are megabytes, 5242880 giving "5.00 MBytes".
		return (size < 32L * 1024 ? df1.format(size) + " Bytes" : //$NON-NLS-1$
		size < 1024L * 1024 ? df2.format((size + 0d) / 1024) + " KBytes" : df2.format((size + 0d) / (1024 * 1024)) + " MBytes"); //$NON-NLS-1$//$NON-NLS-2$
	}

	public static String getFormattedTime(long millisTime) {

		long hours, minutes, seconds;
		String leadingZeros, timeStr;
		hours = millisTime / MILLIS_PER_HOUR;
		minutes = ((millisTime % MILLIS_PER_HOUR) / MILLIS_PER_MINUTE);
		seconds = (((millisTime % MILLIS_PER_HOUR) % MILLIS_PER_MINUTE) / MILLIS_PER_SECOND);

		// Hours appear only when nonzero, while minutes and seconds always have at least two
		// digits, so 3725000 gives "01:02:05" and 65000 gives "01:05".
		if (hours > 0) {
			leadingZeros = df3.format(hours);
			timeStr = leadingZeros + ":"; //$NON-NLS-1$
		} else {
			timeStr = ""; //$NON-NLS-1$
		}

		leadingZeros = df3.format(minutes);
		timeStr += leadingZeros + ":"; //$NON-NLS-1$

		leadingZeros = df3.format(seconds);
		timeStr += leadingZeros;

		return timeStr;

	}

	public static String getStackTrace(Exception e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return "------\r\n" + w.toString() + "------\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
