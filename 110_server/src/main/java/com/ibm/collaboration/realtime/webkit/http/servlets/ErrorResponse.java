package com.ibm.collaboration.realtime.webkit.http.servlets;

import javax.servlet.http.HttpServletResponse;

import com.ibm.json.java.JSONObject;

/** A request that could not be served, with the reason. */
public class ErrorResponse extends CommandResponse {

	public ErrorResponse(String error) {
		super(HttpServletResponse.SC_BAD_REQUEST, errorObject(error));
	}

	private static JSONObject errorObject(String error) {
		JSONObject obj = new JSONObject();
		obj.put("error", error);
		return obj;
	}
}
