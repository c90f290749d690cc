package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TokenService {
	public static final Logger logger = Logger.getLogger(TokenService.class
			.getPackage().getName());

	public static boolean validate(String userID, String token) {
		// a token is valid when it is the one getToken hands out for the user.
		return getToken(userID).equals(token);
	}

	public static String getToken(String userID) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.TokenService_0 + userID);
		}
		return "dummy_token";
	}

	public static void invalidate(String userID) {
	}
}
