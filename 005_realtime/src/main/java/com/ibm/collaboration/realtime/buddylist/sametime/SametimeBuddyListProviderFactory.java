package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.buddylist.BuddyListProvider;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderFactory;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns a BuddyListProvider static implementation of the BuddyListProvider
 * interface
 * 
 */
public class SametimeBuddyListProviderFactory implements BuddyListProviderFactory {

	/**
	 * One provider per community id.
	 */
	private final Map<String, SametimeBuddyListProvider> svcCache = new HashMap<String, SametimeBuddyListProvider>();

	@Override
	public BuddyListProvider getBuddyListProvider(CommunityInternal community) {

		SametimeBuddyListProvider provider = svcCache.get(community.getId());

		// A cached provider whose community has no RTC session is dropped, with its login listener,
		// and a new one is built from the community passed in.
		if (provider == null || provider.getCommunity().getRtcSession() == null) {
			if (provider != null) {
				svcCache.remove(community.getId());
				provider.dispose();
			}
			provider = new SametimeBuddyListProvider(community);
			svcCache.put(community.getId(), provider);
		}

		return provider;
	}

}
