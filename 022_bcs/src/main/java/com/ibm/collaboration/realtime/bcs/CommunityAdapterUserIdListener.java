package com.ibm.collaboration.realtime.bcs;

/**
 * Told once the user id used on the advanced server is known.
 */
public interface CommunityAdapterUserIdListener {

	public void userIdAvailable();
}
