// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.directory;

/** The directories of the community the session signed in to. */
public interface DirectoryService {

	void addDirectoryServiceListener(DirectoryServiceListener listener);

	void removeDirectoryServiceListener(DirectoryServiceListener listener);

	/** Answered through allDirectoriesQueried or allDirectoriesQueryFailed. */
	void queryAllDirectories();
}
