// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.directory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;

/**
 * The directory component. The server holds one directory, its users; the entries are asked for
 * from the server on each query and the asked page is picked here.
 */
public class DirectoryComp extends STComp implements DirectoryService {

	private static int counter;
	private final List<DirectoryServiceListener> listeners = new CopyOnWriteArrayList<DirectoryServiceListener>();
	private final Directory directory = new Directory(this, "Users");
	private final Map<String, Object[]> pending = new HashMap<String, Object[]>();

	public DirectoryComp(STSession session) {
		super(session);
	}

	public void addDirectoryServiceListener(DirectoryServiceListener listener) {
		listeners.add(listener);
	}

	public void removeDirectoryServiceListener(DirectoryServiceListener listener) {
		listeners.remove(listener);
	}

	public void queryAllDirectories() {
		final boolean up = link().isConnected();
		link().post(new Runnable() {
			public void run() {
				DirectoryEvent event = new DirectoryEvent(DirectoryComp.this, up ? DirectoryEvent.ALL_DIRECTORIES_QUERIED
						: DirectoryEvent.ALL_DIRECTORIES_QUERY_FAILED, up ? new Directory[] { directory } : new Directory[0]);
				for (DirectoryServiceListener l : listeners) {
					if (up)
						l.allDirectoriesQueried(event);
					else
						l.allDirectoriesQueryFailed(event);
				}
			}
		});
	}

	void open(final Directory dir) {
		final boolean up = link().isConnected();
		link().post(new Runnable() {
			public void run() {
				dir.opened(up);
			}
		});
	}

	Integer queryEntries(final Directory dir, Object how) {
		final Integer request;
		synchronized (this) {
			request = Integer.valueOf(++counter);
			pending.put(request.toString(), new Object[] { dir, how });
		}
		if (!dir.isOpen() || !link().send("DIR_ENTRIES", request.toString())) {
			synchronized (this) {
				pending.remove(request.toString());
			}
			link().post(new Runnable() {
				public void run() {
					dir.failed(request);
				}
			});
		}
		return request;
	}

	protected void received(String command, String[] a) {
		if (!"DIR_ENTRIES_OK".equals(command))
			return;
		Object[] asked;
		synchronized (this) {
			asked = pending.remove(a[0]);
		}
		if (asked != null)
			((Directory) asked[0]).entries(Integer.valueOf(a[0]), asked[1], a, 1);
	}

	protected void loggedIn() {
		DirectoryEvent event = new DirectoryEvent(this, DirectoryEvent.ALL_DIRECTORIES_QUERIED, new Directory[] { directory });
		for (DirectoryServiceListener l : listeners)
			l.serviceAvailable(event);
	}

	protected void loggedOut(int reason) {
		Map<String, Object[]> open;
		synchronized (this) {
			open = new HashMap<String, Object[]>(pending);
			pending.clear();
		}
		for (Map.Entry<String, Object[]> e : open.entrySet())
			((Directory) e.getValue()[0]).failed(Integer.valueOf(e.getKey()));
		DirectoryEvent event = new DirectoryEvent(this, DirectoryEvent.ALL_DIRECTORIES_QUERY_FAILED, new Directory[0]);
		for (DirectoryServiceListener l : listeners)
			l.serviceUnavailable(event);
	}
}
