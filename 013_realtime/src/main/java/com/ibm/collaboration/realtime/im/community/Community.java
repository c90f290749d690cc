package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * This is the main interface representing an Sametime community.
 * <p>
 * To login to the community, call the {@link #login()} method.
 * Progress of the login is reported to {@link CommunityListener} objects.
 * </p>
 * <p>
 * The {@link #getRtcSession()} method can be called to get at the 
 * {@link RtcSession} corresponding to this community.  This can be used
 * to start using the realtime APIs.
 * </p>
 * 
 * <h3>Community Statuses</h3>
 * The following status constants are supported when setting on the community.<br/>
 * <ul>
 * <li>{@link #STATUS_AVAILABLE}</li>
 * <li>{@link #STATUS_AVAILABLE_MOBILE}</li>
 * <li>{@link #STATUS_AWAY}</li>
 * <li>{@link #STATUS_AWAY_MOBILE}</li>
 * <li>{@link #STATUS_DND}</li>
 * <li>{@link #STATUS_DND_MOBILE}</li>
 * <li>{@link #STATUS_IN_MEETING}</li>
 * <li>{@link #STATUS_IN_MEETING_MOBILE}</li>
 * <li>{@link #STATUS_OFFLINE}</li>
 * <li>{@link #STATUS_IDLE}</li>
 * </ul>
 */
public interface Community
{
	/**
	 * The 'available' status
	 */
	public static final String STATUS_AVAILABLE = "active";
	
	/**
	 * The 'away' status
	 */
	public static final String STATUS_AWAY = "away";

	/**
	 * The 'in a meeting' status.
	 */
	public static final String STATUS_IN_MEETING = "inMeeting";

	/**
	 * The 'do not disturb' status.
	 */
	public static final String STATUS_DND = "busy";

	/**
	 * The 'available' status from a mobile device.
	 */
	public static final String STATUS_AVAILABLE_MOBILE = "mobile active";

	/**
	 * The 'away' status from a mobile device.
	 */
	public static final String STATUS_AWAY_MOBILE = "mobile away";

	/**
	 * The 'in a meeting' status from a mobile device.
	 */
	public static final String STATUS_IN_MEETING_MOBILE = "mobile meeting";

	/**
	 * The 'do not disturb' status from a mobile device.
	 */
	public static final String STATUS_DND_MOBILE = "mobile busy";

	/**
	 * The 'offline' status.
	 */
	public static final String STATUS_OFFLINE = "offline";

	/**
	 * The 'idle' status.
	 */
	public static final String STATUS_IDLE = "idle";

	/**
	 * Use to add a community listener.
	 * @param listener the listener
	 */
	public void addListener(CommunityListener listener);

	
	/**
	 * Use to remove the given community listener.
	 * @param listener the listener
	 */
	public void removeListener(CommunityListener listener);

	
	/**
	 * Use to get the id for this community.
	 * @return the id
	 */
	public String getId();

	
	/**
	 * Use to get the login name for this community.  This is used to login to the community.
	 * @return the user name
	 */
	public String getUsername();

	
	/**
	 * Use to get the userId for this community.
	 * @return the user id
	 */
	public String getUserId();

	
	/**
	 * Use to get the primary email address associated with this community.
	 *
	 * @return the primary email
	 */
	public String getEmail();

	
	/**
	 * Use to get the host for this community.
	 * @return the host
	 */
	public String getHost();

	
	/**
	 * Use to login to the community.
	 * @throws CommunityLoginException
	 */
	public void login() throws CommunityLoginException;

	
	/**
	 * Use to logout of the community.
	 */
	public void logout();

	
	/**
	 * Use to determine if the community is logged in.
	 * @return true if logged in
	 */
	public boolean isLoggedIn();

	
	/**
	 * Use to determine if the community is currently trying to log in.
	 * @return true if logging in
	 */
	public boolean isLoggingIn();

	
	/**
	 * Use to get the optional service defined by the given service id.
	 * @param serviceId the service keyId
	 * @return the optional service, or null
	 */
	public Object getService(String serviceId);

	
	/**
	 * Use to get the current community status.
	 * @return the status
	 * @see #setStatus(String)
	 */
	public String getStatus();

	
	/**
	 * Use to set the current community status.
	 * @param status the new status
	 * @see #getStatus()
	 */
	public void setStatus(String status);

	/**
	 * Use to set the current community status, using a custom message.
	 * @param status the new status
	 * @param message a text custom message about the status
	 * @see #setStatus(String)
	 */
	public void setStatus(String status, String message);
	
	
	/**
	 * Use to get the <code>RtcSession</code> associated with this community.
	 * @return realtime session
	 * @see CommunityInternal#getPresenceService()
	 * @see CommunityInternal#getMeetingService()
	 */
	public RtcSession getRtcSession();
	
	/**
	 * Return a token which can be stored and used for login to the community at a later time
	 * @return String login token.
	 */
	public String getLoginToken();
	
	/**
	 * Get the loginToken type
	 * @return The login token type
	 */
	public String getLoginTokenType();
	
	/***
	 * Returns the server community Id
	 **/
	public String getServerCommunityId();

	/**
	 * Returns the server's version as "major,build", or "unknown" before a sign-in has given it
	 **/
	public String getServerVersion();
}
