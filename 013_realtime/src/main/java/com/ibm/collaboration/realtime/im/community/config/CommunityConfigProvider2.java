package com.ibm.collaboration.realtime.im.community.config;

/**
 * Support saving modified community configurations back to the CommunityConfigProvider (the
 * instance of that CommunityConfigProvider instance was used to load that CommunityConfig object).
 */
public interface CommunityConfigProvider2 extends CommunityConfigProvider {
	/**
	 * The final modifier on an interface parameter places no requirement on implementations.
	 */
	public void saveAdminConfig(final CommunityConfig config);
}
