// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.post;

import java.util.EventListener;

/** Hears the fate of a post sent: a user it could not reach, or a user's answer. */
public interface PostListener extends EventListener {
	void sendToUserFailed(PostEvent event);

	void userResponded(PostEvent event);
}
