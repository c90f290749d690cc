package com.ibm.collaboration.realtime.im.community.config;

/**
 * An alternative community configuration that can be made available
 * to the end user when attempting a community connection.
 *
 */
public interface AltCommunityConfig {
	/**
	 * Reserved id. Interface fields are implicitly public static final, so this is one constant
	 * shared by all implementations.
	 */
	public static final String DEFAULT_CONFIG_ID = "DEFAULT_CONFIG"; //$NON-NLS-1$
	public String getId();
	public String getDescription();
	
	/*
	 * if true, subject to appropriate restrictions (if any), this
	 * alternative configuration shall be made available for selection
	 * by the end user
	 */
	public boolean isEnabled();
}
