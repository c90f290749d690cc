package com.ibm.rtc.web.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The answer to an HTTP request: its status code, its body, and the action status the advanced
 * server reports in the response headers "statusCode" ("0" for success) and "statusMessage".
 */
public class HTTPRequestResponse {

	public int mStatusCodeVal;
	public InputStream mIS;
	public String mStatusCode;
	public String mStatusMessage;

	public HTTPRequestResponse() {
	}

	public HTTPRequestResponse(int statusCode, InputStream stream) {
		this.mStatusCodeVal = statusCode;
		this.mIS = stream;
	}

	public int getStatusCode() {
		return mStatusCodeVal;
	}

	public InputStream getInputStream() {
		return mIS;
	}

	/**
	 * Reads the whole body and closes it.
	 *
	 * @param encoding the body's encoding, UTF-8 when null
	 * @return the body, or null when there is none or it cannot be read
	 */
	public String readStreamToString(String encoding) {
		if (mIS == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = mIS.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString(encoding == null ? "UTF-8" : encoding); //$NON-NLS-1$
		} catch (IOException e) {
			return null;
		} finally {
			try {
				mIS.close();
			} catch (IOException e) {
			}
		}
	}
}
