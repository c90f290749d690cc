// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.im;

/** Told of what happens in one conversation. */
public interface ImListener {
	void imOpened(ImEvent event);

	void openImFailed(ImEvent event);

	void imClosed(ImEvent event);

	void textReceived(ImEvent event);

	void dataReceived(ImEvent event);
}
