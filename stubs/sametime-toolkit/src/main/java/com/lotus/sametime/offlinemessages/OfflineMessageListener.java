// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.offlinemessages;

public interface OfflineMessageListener {

	public void handleOfflineMessageEvent(OfflineMessageEvent event);
}
