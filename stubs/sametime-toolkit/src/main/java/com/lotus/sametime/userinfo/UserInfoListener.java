// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

import java.util.EventListener;

public interface UserInfoListener extends EventListener {
	void userInfoQueried(UserInfoEvent event);

	void userInfoQueryFailed(UserInfoEvent event);
}
