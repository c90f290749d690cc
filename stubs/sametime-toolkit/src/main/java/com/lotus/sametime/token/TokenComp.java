// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.token;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;

/** The token component. The server makes one kind of token (type 1), so all tokens are that one. */
public class TokenComp extends STComp implements TokenService {

	private static int counter = 1;
	private final List<TokenServiceListener> listeners = new CopyOnWriteArrayList<TokenServiceListener>();
	private final Set<String> allRequests = new HashSet<String>();

	public TokenComp(STSession session) {
		super(session);
	}

	public void addTokenServiceListener(TokenServiceListener listener) {
		listeners.add(listener);
	}

	public void removeTokenServiceListener(TokenServiceListener listener) {
		listeners.remove(listener);
	}

	public void generateToken() {
		request(false);
	}

	public void generateTokens() {
		request(true);
	}

	private void request(final boolean all) {
		String id;
		synchronized (TokenComp.class) {
			id = Integer.toString(counter++);
		}
		if (all)
			synchronized (allRequests) {
				allRequests.add(id);
			}
		if (!link().send("TOKEN", id))
			link().post(new Runnable() {
				public void run() {
					failed(all, STError.ST_CONNECT_RESET);
				}
			});
	}

	private void failed(boolean all, int reason) {
		TokenEvent event = new TokenEvent(this, 2, null, null, reason);
		for (TokenServiceListener l : listeners) {
			if (!all)
				l.generateTokenFailed(event);
			else if (l instanceof TokenServiceListener2)
				((TokenServiceListener2) l).generateTokensFailed(event);
		}
	}

	protected void loggedIn() {
		TokenEvent event = new TokenEvent(this, 3, null, null, STError.ST_OK);
		for (TokenServiceListener l : listeners)
			l.serviceAvailable(event);
	}

	protected void received(String command, String[] a) {
		if (!"TOKEN_OK".equals(command))
			return;
		boolean all;
		synchronized (allRequests) {
			all = allRequests.remove(a[0]);
		}
		Token token = new Token(a[1], a[2], 1);
		TokenEvent event = new TokenEvent(this, 1, token, all ? new Token[] { token } : null, STError.ST_OK);
		for (TokenServiceListener l : listeners) {
			if (!all)
				l.tokenGenerated(event);
			else if (l instanceof TokenServiceListener2)
				((TokenServiceListener2) l).tokensGenerated(event);
		}
	}
}
