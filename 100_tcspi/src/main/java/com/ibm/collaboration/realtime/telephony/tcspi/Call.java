package com.ibm.collaboration.realtime.telephony.tcspi;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.internal.PropertyNamesInternal;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Call implementation for the TCSPI call service provider.
 */
public class Call extends Properties implements Capability {
	/**
	 * Call is a Properties and therefore Serializable. The transient controller, listener,
	 * adapter, handler and service are not written with it.
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Constants for mediaFlag
	 */

	/**
	 * Media Flag value: Audio Only Call
	 */
	public static final int MEDIA_AUDIO   = 1;

	/**
	 * Media Flag value: 1-1 video
	 */
	public static final int MEDIA_VIDEO   = 2;

	/**
	 * AUDIO_VIDEO (3) is AUDIO_ONLY (1) | VIDEO_ONLY (2). The control values 1 and 2 form a
	 * separate set that matches MediaControlAction.
	 */
	public static final int MEDIA_FLAG_VALUE_AUDIO_ONLY = 1;
	public static final int MEDIA_FLAG_VALUE_VIDEO_ONLY = 2;
	public static final int MEDIA_FLAG_VALUE_AUDIO_VIDEO = 3;
	public static final int MEDIA_CONTROL_STOP = 1;
	public static final int MEDIA_CONTROL_START = 2;

	/**
	 * Events are registered as soon as the adapter is built; deregister is the only way to undo
	 * that.
	 */
	static class CreateMessageHandlerAdapter extends MessageHandlerAdapter {

		public CreateMessageHandlerAdapter(CreateMessageHandler handler) {
			super(handler);
			registerEvents();
		}

		public void deregister() {
			deRegisterEvents();
		}

	}


	class UsersInPlace {
		private String participantID;
		private String displayName;
		private boolean isConnected;

		public UsersInPlace(String id, String name) {
			this.participantID = id;
			this.displayName = name;
		}

		public String getParticipantID() {
			return participantID;
		}

		public void setParticipantID(String participantID) {
			this.participantID = participantID;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * Only the participant ID decides equality; display name and connection state are ignored.
		 * List lookups such as contains and remove therefore match entries by ID alone.
		 */
		public boolean equals(Object obj) {
			UsersInPlace currObj = (UsersInPlace) obj;
			return ((getParticipantID().equals(currObj.getParticipantID())));
		}

		public boolean isConnected() {
			return isConnected;
		}

		public void setConnected(boolean conn) {
			this.isConnected = conn;
		}
	}

	/**
	 * Each flag is a bit. AUDIOVIDEO is 1 | 2 = 3, which equals MEDIA_FLAG_VALUE_AUDIO_VIDEO.
	 */
	public enum MediaType {
		/**
		 * audioOnly Call
		 */
		AUDIO(MEDIA_AUDIO),
		/**
		 * 1-1 Video
		 */
		VIDEO(MEDIA_VIDEO),
		/**
		 * 1-1 Audio and Video
		 */
		AUDIOVIDEO(MEDIA_AUDIO | MEDIA_VIDEO);

		private int	typeFlag;
		MediaType(int typeFlag) {
			this.typeFlag = typeFlag;
		}

		/**
		 * Get the type Flag for this MediaType
		 * @return The type Flag for this MediaType
		 */
		public int getTypeFlag() {
			return(typeFlag);
		}
	}

	public enum MediaControlAction {
		/**Stop Audio or Video**/
		STOP(MEDIA_CONTROL_STOP),
		/**Start Audio Video**/
		START(MEDIA_CONTROL_START);

		private int	actionFlag;
		MediaControlAction(int actionFlag) {
			this.actionFlag = actionFlag;
		}
		/**
		 * Get the action flag for this MediaControlAction
		 *
		 * @return The action flag for this MediaControlAction
		 */
		public int getActionFlag() {
			return(actionFlag);
		}
	}

	/**
	 * This is the platform line separator, so text built with it differs between operating
	 * systems.
	 */
	private static final String s_nl = System.getProperty("line.separator");
	private static final String XML_PI_SUFFIX = "?>";
	private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String VIDEO_LAYOUT_XML_PREFIX = "<avps messageType=\"status\"><status><VideoLayouts>";
	private static final String VIDEO_LAYOUT_XML_SUFFIX = "</VideoLayouts></status></avps>";

	/**
	 * The logger is named for the package, so its level is shared with every class in the package
	 * that uses that name.
	 */
	private final static Logger logger = Logger.getLogger(Call.class.getPackage().getName());
	private final static String CNAME = Call.class.getName();

	private final static String			TELEPHONE_URI_PREFIX = "tel:";

	private static final int INVITE_PARTICIPANT_INVITED = 0;
	private static final int INVITE_PARTICIPANT_NOT_INVITED = 1;
	private static final int INVITE_PARTICIPANT_ERROR = 2;

	public static final String REQUEST_FAILURE_PROPERTIES = "com.ibm.collaboration.realtime.telephony.tcspi.strings.RequestFailures";
	public static final String CONFERENCE_PROPERTY_PREFIX = "com.ibm.telephony.conferencing.property.";
	public static final String CONFERENCE_DOCUMENT = "com.ibm.telephony.conferencing.property.ConferenceDocument";
	public static final String CONFERENCE_URI = "com.ibm.telephony.conferencing.property.ConferenceURI";
	public static final String AVAILABLE_PROPERTY = "com.ibm.telephony.conferencing.property.Available";
	public static final String CALL_ENDED_PROPERTY = "com.ibm.telephony.conferencing.property.CallEnded";
	public static final String CONFERENCE_SIP_CONTROL = "com.ibm.telephony.conferencing.property.SIPControl";
	public static final String PROPERTY_PROMOTE_TCSPI_SERVICE_ID = "com.ibm.telephony.conferencing.property.PromoteServiceProviderId";
	public static final String VIDEO_IN_USE_PROPERTY = "com.ibm.telephony.conferencing.property.VideoInUse";
	public static final String CONFERENCE_SERVER_INSTALLED = "com.ibm.telephony.conferencing.property.ConferenceServerInstalled";
	public static final String APPLICATION_PUBLIC_PROPERTY_TYPE = "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType";
	public static final String DEFAULT_DIAL_MODE = "com.ibm.telephony.conferencing.dialmode.Default";
	public static final String PROMPT_DIAL_MODE = "com.ibm.telephony.conferencing.dialmode.Prompt";
	public static final String ROLE_PROPERTY = "com.ibm.telephony.conferencing.property.Role";
	public static final String MODERATOR_USER_ROLE = "com.ibm.telephony.conferencing.property.ModeratorUserRole";
	public static final String PARTICIPANT_USER_ROLE = "com.ibm.telephony.conferencing.property.ParticipantUserRole";
	public static final String LISTEN_ONLY_USER_ROLE = "com.ibm.telephony.conferencing.property.ListenOnlyUserRole";
	public static final String CLIENT_VERSION = "com.ibm.telephony.conferencing.property.ClientVersion";
	public static final String ENDPOINT_IS_COMPUTER = "com.ibm.telephony.conferencing.property.EndpointIsComputer";
	public static final String CONFERENCE_P2P_PROPERTY = "com.ibm.telephony.conferencing.property.ConferenceIsPointToPoint";
	public static final String ENCRYPTION_KEY_PROPERTY = "com.ibm.telephony.conferencing.property.EncryptionKey";
	public static final String PARTICIPANT_DIAL_FAILURE = "com.ibm.telephony.conferencing.property.ParticipantDialFailure";
	public static final String VOICE_LEVEL_PROPERTY = "com.ibm.telephony.conferencing.property.VoiceLevel";
	public static final String PARTICIPANT_SILENCED_PROPERTY = "com.ibm.telephony.conferencing.property.Silenced";
	public static final String PARTICIPANT_UNSILENCED = "com.ibm.telephony.conferencing.property.Muted.Unsilenced";
	public static final String PARTICIPANT_SILENCED = "com.ibm.telephony.conferencing.property.Muted.Silenced";
	public static final String PARTICIPANT_VIDEO_LAYOUT_TYPE_PROPERTY = "com.ibm.telephony.conferencing.property.VideoLayoutType";
	public static final String PARTICIPANT_VIDEO_LAYOUT_ARRANGEMENT_PROPERTY = "com.ibm.telephony.conferencing.property.VideoLayoutArrangement";
	public static final String PARTICIPANT_VIDEO_SHOW_ALWAYS_PROPERTY = "com.ibm.telephony.conferencing.property.VideoShowAlways";
	public static final String PARTICIPANT_MUTED_VIDEO_PROPERTY = "com.ibm.telephony.conferencing.property.MutedVideo";
	public static final String PARTICIPANT_SILENCED_VIDEO_PROPERTY = "com.ibm.telephony.conferencing.property.SilencedVideo";
	public static final String PARTICIPANT_MUTED_PROPERTY = "com.ibm.telephony.conferencing.property.Muted";
	public static final String PARTICIPANT_UNMUTED = "com.ibm.telephony.conferencing.property.Muted.UnMuted";
	public static final String PARTICIPANT_SELF_MUTED = "com.ibm.telephony.conferencing.property.Muted.SelfMuted";
	public static final String PARTICIPANT_DISPLAY_NAME = "com.ibm.telephony.conferencing.property.DisplayName";
	public static final String CONNECTION_PROPERTY = "com.ibm.telephony.conferencing.property.Connection";
	public static final String CONNECTION_VIDEO_PROPERTY = "com.ibm.telephony.conferencing.property.ConnectionVideo";
	public static final String DISCONNECTED = "com.ibm.telephony.conferencing.property.Connection.Disconnected";
	public static final String CONNECTING = "com.ibm.telephony.conferencing.property.Connection.Connecting";
	public static final String CONNECTED = "com.ibm.telephony.conferencing.property.Connection.Connected";
	public static final String PARTICIPANT_PAUSE_PROPERTY = "com.ibm.telephony.conferencing.property.Pause";
	public static final String PARTICIPANT_PAUSED = "com.ibm.telephony.conferencing.property.Pause.Paused";
	public static final String PARTICIPANT_RESUMED = "com.ibm.telephony.conferencing.property.Pause.Resumed";
	public static final String PARTICIPANT_MEDIA_CHANGE_PROPERTY = "com.ibm.telephony.conferencing.property.MediaChange";
	public static final String PARTICIPANT_REQUEST_UNMUTE_PROPERTY = "com.ibm.telephony.conferencing.property.RequestUnMute";
	/**
	 * This is the same string as PARTICIPANT_MUTED_PROPERTY, so both names address one key in any
	 * Properties table.
	 */
	public static final String CALL_MUTED_PROPERTY = "com.ibm.telephony.conferencing.property.Muted";
	public static final String CALL_UNMUTED = "com.ibm.telephony.conferencing.property.Muted.UnMuted";
	/**
	 * This lacks the ".property" segment, so it is not equal to PARTICIPANT_SILENCED.
	 */
	public static final String CALL_SILENCED = "com.ibm.telephony.conferencing.Muted.Silenced";
	public static final String CALL_MUTED = "com.ibm.telephony.conferencing.Muted.Muted";
	public static final String CALL_AUTO_MUTE_PROPERTY = "com.ibm.telephony.conferencing.property.AutoMute";
	public static final String CALL_MUTE_LOCKED_PROPERTY = "com.ibm.telephony.conferencing.property.MuteLocked";
	/**
	 * This is the same string as CALL_MUTE_LOCKED_PROPERTY. Call-level and participant-level mute
	 * lock share the key.
	 */
	public static final String PARTICIPANT_MUTE_LOCKED_PROPERTY = "com.ibm.telephony.conferencing.property.MuteLocked";
	public static final String CALL_LOCKED_PROPERTY = "com.ibm.telephony.conferencing.property.Locked";
	public static final String TALKING_PROPERTY = "com.ibm.telephony.conferencing.property.Talking";
	public static final String AUDIO_SOURCE_IDENTIFIER_PROPERTY = "com.ibm.telephony.conferencing.property.AudioSourceIdentifier";
	public static final String VIDEO_SOURCE_IDENTIFIER_PROPERTY = "com.ibm.telephony.conferencing.property.VideoSourceIdentifier";
	public static final String TOLLFREE_DIAL_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.TollFreeDialStatic";
	public static final String TOLL_DIAL_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.TollDialStatic";
	public static final String AUX_DIAL_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.AuxDialStatic";
	public static final String PASSCODE_STATIC_PROPERTY = "com.ibm.telephony.conferencing.property.Passcode";
	public static final String MAXIMUM_USERS_PROPERTY = "com.ibm.telephony.conferencing.property.MaximumConferenceUsers";
	public static final String MAXIMUM_AUDIO_CONFERENCE_USERS_PROPERTY = "com.ibm.telephony.conferencing.property.MaximumAudioConferenceUsers";
	public static final String MAXIMUM_VIDEO_CONFERENCE_USERS_PROPERTY = "com.ibm.telephony.conferencing.property.MaximumVideoConferenceUsers";
	public static final String MUTED_VIDEO_PROPERTY = "com.ibm.telephony.conferencing.property.MutedVideo";
	public static final String VIDEO_LAYOUT_ARRANGEMENT_PROPERTY = "com.ibm.telephony.conferencing.property.VideoLayoutArrangement";
	public static final String PROPERTY_TCSPI_SUPPRESS_SERVICE_ERROR_MSG = "com.ibm.telephony.conferencing.property.SuppressServiceErrorMsg";
	/**
	 * Unlike the other names, this one ends with a period.
	 */
	public static final String USER_DISCONNECTED_PROPERTY = "com.ibm.telephony.conferencing.property.UserDisconnected.";
	public static final String PROPERTY_ALLOW_EXTERNAL_SIP_USE_PT_PT = "tcspi.call.allow_external_sip_use_pt_to_pt";
	/**
	 * Capability names that are reported without being requested explicitly.
	 */
	public static final List<String> IMPLICIT_CAPABILITIES = Arrays.asList(new String[]{"conferenceCall",
			"connectIncomingCall", "getCallProperty", "getParticipantProperty", "getParticipantVolume", "leaveCall",
			"setCallProperty", "setModerator", "setParticipantProperty", "telephony"});
	public static final String PSEUDO_MEETING_ROOM_ID_FOR_SERVER_HOSTED = "*";
	public static final String MESSAGE_PARTICIPANT_LIMIT_EXCEEDED = "participantLimitExceeded";

	private transient ConferenceController conferenceController;
	private transient ConferenceControllerListener conferenceControllerListener;
	private String id;
	private String moderatorId;
	private String localUserId;
	private final Map participantsById = new HashMap();
	private final Map<String, String> participantChangedMedia = new HashMap<String, String>();
	private final Map<String, Boolean> participantIsComputer = new HashMap<String, Boolean>(); // to save participant is computer or not
	private String conferenceDocumentText;

	// All the calls unique property values are stored in here
	private Properties properties;

	/**
	 * Store A list of participant addresses for the original call request.
	 */
	private final List initialAddresses = new ArrayList();

	private transient CreateMessageHandlerAdapter	messageAdapter = null;
	private transient CreateMessageHandler			messageHandler = null;
	private transient TCSPICallServiceProvider service;

	private boolean ready = false;

	private List<String>callCapabilities = null;
	/**
	 * The user community ID.
	 */
	private final String communityId;

	private String			invitiationMessage	= null;
	private boolean			endCalled			= false;
	private boolean			joinFromStartCall	= false;
	private boolean			startCalled			= false;
	private String legacyClientIncluded = null;
	private VMProvisioningManager vmManager = null;
	private boolean canSendCancel = true;
	/** Participant property names that are cached until the call is started.
	 */
	public static final List<String> cachedUntilCallStartedPropertyNames =
	Arrays.asList(new String[]{VOICE_LEVEL_PROPERTY,
			PARTICIPANT_SILENCED_PROPERTY,
			PARTICIPANT_SILENCED_VIDEO_PROPERTY
	});
	/**
	 * Same as the list above but without VOICE_LEVEL_PROPERTY, for calls that join with a device.
	 */
	public static final List<String> cachedUntilCallStartedPropertyNamesJoinDevice =
	Arrays.asList(new String[]{
			PARTICIPANT_SILENCED_PROPERTY,
			PARTICIPANT_SILENCED_VIDEO_PROPERTY
	});

	private static List knownPropertyNames;

	private String serviceProviderId = null;
	private String promoteServiceProviderId = null;
	/**
	 * This default holds until "ExpectedConferenceUsers" is supplied.
	 */
	private int expectedUsers = 2;
	private int currentParticipantCount = 0;
	/**
	 * This default is audio only (1) until "CallMedia" supplies another flag value.
	 */
	private int mediaFlag = MEDIA_AUDIO;
	private String meetingRoomId = null;

	private String encryptionKey = null;

	private Object lockProcessParticipantProperty = new Object();
	private boolean rejected = false;

	private boolean usingLegacyServer = true;
	private boolean sipConference = false;
	private boolean shouldSuppressServiceErrorsIfDisconnected = false;
	private boolean callWaitingOnDocument = false;
	private boolean documentReceived = false;
	private String remoteVideoParticipantId = null;

	private boolean isTelephoneCall = false;
	private boolean isSIPTrunkingCall = false;

	private ArrayList<CallEvent> delayedCallEvents = null;
	private boolean delayCreateConference = false;
	private boolean serviceErrorDelivered = false;
	private boolean awaitDiscBeforeLeavePlace = false;
	private boolean callStartPending = false;
	private boolean callStarted = false;
	private boolean delayCallStartedUntilConnecting = false;
	private boolean 		isDialRequestNeeded			= true;
	private STSession stSession = null;

	private boolean 		joinWithDeviceCallStarted			= false;

	private boolean isJoinWithDeviceCall = false;

	private boolean isJoinDeviceCallPropertiesSet = false;

	private TelephonyInviteInfo telephonyInviteInfo = null;

	private boolean isCallStartedAgain = false;

	private boolean 		placeJoined						= false;
	private boolean			joinFromJoinConf				= false;
	private List<String>    moderatorIDs                    = new ArrayList<String>();
	private boolean 		isNeededToRejoinPlace = true;
	private List<UsersInPlace> listOfUsersInPlace = new ArrayList<UsersInPlace>();
	private boolean isRoomOwner = false;
	private boolean isPresenter = false;
	private boolean isCallMuted	= false;
	private boolean isAutoMute = false;
	private boolean isLectureStyle = false;
	private boolean isCallMuteLocked = false;
	private ArrayList<String> pendingTelInvitations = new ArrayList<String>();

	static {
		// Reads the values of every public field on PropertyNamesInternal. Passing the class as
		// the target works for static fields, where the argument is ignored. A field whose read
		// throws is skipped, so the list can hold fewer entries than fields.length.
		Field[] fields = PropertyNamesInternal.class.getFields();

		knownPropertyNames = new ArrayList(fields.length);
		for (int i=0; i<fields.length; ++i) {
			try {
				knownPropertyNames.add(fields[i].get(PropertyNamesInternal.class));
			} catch (Exception e) {
				// fields that cannot be read are skipped
			}
		}

	}

	/**
	 * initialize must run before getPlaceMonitor, because getId returns the "placeId" that
	 * initialize stores. isCallStartedAgain is still false here, so the reuse branch at the end of
	 * initialize does nothing during construction.
	 */
	public Call(STSession session, String login, String communityId, List initial, Properties properties,
			TCSPICallServiceProvider service) {
		this.stSession=session;
		this.communityId = communityId;
		vmManager = VMProvisioningManager.getInstance();
		initialize(session, login, communityId, initial, properties, service);
		conferenceControllerListener = new ConferenceControllerHandler();

		// Check if Place Monitor exists for this call
		PlaceMonitor monitor = service.getPlaceMonitor(this.getId());
		if (monitor != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "Call ctor",
						"Found PlaceMonitor for Id " + this.getId()
						+ ". Going to use its PlacesConferenceController");
			}
			// The controller of an existing monitor is reused as is; the listener created above is
			// not added to it. Only a newly built controller gets this call's listener.
			conferenceController = monitor.getConferenceController();
		} else {

			conferenceController = new PlacesConferenceController(session);
			conferenceController.addConferenceControllerListener(conferenceControllerListener);

		}

	}

	/**
	 * properties must be non-null. "isModerator", "isRoomOwner" and "isPresenter", when present,
	 * must be Boolean objects or the cast throws ClassCastException. Values read with getProperty
	 * must be String entries, or they come back as null.
	 */
	public void initialize(STSession session, String login, String communityId, List initial, Properties properties,
			TCSPICallServiceProvider service) {
		// Both join-source flags are reset on every initialize, so they never carry over from a
		// previous start.
		joinFromStartCall = false;
		joinFromJoinConf = false;
		this.id = properties.getProperty("placeId");
		this.moderatorId = properties.getProperty("moderatorId");
		// Unlike the login below, moderatorId is added without a duplicate check. A missing
		// "moderatorId" adds null, and a repeated initialize adds the same ID again.
		this.moderatorIDs.add(moderatorId);
		this.localUserId = login;
		if (properties.get("isModerator") != null && (Boolean) properties.get("isModerator")) {
			if (!this.moderatorIDs.contains(login)) {//If login is already in list do not add login again
				this.moderatorIDs.add(login);
			}
		}
		if(properties.get("isRoomOwner") != null){
			isRoomOwner = (Boolean)properties.get("isRoomOwner");
		}
		if(properties.get("isPresenter") != null){
			isPresenter = (Boolean)properties.get("isPresenter");
		}
		this.serviceProviderId = properties.getProperty("ServiceProviderId");
		this.service = service;

		/*
		 *   Property containing maximum expected number of users.
		 */
		if ( properties.containsKey("ExpectedConferenceUsers")) {
			// Integer.valueOf throws NumberFormatException for a non-numeric value. When the key
			// is absent, the previous value is kept, which is 2 on a new call.
			expectedUsers = Integer.valueOf(properties.getProperty("ExpectedConferenceUsers") );
		}
		/*
		 *   Property containing the media flags.
		 */
		if ( properties.containsKey("CallMedia"))
			mediaFlag = Integer.valueOf(properties.getProperty("CallMedia"));

		// Only the exact string "true" marks the conference server as installed; "TRUE" or "yes"
		// leaves usingLegacyServer true. When the key is absent it stays true.
		if ( properties.containsKey("ConferenceServerInstalled")){
			//check whether Conference server is installed
			usingLegacyServer = !(properties.getProperty("ConferenceServerInstalled").equals(Boolean.toString(true)));
		}
		// See if we've got a meeting room internal ID to include property.
		this.meetingRoomId = properties.getProperty("MeetingRoomId");

		if (logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.Call_30+this.moderatorId);

		// Without a meeting room, every address that passes participantAlreadyAdded is appended.
		// With one, only initial.get(0) is kept, and it replaces the whole list. A null first
		// element leaves the list unchanged.
		if (initial != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			/*
			 * Participants are only added here if there is no meeting room.
			 */
			if (meetingRoomId == null) {
				for (int i = 0; i < initial.size(); i++) {
					Address tempAddress = (Address) initial.get(i);
					if(participantAlreadyAdded(tempAddress)==false)
					{
						this.initialAddresses.add(tempAddress);
						if ( logger.isLoggable( Level.FINER ) ) {
							pw.println("initialAddresses["+i+"]="+tempAddress);
						}
					}
				}
			} else {

				// With a meeting room only the first address is kept.
				if ((initial != null) && !initial.isEmpty()) {
					Address initialAddressElment = (Address) initial.get(0);
					if (initialAddressElment != null ) {
						initialAddresses.clear();
						initialAddresses.add( initialAddressElment );
					}
				}
			}

			if(logger.isLoggable(Level.FINER)) {
				logger.finer(sw.toString());
			}
			// This value can be overwritten below when an IncomingCallEvent is present in
			// properties.
			isSIPTrunkingCall =isSIPTrunkingCall(initial);
		}
		else if (initial==null && meetingRoomId != null && initialAddresses != null) {
			initialAddresses.clear();
		}
		if(properties.containsKey("incomingCallEvent")){
			Object obj= properties.get("incomingCallEvent");
			if(obj!=null && obj instanceof IncomingCallEvent){
				// This requires both an internal service provider ID and a telephone call on the
				// event. It replaces whatever was derived from the initial list.
				isSIPTrunkingCall = (service.isInternalServiceProviderId(serviceProviderId) &&
						((IncomingCallEvent)obj).isTelephoneCall());
			}
		}
		// Stored only after parsing, so a parse exception above leaves the previous properties in
		// place.
		this.properties = properties;


		// On a restarted call with a meeting room, ready is cleared and the controller is swapped
		// for the monitor's one if a monitor exists. Otherwise the current controller stays. The
		// listener is not re-added in either case.
		if (this.isCallStartedAgain)
		{
			if (meetingRoomId != null)
			{
				ready = false;

				// Check if Place Monitor exists for this call
				PlaceMonitor monitor = service.getPlaceMonitor(this.getId());
				if (monitor != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "Call ctor",
								"Found PlaceMonitor for Id " + this.getId()
								+ ". Going to use its PlacesConferenceController");
					}
					conferenceController = monitor.getConferenceController();
				}
			}
		}

	}

}
