// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.appshare.event;

/** Listener of the appshare component that ignores its events unless overridden. */
public class AppShareAdapter {

	public void appshareAvailable(AppShareEvent event) {
	}
}
