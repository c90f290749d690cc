package com.ibm.collaboration.realtime.webkit.http.servlets;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

/** The answer to a request: an HTTP status and its JSON result (may be null). */
public class CommandResponse {

	private final int status;
	private final JSONArtifact result;

	public CommandResponse(int status, JSONArtifact result) {
		this.status = status;
		this.result = result;
	}

	public int getStatus() {
		return status;
	}

	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		obj.put("status", Integer.valueOf(status));
		obj.put("result", result);
		return obj;
	}
}
