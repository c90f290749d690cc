// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.directory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/**
 * One directory of the server, read a page at a time: the next or previous page after the one last
 * given, or the page that starts at a name.
 */
public class Directory {

	private final DirectoryComp comp;
	private final String title;
	final List<DirectoryListener> listeners = new CopyOnWriteArrayList<DirectoryListener>();
	private boolean open;
	private int maxEntries = 50;
	/** The first entry of the page last given, and how many it held (0: none given yet). */
	private int start;
	private int shown;

	Directory(DirectoryComp comp, String title) {
		this.comp = comp;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void addDirectoryListener(DirectoryListener listener) {
		listeners.add(listener);
	}

	public void removeDirectoryListener(DirectoryListener listener) {
		listeners.remove(listener);
	}

	/** Answered through directoryOpened, or directoryOpenFailed when the server can't be reached. */
	public void open() {
		comp.open(this);
	}

	void opened(boolean ok) {
		open = ok;
		start = 0;
		shown = 0;
		DirectoryEvent event = new DirectoryEvent(this, ok ? DirectoryEvent.DIRECTORY_OPENED
				: DirectoryEvent.DIRECTORY_OPEN_FAILED, new Directory[] { this });
		for (DirectoryListener l : listeners) {
			if (ok)
				l.directoryOpened(event);
			else
				l.directoryOpenFailed(event);
		}
	}

	public void close() {
		open = false;
	}

	public void setMaxEntries(short max) {
		if (max > 0)
			maxEntries = max;
	}

	/** The previous page (back) or the next one; the id of the request, which the answer carries. */
	public Integer queryEntries(boolean back) {
		return comp.queryEntries(this, back ? Boolean.TRUE : Boolean.FALSE);
	}

	/** The page that starts at the first entry whose name is not before the given one. */
	public Integer queryEntries(String name) {
		return comp.queryEntries(this, name);
	}

	boolean isOpen() {
		return open;
	}

	/** Picks the asked page out of all the entries (ids and names in pairs) and tells the listeners. */
	void entries(Integer request, Object how, String[] all, int from) {
		int total = (all.length - from) / 2;
		int first;
		if (how instanceof String) {
			first = 0;
			while (first < total && all[from + 2 * first + 1].compareToIgnoreCase((String) how) < 0)
				first++;
		} else if (Boolean.TRUE.equals(how)) {
			first = Math.max(0, start - maxEntries);
		} else {
			first = shown == 0 || start + shown >= total ? start : start + shown;
		}
		int count = Math.max(0, Math.min(maxEntries, total - first));
		STObject[] page = new STObject[count];
		for (int i = 0; i < count; i++) {
			int k = from + 2 * (first + i);
			page[i] = new STUser(new STId(all[k], ""), all[k + 1], all[k]);
		}
		start = first;
		shown = count;
		DirectoryEvent event = new DirectoryEvent(this, DirectoryEvent.ENTRIES_QUERIED, new Directory[] { this },
				request, page, first == 0, first + count >= total);
		for (DirectoryListener l : listeners)
			l.entriesQueried(event);
	}

	void failed(Integer request) {
		DirectoryEvent event = new DirectoryEvent(this, DirectoryEvent.ENTRIES_QUERY_FAILED, new Directory[] { this },
				request, new STObject[0], true, true);
		for (DirectoryListener l : listeners)
			l.entriesQueryFailed(event);
	}
}
