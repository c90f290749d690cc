// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

/** Status and attributes: mine, and those of the users my watch lists hold. */
public interface AwarenessService extends STCompApi {

	void addAwarenessServiceListener(AwarenessServiceListener listener);

	void removeAwarenessServiceListener(AwarenessServiceListener listener);

	void addMyAttributeListener(MyAttributeListener listener);

	void removeMyAttributeListener(MyAttributeListener listener);

	boolean isServiceAvailable();

	WatchList createWatchList();

	/** Only attributes with keys in the filter are reported. */
	void setAttrFilter(int[] keys);

	void addToAttrFilter(int[] keys);

	void changeMyAttr(STExtendedAttribute attribute);

	void removeMyAttr(int key);

	/** The last status heard of a watched user, or null. */
	STUserStatus findUserStatus(STUser user);
}
