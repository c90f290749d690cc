// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

/** Gets the messages the server's administrator sends to everyone. */
public interface AdminMsgListener {
	void adminMsgReceived(AdminMsgEvent event);
}
