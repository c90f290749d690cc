package com.ibm.rtc.meetings.shelf;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that tie meeting servers to communities and turn room URLs into ShelfMeeting
 * values.
 */
public class ShelfUtils {
	// logging
	private static final Logger logger = Logger.getLogger(ShelfUtils.class.getName());

	
	/*
	 * Is the community for this meeting server logged in?
	 */
	public static boolean isServerCommunityLoggedIn(String meetingServerId) {
		// An unknown server id gives false. With custom credentials, any logged-in community
		// counts, whatever its host.
		boolean isLoggedIn = false;
		MeetingServerConfig meetingConfig = PreferencesUtil.getServerById(meetingServerId);
		if (meetingConfig != null) {
			if (meetingConfig.useCustomCredentials()) {
				// check all communities and see if any of them are logged in
				isLoggedIn = CommunityUtil.isAnyCommunityLoggedIn();
			} else {
				Community community = ShelfUtils.getCommunityForServer(meetingServerId);

				if (community != null) {
					isLoggedIn = community.isLoggedIn();
				}
			}
		}
		return isLoggedIn;
	}

	/*
	 * Does the community for this meeting server exist?
	 */
	public static boolean doesCommunityForServerExist(MeetingServerConfig meetingConfig) {
		// Matches on host name only, ignoring case. Login state and custom credentials are not
		// considered here.
		boolean doesExist = false;
		if (meetingConfig == null) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("meetingConfig was null"); //$NON-NLS-1$
			}
			return doesExist;
		}
		
		// iterate through all communities looking for one with matching host names
		String meetingServerHost = meetingConfig.getCommunityServerHostName();
		// The raw cast assumes every community is a CommunityInternal, which is needed to read
		// getHost().
		List<CommunityInternal> commList = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
		
		Iterator<CommunityInternal> commIter = commList.iterator();
		while (commIter.hasNext()) {
			CommunityInternal comInt = commIter.next();
			String comServerHost = comInt.getHost();
			
			if (comServerHost.equalsIgnoreCase(meetingServerHost)) {
				doesExist = true;
				break;
			}
		}
	    return doesExist;
	}

	
	/*
	 * Returns the community associated with a given meeting server id
	 */
	public static Community getCommunityForServer(String serverId) {

		// Returns null for an unknown server or when nothing matches. With custom credentials, the
		// first logged-in community wins, whatever its host. Otherwise it is the first community
		// whose host equals the configured one exactly, whether or not it is logged in.
		Community connection = null;
		MeetingServerConfig serverConfig = PreferencesUtil.getServerById(serverId);
		if (serverConfig != null) {
			// try and get a community that matches the server host name we are using and we are logged in
			List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
			if (communities != null) {
				Iterator<CommunityInternal> communityIter = communities.iterator();
				while (communityIter.hasNext()) {
					CommunityInternal thisCom = communityIter.next();
					// look for the community with this host name OR with any credentials if we are using the generic ones for this server
					if (serverConfig.useCustomCredentials()) {
						// look for any logged in community
						if (thisCom.isLoggedIn()) {
							connection = (Community) thisCom;
							break;
						}
						
					} else if (thisCom.getHost().equals(serverConfig.getCommunityServerHostName())) { 
						// does this community have the same server hostname?
						connection = (Community) thisCom;
						break;
					}
				}
			}
		}

		return connection;
	}
	
	/*
	 * Is the community connected for the last active meeting server?
	 */
	public static boolean isCommunityServerForLastActiveMeetingServerLoggedIn() {
		
		// With no last active server configured, the answer is false.
		MeetingServerConfig serverConfig = PreferencesUtil.getLastActiveServerConfig();
		if (serverConfig != null) {
			return ShelfUtils.isServerCommunityLoggedIn(serverConfig.getMeetingServerId());
		}

		return false;
	}
	
	/*
	 * Fill a meeting room from a room URL
	 */
	public static boolean fillMeetingRoomFromURL(ShelfMeeting room, String roomURL) {
		
		// make sure we have stuff to work with
		if (room == null || roomURL == null || roomURL.length() == 0)
			return false;
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ShelfUtils.class.getName(), "fillMeetingRoomFromURL", roomURL); //$NON-NLS-1$
		}

		// decode the room URL
		try {
			// If decoding fails, the failure is logged and the raw URL is parsed as given.
			roomURL = URLDecoder.decode(roomURL, "UTF-8"); //$NON-NLS-1$
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}

		final String PROTOCOL_SEPERATOR = "://"; //$NON-NLS-1$
		final String URL_ROOM_MARKER = "/stmeetings/room/"; //$NON-NLS-1$

	    String serverName = "";    
	    String serverPort = "";
	    String serverURL = "";
	    String joinPath = "";
	    
	    int roomMarkerPos = roomURL.indexOf(URL_ROOM_MARKER);
	    if (roomMarkerPos != -1) {
			// parse out 
	    	
	    	// URL format looks like this ...https://<server>:<port>/stmeetings/room/<owner>/<permaname>
	    	String path = roomURL.substring(roomMarkerPos + URL_ROOM_MARKER.length());
	    	// path looks like this <owner>/<permaname>
	    	serverURL = roomURL.substring(0, roomMarkerPos);
	    	// server URL looks like this https://<server>:<port>
			// make sure the string matches the expected format
			int pos = roomURL.indexOf(PROTOCOL_SEPERATOR);
			if (pos == -1) {
				return false;
			}
			String serverInfo = roomURL.substring(pos + PROTOCOL_SEPERATOR.length(), roomMarkerPos);
			// Splits at the first colon. Without a colon, the port stays an empty string.
			pos = serverInfo.indexOf(':');
			if (pos != -1) {
				serverName = serverInfo.substring(0, pos);
				serverPort = serverInfo.substring(pos + 1);
			} else {
				serverName = serverInfo;
			}
	    	
			// Segments after the permaname are ignored. The owner segment sets both the chair and
			// the chair meeting server id.
			String[] parts = path.split("/"); //$NON-NLS-1$
			// owner and permaname are both required
			if (parts.length < 2) {
				return false;
			}
			String normalPrefix = "stmeetings/"; //$NON-NLS-1$
			// The join path is everything after the first "stmeetings/", so it starts at "room/".
			int joinStartPos = roomURL.indexOf(normalPrefix);
			joinPath = roomURL.substring(joinStartPos + normalPrefix.length());
			
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Setting JoinPath to be ("+joinPath+")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			room.setCalendarMeetingRoomJoinPath(joinPath);
			room.setServerURL(serverURL);
			room.setChair(parts[0]);
			room.setPermanentRoomIdentifier(parts[1]);
			room.setChairMeetingServerId(parts[0]);
			room.setServerName(serverName);
			room.setServerPort(serverPort);
			
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ShelfUtils.class.getName(), "fillMeetingRoomFromURL"); //$NON-NLS-1$
			}
			return true;
		}
		
		return false;
	}
	
	/*
	 * Given a room URL, try to launch the room
	 * requireKnownServer - if set to true then the server from the URL must be known to us via PreferencesUtil
	 */
	public static boolean launchRoomFromURL(String roomURL, boolean requireKnownServer) {

		ShelfMeeting meetingRoom = new ShelfMeeting();
		if (!ShelfUtils.fillMeetingRoomFromURL(meetingRoom, roomURL))
			return false;
		
		// Only the server name taken from the URL is checked against the known servers.
		if (requireKnownServer && !PreferencesUtil.isMeetingServerDefinedByURL(meetingRoom.getServerName()))
			return false;
		
		return MeetingShelfController.getDefault().launchShelfMeeting(meetingRoom, false);
	}
	
	/*
	 * Strips the part from '@' on when the name contains '=' or '/'; otherwise the name is returned unchanged.
	 */
	public static String stripDomainFromConMail(String mail) {
		// only names containing '=' or '/' get cut at the '@'
		if ((mail.indexOf('=') != -1) || (mail.indexOf('/') != -1)) {
			int atIndex = mail.indexOf('@');
			if (atIndex != -1) {
				mail = mail.substring(0, atIndex);
			}
		}
		return mail;
	}

	/*
	 * Get the service provider matching the ID
	 */
	public static ServiceProvider getServiceProviderForId(String id) {
		// Returns null when there are no providers or no id matches; the first match wins, and a
		// null id never matches.
		List<ServiceProvider> svcProviders = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
		ServiceProvider provider = null;
		
		if (svcProviders.size() == 0) {
			return provider;
		}
		
		Iterator<ServiceProvider> serviceIter = svcProviders.iterator();
		while (serviceIter.hasNext()) {
			ServiceProvider svcProvider = serviceIter.next();
			if (svcProvider.getId().equals(id)) {
				provider = svcProvider;
				break;
			}
		}
		return provider;
	}
}
