// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.directory;

public interface DirectoryServiceListener {

	void allDirectoriesQueried(DirectoryEvent event);

	void allDirectoriesQueryFailed(DirectoryEvent event);

	void serviceAvailable(DirectoryEvent event);

	void serviceUnavailable(DirectoryEvent event);
}
