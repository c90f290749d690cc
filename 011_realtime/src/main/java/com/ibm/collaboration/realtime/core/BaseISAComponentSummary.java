package com.ibm.collaboration.realtime.core;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of a component's section in the support-assistant report: a title and a body, with
 * helpers that pad values into fixed-width columns.
 */
public abstract class BaseISAComponentSummary {

	private static final Logger logger = Logger.getLogger(BaseISAComponentSummary.class.getPackage().getName());

	public abstract String getTitle();

	public abstract void doWrite(PrintWriter writer) throws Exception;

	/**
	 * Writes the title and the body; a failing body is logged and noted in the report.
	 */
	public void write(PrintWriter writer) {
		writer.println(getTitle());
		try {
			doWrite(writer);
		} catch (Exception e) {
			logger.log(Level.WARNING, getTitle(), e);
			writer.println(e.toString());
		}
		writer.flush();
	}

	/**
	 * Appends the value and pads it with blanks to the width; a width of -1 (or a longer value)
	 * adds no padding.
	 */
	protected void fillBuffer(StringBuffer sb, String value, int width) {
		String s = String.valueOf(value);
		sb.append(s);
		for (int i = s.length(); i < width; i++) {
			sb.append(' ');
		}
	}

	protected void fillBuffer(StringBuffer sb, int value, int width) {
		fillBuffer(sb, Integer.toString(value), width);
	}

	protected void fillBuffer(StringBuffer sb, long value, int width) {
		fillBuffer(sb, Long.toString(value), width);
	}
}
