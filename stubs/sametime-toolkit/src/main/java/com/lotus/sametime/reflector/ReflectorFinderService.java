// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.reflector;

/** The server's media relays (reflectors) and STUN server, as told to the listeners. */
public interface ReflectorFinderService {

	void addReflectorFinderListener(ReflectorListener listener);

	void addReflectorIdListener(ReflectorListener listener);

	void addStunServerListener(ReflectorListener listener);

	void addReflectorPathIdListener(ReflectorListener listener);

	/** Asks the server for the relay path id of an external address and port. */
	void requestReflectorPathId(String ipAddress, int port);
}
