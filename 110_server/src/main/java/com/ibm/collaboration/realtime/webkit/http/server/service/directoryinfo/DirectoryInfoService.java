/*
 * Service contract that fetches one person's directory details by id and hands them to the given
 * listener.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;

/** Reads a person's directory details. */
public interface DirectoryInfoService extends SametimeService {
	public void getDirectoryInfo(String personId, DirectoryInfoListener listener);
}
