package com.ibm.collaboration.realtime.webkit.http.servlets;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** Helpers for dispatch requests. */
public class ServletUtil {

	private ServletUtil() {
	}

	/** The non-empty parts of the request's path info: "/chat/start" gives {"chat", "start"}. */
	public static String[] getPathTokens(HttpServletRequest request) {
		String pathInfo = request.getPathInfo();
		if (pathInfo == null) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		for (String token : pathInfo.split("/")) {
			if (token.length() > 0) {
				tokens.add(token);
			}
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
