// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.post;

import java.util.EventListener;

/** Hears posts of the registered types sent to me. */
public interface PostServiceListener extends EventListener {
	void posted(PostEvent event);
}
