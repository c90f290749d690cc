// Stand-in for the meeting-server client toolkit: a way of logging in that is not a plain form login.
package com.ibm.rtccore.connection.credentials;

import com.ibm.rtccore.connection.httpclient.LoginResult;

import org.apache.commons.httpclient.HttpClient;

public interface LoginModule {

	/** Logs in through the given client; cookies it earns stay in the client's state. */
	public LoginResult login(HttpClient client, String password);
}
