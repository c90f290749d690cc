// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.directory;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STObject;

/** The answer of the directory service or of one directory. */
public class DirectoryEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int ALL_DIRECTORIES_QUERIED = 1;
	public static final int ALL_DIRECTORIES_QUERY_FAILED = 2;
	public static final int DIRECTORY_OPENED = 3;
	public static final int DIRECTORY_OPEN_FAILED = 4;
	public static final int ENTRIES_QUERIED = 5;
	public static final int ENTRIES_QUERY_FAILED = 6;

	private final Directory[] directories;
	private final Integer requestId;
	private final STObject[] entries;
	private final boolean atStart;
	private final boolean atEnd;

	public DirectoryEvent(Object source, int id, Directory[] directories) {
		this(source, id, directories, null, null, true, true);
	}

	public DirectoryEvent(Object source, int id, Directory[] directories, Integer requestId, STObject[] entries,
			boolean atStart, boolean atEnd) {
		super(source, id);
		this.directories = directories;
		this.requestId = requestId;
		this.entries = entries;
		this.atStart = atStart;
		this.atEnd = atEnd;
	}

	public Directory[] getDirectories() {
		return directories;
	}

	/** The directory the event is of. */
	public Directory getDirectory() {
		return directories != null && directories.length > 0 ? directories[0] : null;
	}

	public Integer getRequestId() {
		return requestId;
	}

	public STObject[] getEntries() {
		return entries;
	}

	/** The entries are the first of the directory. */
	public boolean isAtStart() {
		return atStart;
	}

	/** The entries are the last of the directory. */
	public boolean isAtEnd() {
		return atEnd;
	}
}
