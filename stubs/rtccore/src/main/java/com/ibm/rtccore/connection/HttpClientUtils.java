// Stand-in for the meeting-server client toolkit: reads an HTTP response body as text or JSON.
package com.ibm.rtccore.connection;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;

public class HttpClientUtils {

	private HttpClientUtils() {
	}

	/** The body as UTF-8 text; empty when there is none or it can't be read. */
	public static String getResponseAsString(HttpMethod method) {
		try {
			byte[] body = method.getResponseBody();
			return body == null ? "" : new String(body, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** The text parsed as a JSON object; null when it is not one. */
	public static JSONObject getResponseAsJson(String body) {
		if (body == null || body.length() == 0) {
			return null;
		}
		try {
			return JSONObject.parse(body);
		} catch (Exception e) {
			return null;
		}
	}
}
