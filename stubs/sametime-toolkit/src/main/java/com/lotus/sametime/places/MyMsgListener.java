// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.EventListener;

/** Hears the text and data others send to me in a place. */
public interface MyMsgListener extends EventListener {
	void textReceived(MyselfEvent event);

	void dataReceived(MyselfEvent event);
}
