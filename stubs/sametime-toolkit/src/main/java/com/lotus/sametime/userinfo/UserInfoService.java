// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

import java.net.URI;
import java.net.URL;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STUser;

/** Details of users (name, title, phone...). */
public interface UserInfoService extends STCompApi {

	void addUserInfoListener(UserInfoListener listener);

	void removeUserInfoListener(UserInfoListener listener);

	void setUserInfoProviderURI(URI uri);

	void setProxyParameters(String host, short port, String userName, String password);

	void setReverseProxyParameters(URL url, String userName, String password);

	void queryUser(STUser user);
}
