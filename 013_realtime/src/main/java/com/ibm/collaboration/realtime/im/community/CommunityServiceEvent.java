package com.ibm.collaboration.realtime.im.community;

public class CommunityServiceEvent extends CommunityEvent 
{
	/**
	 * Type indicates the type of community service event. 
	 */
	public static final int TYPE_SERVICE_LOADED = 1;
	
	/**
	 * Indicates that the presence service is down. 
	 */
	public static final int TYPE_PRESENCE_SERVICE_DOWN = 5;
	/**
	 * Alias with the same value, 5, so either constant matches the same events. The same holds for
	 * the UP pair, 6.
	 */
	public static final int TYPE_PRESENCE_SVC_DOWN = TYPE_PRESENCE_SERVICE_DOWN;
	
	/**
	 * Indicates that the presence service is up. 
	 */
	public static final int TYPE_PRESENCE_SERVICE_UP = 6;
	public static final int TYPE_PRESENCE_SVC_UP = TYPE_PRESENCE_SERVICE_UP;	
	
	/**
	 * Null unless setService is called, because the constructor never sets it.
	 */
	private Object service;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 * 
	 * @param source Source object for this event.
	 * @param type Type of community service event - one of TYPE_SERVICE_LOADED, TYPE_PRESENCE_SERVICE_DOWN, TYPE_PRESENCE_SERVICE_UP.
	 * @param communityId Id of the community for which this service was started.
	 */
	public CommunityServiceEvent(Object source, int type, String communityId)
	{
		super(source, type, communityId);
	}
	
	public void setService(Object service) {
		this.service = service;
	}
	
	public Object getService() {
		return service;
	}
}
