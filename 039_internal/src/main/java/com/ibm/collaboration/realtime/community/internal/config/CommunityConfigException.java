package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.CommunityException;

/**
 * A class that represents a problem with configuring communities
 *
 */
public class CommunityConfigException extends CommunityException{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Lets callers catch one CommunityException type for both a plain message and a wrapped cause.
	 */
	public CommunityConfigException(String msg)
	{
		super(msg);
	}

	public CommunityConfigException(Exception e) {
		super(e);
	}

	
}
