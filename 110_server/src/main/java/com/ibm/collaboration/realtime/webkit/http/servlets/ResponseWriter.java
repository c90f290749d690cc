package com.ibm.collaboration.realtime.webkit.http.servlets;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a response as JSON, or as a call of the request's "jsonp" callback when one is given
 * (a dotted path of script names; anything else is ignored).
 */
public class ResponseWriter {

	private static final Pattern CALLBACK = Pattern
			.compile("[\\p{Alpha}_$][\\w$]*(\\.[\\p{Alpha}_$][\\w$]*)*");

	private ResponseWriter() {
	}

	public static String getResponseString(CommandResponse commandResponse, String callback)
			throws IOException {
		String json = commandResponse.getJSONObject().serialize();
		return callback == null ? json : callback + "(" + json + ")";
	}

	public static void write(HttpServletRequest request, HttpServletResponse response,
			CommandResponse commandResponse) throws IOException {
		String callback = request.getParameter("jsonp");
		if (callback != null && !CALLBACK.matcher(callback).matches()) {
			callback = null;
		}
		response.setStatus(commandResponse.getStatus());
		response.setContentType(callback == null ? "application/json" : "text/javascript");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(getResponseString(commandResponse, callback));
		response.getWriter().flush();
	}
}
