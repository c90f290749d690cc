// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.capability;

import java.util.EventListener;

public interface CapabilitiesServiceListener extends EventListener {
	void capabilityServiceAvailable(CapabilityEvent event);

	void capabilityServiceUnavailable(CapabilityEvent event);

	void capabilityChanged(CapabilityEvent event);

	void capabilityRemoved(CapabilityEvent event);

	void myCapabilitySetFailed(CapabilityEvent event);

	void myCapabilityRemoveFailed(CapabilityEvent event);
}
