// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.directory;

public interface DirectoryListener {

	void directoryOpened(DirectoryEvent event);

	void directoryOpenFailed(DirectoryEvent event);

	void entriesQueried(DirectoryEvent event);

	void entriesQueryFailed(DirectoryEvent event);
}
