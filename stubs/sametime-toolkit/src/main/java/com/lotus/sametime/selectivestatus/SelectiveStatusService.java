// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.selectivestatus;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STUser;

public interface SelectiveStatusService extends STCompApi {

	void addSelectiveStatusListener(SelectiveStatusListener listener);

	SelectiveStatusList createList(boolean persistent, boolean overridePrivacy, short triggerStatus,
			short displayStatus, STUser[] users);

	void update(SelectiveStatusList list);

	void remove(SelectiveStatusList list);

	void remove(SelectiveStatusList[] lists);

	SelectiveStatusList[] getAll();

	SelectiveStatusList[] getByDisplay(short displayStatus);

	SelectiveStatusList[] getByTrigger(short triggerStatus);
}
