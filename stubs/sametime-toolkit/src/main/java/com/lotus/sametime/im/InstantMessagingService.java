// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.im;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;

/** Conversations between two signed-in users. */
public interface InstantMessagingService extends STCompApi {

	/** Conversations of a registered type are accepted from others. */
	/** Returns 0 once the type is registered. */
	int registerImType(int type);

	void addImServiceListener(ImServiceListener listener);

	void removeImServiceListener(ImServiceListener listener);

	Im createIm(STUser partner, EncLevel encLevel, int type);

	Im createIm(STUser partner, EncLevel encLevel, int type, boolean autoAccept);
}
