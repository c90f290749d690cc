/*
 * Represents an error reply as a JSON object built once in the constructor with an "error" message
 * and, in one constructor, an "errorCode"; getJSONObject then hands back that same object on every
 * call. For example, new SametimeError("denied", 5) yields {"error":"denied","errorCode":5}, while
 * new SametimeError("denied") yields only {"error":"denied"}.
 */
package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SametimeError implements JSONIsable {
	private final static Logger logger = Logger.getLogger(SametimeError.class.getName());

	
	/**
	 * The object.
	 */
	private JSONObject obj;
	
	

	public SametimeError(String error, int errorCode) {
		super();
		
		if(logger.isLoggable(Level.FINER)) { logger.entering(SametimeError.class.getName(), "SametimeError(error, errorCode)", new Object[] {error, new Integer(errorCode)}); }

		obj = new JSONObject();
		obj.put("error", error);
		// The int code is boxed because the JSON object stores objects.
		obj.put("errorCode", new Integer(errorCode));
		
		// Serializing just to log costs work, so it runs only when FINEST is on; a serialization
		// failure is logged and the error object is still kept.
		if(logger.isLoggable(Level.FINEST)) {
			try {
				logger.finest("JSONObject = " + obj.serialize());
			} catch (IOException e) {
				if(logger.isLoggable(Level.SEVERE)) { logger.log(Level.SEVERE, "Error serializing object", e); }
			}
		}
		
		if(logger.isLoggable(Level.FINER)) { logger.exiting(SametimeError.class.getName(), "SametimeError(error, errorCode)", new Object[] {error, new Integer(errorCode)}); }
	}



	public SametimeError(String error) {
		super();
		
		if(logger.isLoggable(Level.FINER)) { logger.entering(SametimeError.class.getName(), "SametimeError(error)", error); }

		obj = new JSONObject();
		obj.put("error", error);
		
		if(logger.isLoggable(Level.FINEST)) {
			try {
				logger.finest("JSONObject = " + obj.serialize());
			} catch (IOException e) {
				if(logger.isLoggable(Level.SEVERE)) { logger.log(Level.SEVERE, "Error serializing object", e); }
			}
		}
		
		if(logger.isLoggable(Level.FINER)) { logger.exiting(SametimeError.class.getName(), "SametimeError(error)", error); }
	}



	/**
	 * {@inheritDoc}
	 * @see com.ibm.collaboration.realtime.webkit.JSONIsable#getJSONObject()
	 */
	public JSONObject getJSONObject() {
		return obj;
	}
}
