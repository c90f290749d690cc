// Stand-in for the meeting-server client toolkit: the outcome of one login request.
package com.ibm.rtccore.connection.httpclient;

import org.apache.commons.httpclient.HttpMethod;

public class LoginResult {

	public int statusCode = -1;
	public Exception executionException = null;
	public HttpMethod method = null;
}
