// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.im;

/** A conversation listener that does nothing; override what you need. */
public class ImAdapter implements ImListener {
	public void imOpened(ImEvent event) {
	}

	public void openImFailed(ImEvent event) {
	}

	public void imClosed(ImEvent event) {
	}

	public void textReceived(ImEvent event) {
	}

	public void dataReceived(ImEvent event) {
	}
}
