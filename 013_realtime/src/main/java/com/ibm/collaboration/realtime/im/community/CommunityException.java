/*
 * Checked exception for community failures, built from a message, a cause, or both.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CommunityException(String strMsg){
		super(strMsg);
	}
	
    public CommunityException(Throwable t)
	{
		// When only a cause is given, the cause's localized message becomes this exception's
		// message.
		super(t.getLocalizedMessage(), t);
	}

	public CommunityException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
