/*
 * Callbacks for a directory-details request: success delivers the details, failure the person id
 * with the error.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.people.DirectoryInfo;

/** Receives a person's directory details, or the failure. */
public interface DirectoryInfoListener {
	public void directoryInfoRetrieved(DirectoryInfo info);

	/**
	 * The id tells which request failed.
	 */
	public void directoryInfoRetrieveFailed(String personId, SametimeError error);
}
