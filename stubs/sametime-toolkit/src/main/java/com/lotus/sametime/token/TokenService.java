// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.token;

import com.lotus.sametime.core.comparch.STCompApi;

/** Asks the server for sign-in tokens of the signed-in user; answers come through the listeners. */
public interface TokenService extends STCompApi {

	void addTokenServiceListener(TokenServiceListener listener);

	void removeTokenServiceListener(TokenServiceListener listener);

	void generateToken();

	void generateTokens();
}
