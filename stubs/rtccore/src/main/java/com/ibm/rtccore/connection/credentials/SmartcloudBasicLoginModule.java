// Stand-in for the meeting-server client toolkit: logs in at an identity service with basic
// credentials, then opens the meeting server with the cookies it granted.
package com.ibm.rtccore.connection.credentials;

import com.ibm.rtccore.connection.httpclient.LoginResult;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Stores userName and password as credentials for any scope, GETs identityUrl, and only on 200
 * GETs serverUrl; the result holds the last request or the exception.
 */
public class SmartcloudBasicLoginModule implements LoginModule {

	private final String identityUrl;
	private final String serverUrl;
	private String userName;

	public SmartcloudBasicLoginModule(String identityUrl, String serverUrl) {
		this.identityUrl = identityUrl;
		this.serverUrl = serverUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public LoginResult login(HttpClient client, String password) {
		LoginResult result = new LoginResult();
		client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
		GetMethod identity = new GetMethod(identityUrl);
		identity.setDoAuthentication(true);
		try {
			result.method = identity;
			result.statusCode = client.executeMethod(identity);
			if (result.statusCode == 200) {
				GetMethod server = new GetMethod(serverUrl);
				result.method = server;
				result.statusCode = client.executeMethod(server);
				server.releaseConnection();
			}
		} catch (Exception e) {
			result.executionException = e;
		} finally {
			identity.releaseConnection();
		}
		return result;
	}
}
