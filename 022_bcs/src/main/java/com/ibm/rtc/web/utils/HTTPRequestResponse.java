package com.ibm.rtc.web.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The answer to an HTTP request: its status code and its body.
 */
public class HTTPRequestResponse {

	public final int mStatusCodeVal;
	private final InputStream stream;

	public HTTPRequestResponse(int statusCode, InputStream stream) {
		this.mStatusCodeVal = statusCode;
		this.stream = stream;
	}

	public int getStatusCode() {
		return mStatusCodeVal;
	}

	public InputStream getInputStream() {
		return stream;
	}

	/**
	 * Reads the whole body and closes it.
	 *
	 * @param encoding the body's encoding, UTF-8 when null
	 */
	public String readStreamToString(String encoding) throws IOException {
		if (stream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = stream.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString(encoding == null ? "UTF-8" : encoding); //$NON-NLS-1$
		} finally {
			stream.close();
		}
	}
}
