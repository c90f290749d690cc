// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;

/** Opens channels to the services the server hosts. */
public interface ChannelService extends STCompApi {

	/**
	 * A channel to the server's service of this type; nothing is sent until it is opened. Data goes
	 * with the open request; with no receiver the server's own service answers.
	 */
	Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel, byte[] data,
			STId receiver);
}
