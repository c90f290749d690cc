package com.ibm.collaboration.realtime.webapi.servlet;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorResponse extends CommandResponse {

	/* JavaUtil logger */
	private static final Logger logger = Logger
			.getLogger(ErrorResponse.class.getName());
	
	/**
	 * 
	 * @param error error message to return in JSON object
	 */
	public ErrorResponse(String error) {
		/* create json response {"returnCode": 500, "error": <error>} */
		this(500, error);
	}
	
	/**
	 * 
	 * @param status status code
	 * @param error error message to return in JSON object
	 */
	public ErrorResponse(int status, String error) {
		super(status, createJSONObjectForError(status, error));		
	}
	
	/**
	 * 
	 * @param status status code
	 * @param json JSON content to return
	 */
	public ErrorResponse(int status, JSONArtifact json) {
		super(status, json);		
	}	
	
	private static JSONObject createJSONObjectForError(int status, String error) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ErrorResponse.class.getName(),
					"createJSONObjectForError(error)", error);
		}

		JSONObject obj = new JSONObject();
		
		//returnCode
		obj.put("returnCode", new Integer(status));
		
		//error
		obj.put("error", error);
		return obj;
	}	
}
