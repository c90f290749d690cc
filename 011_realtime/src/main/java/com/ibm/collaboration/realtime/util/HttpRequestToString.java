/*
 * Fetches a URL and returns its body as text, or null on failure. getContents sends a user-agent
 * header made from a fixed prefix plus the caller's plugin text. It returns String content as it
 * is, and reads InputStream content line by line with the platform default charset. A malformed
 * URL, an I/O error or any other content type gives null.
 */
package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpRequestToString {
  private static final Logger logger = Logger.getLogger(HttpRequestToString.class.getPackage().getName());
	public HttpRequestToString() {
		super();
	}

	public static String getContents(String lv_urlString, String pluginInfo) {
		final StringBuffer lv_contents = new StringBuffer();
		URLConnection lv_conn = null;
		try {
			final URL lv_url = new URL(lv_urlString);
			lv_conn = lv_url.openConnection();
			// A null pluginInfo appears in the header as the text "null".
			lv_conn.setRequestProperty("USER-AGENT", "ST7.5 " + pluginInfo);
			lv_conn.connect();

			final Object o = lv_conn.getContent();
			if (o instanceof String) {
				return (String) o;
			}

			if (o instanceof InputStream) {
				BufferedReader lv_reader = new BufferedReader(new InputStreamReader((InputStream) o));
				try {
				// Each line is rejoined with "\n", so "\r\n" endings become "\n". The final trim
				// removes the last newline as well as any leading or trailing whitespace of the
				// whole body.
				for (String lv_line; (lv_line = lv_reader.readLine())!= null;) {
					lv_contents.append(lv_line);
					lv_contents.append("\n");
				}
				} finally {
        lv_reader.close();
				}
				return lv_contents.toString().trim();
			}
		} catch (MalformedURLException lv_e) {
      if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, lv_e.getMessage(), lv_e);
		} catch (IOException lv_e) {
      if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, lv_e.getMessage(), lv_e);
		} 

		return null;
	}

	/**
	 * Logs the fetched text at INFO, or null when the request fails.
	 */
	public static void main(String[] args) {
    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, getContents("http://intranet.example/servlet/persona.SelectXML?EMAIL=user@mail.example", null));
	}
}
