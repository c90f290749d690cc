// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.capability;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STUser;

/** Capabilities: values each login of a user publishes under a number, heard by subscribers. */
public interface CapabilityService extends STCompApi {

	void addCapabilitiesServiceListener(CapabilitiesServiceListener listener);

	void removeCapabilitiesServiceListener(CapabilitiesServiceListener listener);

	void setMyCapability(int capabilityId, byte[] value);

	void removeMyCapability(int capabilityId);

	void subscribeToMyCapability(int capabilityId);

	void subscribeToUserCapability(STUser user, Integer capabilityId);

	void unSubscribeFromUser(STUser user);

	void subscribeToGroupCapability(STGroup group, Integer capabilityId);

	void unSubscribeFromGroup(STGroup group);
}
