/*
 * Keeps a case's history as a UTF-8 text file, one event a line. add appends a line and getEvents
 * parses the lines back into Event objects in file order.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICaseHistory;
import com.ibm.esupport.managers.casemgr.IEvent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The history of a case, one event a line (time, component, message split by tabs) in a file of
 * the case's directory.
 */
public class CaseHistory implements ICaseHistory {
	static final String FILE_NAME = ".history"; //$NON-NLS-1$

	private final File file;

	CaseHistory(File file) {
		this.file = file;
	}

	public List getEvents() {
		List<IEvent> events = new ArrayList<IEvent>();
		if (!file.isFile())
			return events;
		// A bad timestamp or read error ends parsing there, and the events read before it are
		// still returned.
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// The limit of 3 leaves any further tabs inside the message field, and lines with
				// fewer than three fields are skipped.
				String[] f = line.split("\t", 3); //$NON-NLS-1$
				if (f.length == 3)
					events.add(new Event(new Date(Long.parseLong(f[0])), f[1], f[2]));
			}
		} catch (IOException | NumberFormatException e) {
			// the events read so far stand
		}
		return events;
	}

	void add(String component, String message) {
		// Newlines and tabs in the message become spaces so each event stays one line of three
		// fields, so "a\tb\nc" is stored as "a b c".
		String line = System.currentTimeMillis() + "\t" + component + "\t" + message.replace('\n', ' ').replace('\t', ' ') + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			// CREATE with APPEND makes the file on the first event and keeps earlier lines.
			Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			// Write failures surface as an unchecked exception to the caller.
			throw new IllegalStateException(e);
		}
	}

	static class Event implements IEvent {
		private final Date date;
		private final String component;
		private final String message;

		Event(Date date, String component, String message) {
			this.date = date;
			this.component = component;
			this.message = message;
		}

		public Date getDate() {
			return date;
		}

		public String getComponent() {
			return component;
		}

		public String getMessage() {
			return message;
		}
	}
}
