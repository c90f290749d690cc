/*
 * Checks two helpers of the single sign-on flow: reading the user name out of a Base64 token, and
 * splitting a form's post target into host and path.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The single sign-on token the identity provider hands back, and the form it posts on.
 */
public class SAMLTokenTest {

	@Test
	public void userNameComesFromTheAssertionSubject() {
		String response = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\">"
				+ "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\"><saml:AuthenticationStatement>"
				+ "<saml:Subject><saml:NameIdentifier> alice@example.com </saml:NameIdentifier></saml:Subject>"
				+ "</saml:AuthenticationStatement></saml:Assertion></samlp:Response>";
		// The token is MIME-encoded in lines of 40 characters split by CRLF, so the helper must
		// decode wrapped input, and the spaces around the name are expected to be trimmed.
		String token = Base64.getMimeEncoder(40, "\r\n".getBytes()).encodeToString(response.getBytes(StandardCharsets.UTF_8));
		assertEquals("alice@example.com", SAMLTokenHelper.getUsernameFromToken(token));
		// A decodable token without a subject, and text that is not Base64, both give null rather
		// than an exception.
		assertNull(SAMLTokenHelper.getUsernameFromToken(Base64.getEncoder().encodeToString("<a/>".getBytes())));
		assertNull(SAMLTokenHelper.getUsernameFromToken("not a token"));

		SAMLPostData absolute = new SAMLPostData("https://apps.example.com/sps/sp/saml11/login?x=1", Collections.emptyList());
		assertEquals("https://apps.example.com", absolute.getHost());
		assertEquals("/sps/sp/saml11/login?x=1", absolute.getActionUri());
		// A relative target has an empty host and is posted to as given.
		SAMLPostData relative = new SAMLPostData("/sps/login", Collections.emptyList());
		assertEquals("", relative.getHost());
		assertEquals("/sps/login", relative.getPostActionUrl());
	}
}
