package com.ibm.rtc.meetings.core;

import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtc.meetings.core.content.ContentCreatorFactory;
import com.ibm.rtc.meetings.services.ServiceRegistry;
import com.ibm.rtc.meetings.util.IUserDisplayNameProvider;
import com.ibm.rtccore.RtcController;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This is the primary interface through which participants and others interact with the meeting engine. 
 *
 */
public interface Session {

	/**
	 * Initialize service registry and other internal properties.
	 */
	public void init();

	/**
	 * Service registry for the session
	 * @return
	 */
	public ServiceRegistry getServiceRegistry();	

	/**
	 * Refreshes the meeting meta data : Manager, owner ids
	 */
	public void refreshMeetingMetaData();

	/**
	 * Refreshes the meeting meta data : 
	 *  @param notify
	 */
	public void refreshMeetingMetaData(boolean notify);

	/**
	 * @return if the room is password protected
	 */
	public boolean isRoomPasswordProtected();

	/**
	 * Edit meeting details
	 * 
	 * @param editedData - name,value map with fields to edit. values:
	 * 		  uid - space id,
	 *        name - space new name,
	 *        pass - space new password.
	 */
	public void editSpaceDetails(Map<String, String> editedData);

	/**
	 * Change meeting password
	 * 
	 * @param newPassword - new password in clear text
	 */
	public void changeSpacePassword(String newPassword);

	/**
	 * Authenticate and join the meeting
	 * 
	 * @param userName
	 *            User name or null if anonymous
	 * @param password
	 *            Password
	 */
	public void login(String userName, String password);

	/**
	 * Get the external meeting url.
	 * 
	 * @return The external meeting URL.
	 */
	public String getExternalMeetingUrl();

	/**
	 * Login the community server without passing the username or password.
	 */
	public void login();

	/**
	 * Join the meeting
	 * @param password 
	 * 
	 */
	public void join(String password);
	
	/**
	 * Join the meeting
	 * 
	 */
	public void join();

	/**
	 * Rejoin the logged in session and sends
	 * the current information of the session.
	 * @param spaceId
	 * @param userName
	 * @param password
	 * @param ownerId
	 */
	public void rejoin(String spaceId, String userName, String password, String ownerId);
	
	/**
	 * Leave the meeting
	 * 
	 */
	public void leave();

	/**
	 * Set the Display Name Provider for meetings.
	 * 
	 * @param provider The IUserDisplayNameProvider to be used by all controllers.
	 * 
	 */
	public void setDisplayNameProvider(IUserDisplayNameProvider provider);

	/**
	 * Get the IUserDisplayNameProvider currently set on the session.
	 * 
	 * @return The IUserDisplayNameProvider currently set in the session.
	 */
	public IUserDisplayNameProvider getDisplayNameProvider();
	

	/**
	 * Session specific notification center to subscribe to events published 
	 * in the session
	 * 
	 * @return
	 */
	public NotificationCenter getNotificationCenter();
	
	/**
	 * Returns the access to this http connection manager.
	 * @return
	 */
	public HttpClientManager getHttpClientManager();

	/**
	 * Get the meetings ID
	 * 
	 * @return The meeting ID
	 */
	public String getSpaceId();

	/**
	 * Get the meetings ownerId
	 * 
	 * @return The meeting owner ID
	 */
	public String getSpaceOwnerId();

	/**
	 * Get the meetings permanent name
	 * 
	 * @return The permanent Name of the meeting
	 */
	public String getSpacePermaName();

	/**
	 * Get the meetings owner's display name
	 * 
	 * @return The meeting owner's display name
	 */
	public String getSpaceOwnerDisplayName();

	/**
	 * Return the creator of the meeting.
	 * @return The creator of the meeting.
	 */
	public String getSpaceCreator();

	/**
	 * Get the room name
	 * 
	 * @return The meeting's name
	 */
	public String getSpaceDisplayName();

	/**
	 * Get the allowed max room library size
	 * 
	 * @return The room size in Bytes
	 */
	public double getRoomLibrarySize();

	/**
	 * Does the meeting need to be optimized in large meeting mode ?
	 * 
	 * @return True if the meeting needs to be optimized in large meeting mode.  False, otherwise.
	 */
	public boolean getOptimizeForLargeMeeting();
	

	public boolean isMtgModeSwitched();

	/**
	 * @return The RTC controller
	 */
	public RtcController getRtcController();

	/**
	 * Get the authenticated user name
	 * 
	 * @return The user name
	 */
	public String getUserName();

	/**
	 * Get the content controller.
	 * 
	 * @return the content controller
	 */
	public ContentController getContentController();

	/**
	 * Get the host URL
	 * 
	 * @return the host URL
	 */
	public String getHostURL();

	/**
	 * Get the server host name
	 * 
	 * @return The server host name
	 */
	public String getHostName();

	/**
	 * Get the server port used
	 * 
	 * @return the server port
	 */
	public String getServerPort();

	/**
	 * Get the display name on which the user would like to be identified with
	 * 
	 * @return the user's display name
	 */
	public String getUserDisplayName();
	
	/**
	 * Set the display name on which the user would like to be identified with	 
	 * @param userDisplayName
	 */
	public void setUserDisplayName(String userDisplayName);

	/**
	 * Get the user cache base directory (may be null)
	 * 
	 * @return the user cache base directory
	 */
	public File getBaseDirectory();

	/**
	 * @return the strategy context for the current session
	 */
	public Object getContext();

	/**
	 * Set an appropriate strategy context for the session
	 * A> Room Client
	 * B> Room Component
	 * 
	 * @param object of a particular clients strategy 
	 */
	public void setContext(Object object);

	/**
	 * Set the wandering mode.
	 * 
	 * @param isMobileClient
	 */
	public void setWanderingMode(boolean isMobileClient);

	public boolean isWandering();
	
	/**
	 * @return if meeting visibility is set to hidden
	 */
	public boolean isSpaceHidden();
	
	/**
	 * @return True if the meeting is a cloud meeting.  False it's an on-premise meeting.
	 */
	public boolean isCloudSpace();
	
	/**
	 * @return true if video is allowed in meeting
	 */
	public boolean isRoomVideoAllowed();

	/**
	 * @return
	 * true if room is access-controlled
	 */
	public boolean isRoomInManagedAccessMode();
	

	/**
	 * Get the space password.
	 * 
	 * @return
	 */
	public String getSpacePassword();
	

	/**
	 * @return the user password, or null if the user did not provide one.
	 */
	public String getUserPassword();

	/**
	 * A raw List; unlike updateManagers, no element type is declared here.
	 */
	public List getManagers();

	/**
	 * @return the conferencing information such as country, dial-in phone number, access code.
	 * If none exists, then return null.
	 */
	public String getConferencingInfo();

	/**
	 * Return Call data JSON string
	 * @return
	 */
	public String getCallData();

	
	public void updateManagers(List<String> mgrIds, List<String> mgrNames, boolean notify);
	
	public void addController(Controller controller);
	
	/**
	 * Returns Object, so callers must cast to the controller type they expect.
	 */
	public Object getController(String id);
	
	public void initControllers();
	
	public void startControllers();

	public String getMeetingDescription();

	/**
	 * Values are stored as Object; getData callers cast back to the stored type.
	 */
	public void setData(String key, Object value);
	
	public Object getData(String key);
	
	
	public ContentCreatorFactory getContentCreatorFactory();
	
	public void setFullScreen(final boolean isFullScreen);
	public boolean isFullScreen();
	
	public void fetchRoomPolicies();
	
	/**
	 * Set a property on the session.
	 * 
	 * If the property with the name is already there,
	 * the value will be overwritten.
	 * 
	 * @param name - Name of the property
	 * @param value - Value of the property to set
	 */
	public void setProperty(String name, Object value);
	
	/**
	 * Get a property on the session.
	 * 
	 * @param name - Name of the property associated
	 * @return The value of the property that was set
	 * 
	 * If the property hadn't been set, null will be returned
	 */
	public Object getProperty(String name);

	/**
	 * Get the version of the server this session is connected to.
	 * @return
	 */
	public Properties getServerVersionProperties();

	/**
	 * Indicate whether the server hosting this meeting is associated with a community
	 * server (i.e - is it under the purview of a community server for security/session
	 * information).
	 * @return true if the server is associated with a community
	 * server.  false otherwise.
	 */
	public boolean isAssociatedWithCommunityServer();

	/**
	 * A long count, set through setActiveUserCount.
	 */
	public long getActiveUserCount();

	public void setActiveUserCount(long value);
	
	public String getAccessControlPolicy();
	
	public boolean isRoomManagedAccess();
	
	public String[] getInitManagers();
	
	/**
	 * Retrieves the active access control policy id from the server
	 * 
	 * @return the active access control policy id
	 */
	 String getCurrentAccessControlPolicy();
	 
	/**
	 * Updates the access control policy
	 * 
	 * @param policy
	 */
	void updateAccessPolicy(String policy);
	public String getOrg();
	
	public boolean isFromStartup();
	
	public void setFromStartup(boolean value);
}
