// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.token;

/** Also told of requests for all my tokens. */
public interface TokenServiceListener2 extends TokenServiceListener {
	void tokensGenerated(TokenEvent event);

	void generateTokensFailed(TokenEvent event);
}
