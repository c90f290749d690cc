/*
 * A java.util.logging formatter that writes each record as time, level, logger name and message on
 * one line. It adds the stack trace of any thrown exception after that line.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;

/**
 * One line per log record: time, level, logger and message, then the stack trace if any.
 */
public class SimpleLogFormatter extends Formatter {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$

	/**
	 * Synchronized because the single SimpleDateFormat field is shared by all calls and is not
	 * thread-safe.
	 */
	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(new Date(record.getMillis()))).append(' ');
		sb.append(record.getLevel()).append(' ');
		sb.append(record.getLoggerName()).append(": "); //$NON-NLS-1$
		sb.append(formatMessage(record)).append(LdapUtil.lineSeparator);
		if (null != record.getThrown()) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			// The trace follows the line separator, and printStackTrace ends its own lines, so the
			// next record starts on a new line.
			sb.append(sw);
		}
		return sb.toString();
	}
}
