/*
 * Stand-in for the platform's state of a single sign-on (SAML) login held by an embedded
 * sign-in browser (com.ibm.rcp.security.auth).
 */
package com.ibm.rcp.security.auth;

public enum SAMLAuthState
{
	/** The sign-in page of the identity provider is being loaded or shown. */
	STATE_LoginStarted,
	/** The stored credentials were filled into the sign-in form and sent. */
	STATE_LoginSubmitted,
	/** The identity provider handed back the token (or the session cookies). */
	STATE_TokenReceived,
	/** The user closed the sign-in window before a token arrived. */
	STATE_LoginCancelled,
	/** The sign-in could not be done (no address, no browser, credentials refused). */
	STATE_LoginFailed
}
