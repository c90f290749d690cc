/*
 * Keeps the meeting's participant and invitee lists in step with the shared "UserMap" container
 * and the lower-hands channel, and links each participant to a presence object for status, photo
 * and directory data. processUpdate passes every Update through processParticipants, which handles
 * bare user entries that add or remove people, then processAttributes, which handles
 * "user.attribute" entries such as invited, userInfo and handRaise, then processChannelUpdates,
 * which handles lower-hand requests. The results become notification-center events and, outside
 * large-meeting mode, system messages. Presence lookups first search the known communities for a
 * Person and otherwise ask a live-name resolver, whose answers return through
 * processLiveNameStatusChange. init must run before updates arrive, because it creates the self
 * participant, the system message controller and the image manager; after stop nulls the
 * participant map, lookups find nobody.
 */
package com.ibm.rtc.meetings.participants;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ejectuser.EjectUserHandler;
import com.ibm.rtc.meetings.participants.strings.LogMessages;
import com.ibm.rtc.meetings.util.IUserDisplayNameProvider;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Registered with the session as its display-name provider, so getDisplayNameForUser answers for
 * users both inside and outside the meeting.
 */
public class ParticipantListController extends
	AbstractRtc4webController implements
	IUserDisplayNameProvider {

	private Logger logger = Logger.getLogger(ParticipantListController.class
			.getName());

	// ------------------------------------------------------------------------
	// Static properties
	// ------------------------------------------------------------------------

	public static final String CONTROLLER_ID = "com.lotus.sametime.meeting.participants";

	/**
	 * Messages on this channel carry a "senderId"; an empty senderId addresses every client, and
	 * any other value addresses the client whose own user name matches it.
	 */
	public static final String LOWER_HANDS_CHANNEL = "meetings.channel.handLower";

	/**
	 * Keys in this container are either a bare user name, whose value equals the key, or
	 * "userName.attributeName", split at the last dot.
	 */
	public static final String USER_MAP = "UserMap";

	/**
	 * Appended to the session host URL with the URL-encoded user name; the JSON reply's "cn" value
	 * is read as the display name.
	 */
	private static final String USERINFO_REQUEST = "/userinfo/search?mode=email&searchText=";

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------

	public ParticipantListController() {
		super(CONTROLLER_ID);
		inviteesByName = new HashMap<String, Participant>();
		// The participant, offline-cache and listener maps are concurrent because the first update
		// thread, Eclipse Jobs and presence callbacks all read and write them; the invitee map is
		// a plain HashMap.
		participantsByName = new ConcurrentHashMap<String, Participant>();
		offlineParticipantCacheById = new ConcurrentHashMap<String, Participant>();
		personStatusChangeListeners = new ConcurrentHashMap<String, StatusChangePropertyListener>();
		// Read once here; when true, processUserInfo resolves every participant's presence even in
		// large-meeting mode.
		ignoreLargeMeetingMode = Activator.getDefault().getPrefAsBoolean("overrideLargeMeetings");

	}

	// ------------------------------------------------------------------------
	// Methods - init
	// ------------------------------------------------------------------------

	public void init(Session session) {
		super.init(session);
		// Set up before any participant exists, so that name lookups during the first update can
		// fall back to the resolver.
		createLiveNameResolver();
		systemMessageController = new ParticipantSystemMessageController(
				session);

		participantImageManager = new ParticipantImageManager(session);
		
		// sign up notifications
		NotificationHandler hdlr = new NotificationHandler();
		// The notification data for "Raise Hand" must be a Boolean; DoHandRaiseListener casts it
		// and sends its string form.
		session.getNotificationCenter().addNotificationListener(
				"Raise Hand", new DoHandRaiseListener());
		session.getNotificationCenter().addNotificationListener(
				"aboutToLeaveSession",
				new SessionLeaveHandler());

		session
				.getNotificationCenter()
				.addNotificationListener(
						"CommunityForMeetingLoggedIn",
						hdlr);

		session.getNotificationCenter().addNotificationListener(
				"CommunityForMeetingLoggedOut", hdlr);
		
		session.getNotificationCenter().addNotificationListener(
				"roomInfoRefreshed", hdlr);


		// The local user joins the participant map at once; when the server later sends the bare
		// entry for the same name, addParticipant returns this same object instead of creating a
		// second one.
		setSelf(addParticipant(getSession().getUserName(), getSession()
				.getUserDisplayName()));
		
		ejectUserHandler = new EjectUserHandler(session);
		session.getNotificationCenter().addNotificationListener(
				"ParticipantsEjectUsers", ejectUserHandler);
		
		// Done last so the session only asks for display names once the participant map and self
		// exist.
		session.setDisplayNameProvider(this);
	}

	public void start() {
		super.start();

		// Remembers the mode at start, so that handleRoomInformationChanged can notice when a room
		// refresh switches large-meeting mode off.
		isLargeMeetingMode = getSession().getOptimizeForLargeMeeting();

	}

	// ------------------------------------------------------------------------
	// Methods - stop
	// ------------------------------------------------------------------------

	public void stop() {
		// Listeners are detached from their Person objects before the map is cleared, otherwise
		// the Person objects would keep calling back into a stopped controller.
		for (String key : personStatusChangeListeners.keySet()) {
			StatusChangePropertyListener listener = personStatusChangeListeners
					.get(key);
			if (listener.person != null) {
				listener.person.removePropertyChangeListener(listener);
			}
		}
		personStatusChangeListeners.clear();
		// Nulling the map makes removeParticipant return before it reaches this map, since it
		// checks participantsByName first.
		personStatusChangeListeners = null;

		for (String participantId : participantsByName.keySet()) {
			Participant participant = participantsByName.get(participantId);
			// Each remaining participant is disposed here, while removals during the meeting are
			// disposed in processParticipantsRemoved.
			participant.dispose();
		}
		if (participantImageManager != null) {
			participantImageManager.dispose();
		}
		if (systemMessageController != null) {
			systemMessageController.dispose();
		}

		participantsByName.clear();
		// After this, getParticipantByName returns null and getParticipants returns an empty array
		// for updates that arrive late.
		participantsByName = null;
		
		// Made by init, which a room left before it was joined never ran.
		if (ejectUserHandler != null) {
			ejectUserHandler.stop();
		}
		destroyLiveNameResolver();

		self = null;
	}

	// ------------------------------------------------------------------------
	// Methods - Public methods
	// ------------------------------------------------------------------------

	public Collection<Participant> getInvitedParticipants() {
		return inviteesByName.values();
	}

	/**
	 * Meeting participants are answered first, with their user name when no display name is set;
	 * anyone else goes through the offline lookup chain.
	 */
	public String getDisplayNameForUser(String username) {
		Participant participant = getParticipantByName(username);
		String res = null;
		if (participant != null) {
			res = participant.getDisplayName();
			if (res == null) {
				res = participant.getName();
			}
		} else {
			res = getOfflineUserDisplayName(username);
		}
		return res;
	}

	/**
	 * Checks the offline cache, then every known community, then the HTTP user-info search. Only
	 * non-null names are cached, so a user nobody can resolve is searched again on every call,
	 * while a cache hit returns its stored name even when that is null.
	 */
	private String getOfflineUserDisplayName(String username) {
		String displayName = null;
		Participant p = offlineParticipantCacheById.get(username);
		if (p != null) {
			String name = p.getDisplayName();
			if (name != null) {
				displayName = name;
			}
		} else {
			Person person = lookForPersonInAllCommunities(username);
			if (person != null) {
				createOfflineUser(username, person.getDisplayName());
				displayName = person.getDisplayName();
			} else {
				// Reached only when no community knows the user, so this network request runs on
				// the caller's thread.
				String lookedUpDisplayName = lookupUserInfo(username); 
				if (lookedUpDisplayName != null) {
					createOfflineUser(username, lookedUpDisplayName);
				}
				displayName = lookedUpDisplayName;
			}
		}
		return displayName;
	}

	private void createOfflineUser(String username, String displayName) {
		Participant p = new Participant(username, displayName, this);
		offlineParticipantCacheById.put(username, p);

	}

	private String lookupUserInfo(String username) {
		String hostUrl = getSession().getHostURL();
		String encodedUsername = username;
		if (username != null) {
			try {
				encodedUsername = URLEncoder.encode(username, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}
		String url = hostUrl + USERINFO_REQUEST + encodedUsername;
		GetMethod method = new GetMethod(url);
		UserInfoResponseHandler handler = new UserInfoResponseHandler();
		getSession().getHttpClientManager().execMethod(method, handler);
		// Read immediately after execMethod returns, so the name stays null unless the handler's
		// processResponse has already run by then.
		return handler.getDisplayName();

	}

	/**
	 * Collects the "cn" value from a user-info reply; one instance is made per lookup and read
	 * only once.
	 */
	private class UserInfoResponseHandler implements ResponseHandler {

		private String displayName = null;

		public String getDisplayName() {
			return this.displayName;
		}

		public void processResponse(int status, HttpMethod method) {
			if (status == HttpStatus.SC_OK) {
				String responseBody = getSession().getHttpClientManager().getResponseAsString(
						method);
				try {
					// A body that does not parse, or parses without "cn", leaves displayName null
					// and the caller treats the user as unknown.
					JSONObject json = JSONObject.parse(responseBody);
					if (json.containsKey("cn")) {
						displayName = (String) json.get("cn");
					}
				} catch (Exception e) {
					// ignore if not a valid json object
				}
			} else {
				// The reply body is read even on failure so it can be logged at FINER.
				String respBody = getSession().getHttpClientManager().getResponseAsString(
						method);
				if (logger.isLoggable(Level.FINER)) {
					logger
							.finer("Lookup offline user failed with status:"
									+ status + " and reason:" + respBody);
				}
			}
		}
	}

	public Participant[] getInvitees() {
		// Returns a fresh array, so callers may keep it while the invitee map changes.
		return inviteesByName.values().toArray(new Participant[0]);
	}

	/**
	 * Participants come first, then invitees; the result is a snapshot, not a live view.
	 */
	public Participant[] getAllParticipantsIncludingInvitees() {
		List<Participant> all = new ArrayList<Participant>();
		all.addAll(participantsByName.values());
		all.addAll(inviteesByName.values());
		return all.toArray(new Participant[0]);
	}
	
	/**
	 * Runs loadDirectoryInfo in an Eclipse Job so that community searches and DNS lookups do not
	 * block the caller.
	 */
	public void lookupDirectoryInfo(final Participant participant) {

		Job job = new Job("refresh livename") {

			protected IStatus run(IProgressMonitor monitor) {

				loadDirectoryInfo(participant);

				return Status.OK_STATUS;

			}

		};

		job.schedule();

	}

	/**
	 * Used after a community login and when large-meeting mode is switched off. The loop runs over
	 * the concurrent map's live values, so participants added or removed while the Job runs may or
	 * may not be visited.
	 */
	protected void resolveAllExistingNames() {
		Job job = new Job("refresh livenames") {
			protected IStatus run(IProgressMonitor monitor) {
				for (Participant participant : participantsByName.values()) {
					loadDirectoryInfo(participant);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Returns null if the session has no controller registered under CONTROLLER_ID; any other
	 * controller type there fails the cast.
	 */
	public static ParticipantListController getController(Session session) {
		return (ParticipantListController) session.getController(CONTROLLER_ID);
	}

	// ------------------------------------------------------------------------
	// Methods - Protected methods
	// ------------------------------------------------------------------------

	protected Participant addInvitee(String name) {
		if (name == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger
						.warning(LogMessages.warning_PARTICIPANT_CONTROLLER_INVITEE_NULL);
			}
			name = "";
		}
		Participant invitee = new Participant(name, name, this);
		inviteesByName.put(name, invitee);
		return invitee;
	}

	/**
	 * When the name is already known the existing participant is returned unchanged, so
	 * displayName is used only for new entries.
	 */
	protected Participant addParticipant(String name, String displayName) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Adding Participant: " + name);
		}
		Participant participant = getParticipantByName(name);
		if (participant == null) {
			// getParticipantByName(null) always returns null, so a null name reaches this branch
			// and is stored under "".
			if (name == null) {
				name = "";
				if (logger.isLoggable(Level.SEVERE)) {
					logger
							.severe(LogMessages.warning_PARTICIPANT_CONTROLLER_INVITEE_NULL);
				}
			}
			participant = new Participant(name, displayName, this);
			if (name != null && participant != null) {
				participantsByName.put(name, participant);
			}
		}
		return participant;
	}

	/**
	 * Add a participant as a "shadow": it is flagged as anonymous and as a
	 * shadow, and listeners are notified that it was added.
	 */
	public Participant addShadowParticipant(String name, String displayName) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info(NLS.bind(LogMessages.info_PARTICIPANT_CONTROLLER_SHADOW_ADDED, name,
					displayName));
		}

		if (name == null) {
			name = "";
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(LogMessages.warning_PARTICIPANT_CONTROLLER_INVITEE_NULL);
			}
		}

		Participant shadow = addParticipant(name, displayName);

		shadow.updateAttribute("isAnon", Boolean.TRUE, System
				.currentTimeMillis());
		shadow.updateAttribute("isShadow", Boolean.TRUE, System
				.currentTimeMillis());

		// Set before announcing, so listeners that receive the shadow already see it flagged as
		// requested.
		shadow.setUserInfoRequested(true);

		List<Participant> shadowList = new ArrayList<Participant>();
		shadowList.add(shadow);
		notifyParticipantAdded(shadowList);
		return shadow;
	}

	/**
	 * Remove the shadow participant held by the User List Control.
	 */
	public void removeShadowParticipant(String participantId) {
		// Only participants whose isShadow is true are removed; ordinary participants with the
		// same id are left alone and only logged.
		Participant shadow = getParticipantByName(participantId);

		if (shadow != null && shadow.isShadow()) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Removing shadow for participant <" + participantId
						+ ">,<" + shadow.getDisplayName() + ">");
			}
			// The list is built before removal so the notification still carries the participant
			// object after it leaves the map.
			List<Participant> l = new ArrayList<Participant>();
			l.add(shadow);
			removeParticipant(participantId, System.currentTimeMillis());
			getNotificationCenter().notify(this, "ParticipantRemoved",l);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("Ignoring request to remove participant <"
								+ participantId + ">");
			}
		}

	}

	/**
	 * Sends the "joined" system message unless the session is in large-meeting mode, then notifies
	 * listeners. Any invitee with the same name is then dropped locally and its "name.invited"
	 * entry is removed from the shared map, so other clients stop listing it as invited.
	 */
	private void notifyParticipantAdded(List<Participant> participantList) {

		if (!getSession().getOptimizeForLargeMeeting()) {
			systemMessageController.sendParticipantsAddedSystemNotification(
					participantList, true);
		}
		getNotificationCenter().notify(this, "ParticipantAdded",participantList);
		// Remove each participant from the list of invitees

		int size = participantList.size();
		for (int i = 0; i < size; i++) {
			Participant p = participantList.get(i);
			String key = p.getName();
			Participant p2 = inviteesByName.get(key);
			if (p2 == null) {
				continue;
			}
			inviteesByName.remove(key);
			removeAttributeRequest(p2, "invited");
		}
	}

	protected String getAttributeName(String participantId) {
		String re = null;
		int index = participantId.lastIndexOf(".");
		if (index != -1) {
			re = participantId.substring(index + 1, participantId.length());
		}
		return re;
	}

	/**
	 * 
	 * @param contactId
	 * @return Person object that matches contactId parameter in any of the
	 *         currently known communities
	 */
	private Person lookForPersonInAllCommunities(String contactId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"lookForPersonInAllCommunities", contactId);
		}

		// Find the community for this Person in the list of currently known
		// Communities

		PersonInternal person = null;

		List<CommunityInternal> communityList = CommunityUtil
				.getAllCommunities();

		for (CommunityInternal target : communityList) {

			// Need to get the Person object associated with this community
			person = PeopleUtil.findPerson(contactId, target.getId());
			if (person != null) {
				// This is the correct community
				// Register a watch on any changes to the Person object
				getPersonService().refreshWatch(person);
				break;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ParticipantListController.class.getName(), "lookForPersonInAllCommunities", person);
		}
		return person;

	}

	/**
	 * 
	 * @param contactId
	 * @param communityHostNameOrIp
	 * @param isAnonymous
	 * @return Person object that matches contactId parameter in the Community
	 *         whose host name or IP address matches communityHostNameOrIp
	 */
	private Person findPersonInSametimeCommunity(String contactId,
			String communityHostNameOrIp, boolean isAnonymous) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"findPersonInSametimeCommunity", new Object[] { contactId,
							communityHostNameOrIp });
		}
		// Find the community for this Person in the list of currently known
		// Communities

		PersonInternal person = null;

		List<CommunityInternal> communityList = CommunityUtil
				.getAllCommunities();

		CommunityInternal community = null;
		InetAddress parm = getInetAddress(communityHostNameOrIp, contactId);

		if (parm != null) {

			for (int i = 0; i < communityList.size(); i++) {
				CommunityInternal target = communityList.get(i);
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Checking for match against "
							+ target.getHost());
				}

				// Need to get IP address from other hostname
				InetAddress targetAddr = getInetAddress(target.getHost(),contactId);

				// Compare 2 Community objects using the hostname supplied in
				// the parameter
				if (target.getHost().equalsIgnoreCase(communityHostNameOrIp)) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Found a Match via hostname");
					}
					community = target;
					break;

					// Compare the resolved IP addresses
				} else if (parm.equals(targetAddr)) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Found a Match via IP Address");
					}
					community = target;
					break;
				}
			}

			// OK, we have the community we were looking for
			if (community != null) {
				// Uses getPerson here rather than the findPerson call used by the other searches.
				person = PeopleUtil.getPerson(contactId, community.getId());

				// Mark the Person as anonymous
				if (isAnonymous) {
					person.setIsAnonymous(true);
				}
			}
		}

		if (person != null) {
			// Now set up a watch on this person
			getPersonService().refreshWatch(person);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectionManager.class.getName(),
					"findPersonInSametimeCommunity", person);
		}
		return person;
	}

	/**
	 * Returns null when the name cannot be resolved or a security manager forbids the lookup. The
	 * communityId argument only fills the warning message.
	 */
	private InetAddress getInetAddress(String hostNameOrIp, String communityId) {
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(hostNameOrIp);
		} catch (UnknownHostException e) {
			// No problem, just means the host name can't be resolved
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(NLS.bind(LogMessages.warning_PARTICIPANT_CONTROLLER_COMMUNITYID_NULL,
						communityId, hostNameOrIp));
			}
		} catch (SecurityException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE,
						LogMessages.err_PARTICIPANT_CONTROLLER_SECURITY_FAILURE, e);
			}
		}
		return addr;
	}

	/**
	 * The reference id is matched only against community host names, case-insensitively, with no
	 * address resolution. The email is then looked up in that single community.
	 */
	private Person findPersonByEmail(String emailAddress,
			String referenceCommunityId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"findPersonInSametimeCommunity", new Object[] {
							emailAddress, referenceCommunityId });
		}

		// Find the community for this Person in the list of currently known
		// Communities
		PersonInternal person = null;

		List<CommunityInternal> communityList = CommunityUtil
				.getAllCommunities();
		CommunityInternal community = null;
		for (int i = 0; i < communityList.size(); i++) {
			CommunityInternal target = communityList.get(i);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Checking for match against " + target.getHost());
			}

			// Compare the reference community host name against available
			// community host names.

			if (target.getHost().equalsIgnoreCase(referenceCommunityId)) {
				// This is the correct community
				community = target;
				break;
			}
		}

		// Found it!
		if (community != null) {
			person = PeopleUtil.findPerson(emailAddress, community.getId());
		}

		// Now set up a watch on this person
		if (person != null) {
			getPersonService().refreshWatch(person);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectionManager.class.getName(),
					"findPersonInSametimeCommunity", person);
		}
		return person;
	}

	/**
	 * A null community id searches all communities, otherwise only the community whose host
	 * matches. A found Person gets one status listener per name, and repeat calls do not add more.
	 * When nothing is found the resolver is asked and null is returned; its answer arrives later
	 * through LiveNameListenerImpl.statusChanged.
	 */
	public LiveName getLiveNameWithEmail(String name,
			String sametimeCommunityId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"getLiveName", new Object[] { name, sametimeCommunityId });
		}

		LiveName ris = null;
		Person res = null;

		// Find the Person object corresponding to this user

		if (sametimeCommunityId == null) {

			res = lookForPersonInAllCommunities(name);
		} else {
			res = findPersonByEmail(name, sametimeCommunityId);
		}

		if (res != null) {

			// We found a Person so populate our Participant
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Person was found, registering change property listener");
			}
			ris = res;

			// Add a change listener looking for changes to \"status\"
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Registering new Property Change Listener ("
						+ name + ", " + res + ")");
			}

			if (!personStatusChangeListeners.containsKey(name)) {
				StatusChangePropertyListener spc = new StatusChangePropertyListener(
						name, res);
				personStatusChangeListeners.put(name, spc);
				res.addPropertyChangeListener(spc);
			}
		} else if (getLiveNameResolver() != null) {
			// Try looking it up through the Livename API
			if (logger.isLoggable(Level.FINER)) {
				logger
						.finer(name
								+ " was not found as a Person object, looking through live name resolver");
			}
			getLiveNameResolver().resolve(name);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger
					.exiting(ParticipantListController.class.getName(),
							"getLiveName", ris);
		}
		return ris;
	}

	/**
	 * Follows the same pattern as getLiveNameWithEmail but searches by contact id. Anonymous
	 * participants always use the host-based search, even with a null community id, so that the
	 * Person can be marked anonymous. The status listener is keyed by the participant's user name.
	 */
	public LiveName getLiveNameByContactId(Participant participant) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"getLiveName", new Object[] { participant.getName(),
							participant.getSametimeContactID(),
							participant.getSametimeCommunityId() });
		}

		LiveName ris = null;
		Person res = null;

		// Find the Person object corresponding to this user

		if ((participant.getSametimeCommunityId() == null)
				&& !participant.isAnonymous()) {

			res = lookForPersonInAllCommunities(participant
					.getSametimeContactID());

		} else {
			res = findPersonInSametimeCommunity(participant
					.getSametimeContactID(), participant
					.getSametimeCommunityId(), participant.isAnonymous());
		}

		if (res != null) {

			// We found a Person so populate our Participant
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Person was found, registering change property listener");
			}
			ris = res;

			// Add a change listener looking for changes to \"status\"
			if (logger.isLoggable(Level.FINER)) {
				logger
						.finer("Registering new Property Change Listener ("
								+ participant.getName() + ", "
								+ participant.getSametimeContactID() + ", "
								+ res + ")");
			}

			if (!personStatusChangeListeners
					.containsKey(participant.getName())) {
				StatusChangePropertyListener spc = new StatusChangePropertyListener(
						participant.getName(), res);
				personStatusChangeListeners.put(participant.getName(), spc);
				res.addPropertyChangeListener(spc);
			}
		} else if (getLiveNameResolver() != null) {
			// Try looking it up through the Livename API
			if (logger.isLoggable(Level.FINER)) {
				logger
						.finer(participant.getSametimeContactID()
								+ " was not found as a Person object, looking through live name resolver");
			}
			getLiveNameResolver().resolve(participant.getSametimeContactID());
		}

		if (logger.isLoggable(Level.FINER)) {
			logger
					.exiting(ParticipantListController.class.getName(),
							"getLiveName", ris);
		}
		return ris;
	}

	/**
	 * Clears only when both parts exist; the listener is removed before the references are dropped
	 * so the resolver stops calling back.
	 */
	protected void destroyLiveNameResolver() {
		if (resolver != null && liveNameListenerImpl != null) {
			resolver.removeLiveNameListener(liveNameListenerImpl);
			liveNameListenerImpl = null;
			resolver = null;
		}

	}

	protected PeopleServiceInternal getPersonService() {
		return PeopleUtil.getPeopleService();
	}

	/**
	 * Builds the listener, then asks the service hub for the live-name service. If the service is
	 * missing or the call fails, resolver stays null and getLiveNameResolver tries again on its
	 * next call.
	 */
	private void createLiveNameResolver() {

		if (logger.isLoggable(Level.FINE)) {
			logger.entering(ParticipantListController.class.getName(),
					"createLiveNameResolver");
		}

		// An existing listener and resolver mean the resolver was already set up. destroyLiveNameResolver
		// clears both the listener and the resolver, so a later call sets them up again.
		if (liveNameListenerImpl != null && resolver != null)
			return;

		liveNameListenerImpl = new LiveNameListenerImpl();

		LiveNameService s = null;
		try {
			s = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);

		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (NullPointerException ne) {
			// ignore NPE

		}

		if (s != null) {
			resolver = s.getLiveNameResolver();
			// Rebroadcast is switched on before the listener is added, so the listener is
			// registered with that setting already in place.
			resolver.setRebroadcastStatus(true);
			resolver.addLiveNameListener(liveNameListenerImpl);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(ParticipantListController.class.getName(),
					"createLiveNameResolver");
		}
	}

	/**
	 * Creates the resolver lazily, so it returns null only while the live-name service cannot be
	 * obtained.
	 */
	public LiveNameResolver getLiveNameResolver() {
		if (resolver == null)
			createLiveNameResolver();

		return resolver;
	}

	// ------------------------------------------------------------------------

	public Participant getParticipantByName(String name) {
		Participant re = null;
		// none once the controller is disposed (an update that comes after the room was left)
		if (name != null && participantsByName != null) {
			if (participantsByName.containsKey(name)) {
				re = participantsByName.get(name);
			}
		}
		return re;
	}

	protected String parseParticipantName(String mapKey) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"parseParticipantName", mapKey);
		}
		String name = mapKey;
		int index = mapKey.lastIndexOf(".");
		if (index != -1) {
			name = mapKey.substring(0, index);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ParticipantListController.class.getName(),
					"parseParticipantName", name);
		}
		return name;
	}

	/**
	 * Compares by Participant.equals against the invitee objects, not by name.
	 */
	public boolean isInvited(Participant p) {
		return inviteesByName.values().contains(p);
	}

	public Participant[] getParticipants() {
		Participant[] res = null;
		if (participantsByName == null) {
			res = new Participant[0];
		} else {
			// Copies the map first, so the returned array reflects one moment even while the
			// update thread changes the map.
			Collection<Participant> c = new ConcurrentHashMap<String, Participant>(
					participantsByName).values();
			res = c.toArray(new Participant[0]);
		}
		return res;
	}

	private void setSelf(Participant p) {
		self = p;
	}

	public Participant getSelf() {
		return this.self;
	}

	/**
	 * Only sends "self.handRaise" to the shared map; the local attribute and its notifications
	 * change when the server echoes the update back.
	 */
	protected void handleHandRaiseRequest(String isHandRaised) {
		updateAttributeRequest(getSelf().getName(), "handRaise",
				isHandRaised);
	}

	/**
	 * Called on "aboutToLeaveSession"; it does nothing in this class.
	 */
	protected void handleSessionLeave() {

	}

	/**
	 * Finds the participant's presence object by contact id when one is known, otherwise by user
	 * name as email within its community. On success it sets the live name, asks for directory
	 * data if missing and fetches the photo. Exceptions are logged rather than thrown, so a
	 * failure skips setUserInfoRequested.
	 */
	protected void loadDirectoryInfo(Participant participant) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListController.class.getName(),
					"loadDirectoryInfo", participant);
		}
		try {
			// In a CloudSpace, fall back to the user name when no contact ID
			// is known.
			if ((getSession().isCloudSpace())
					&& (participant.getSametimeContactID() == null || ""
							.equals(participant.getSametimeContactID()))) {
				participant.setSametimeContactID(participant.getName());
			}

			if (participant.getSametimeContactID() != null) {
				// Find the right Person object using ID rather than using
				// community and email
				if (logger.isLoggable(Level.FINEST)) {
					logger
							.finest("Looking up live name based on contact ID. Username::contact ID -- "
									+ participant.getName()
									+ "::"
									+ participant.getSametimeContactID());
				}
				LiveName liveName = getLiveNameByContactId(participant);

				if (liveName != null) {
					participant.setLiveName(liveName);
					if (logger.isLoggable(Level.FINE)) {
						logger
								.fine("Trying to load directory info. LiveName is not null");
					}
					loadPersonData(liveName);
					participantImageManager.retrievePhoto(participant);
					// Only this contact-id path posts "LiveNameStatusChange" right away; the email
					// path relies on later status events.
					getSession().getNotificationCenter().notify(participant,
							"LiveNameStatusChange", liveName);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("liveName is null");
					}
				}

			} else {
				// Find the right Person object using email and community
				if (logger.isLoggable(Level.FINEST)) {
					logger
							.finest("Looking up live name based on e-mail address. Username::contact ID -- "
									+ participant.getName()
									+ "::"
									+ participant.getSametimeContactID());
				}
				LiveName liveName = getLiveNameWithEmail(participant.getName(),
						participant.getSametimeCommunityId());
				if (liveName != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger
								.fine("Trying to load directory info. LiveName is not null");
					}
					participant.setLiveName(liveName);
					loadPersonData(liveName);
					participantImageManager.retrievePhoto(participant);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("liveName is null");
					}
				}

			}
			participant.setUserInfoRequested(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ParticipantListController.class.getName(),
					"loadDirectoryInfo");
		}
	}

	/**
	 * Turns a LiveName into a Person, either directly or through its contact and community ids,
	 * and loads directory data only when the Person has none. Returns quietly when either step
	 * yields null.
	 */
	private void loadPersonData(LiveName liveName) {
		Person person = null;

		if (liveName == null) {
			return;
		}

		if (liveName instanceof Person) {
			person = (Person) liveName;
		} else {
			person = PeopleUtil.getPerson(liveName.getContactId(), liveName
					.getCommunityId());
		}

		if (person == null) {
			return;
		}

		if (person.getDirectoryInfo() == null) {
			PeopleServiceInternal service = PeopleUtil.getPeopleService();

			service.loadPersonData(new Person[] { person });

		}
	}

	protected boolean hasAttribute(OperationMemento op) {
		boolean re = true;
		if (op.getKey().equals(op.getValue())) {
			re = false;
		}

		return re;
	}

	/**
	 * Walks the attribute entries of the "UserMap" container, updates participants and invitees,
	 * and gathers the changes into lists. Notifications are sent only after the loop, in a fixed
	 * order: invitees added, invitees removed, participants added, attributes changed, attributes
	 * removed, then raised and lowered hands.
	 */
	protected void processAttributes(Update update) {

		List<AttributeChangeNotification> updatedItems = new ArrayList<AttributeChangeNotification>();
		List<Participant> newParticipants = new ArrayList<Participant>();
		List<Participant> newInvitees = new ArrayList<Participant>();
		List<Participant> removedInvitees = new ArrayList<Participant>();
		List<AttributeRemovalNotification> removedItems = new ArrayList<AttributeRemovalNotification>();
		List<Participant> handsRaised = new ArrayList<Participant>();
		List<Participant> handsLowered = new ArrayList<Participant>();
		long timestamp = 0;

		List<OperationMemento> updates = update
				.getOperationsForContainer(USER_MAP);
		for (OperationMemento op : updates) {
			String key = op.getKey();
			if (!hasAttribute(op)) {
				//ignore update if there is no attribute for it. 
				continue;
			}
			// The owner is looked up first among participants and then among invitees. Operations
			// for unknown users are skipped, except new "invited" entries.
			Participant p = getParticipantByKey(key);
			// An "invited" change may arrive before anyone owns the key, because addInvitee below
			// creates its owner; every other orphan entry is logged and skipped.
			if (p == null && !(op.isChange() && "invited".equals(getAttributeName(key)))) {
				this.logger
						.warning("There is no participant with the key -- "
								+ key);
				continue;
			}
			if (getAttributeName(key).equals("invited")) {
				if (op.isChange()) {
					Participant invitee = addInvitee(parseParticipantName(key));
					updateAttribute(invitee, key, op.getValue(), op
							.getTimeStamp());
					newInvitees.add(invitee);
				} else if (op.isRemove()) {
					// The owner may be found among participants before invitees;
					// removeBatchInvitees drops it from the invitee map by name in either case.
					removedInvitees.add(getParticipantByKey(key));
				}
			} else if (getAttributeName(key).equals("userInfo")) {
				if (op.isChange()) {
					// Runs before the notification object is built, so the notification carries
					// the newly stored userInfo attribute.
					processUserInfo(p, op);
					updatedItems.add(getAttrChangeNotifyObject(p,
							getAttributeName(key)));
					if (!p.isBotUser()) {
						String userInfo = op.getValue();
						if (userInfo != null
								&& userInfo.contains("stproxyCommunityFQDN")) {
							// Takes the two characters that start 22 past the field name. In text
							// such as "stproxyCommunityFQDN":"" the 20-character name, its closing
							// quote and the colon are skipped, leaving the two quotes of an empty
							// value. An empty value adds the participant; any other value keeps it
							// out of the added list.
							String atrStr = userInfo
									.substring(userInfo
											.indexOf("stproxyCommunityFQDN") + 22,
											userInfo
													.indexOf("stproxyCommunityFQDN") + 24);
							if (atrStr.equalsIgnoreCase("\"\"")) {// this user
																	// is
																	// local
																	// proxy
																	// user
								newParticipants.add(p);
							}
						} else {
							newParticipants.add(p);
						}
					} else {
						// Bot users are dropped from the participant map and never announced,
						// though their userInfo was already stored and a change notification
						// queued.
						participantsByName.remove(p.getName());
					}
				} else if (op.isRemove()) {
					removeAttribute(key);
					removedItems.add(getAttrRemovalNotifyObject(p,
							getAttributeName(key), op.getTimeStamp()));
				}
			} else if (getAttributeName(key).equals("handRaise")) {
				updateAttribute(p, key, op.getValue(), op.getTimeStamp());
				AttributeChangeNotification n = getAttrChangeNotifyObject(p,
						getAttributeName(key));
				if (n != null) {
					updatedItems.add(n);
				} else {
					this.logger
							.warning("NULL AttributeChangeNotification object. May see a missed hand raise here for participant -- "
									+ key);
					// Without a notification object the entry is left out of the raised and
					// lowered lists as well, so no hand message is sent for it.
					continue;
				}
				// Any value other than "true", ignoring case, counts as lowered; for example
				// "TRUE" raises and "yes" lowers.
				boolean isRaised = Boolean.parseBoolean(op.getValue());
				if (timestamp == 0) {
					timestamp = op.getTimeStamp();
				}

				if (isRaised) {
					handsRaised.add(p);
				} else {
					handsLowered.add(p);
				}
			} else {
				if (op.isChange()) {
					updateAttribute(p, key, op.getValue(), op.getTimeStamp());
					updatedItems.add(getAttrChangeNotifyObject(p,
							getAttributeName(key)));
				} else if (op.isRemove()) {
					removeAttribute(key);
					removedItems.add(getAttrRemovalNotifyObject(p,
							getAttributeName(op.getKey()), op.getTimeStamp()));
				}
			}
		}

		if (newInvitees.size() > 0) {
			getNotificationCenter().notify(this, "InviteeAdded",
					newInvitees);
		}
		if (removedInvitees.size() > 0) {
			removeBatchInvitees(removedInvitees);
			notifyInviteesRemoved(removedInvitees);
		}

		if (newParticipants.size() > 0) {
			notifyParticipantAdded(newParticipants);
		}

		if (updatedItems.size() > 0) {
			notifyAttributesUpdated(updatedItems);
		}

		if (removedItems.size() > 0) {
			notifyAttributesRemoved(removedItems);
		}

		// Raised and lowered hands each yield at most one system message per update, and none in
		// large-meeting mode.
		if (handsRaised.size() > 0
				&& !getSession().getOptimizeForLargeMeeting()) {
			systemMessageController.sendHandRaiseNotification(handsRaised, true);
		}
		if (handsLowered.size() > 0
				&& !getSession().getOptimizeForLargeMeeting()) {
			systemMessageController.sendHandRaiseNotification(handsLowered,
					false);
		}
	}

	/**
	 * parse operation memento and construct the user info object and set it to
	 * the appropriate participant object.
	 * 
	 * @param pt
	 *            the participant the user info belongs to
	 * @param m
	 *            the memento carrying the user info
	 */
	protected void processUserInfo(Participant pt, OperationMemento m) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Processing userInfo object for -- "
					+ pt.getName());
		}
		if (pt != null) {
			pt.updateUserInfo(getAttributeName(m.getKey()), m.getValue(), m
					.getTimeStamp());
			String currentUserEmail = getSession().getUserName();
			String participantEmail = pt.getName();
			if (currentUserEmail != null
					&& currentUserEmail.equals(participantEmail)
					&& currentUserEmail
							.equals(getSession().getUserDisplayName())) {
				getSession().setUserDisplayName(pt.getDisplayName());
			}
			// check to see if this is an anonymous user
			if (pt.isAnonymous() || pt.isBotUser()) {

				// Anonymous and bot users are resolved only when both their community id and
				// contact id are known, since those drive the host-based search.
				if (pt.getSametimeCommunityId() != null
						&& pt.getSametimeContactID() != null) {
					this.loadDirectoryInfo(pt);
				}
			}			
			else if (getSession().getOptimizeForLargeMeeting() && !ignoreLargeMeetingMode) { // large meetings mode
				// In large-meeting mode only the local user's presence is resolved, unless the
				// "overrideLargeMeetings" preference switched the mode off for this client.
				if (getSession().getUserName().equals(pt.getName())) {
					logger
							.finer("In large meeting mode. Resolving live name for the local user alone -- "
									+ pt.getName());
					loadDirectoryInfo(pt);
				}

			} else { // small meetings mode
				this.loadDirectoryInfo(pt);
			}

		}
	}

	public void sendLowerHandMessage(Participant[] participants) {
		// Sends one message per participant, each carrying that participant's user name as
		// senderId.
		for (int i = 0; i < participants.length; i++) {
			JSONObject m = new JSONObject();
			m.put("senderId", participants[i].getName());
			try {
				sendMessage(LOWER_HANDS_CHANNEL, m.serialize(), requestHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendLowerAllHandsMessage() {
		JSONObject m = new JSONObject();
		// An empty senderId makes every client that receives it lower its own raised hand in
		// processChannelUpdates.
		m.put("senderId", "");
		try {
			sendMessage(LOWER_HANDS_CHANNEL, m.serialize(), requestHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the participant by name, or failing that by the Person's directory "MailAddress". When
	 * the participant already holds this same LiveName object, the live name and photo are left
	 * alone, but "LiveNameStatusChange" is still posted so listeners see the new status.
	 */
	protected void processLiveNameStatusChange(String name, LiveName ln) {

		if (logger.isLoggable(Level.FINER)) {
			if (ln != null) {
				logger.entering(ParticipantListController.class.getName(),
						"processLiveNameStatusChange", new Object[] { name,
								ln.getStatus() });
			} else {
				logger.entering(ParticipantListController.class.getName(),
						"processLiveNameStatusChange", new Object[] { name });
			}

		}

		// Find the Participant that goes with this userName
		Participant pt = getParticipantByName(name);

		if (pt == null && (ln instanceof Person)) {
			Person person = (Person) ln;
			DirectoryInfo info = person.getDirectoryInfo();
			if (info != null && info.get("MailAddress") != null) {
				pt = getParticipantByName((String) person.getDirectoryInfo()
						.get("MailAddress"));
			}
		}

		if (pt != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("Found LiveName object, setting it on Participant");
			}

			// Compared by reference, so an equal but separate LiveName object still replaces the
			// old one and refetches the photo.
			if (pt.getLiveName() != null && pt.getLiveName() == ln) {
				if (logger.isLoggable(Level.FINE)) {
					logger
							.fine("LiveName was found, but a LiveName was already set on Participant, not resetting");
				}
			} else {
				pt.setLiveName(ln);
				participantImageManager.retrievePhoto(pt);
			}

			getSession().getNotificationCenter().notify(pt,
					"LiveNameStatusChange", ln);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("Participant was not found in the known list of participants, this should never happen");
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ParticipantListController.class.getName(),
					"processLiveNameStatusChange");
		}

	}

	/**
	 * Handles only bare entries of the "UserMap" container: a change creates a participant whose
	 * display name starts as its key, and a remove drops the name from both invitees and
	 * participants. Removed bots are not reported.
	 */
	private void processParticipants(Update update) {

		Collection<OperationMemento> items = update
				.getOperationsForContainer(USER_MAP);
		Iterator<OperationMemento> i = items.iterator();
		List<Participant> removedInvitees = new ArrayList<Participant>();
		List<Participant> removedParticipants = new ArrayList<Participant>();
		long timestamp = 0;

		while (i.hasNext()) {
			OperationMemento op = i.next();

			if (timestamp == 0) {
				// Taken from the first operation in the container, even when that operation is an
				// attribute entry skipped below.
				timestamp = op.getTimeStamp();
			}

			if (hasAttribute(op)) {
				// attribute entries are handled in processAttributes
				continue;
			}

			if (op.isChange()) {

				String key = op.getKey();
				Participant p = getParticipantByName(key);
				if (p == null) {
					// none exists with this key, create an instance
					p = addParticipant(key, key);
				}
			} else {
				if (op.isRemove()) {

					Participant invitee = removeInvitee(op.getKey());
					Participant part = removeParticipant(op.getKey(), op
							.getTimeStamp());

					if (part != null && !part.isBotUser()) {
						removedParticipants.add(part);
					}
					if (invitee != null) {
						removedInvitees.add(invitee);
					}

				}
			}
			// Posted once per bare entry, with the participant count at that point in the loop.
			getSession().getNotificationCenter().notify(this,
					"participantNumChanged", getParticipants().length);
		}
		if (removedInvitees.size() > 0) {
			notifyInviteesRemoved(removedInvitees);
		}
		if (removedParticipants.size() > 0) {
			processParticipantsRemoved(removedParticipants, timestamp);
		}

	}

	/**
	 * Listeners are notified and the "left" message is sent before disposal, so both still see
	 * live participant objects.
	 */
	private void processParticipantsRemoved(List<Participant> removedParticipants,long timeStamp) {
		getNotificationCenter().notify(this, "ParticipantRemoved",removedParticipants);
		if (!getSession().getOptimizeForLargeMeeting()) {
			systemMessageController.sendParticipantsAddedSystemNotification(
					removedParticipants, false);
		}
		//dispose participant
		for (Participant p : removedParticipants) {
			p.dispose();
		}
	}

	/**
	 * Lowers the local hand only when a message names this user or all users and the self
	 * "handRaise" attribute currently holds the string "true"; other values and other senders are
	 * ignored.
	 */
	private void processChannelUpdates(Update update) {
		Collection<OperationMemento> channelUpdates = update
				.getOperationsForContainer(LOWER_HANDS_CHANNEL);
		for (OperationMemento op : channelUpdates) {
			JSONObject m = op.getValueAsJson();
			if (m.containsKey("senderId")) {
				String senderId = (String) m.get("senderId");
				if (senderId.equals(getSelf().getName())
						|| senderId.equals("")) {

					Object handRaiseState = getSelf().getAttributeValue(
							"handRaise");
					if (handRaiseState instanceof String) {
						boolean isRaised = Boolean.valueOf((String) handRaiseState);
						if (isRaised) {
							getSelf().updateAttributeRequest(
									"handRaise", false, false);
						}
					}
				}
			}
		}
	}

	/**
	 * The first update, which carries the whole existing room state, is handled on its own thread
	 * so the caller is not held up by presence lookups. Each later update first joins that thread,
	 * so updates are applied in order.
	 */
	public void processUpdate(final Update update) {

		if (isFirstUpdate) {
			isFirstUpdate = false;

			if (logger.isLoggable(Level.FINER)) {
				logger
						.finer("Processing the first update in a Job");
			}
			Thread t = new Thread("Participant list first update process") {
				public void run() {
					try {
						processParticipants(update);
						processAttributes(update);
						processChannelUpdates(update);
						if (logger.isLoggable(Level.FINER)) {
							logger
									.finer("Completed processing the first update");
						}
					} catch (Exception e) {
						logger
								.warning("Exception while processing first update. Meeting room state might be corrupt!");
						e.printStackTrace();
					}
				}
			};
			firstUpdateThread = t;
			t.start();
		} else {
			Thread first = firstUpdateThread;
			if (first != null) {
				try {
					first.join();
				} catch (InterruptedException e) {
					// An interrupted wait keeps the thread's interrupt flag and goes on without
					// waiting for the first update to finish.
					Thread.currentThread().interrupt();
				}
			}
			processParticipants(update);
			processAttributes(update);
			processChannelUpdates(update);
		}
	}

	/**
	 * The key is split into owner and attribute name; a key whose owner is unknown is ignored.
	 */
	private void removeAttribute(String key) {
		String userName = parseParticipantName(key);
		Participant p = getParticipantByName(userName);
		if (p != null) {
			p.removeAttribute(getAttributeName(key));
		}
	}

	/**
	 * Changes only this client's copy and notifies listeners; nothing is sent to the shared map.
	 */
	public void removeAttributeLocally(Participant pt, String name) {
		pt.removeAttribute(name);
		getNotificationCenter().notify(pt, "AttributeRmoved", name);
	}

	public void removeAttributeRequest(Participant pt, String name) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Removing attribute--" + name);
		}
		String mapKey = pt.getName() + "." + name;
		removeMapEntry(USER_MAP, mapKey, requestHandler);
	}

	protected Participant removeInvitee(String key) {
		Participant invitee = inviteesByName.get(key);
		if (invitee != null) {
			inviteesByName.remove(key);
		}
		return invitee;
	}

	/**
	 * Removes by each participant's name, so objects that differ from the stored invitee still
	 * remove it.
	 */
	protected void removeBatchInvitees(List<Participant> participants) {
		for (Participant p : participants) {
			String name = p.getName();
			Participant pt = inviteesByName.get(name);
			if (pt != null) {
				inviteesByName.remove(name);
			}
		}

	}

	/**
	 * Returns null when the name is unknown or the controller has been stopped. The participant's
	 * status listener is detached, and its userInfo attribute takes the removal time as its
	 * timestamp.
	 */
	protected Participant removeParticipant(String name, long timeStamp) {
		Participant participant = null;
		if (participantsByName != null) {
			participant = participantsByName.get(name);
			if (participant != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Removing Participant: " + name);
				}
				participantsByName.remove(name);
				StatusChangePropertyListener sclistener = personStatusChangeListeners
						.get(participant.getName());
				if ((sclistener != null) && (sclistener.person != null)) {
					sclistener.person.removePropertyChangeListener(sclistener);
				}
				personStatusChangeListeners.remove(participant.getName());

				Attribute a = participant
						.getAttributeWithName("userInfo");
				if (a != null) {
					a.setTimeStamp(timeStamp);
				}
			}
		}
		return participant;
	}

	/**
	 * Looks in the participant map first and the invitee map second, so a user who is both
	 * resolves to the participant.
	 */
	protected Participant getParticipantByKey(String key) {
		Participant user = getParticipantByName(parseParticipantName(key));
		if (user == null) {
			user = inviteesByName.get(parseParticipantName(key));
		}
		return user;
	}

	private void notifyInviteesRemoved(List<Participant> participants) {
		getNotificationCenter().notify(this, "InviteeRemoved",
				participants);
	}

	protected void notifyAttributesUpdated(
			List<AttributeChangeNotification> attributes) {
		getNotificationCenter().notify(this, "AttributeChanged",
				attributes);
	}

	protected void notifyAttributesRemoved(
			List<AttributeRemovalNotification> attributes) {
		getNotificationCenter().notify(this, "AttributeRmoved",
				attributes);
	}

	/**
	 * Returns null, and logs a warning, when the participant or the named attribute is missing;
	 * callers either skip a null or add it to the list as it is.
	 */
	protected AttributeChangeNotification getAttrChangeNotifyObject(
			Participant p, String name) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("getAttrChangeNotifyObject for (<Participant>,<AttributeName>)-- "
					+ p + "," + name);
		}
		AttributeChangeNotification re = null;
		if (p != null) {
			Attribute a = p.getAttributeWithName(name);
			if (a != null) {
				re = new AttributeChangeNotification(p, a);
			} else {
				this.logger
						.warning("getAttrChangeNotifyObject :: attribute with name "
								+ name
								+ " is NULL. Participant is -- "
								+ p.getName());
			}
		} else {
			this.logger
					.warning("getAttrChangeNotifyObject:: <Participant> is NULL. <AttributeName> -- "
							+ name);
		}
		return re;
	}

	protected AttributeRemovalNotification getAttrRemovalNotifyObject(
			Participant p, String name, long timestamp) {
		return new AttributeRemovalNotification(p, name, timestamp);
	}

	protected void updateAttribute(Participant p, String key, Object value,
			long timestamp) {
		if (p != null) {
			String attrName = getAttributeName(key);
			p.updateAttribute(attrName, value, timestamp);
		}
	}

	/**
	 * Update an attribute for the specified participant.
	 * 
	 * @param participant
	 * @param name
	 * @param value
	 */
	protected void updateAttributeLocally(Participant participant,
			String name, Object value) {
		// Stamped with the local clock instead of a server timestamp, and listeners get the single
		// stored attribute rather than a list.
		long lastTime = System.currentTimeMillis();
		participant.updateAttribute(name, value, lastTime);
		getNotificationCenter().notify(
				participant,
				"AttributeChanged",
				participant.getAttributeWithName(name));
	}

	public void updateAttributeRequest(String userName, String name,
			Object value) {
		String jsonContent = null;
		if (value instanceof JSONObject) {
			try {
				jsonContent = ((JSONObject) value).serialize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (value instanceof JSONArray) {
			try {
				jsonContent = ((JSONArray) value).serialize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (value != null) {
			jsonContent = value.toString();
		}

		if (logger.isLoggable(Level.FINE)) {
			logger
					.finer("Updating attribute request--" + name + ":" + value);
		}

		if (value != null) {
			String mapKey = userName + "." + name;
			updateMapEntry(USER_MAP, mapKey, jsonContent, requestHandler);
		}
	}

	/**
	 * Shared by every map update and channel message this controller sends; successes are ignored
	 * and errors are only logged.
	 */
	class PLRequestHandler implements RequestHandler {

		public PLRequestHandler() {

		}

		public void success() {
		}

		public void error(int errorCode, String errorText) {
			handleRequestError(errorCode, errorText);
		}
	}

	private class DoHandRaiseListener extends NotificationAdapter {
		public DoHandRaiseListener() {
		}

		public void notification(Notification notification) {
			String state = ((Boolean) notification.getData()).toString();
			handleHandRaiseRequest(state);
		}
	}

	private class NotificationHandler extends NotificationAdapter {
		public NotificationHandler() {
		}

		/**
		 * A community login rebuilds the resolver and re-resolves everyone, since presence objects
		 * from the old connection no longer update; a logout only drops the resolver.
		 */
		public void notification(Notification notification) {
			if (logger.isLoggable(Level.FINE)) {
				logger.entering(NotificationHandler.class.getName(),
						"notification", notification);
			}
			if (notification.getType().equals(
					"CommunityForMeetingLoggedIn")) {
				destroyLiveNameResolver();
				createLiveNameResolver();
				resolveAllExistingNames();
			} else if (notification.getType().equals(
					"CommunityForMeetingLoggedOut")) {
				destroyLiveNameResolver();
			} else if (notification.getType().equals(
					"roomInfoRefreshed")) {
				handleRoomInformationChanged();
				
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.exiting(NotificationHandler.class.getName(),
						"notification");
			}

		}

	}

	private class SessionLeaveHandler extends NotificationAdapter {
		public SessionLeaveHandler() {
		}

		public void notification(Notification notification) {
			handleSessionLeave();
		}
	}

	private boolean isFirstUpdate = true; // first update of the list should be
											// processed in a different thread
	private Thread firstUpdateThread = null;

	private Map<String, Participant> inviteesByName = null;
	private Map<String, Participant> participantsByName = null;

	/**
	 * Holds display names found for users outside the meeting; entries are never removed.
	 */
	private Map<String, Participant> offlineParticipantCacheById = null;

	// map of StatusChangePropertyListener objects to get status change for
	// users.
	private Map<String, StatusChangePropertyListener> personStatusChangeListeners = null;

	/**
	 * Created lazily by getLiveNameResolver and cleared on community logout or stop.
	 */
	private LiveNameResolver resolver = null;

	// Participant representing the current user
	private Participant self = null;
	private ParticipantSystemMessageController systemMessageController = null;
	private LiveNameListenerImpl liveNameListenerImpl;
	private ParticipantImageManager participantImageManager = null;

	private PLRequestHandler requestHandler = new PLRequestHandler();

	/**
	 * The large-meeting setting last seen at start or at a room refresh.
	 */
	private boolean isLargeMeetingMode;
	private EjectUserHandler ejectUserHandler = null;
	private boolean ignoreLargeMeetingMode = false;

	// Listens for status changes on a Person
	private class StatusChangePropertyListener implements PropertyChangeListener {

		/**
		 * 
		 * @param p_name
		 *            user name the status changes are reported for
		 * @param p_person
		 *            the Person being watched
		 */
		public StatusChangePropertyListener(String p_name, Person p_person) {
			person = p_person;
			name = p_name;
		}

		private Person person = null;
		private String name = null;

		/**
		 * Only "status" changes are forwarded, and always with the Person given at construction.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(name + "::" + "PropertyChange" + " ("
						+ event.getPropertyName() + ", " + event.getNewValue()
						+ ")");
			}
			if (event.getPropertyName().equals("status")) {
				processLiveNameStatusChange(name, person);
			}
		}
	}

	private class LiveNameListenerImpl implements LiveNameListener {
		public void resolveFailed(String mailAddress, String communityId) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Resolve Failed for " + mailAddress
						+ ", in Community: " + communityId);
			}
			// No op on failure
		}

		/**
		 * Directory data is requested before the participant is updated, so listeners of the
		 * status change can find it already loading.
		 */
		public void statusChanged(String userName, LiveName liveName) {
			// Try and make sure we see this Person
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("Resolve was successful for user " + userName);
			}

			loadPersonData(liveName);

			processLiveNameStatusChange(userName, liveName);
		}
	}


	private void handleRequestError(int code, String reason) {
		this.logger
				.severe("Request to post to usermap failed. Error code: "
						+ code + "; Error text: " + reason);

	}

	/**
	 * Re-resolves presence only when the mode goes from large to normal: for example, true at
	 * start and false after a refresh triggers resolveAllExistingNames, while false to true does
	 * nothing beyond recording the new value.
	 */
	private void handleRoomInformationChanged()
	{
		if (isLargeMeetingMode)
		{
			if (!getSession().getOptimizeForLargeMeeting())
			{
				// The list was in large meeting mode (Person objects are kept
				// only for the current user). Large meeting mode is now off,
				// so resolve names for all existing participants in the
				// meeting (which will get Person objects for each of them)
				resolveAllExistingNames();
			}
		}
		isLargeMeetingMode = getSession().getOptimizeForLargeMeeting();
	}
	
}
