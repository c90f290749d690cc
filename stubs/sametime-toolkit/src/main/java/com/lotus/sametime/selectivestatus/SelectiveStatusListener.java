// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.selectivestatus;

public interface SelectiveStatusListener {

	void serviceAvailable(SelectiveStatusEvent event);

	void serviceUnavailable(SelectiveStatusEvent event);

	void statusListUpdated(SelectiveStatusEvent event);

	void statusListUpdatedFailed(SelectiveStatusEvent event);

	void statusListRemoved(SelectiveStatusEvent event);

	void statusListRemovedFailed(SelectiveStatusEvent event);
}
