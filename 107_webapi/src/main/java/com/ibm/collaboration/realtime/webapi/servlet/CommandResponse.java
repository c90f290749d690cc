package com.ibm.collaboration.realtime.webapi.servlet;

import com.ibm.json.java.JSONArtifact;

/**
 * The HTTP status and the JSON content (or null) that the ResponseWriter sends back for a command.
 */
public class CommandResponse {

	private int status;
	private JSONArtifact json;

	public CommandResponse(int status, JSONArtifact json) {
		this.status = status;
		this.json = json;
	}

	public int getStatus() {
		return status;
	}

	public JSONArtifact getJSON() {
		return json;
	}
}
