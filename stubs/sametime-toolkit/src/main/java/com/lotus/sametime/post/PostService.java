// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.post;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STUser;

/** Posts: a titled message with typed details sent to several users, each of whom may answer. */
public interface PostService extends STCompApi {

	void registerPostType(int type);

	void addPostServiceListener(PostServiceListener listener);

	void removePostServiceListener(PostServiceListener listener);

	Post createPost(int type, String title, String message, int detailsType, byte[] details, STUser[] users,
			boolean preferLoginId);
}
