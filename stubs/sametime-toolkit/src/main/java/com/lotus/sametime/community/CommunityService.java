// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.ConnectionInfo;

/** Signs the session in to the community server and out of it. */
public interface CommunityService extends STCompApi {

	void addLoginListener(LoginListener listener);

	void removeLoginListener(LoginListener listener);

	void addAdminMsgListener(AdminMsgListener listener);

	void removeAdminMsgListener(AdminMsgListener listener);

	/** The current login; after sign-out the last one, null before the first sign-in. */
	Login getLogin();

	boolean isLoggedIn();

	void setLoginStatus(boolean use, STUserStatus status);

	void setLoginType(short loginType);

	void setConnectivity(Connection[] connections);

	void setKeepAliveRate(long rate);

	void enableAutomaticReconnect(int attempts, long timeout);

	void disableAutomaticReconnect();

	void loginByPassword(String host, String userName, String password);

	void loginByToken(String host, String userName, String token);

	void logout();

	/** The connection in use; the stand-in server is reached directly, without a proxy. */
	ConnectionInfo getConnectionInfo();
}
