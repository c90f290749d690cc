/*
 * Formats java.util.logging records as one text line made of the date, the level, an optional
 * thread name and source, and the message, followed by any stack trace. The date format is
 * supplied by the caller and is not thread-safe, so it is locked while in use.
 */
package com.ibm.collaboration.realtime.application;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: date, level, optionally the thread and the source class and method, then
 * the message and any stack trace.
 */
public class RTCLogFormatter extends Formatter {

	private final boolean includeClassInfo;
	private final boolean includeThreadName;
	private final SimpleDateFormat sdf;

	public RTCLogFormatter(boolean includeClassInfo, boolean includeThreadName, SimpleDateFormat sdf) {
		this.includeClassInfo = includeClassInfo;
		this.includeThreadName = includeThreadName;
		this.sdf = sdf;
	}

	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// Locks the SimpleDateFormat object itself, so formatters sharing one instance take turns
		// using it.
		synchronized (sdf) {
			sb.append(sdf.format(new Date(record.getMillis())));
		}
		sb.append(' ').append(record.getLevel().getName());
		if (includeThreadName) {
			// This is the thread running format, which may differ from the thread that created the
			// record.
			sb.append(" [").append(Thread.currentThread().getName()).append(']');
		}
		if (includeClassInfo) {
			// Falls back to the logger name when the record has no source class.
			sb.append(' ').append(record.getSourceClassName() != null ? record.getSourceClassName() : record.getLoggerName());
			if (record.getSourceMethodName() != null) {
				sb.append('.').append(record.getSourceMethodName());
			}
		}
		// After the date the line reads, for example, "INFO [main] Worker.run: started" when both
		// options are on.
		sb.append(": ").append(formatMessage(record)).append(System.getProperty("line.separator"));
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
