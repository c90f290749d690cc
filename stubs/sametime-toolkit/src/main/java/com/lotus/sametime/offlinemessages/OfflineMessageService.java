// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.offlinemessages;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;

/** Leaves messages at the server for people who are offline, and fetches the ones left for me. */
public interface OfflineMessageService {

	public void addOfflineMessageListener(OfflineMessageListener listener);

	public void removeOfflineMessageListener(OfflineMessageListener listener);

	/** A conversation whose texts the server keeps for the offline partner. */
	public Im createOfflineIm(STUser partner, EncLevel encLevel, int type);

	/** Asks the server for the messages left for me; listeners hear the answer. */
	public void getOfflineMessages();

	/** The server can be reached to keep and give out messages. */
	public boolean isServiceUp();
}
