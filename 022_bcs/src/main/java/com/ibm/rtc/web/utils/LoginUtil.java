package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * Login helpers for the advanced server's web services.
 */
public class LoginUtil {

	private static String rootContext;

	/**
	 * Sets the context root of the server's authentication pages.
	 */
	public static void setRootContext(String root) {
		rootContext = root;
	}

	public static String getRootContext() {
		return rootContext;
	}

	/**
	 * @return the community on this host, or the default community when none is on it
	 */
	public static CommunityInternal getCommunity(String host) {
		CommunityServiceInternal cs = CommunityUtil.getCommunityMgr();
		if (cs == null) {
			return null;
		}
		CommunityInternal[] communities = cs.getCommunitiesByHost(host);
		if (communities != null && communities.length > 0) {
			return communities[0];
		}
		return cs.getDefaultCommunityInternal();
	}
}
