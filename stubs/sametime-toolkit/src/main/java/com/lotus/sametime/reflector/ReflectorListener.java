// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.reflector;

public interface ReflectorListener {

	void ReflectorListChanged(ReflectorEvent event);

	void ReflectorListWithIdsAvailable(ReflectorEvent event);

	void ReflectorStunServerAvailable(ReflectorEvent event);

	void ReflectorPathIdAvailable(ReflectorEvent event);
}
