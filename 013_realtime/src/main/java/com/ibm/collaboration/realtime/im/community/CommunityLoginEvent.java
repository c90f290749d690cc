package com.ibm.collaboration.realtime.im.community;

/**
 * Type codes reuse small integers that other CommunityEvent subclasses also use, so a type is only
 * meaningful together with the event class.
 */
public class CommunityLoginEvent extends CommunityEvent 
{
	/**
	 * Type indicates the login phase of community process. 
	 */
	public static final int TYPE_LOGGED_IN = 1;
	public static final int TYPE_LOGGED_OUT = 2;
	public static final int TYPE_PREPARE_TO_LOGOUT = 3;
	public static final int TYPE_LOGIN_STARTED = 4;
	public static final int TYPE_LOGIN_ERROR_NOPASSWORD = 5;
	public static final int TYPE_PRE_LOGIN = 6;	

	/**
	 * Community login failure reasons. Some are recoverable and we should try again to log in, some are not,
	 * such as when this user is blacklisted on the server. 
	 */
	public static final int TYPE_LOGIN_ERROR_NOTOKEN = 7;  
	public static final int TYPE_LOGIN_NOUSER = 8;  
	public static final int TYPE_LOGIN_ERROR_NOSESSION = 9;
	
	private static final long serialVersionUID = 1L;

	private CommunityLoginContext commLoginCtx;
	/**
	 * Starts false, and only setIsHandled changes it.
	 */
	private boolean isHandled;	
	
	/**
	 * Constructor
	 * 
	 * @param source Source object for this event.
	 * @param type Event type.
	 * @param communityId Id of the community that is loading or unloading.
	 */
	public CommunityLoginEvent(Object source, int type, String communityId)
	{
		// Events built this way carry a null login context, so handlers must check
		// getCommunityLoginContext before using it.
		this(source, type, communityId, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param source Source object for this event.
	 * @param type Event type.
	 * @param commId Id of the community that is loading or unloading.
	 * @param commLoginCtx
	 */
	public CommunityLoginEvent(Object source, int type, String commId, CommunityLoginContext commLoginCtx)
	{
		super(source, type, commId);
		this.commLoginCtx = commLoginCtx;
	}
	
	public CommunityLoginContext getCommunityLoginContext()
	{
		return commLoginCtx;
	}
	
	public boolean isHandled() 
	{
		return isHandled;
	}
	
	public void setIsHandled(boolean isHandled)
	{
		this.isHandled = isHandled;
	}
	
}
