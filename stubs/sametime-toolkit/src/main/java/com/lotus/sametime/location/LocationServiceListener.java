// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.location;

import java.util.EventListener;

public interface LocationServiceListener extends EventListener {
	void serviceAvailable(LocationEvent event);

	void serviceUnavailable(LocationEvent event);

	void myLocationChanged(LocationEvent event);

	void myLocationChangeFailed(LocationEvent event);

	void myLocationRemoved(LocationEvent event);

	void myLocationRemovedFailed(LocationEvent event);

	void locationChanged(LocationEvent event);

	void locationRemoved(LocationEvent event);
}
