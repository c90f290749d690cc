package com.ibm.collaboration.realtime.im.community;

/**
 * Type codes 1 to 6 reuse small integers that other CommunityEvent subclasses also use, so check
 * the event class before comparing the type. Error types carry errorMsg, and token types carry
 * loginToken and loginTokenType.
 */
public class CommunityLifecycleEvent extends CommunityEvent 
{
	/**
	 * Type indicates the community lifecycle event: create, update, or delete.
	 */
	public static final int TYPE_CREATE = 1;
	public static final int TYPE_UPDATE = 2;
	public static final int TYPE_DELETE = 3;
	
	/**
	 * Community lifecycle event's error for when an operation fails.
	 */
	public static final int TYPE_ERROR = 4;

	/*
	 * Login token properties.
	 */
	public static final int TYPE_LOGIN_TOKEN_GENERATED = 5;
	public static final int TYPE_GENERATE_LOGIN_TOKEN_FAILED = 6;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * getCommunity returns this as the wider Community type.
	 */
	private final CommunityInternal community;
	/**
	 * Null when the three-argument constructor is used.
	 */
	private String errorMsg;
	
	/**
	 * Both stay null unless the six-argument constructor supplies them.
	 */
	private String loginToken = null;
	private String loginTokenType = null;
	
	/**
	 * Constructor
	 * 
	 * @param source Source object for this event.
	 * @param type Event type.
	 * @param community Community that is loading or unloading.
	 */		
	public CommunityLifecycleEvent(Object source, int type, CommunityInternal community) 
	{
		// community must be non-null, because its id is read for the superclass call before any
		// field is set.
		super(source, type, community.getId());
		this.community = community;
	}
	
	/**
	 * Constructor
	 * 
	 * @param source Source object for this event.
	 * @param type Event type.
	 * @param community Community that is loading or unloading.
	 * @param errorMsg The error message associated with this event.
	 */
	public CommunityLifecycleEvent(Object source, int type, CommunityInternal community, String errorMsg)
	{
		super(source, type, community.getId());
		this.errorMsg = errorMsg;
		this.community = community;		
	}
	
	/**
	 * Constructor
	 * 
	 * @param source Object that fired the event.
	 * @param type Type of community lifecycle event: TYPE_CREATE, TYPE_UPDATE, TYPE_DELETE, TYPE_ERROR.
	 * @param community A community affected by the lifecycle event. 
	 * @param errorMsg The error message associated with this event.
	 * @param loginToken The generated login token or null.
	 * @param loginTokenType Value indicating the the source name of the token.
	 */
	public CommunityLifecycleEvent(Object source, int type, CommunityInternal community, String errorMsg, String loginToken, String loginTokenType)
	{
		super(source, type, community.getId());
		this.errorMsg = errorMsg;
		this.community = community;
		this.loginToken = loginToken;
		this.loginTokenType = loginTokenType;	
	}	

	/**
	 * @return The community affected by this event.
	 */
	public Community getCommunity()
	{
		return this.community;
	}
	
	/**
	 * Get the error message associated with this event. 
	 * @return The error message or null.
	 */
	public String getErrorMessage()
	{
		return this.errorMsg;
	}
	
	/**
	 * @return The login token that was generated or null.
	 */
	public String getLoginToken() 
	{
		return loginToken;
	}
	
	/**
	 * @return A value indicating the source name of the login token. This is meaningful only if we are
	 * generating a token so a service or plugin can associate a token with an entity for which it was generated.
	 */
	public String getLoginTokenType()
	{
		return loginTokenType;
	}
}
