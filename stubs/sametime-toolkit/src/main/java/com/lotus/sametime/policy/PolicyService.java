// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.policy;

import com.lotus.sametime.core.comparch.STCompApi;

/** Asks the server for the signed-in user's policies. */
public interface PolicyService extends STCompApi {

	void addPolicyListener(PolicyListener listener);

	/** Queries all the user's policies; the answer comes to the listeners. */
	void queryAll();
}
