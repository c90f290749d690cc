// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames;

public interface LiveNameResolver {

	void resolve(String name);

	void resolve(String[] names);

	void watch(String name);

	void watch(String name, String communityId);

	void refreshWatch(String contactId, String communityId);

	void refreshWatch(LiveName liveName);

	void ignore(LiveName[] liveNames);

	void ignore(String[] lookupNames);

	void ignore(String contactId, String communityId);

	void setRebroadcastStatus(boolean rebroadcastStatus);

	void setExhaustive(boolean exhaustive);

	void addLiveNameListener(LiveNameListener listener);

	void removeLiveNameListener(LiveNameListener listener);

	void dispose();
}
