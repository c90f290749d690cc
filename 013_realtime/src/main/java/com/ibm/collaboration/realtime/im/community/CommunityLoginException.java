package com.ibm.collaboration.realtime.im.community;

/**
 * Exception that is thrown to indicate some type of login error.
 */
public class CommunityLoginException extends CommunityException
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both constructors delegate to CommunityException, so callers can catch either type.
	 */
	public CommunityLoginException(String message)
	{
		super(message);		
	}	
	
	public CommunityLoginException(Throwable cause)
	{
		super(cause);
	}	

}
