// Stand-in for the meeting-server client toolkit: receives the outcome of one HTTP request.
package com.ibm.rtccore.connection;

import org.apache.commons.httpclient.HttpMethod;

public interface ResponseHandler {

	/** statusCode is the HTTP status, or -1 when the request could not be sent. */
	public void processResponse(int statusCode, HttpMethod method);
}
