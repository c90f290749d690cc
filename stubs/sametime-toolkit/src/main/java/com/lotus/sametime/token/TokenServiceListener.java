// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.token;

/** Told of the sign-in tokens the server makes for me. */
public interface TokenServiceListener {
	void serviceAvailable(TokenEvent event);

	void tokenGenerated(TokenEvent event);

	void generateTokenFailed(TokenEvent event);
}
