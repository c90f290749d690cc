// Stand-in for the application server's HTTP response queue, written from the web gateway's calls.
package com.ibm.wsspi.httpqueue.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * Holds responses by id until data is flushed to them, they are aborted, or their timeout
 * passes. A held response is written only while it is not yet committed.
 */
public class QueueManagementService {

	private static final QueueManagementService INSTANCE = new QueueManagementService();

	private final Set<String> targetResources = new HashSet<String>();
	private final Map<String, Entry> entries = new HashMap<String, Entry>();

	private static class Entry {
		final HttpServletResponse response;
		final long deadline;

		Entry(HttpServletResponse response, long deadline) {
			this.response = response;
			this.deadline = deadline;
		}
	}

	public static QueueManagementService getReference() {
		return INSTANCE;
	}

	public synchronized void addTargetResource(String path) {
		targetResources.add(path);
	}

	private static String key(String id, String contentType) {
		return id + "|" + contentType;
	}

	/** Holds the response under the id for at most timeout milliseconds. */
	public synchronized void queueResponse(HttpServletResponse response, String id,
			String contentType, int timeout) {
		if (!response.isCommitted()) {
			response.resetBuffer();
		}
		entries.put(key(id, contentType), new Entry(response, System.currentTimeMillis() + timeout));
	}

	/** Writes the data to the response held under the id and releases it. */
	public void flushEntries(String id, String contentType, int status, byte[] data, String origin) {
		Entry entry;
		synchronized (this) {
			entry = entries.remove(key(id, contentType));
		}
		if (entry == null || entry.deadline < System.currentTimeMillis()
				|| entry.response.isCommitted()) {
			return;
		}
		try {
			entry.response.setStatus(status);
			entry.response.setContentType(contentType);
			entry.response.getOutputStream().write(data);
			entry.response.flushBuffer();
		} catch (IOException e) {
			// the client went away; nothing is left to release
		}
	}

	/** Releases the response held under the id without writing to it. */
	public synchronized void abort(String id, String contentType) {
		entries.remove(key(id, contentType));
	}
}
