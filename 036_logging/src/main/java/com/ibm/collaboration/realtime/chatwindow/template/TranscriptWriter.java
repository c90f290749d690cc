package com.ibm.collaboration.realtime.chatwindow.template;

import java.util.Date;

import org.eclipse.osgi.util.NLS;

/**
 * Writes the rich (HTML) lines of a chat transcript from the row templates of the bundle
 * com.ibm.collaboration.realtime.chatwindow.template.transcript. Other parts may replace the
 * templates (the accessibility options put plainer rows in).
 */
public class TranscriptWriter extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chatwindow.template.transcript"; //$NON-NLS-1$

	/** Opens a row; {0} is the row's style class. */
	public static String startRow;
	public static String grayStartRow;
	/** Opens the text part of a row. */
	public static String textStartRow;
	public static String grayTextStartRow;
	/** {0} is the sender's name, {1} its title. */
	public static String sender;
	public static String userName;
	/** Stands for the sender on the next rows of the same sender. */
	public static String contSender;
	/** {0} is the name the title shows. */
	public static String nametitle;
	/** {0} is the message text. */
	public static String message;
	/** {0} is the time. */
	public static String timestamp;
	/** {0} is the kind of system message, {1} its text, {2} the time. */
	public static String systemMsg;
	public static String endRow;
	public static String endLine;
	/** The head of a saved transcript (XHTML): {0} its meta tags, {1} its title; opens the rows. */
	public static String header;
	/** Closes what the head opened. */
	public static String footer;
	/** "true" when the accessible rows are in use: then each row names its sender. */
	public static String accEnabled;

	static {
		NLS.initializeMessages(BUNDLE_NAME, TranscriptWriter.class);
	}

	/** A system line (someone joined, a file was posted) of the given kind. */
	public static String getMessage(String kind, String text, String time, Date date) {
		return NLS.bind(systemMsg, new Object[] { kind, text, time == null ? "" : time }); //$NON-NLS-1$
	}

	public static String getMessage(String name, String lastSender, String text, boolean isLocal, String time,
			boolean isSystem, boolean isContinuation, String cssClass, boolean isOffline, String title, Date date) {
		return getMessage(name, lastSender, text, isLocal, time, isSystem, isContinuation, cssClass, isOffline,
				title, date, false);
	}

	/**
	 * One row of the transcript. A system row takes name as its kind. A row that continues the
	 * same sender's rows shows contSender instead of the name, unless the accessible rows are on.
	 */
	public static String getMessage(String name, String lastSender, String text, boolean isLocal, String time,
			boolean isSystem, boolean isContinuation, String cssClass, boolean isOffline, String title, Date date,
			boolean alternateStyle) {
		if (isSystem) {
			return getMessage(name, text, time, date);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(NLS.bind(alternateStyle ? grayStartRow : startRow, cssClass == null ? "" : cssClass)); //$NON-NLS-1$
		if (isContinuation && !"true".equals(accEnabled)) { //$NON-NLS-1$
			sb.append(contSender);
		} else {
			String t = NLS.bind(nametitle, title == null ? name : title);
			sb.append(NLS.bind(isLocal ? userName : sender, name, t));
		}
		if (time != null) {
			sb.append(NLS.bind(timestamp, time));
		}
		sb.append(alternateStyle ? grayTextStartRow : textStartRow);
		sb.append(NLS.bind(message, text));
		sb.append(endRow).append(endRow).append(endLine);
		return sb.toString();
	}

	/** An empty row that marks where earlier rows were folded away. */
	public static String getExpansion(boolean alternateStyle, boolean collapsed) {
		return NLS.bind(alternateStyle ? grayStartRow : startRow, collapsed ? "expansion collapsed" : "expansion") //$NON-NLS-1$ //$NON-NLS-2$
				+ endRow;
	}
}
