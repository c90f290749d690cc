/*
 * Parses link text into a NotesLink: the first line is the title, and later lines tagged REPLICA,
 * HINT, VIEW and NOTE are joined into a Notes URL. The type is DOCUMENT when a NOTE line exists,
 * otherwise VIEW when a VIEW line exists, otherwise DATABASE.
 */
package com.ibm.collaboration.realtime.util;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotesLink {

	/**
	 * These are the values parseNotesLink stores in m_type.
	 */
	public static int NOTES_LINK_DATABASE = 0;

	public static int NOTES_LINK_VIEW = 1;

	public static int NOTES_LINK_DOCUMENT = 2;

	public String m_link;

	public int m_type;

	public String m_title;

	private static final Logger logger = Logger.getLogger(NotesLink.class
			.getPackage().getName());

	public NotesLink(String title, String link, int type) {
		m_title = title;
		m_link = link;
		m_type = type;
	}

	/**
	 * Returns null for null or empty data, for text with no REPLICA line, and on any exception,
	 * such as a tagged line too short for its fixed offsets; that exception is logged at FINE.
	 */
	public static NotesLink parseNotesLink(String data) {
		if (data == null || data.length() == 0)
			return null;
		try {
			String line = null;
			int type = 0;
			String title = null;
			String link = null;
			String serverLink = null;
			String viewLink = null;
			String docLink = null;
			String hint = null;
			// Runs of CR and LF count as one separator, so blank lines are skipped. A later line
			// with the same tag overwrites an earlier one.
			StringTokenizer st = new StringTokenizer(data, "\r\n");
			if (st.hasMoreTokens()) {
				title = st.nextToken();
			}
			while (st.hasMoreTokens()) {				
				line = st.nextToken();
				if (line.indexOf("<REPLICA") == 0) {
					// For "<REPLICA 85:25>", the text from index 9 up to '>' is "85:25", which
					// becomes "8525".
					serverLink = line.substring(9, line.indexOf(">"));
					serverLink = serverLink.replaceAll(":", "");
				} else if (line.indexOf("<VIEW") == 0) {
					// Joins four eight-character runs taken at fixed offsets; NOTE lines use the
					// same layout.
					viewLink = line.substring(8, 16) + line.substring(17, 25)
							+ line.substring(28, 36) + line.substring(37, 45);
				} else if (line.indexOf("<NOTE") == 0) {
					docLink = line.substring(8, 16) + line.substring(17, 25)
							+ line.substring(28, 36) + line.substring(37, 45);
				} else if (line.indexOf("<HINT") == 0) {
					hint = line.substring(9, line.indexOf("/"));
				}
			}
			if (serverLink == null) {
				return null;
			}
			if (docLink != null) {
				type = NOTES_LINK_DOCUMENT;
			} else if (viewLink != null) {
				type = NOTES_LINK_VIEW;
			} else {
				type = NOTES_LINK_DATABASE;
			}
			if (hint != null) {
				link = "Notes://" + hint + "/" + serverLink + "/";
			} else {
				link = "Notes:///" + serverLink + "/";
			}
			if (viewLink != null) {
				link += viewLink + "/";
			}
			if (docLink != null) {
				link += docLink;
			}

			return new NotesLink(title, link, type);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, e.getMessage(), e);
			}
			return null;
		}
	}

	public String getLink() {
		return this.m_link;
	}

	public int getType() {
		return this.m_type;
	}

	public String getTitle() {
		return this.m_title;
	}

	public void setLink(String link) {
		this.m_link = link;
	}

	public void setType(int type) {
		this.m_type = type;
	}

	public void setTitle(String title) {
		this.m_title = title;
	}
}
