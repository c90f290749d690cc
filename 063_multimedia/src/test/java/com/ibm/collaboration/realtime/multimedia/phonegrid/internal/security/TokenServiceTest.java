package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TokenServiceTest {

	/** Call sign-in (AUTH_ST): the token handed out is accepted, another or an empty one is not. */
	@Test
	void validateAcceptsOnlyTheHandedOutToken() {
		assertTrue(TokenService.validate("bob", TokenService.getToken("bob")));
		assertFalse(TokenService.validate("bob", ""));
		assertFalse(TokenService.validate("bob", "another_token"));
	}
}
