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
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import java.util.Iterator;
import org.eclipse.osgi.util.NLS;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.InvalidOperationException;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateMessage;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.util.ProductVersion;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.internal.event.CallEventFactoryInternal;
import com.ibm.collaboration.realtime.telephony.internal.event.VideoEvent;
import com.ibm.packetswitch.util.protocol.VideoLayout;
import com.ibm.packetswitch.util.protocol.xmlimpl.PacketSwitchStatusProtocolDocument;
import java.util.Collection;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateFailedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateSuccessMessage;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.core.types.STExtendedAttribute;

/**
 * Call implementation for the TCSPI call service provider.
 */
public class Call extends Properties implements Capability {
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
	 * Media flags form a bit set: audio is bit value 1 and video bit value 2, so audio plus video
	 * is 1 | 2 = 3. Other code tests for video with (flag & 2) != 0, so a flag of 2 or 3 counts as
	 * including video.
	 */
	public static final int MEDIA_FLAG_VALUE_AUDIO_ONLY = 1;
	public static final int MEDIA_FLAG_VALUE_VIDEO_ONLY = 2;
	public static final int MEDIA_FLAG_VALUE_AUDIO_VIDEO = 3;
	/**
	 * Action codes carried by MediaControlAction and passed unchanged to the controller's
	 * mediaControl call.
	 */
	public static final int MEDIA_CONTROL_STOP = 1;
	public static final int MEDIA_CONTROL_START = 2;

	/**
	 * Connects a CreateMessageHandler to the message bus. Registration happens in the constructor,
	 * so a new adapter receives place-create replies as soon as it exists, and deregister must be
	 * called to stop it; start deregisters any previous adapter before making a new one.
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


	/**
	 * A user seen entering the place before this client started or joined the call. Entries are
	 * replayed as participantAdded and participantConnected events by
	 * processParticipantAddedForEarlyUsers once the call is ready.
	 */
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
		 * Compares participant IDs only. An entry built with a null display name therefore matches
		 * a listed entry with the same ID, which is how setUserConnected and
		 * processParticipantLeft find a user with List.contains.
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
	 * Each constant carries the flag sent to the controller. AUDIOVIDEO combines both bits,
	 * MEDIA_AUDIO | MEDIA_VIDEO = 1 | 2 = 3.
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

	/**
	 * Each constant carries the action code that mediaControl passes to the controller together
	 * with the media flag of a MediaType.
	 */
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
	 * Platform line separator, used to join the conference template's lines and to break up the
	 * wrapped video layout XML.
	 */
	private static final String s_nl = System.getProperty("line.separator");
	/**
	 * Strings for the wrapper that processParticipantPropertyChanged builds around video layout
	 * XML before parsing it as a status document: the declaration ends at "?>", and the layouts go
	 * inside avps, status and VideoLayouts elements.
	 */
	private static final String XML_PI_SUFFIX = "?>";
	private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String VIDEO_LAYOUT_XML_PREFIX = "<avps messageType=\"status\"><status><VideoLayouts>";
	private static final String VIDEO_LAYOUT_XML_SUFFIX = "</VideoLayouts></status></avps>";

	/**
	 * The logger is named after the package, so the package's logging level controls every trace
	 * in this class.
	 */
	private final static Logger logger = Logger.getLogger(Call.class.getPackage().getName());
	private final static String CNAME = Call.class.getName();

	private final static String			TELEPHONE_URI_PREFIX = "tel:";

	/**
	 * Result codes of inviteParticipant: 0 means an invitation is being sent, 1 means nothing was
	 * sent and the address may be dialled instead, and 2 means the invitation failed.
	 */
	private static final int INVITE_PARTICIPANT_INVITED = 0;
	private static final int INVITE_PARTICIPANT_NOT_INVITED = 1;
	private static final int INVITE_PARTICIPANT_ERROR = 2;

	/**
	 * Base name of the resource bundle that getErrorMessageText uses to turn an error code into
	 * message text.
	 */
	public static final String REQUEST_FAILURE_PROPERTIES = "com.ibm.collaboration.realtime.telephony.tcspi.strings.RequestFailures";
	/**
	 * Conference property names share this prefix. setProperty passes a name with the prefix
	 * straight to the controller and sends any other name through mapPropertyName first.
	 */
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
	 * This name is identical to PARTICIPANT_MUTED_PROPERTY. A call-wide mute and a participant
	 * mute are told apart only by which callback reports them: conference changes reach
	 * processCallPropertyChanged and user changes reach processParticipantPropertyChanged.
	 */
	public static final String CALL_MUTED_PROPERTY = "com.ibm.telephony.conferencing.property.Muted";
	public static final String CALL_UNMUTED = "com.ibm.telephony.conferencing.property.Muted.UnMuted";
	/**
	 * The values for the silenced and muted call states lack the "property." segment that
	 * CALL_UNMUTED has. setMute writes exactly these strings and processCallPropertyChanged
	 * compares against them, so the two must stay in step.
	 */
	public static final String CALL_SILENCED = "com.ibm.telephony.conferencing.Muted.Silenced";
	public static final String CALL_MUTED = "com.ibm.telephony.conferencing.Muted.Muted";
	public static final String CALL_AUTO_MUTE_PROPERTY = "com.ibm.telephony.conferencing.property.AutoMute";
	public static final String CALL_MUTE_LOCKED_PROPERTY = "com.ibm.telephony.conferencing.property.MuteLocked";
	/**
	 * The call-wide and participant mute-lock names are the same string, like the mute names
	 * above.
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
	 * The name ends with a dot because the member ID of the disconnected user is appended to it.
	 * For example, the prefix followed by "42" reports member 42, and processCallPropertyChanged
	 * strips the prefix to recover "42".
	 */
	public static final String USER_DISCONNECTED_PROPERTY = "com.ibm.telephony.conferencing.property.UserDisconnected.";
	/**
	 * Name of a system property. When it is set to "true", point-to-point SIP calls are allowed
	 * without checking that the SIP host is the community's proxy host.
	 */
	public static final String PROPERTY_ALLOW_EXTERNAL_SIP_USE_PT_PT = "tcspi.call.allow_external_sip_use_pt_to_pt";
	/**
	 * Capabilities every call has. They make up the whole capability set until a conference
	 * document arrives, and are then merged with the features that the document lists.
	 */
	public static final List<String> IMPLICIT_CAPABILITIES = Arrays.asList(new String[]{"conferenceCall",
			"connectIncomingCall", "getCallProperty", "getParticipantProperty", "getParticipantVolume", "leaveCall",
			"setCallProperty", "setModerator", "setParticipantProperty", "telephony"});
	/**
	 * A meeting room ID of "*" marks a server-hosted call. processConferenceReady turns it into a
	 * null room ID, and createConferenceDocument keeps the configured provider ID instead of an
	 * override when it sees it.
	 */
	public static final String PSEUDO_MEETING_ROOM_ID_FOR_SERVER_HOSTED = "*";
	/**
	 * processServiceError compares the end of a DialFailure's details with this text to report a
	 * participant limit.
	 */
	public static final String MESSAGE_PARTICIPANT_LIMIT_EXCEEDED = "participantLimitExceeded";

	/**
	 * Either this call's own PlacesConferenceController or the one borrowed from a PlaceMonitor
	 * for the same place. Several methods cast it to PlacesConferenceController, so other
	 * implementations reach only the methods that avoid the cast.
	 */
	private transient ConferenceController conferenceController;
	/**
	 * One handler instance is added to and removed from the controller as the place is joined and
	 * left; because it is the same object, removal matches what was added.
	 */
	private transient ConferenceControllerListener conferenceControllerListener;
	/**
	 * The place ID taken from the "placeId" start-up property. equals, hashCode, dispatchEvent and
	 * every PlaceMonitor lookup are keyed on it.
	 */
	private String id;
	private String moderatorId;
	private String localUserId;
	/**
	 * Participant state keyed by participant ID. getParticipant adds an entry for any unknown ID,
	 * so lookups, state tests and isConferenceCall's count all grow this map.
	 */
	private final Map participantsById = new HashMap();
	/**
	 * Maps a participant ID to a "new,old" media flag string recorded when an invitation is
	 * accepted after the call gained video. The value is sent as a MediaChange property when that
	 * participant connects, and removed when the participant is invited again.
	 */
	private final Map<String, String> participantChangedMedia = new HashMap<String, String>();
	/**
	 * Whether each participant's endpoint is a computer, from EndpointIsComputer reports.
	 * processParticipantLeft uses it to turn leaving the place into a disconnect.
	 */
	private final Map<String, Boolean> participantIsComputer = new HashMap<String, Boolean>(); // to save participant is computer or not
	/**
	 * The conference template text, loaded once by getConferenceDocumentText and reused for every
	 * document.
	 */
	private String conferenceDocumentText;

	// All the calls unique property values are stored in here
	private Properties properties;

	/**
	 * Store A list of participant addresses for the original call request.
	 */
	private final List initialAddresses = new ArrayList();

	/**
	 * These exist only while a chat place creation is outstanding. The handler checks that it is
	 * still the one held here before acting, and both fields are cleared after the first matching
	 * reply.
	 */
	private transient CreateMessageHandlerAdapter	messageAdapter = null;
	private transient CreateMessageHandler			messageHandler = null;
	private transient TCSPICallServiceProvider service;

	/**
	 * Set once processCallReady runs. Before that addParticipant queues addresses and
	 * inviteParticipant refuses invitations; initialize clears it again only when a meeting-room
	 * call is restarted.
	 */
	private boolean ready = false;

	// Capabilties for this TCS. Built when received a ConferenceDocument
	private List<String>callCapabilities = null;
	/**
	 * The user community ID.
	 */
	private final String communityId;

	/**
	 * Text carried by telephony invitations and by the published invitation info.
	 */
	private String			invitiationMessage	= null;
	/**
	 * Set by end before it writes CallEnded, so the CallEnded change this client caused does not
	 * raise a callTerminated event here.
	 */
	private boolean			endCalled			= false;
	/**
	 * True while the call was begun by start on this client; processConferenceReady starts the
	 * conference only in that case, and leave clears it.
	 */
	private boolean			joinFromStartCall	= false;
	/**
	 * Set once startConference has run. It also stops a CallEnded report from raising
	 * callTerminated, and makes processCallReady reset CallEnded to false.
	 */
	private boolean			startCalled			= false;
	/**
	 * Name or ID of the first participant whose client lacks softphone support. When set,
	 * addParticipant skips the SIP dial path, and with an internal provider processCallReady ends
	 * the call.
	 */
	private String legacyClientIncluded = null;
	private VMProvisioningManager vmManager = null;
	/**
	 * Cleared when an invitation gets one of several final answers from the invitee, so leave no
	 * longer sends cancellations for pending invitations.
	 */
	private boolean canSendCancel = true;
	/** Participant property names that are cached until the call is started.
	 */
	public static final List<String> cachedUntilCallStartedPropertyNames =
	Arrays.asList(new String[]{VOICE_LEVEL_PROPERTY,
			PARTICIPANT_SILENCED_PROPERTY,
			PARTICIPANT_SILENCED_VIDEO_PROPERTY
	});
	/**
	 * Like the list above but without the voice level; after a device join only these silence
	 * properties are replayed, and only when they hold the silenced value.
	 */
	public static final List<String> cachedUntilCallStartedPropertyNamesJoinDevice =
	Arrays.asList(new String[]{
			PARTICIPANT_SILENCED_PROPERTY,
			PARTICIPANT_SILENCED_VIDEO_PROPERTY
	});

	/**
	 * Values of all public fields of PropertyNamesInternal. Start-up properties whose keys are not
	 * in this list are custom and get copied to the conference by setCustomProperties.
	 */
	private static List knownPropertyNames;

	private String serviceProviderId = null;
	private String promoteServiceProviderId = null;
	/**
	 * Expected number of users; getRealServiceProviderId switches to the promoted provider when
	 * this exceeds 2.
	 */
	private int expectedUsers = 2;
	/**
	 * Counts invitations started and dials made after the call became ready, and is lowered on
	 * removal but never below 0.
	 */
	private int currentParticipantCount = 0;
	/**
	 * Starts as audio only and can be set from the "CallMedia" start-up property, by setMediaFlag,
	 * or by a MediaChange for the local user.
	 */
	private int mediaFlag = MEDIA_AUDIO;
	/**
	 * A non-null value selects meeting-room behaviour: only the first initial address is kept, no
	 * telephony invitations are sent, and start starts the conference directly.
	 */
	private String meetingRoomId = null;

	/**
	 * Taken from the conference document when it has a non-blank key, otherwise from the
	 * "EncryptionKey" start-up property once the call is ready.
	 */
	private String encryptionKey = null;

	/**
	 * Held while callStarted changes and while participant properties are processed from the
	 * handler, the dial responses and processParticipantLeft, so that cached properties are
	 * replayed before later changes.
	 */
	private Object lockProcessParticipantProperty = new Object();
	/**
	 * Only recorded here; isRejected reports it.
	 */
	private boolean rejected = false;

	/**
	 * True unless the "ConferenceServerInstalled" start-up property is exactly "true";
	 * addParticipant uses the SIP dial path only when this is false.
	 */
	private boolean usingLegacyServer = true;
	/**
	 * Turned on when the conference document's SIPControl property is true, and never turned off.
	 */
	private boolean sipConference = false;
	/**
	 * Turned on by the document's SuppressServiceErrorMsg property; shouldSuppress then hides
	 * errors for participants known to be neither connected nor connecting.
	 */
	private boolean shouldSuppressServiceErrorsIfDisconnected = false;
	/**
	 * Both flags implement the handshake for readiness: processCallReady runs once Available=true
	 * and the conference document have both arrived, whichever comes second triggering it.
	 */
	private boolean callWaitingOnDocument = false;
	private boolean documentReceived = false;
	/**
	 * Participant whose video is currently shown; a layout report from another participant hides
	 * this one first.
	 */
	private String remoteVideoParticipantId = null;

	/**
	 * Becomes true as soon as any invited address is not a SIP URI and never goes back to false.
	 */
	private boolean isTelephoneCall = false;
	private boolean isSIPTrunkingCall = false;

	/**
	 * Created when the first accepted invitation starts a delayed conference. Accepted events are
	 * held here and dispatched by processCallReady in place of adding those participants again.
	 */
	private ArrayList<CallEvent> delayedCallEvents = null;
	/**
	 * Set by processConferenceReady for a two-party call whose first address is SIP; the
	 * conference is then started from the invitation thread once the other party accepts.
	 */
	private boolean delayCreateConference = false;
	/**
	 * Once a service error event has been delivered, later errors are suppressed unless forced;
	 * start and a successful invitation reset it.
	 */
	private boolean serviceErrorDelivered = false;
	/**
	 * Set when leave waits for the local user's Disconnected report before leaving the place;
	 * processParticipantPropertyChanged clears it and leaves then.
	 */
	private boolean awaitDiscBeforeLeavePlace = false;
	/**
	 * Start-up states of the call: start and join set callStartPending; a dial response clears it
	 * and either sets callStarted, if the local user is already connecting or connected, or sets
	 * delayCallStartedUntilConnecting, so that the first Connecting report starts the call.
	 */
	private boolean callStartPending = false;
	private boolean callStarted = false;
	private boolean delayCallStartedUntilConnecting = false;
	/**
	 * When false, join marks the call started at once and sends no joinConference for the call.
	 */
	private boolean 		isDialRequestNeeded			= true;
	/**
	 * Session whose awareness component publishes and removes the local user's audio/video
	 * attribute.
	 */
	private STSession stSession = null;

	/**
	 * Set when any participant reports Connected; leave clears it.
	 */
	private boolean 		joinWithDeviceCallStarted			= false;

	/**
	 * Set when an internal provider's call is dialled through the plain dial path. The local
	 * user's first connection then resumes the call and replays the cached silence properties, and
	 * processCallReady skips its own resume.
	 */
	private boolean isJoinWithDeviceCall = false;

	private boolean isJoinDeviceCallPropertiesSet = false;

	/**
	 * The invitation last parsed from ConferenceInvitationInfo. While it is set, further non-empty
	 * invitations are treated as duplicates.
	 */
	private TelephonyInviteInfo telephonyInviteInfo = null;

	/**
	 * Set by leave so that the next initialize knows the object is being reused and, for a meeting
	 * room, clears ready and picks up the PlaceMonitor's controller.
	 */
	private boolean isCallStartedAgain = false;

	/**
	 * Guards joinPlace so the place is joined once; leavePlace, leave and the rejoin in
	 * processPlaceLeft clear it.
	 */
	private boolean 		placeJoined						= false;
	private boolean			joinFromJoinConf				= false;
	/**
	 * Moderator IDs that isModerator(String) reads. Filled from the start-up properties,
	 * moderatorAdded and start, and shrunk when a participant role report arrives.
	 */
	private List<String>    moderatorIDs                    = new ArrayList<String>();
	/**
	 * Cleared by leavePlace; after that, neither leave nor processPlaceLeft sends a snapshot or
	 * rejoins the place for the room owner.
	 */
	private boolean 		isNeededToRejoinPlace = true;
	private List<UsersInPlace> listOfUsersInPlace = new ArrayList<UsersInPlace>();
	private boolean isRoomOwner = false;
	private boolean isPresenter = false;
	private boolean isCallMuted	= false;
	private boolean isAutoMute = false;
	private boolean isLectureStyle = false;
	private boolean isCallMuteLocked = false;
	/**
	 * Participant IDs whose invitation is in flight. leave drains it to send cancellations; the
	 * invitation thread adds before sending and removes in its finally block.
	 */
	private ArrayList<String> pendingTelInvitations = new ArrayList<String>();

	static {
		// The fields are public constants of PropertyNamesInternal; Field.get ignores its argument
		// for static fields, and fields that cannot be read are skipped.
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
	 * initialize runs first because the PlaceMonitor lookup needs the place ID it sets. With a
	 * monitor, that monitor's controller is reused without adding the listener; the listener is
	 * added later by start, join or joinPlace. Otherwise a new controller is created and the
	 * listener is added at once.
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
			conferenceController = monitor.getConferenceController();
		} else {

			conferenceController = new PlacesConferenceController(session);
			conferenceController.addConferenceControllerListener(conferenceControllerListener);

		}

	}

	/**
	 * Also called to reuse the object for a new call, which is why the join flags are reset first
	 * and why the restart block at the end exists. Every call appends the "moderatorId" property
	 * value to moderatorIDs without checking for an existing entry.
	 */
	public void initialize(STSession session, String login, String communityId, List initial, Properties properties,
			TCSPICallServiceProvider service) {
		joinFromStartCall = false;
		joinFromJoinConf = false;
		this.id = properties.getProperty("placeId");
		this.moderatorId = properties.getProperty("moderatorId");
		this.moderatorIDs.add(moderatorId);
		this.localUserId = login;
		// The "isModerator", "isRoomOwner" and "isPresenter" values must be Boolean objects; the
		// casts fail on any other type.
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
			// Integer.valueOf throws NumberFormatException for a non-numeric value, ending
			// initialize before the later fields are set; the same holds for "CallMedia".
			expectedUsers = Integer.valueOf(properties.getProperty("ExpectedConferenceUsers") );
		}
		/*
		 *   Property containing the media flags.
		 */
		if ( properties.containsKey("CallMedia"))
			mediaFlag = Integer.valueOf(properties.getProperty("CallMedia"));

		// A case-sensitive comparison: "true" gives usingLegacyServer false, while "TRUE" or "yes"
		// leave it true.
		if ( properties.containsKey("ConferenceServerInstalled")){
			//check whether Conference server is installed
			usingLegacyServer = !(properties.getProperty("ConferenceServerInstalled").equals(Boolean.toString(true)));
		}
		// See if we've got a meeting room internal ID to include property.
		this.meetingRoomId = properties.getProperty("MeetingRoomId");

		if (logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.Call_30+this.moderatorId);

		if (initial != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			/*
			 * Participants are only added here if there is no meeting room.
			 */
			if (meetingRoomId == null) {
				// Without a meeting room each address not already queued is kept;
				// participantAlreadyAdded compares both participant ID and address URI, so one
				// user with two URIs is queued twice.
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
					// With a meeting room only the first address is kept, replacing anything
					// queued earlier; a null first entry leaves the list as it was.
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
			// isSIPTrunkingCall reads the initialAddresses filled above rather than its argument,
			// so it must run after the list is built.
			isSIPTrunkingCall =isSIPTrunkingCall(initial);
		}
		else if (initial==null && meetingRoomId != null && initialAddresses != null) {
			initialAddresses.clear();
		}
		// An incoming call event replaces the result above: trunking only when the provider is
		// internal and the event reports a telephone call.
		if(properties.containsKey("incomingCallEvent")){
			Object obj= properties.get("incomingCallEvent");
			if(obj!=null && obj instanceof IncomingCallEvent){
				isSIPTrunkingCall = (service.isInternalServiceProviderId(serviceProviderId) &&
						((IncomingCallEvent)obj).isTelephoneCall());
			}
		}
		this.properties = properties;


		// Only for a reused meeting-room call: ready is cleared so processCallReady runs again,
		// and the controller is swapped for a running PlaceMonitor's, when one exists.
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
    
  /**
   * Calls are equal when their place IDs match; a Call with a null ID equals nothing, not even
   * itself.
   */
  public boolean equals(Object obj) {
    boolean retval = false;
    if (id != null && obj instanceof Call) {
      Call call = (Call)obj;
      retval = id.equals(call.getId());
    }
    return retval;
  }
  
  /**
   * Uses the place ID's hash when there is one, otherwise the inherited Hashtable hash of the
   * stored properties.
   */
  public int hashCode() {
    return id != null ? id.hashCode() : super.hashCode();
  }
  public int getMediaFlag() {
    return mediaFlag;
  }
  public int getExpectedUsers() {
    return expectedUsers;
  }
  /**
   * Before readiness this is the number of queued addresses, for example 3 queued gives 3;
   * afterwards it is currentParticipantCount.
   */
  public int getParticipantCount() {
    int retval = initialAddresses.size();
    if (isReady()) {
      retval = currentParticipantCount;
    }
    return retval;
  }
  
  /**
   * With no moderator ID known, this takes the first participant whose Role is the moderator role
   * and caches it. HashMap order decides which one wins when several qualify.
   */
  public String getModeratorId() {    
    if (moderatorId == null) {
      Iterator itParticipants = participantsById.keySet().iterator();
      while (itParticipants.hasNext()) {
        String id = (String) itParticipants.next();
        Participant participant = (Participant) participantsById.get(id);
        String role = participant.getProperty("com.ibm.telephony.conferencing.property.Role");
        if (role != null && role.equals("com.ibm.telephony.conferencing.property.ModeratorUserRole")) {
          moderatorId = id;
          break;
        }
      }
    }
    return moderatorId;
  }
  
  public String getMeetingRoomId() {
    return meetingRoomId;
  }
  
  public boolean getShouldSupressServiceErrorsIfDisconnected() {
    return shouldSuppressServiceErrorsIfDisconnected;
  }
  /**
   * True when any online, internal, non-telephone address reports a product version below 850. For
   * example "8.0.2,build" parses to 802 and counts, and a missing capability parses to 0 and also
   * counts.
   */
  public boolean isCallingPre85clients() {
    String myname = "start";

    boolean retval = false;
    Iterator itAddresses = initialAddresses.iterator();
    while (!retval && itAddresses.hasNext()) {
      Address address = (Address) itAddresses.next();
      final String userId = address.getParticipantId();
      PersonInternal participant = PeopleUtil.getPerson(userId, address.getCommunityId());
      if (!address.isOffline() && !participant.isExternal() && !participant.isTelephoneNumber()) {
        String clientVersionStringValue = participant.getCapablityValue("com.ibm.st.cap.prodVersion");
        int clientVersionIntegerValue = getClientVersionNumber(clientVersionStringValue);
        if (logger.isLoggable(Level.FINEST)) 
            logger.logp(Level.FINEST, CNAME, myname, "clientVersion String for " + address.getParticipantId() + " is " + clientVersionStringValue + ", clientVersion number is " + clientVersionIntegerValue);   
        if (clientVersionIntegerValue < 850) {
          retval = true;
        }
      }
    }

    return retval;
  }
  
  /**
   * The loop stops at the first non-local address that can receive a telephony invitation, so the
   * result is true if any such address can.
   */
  public boolean canReceiveTelephonyInvite() {
    String myname = "start";

    boolean retval = false;
    Iterator itAddresses = initialAddresses.iterator();
    while (!retval && itAddresses.hasNext()) {
      Address address = (Address) itAddresses.next();
      final String userId = address.getParticipantId();
      PersonInternal participant = PeopleUtil.getPerson(userId, address.getCommunityId());
      if (!participant.equals((PeopleUtil.getLocalPerson(address.getCommunityId())))) {
        retval = TelephonyCoreUtil.canReceiveTelephonyInvite(participant, communityId);
        if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CNAME, myname, "client can receive invite  " + address.getParticipantId() + " is "+ retval); 
      }
    }

    return retval;
  }
  
  /**
   * The listener is added before joinConference so the events caused by joining are not missed;
   * placeJoined makes a repeat call do nothing.
   */
  public synchronized void joinPlace(){
	  if(placeJoined){
		  return;
	  }else{
		  System.out.println("*********** join place in call.java");
	      if (logger.isLoggable(Level.FINE)) {
	          logger.logp(Level.FINE, CNAME, "joinPlace", "Join place " + getId() + " in community " + getCommunityId());
	        }
	      conferenceController.addConferenceControllerListener(conferenceControllerListener);
	      conferenceController.joinConference(getId());
	      placeJoined = true;
	  }

  }
  
  /**
   * Clearing isNeededToRejoinPlace first stops leave and processPlaceLeft from sending snapshots
   * or rejoining after the user has chosen to leave.
   */
  public synchronized void leavePlace(){
	  isNeededToRejoinPlace = false;
	  System.out.println("*********** leave place in call.java");
      if (logger.isLoggable(Level.FINE)) {
          logger.logp(Level.FINE, CNAME, "leavePlace", "Leave place " + getId() + " in community " + getCommunityId());
        }
      removeAVAwareness();
      conferenceController.removeConferenceControllerListener(conferenceControllerListener);
      conferenceController.leaveConference();
      placeJoined = false;
  }
  
  /**
   * Resets the start state, then takes one of two paths. If any invited client is older than 8.5
   * and one can receive telephony invitations, a chat place is created and the conference is
   * joined when CreateMessageHandler sees the success reply. Otherwise the conference is started
   * or joined at once.
   */
  public void start() {
    String myname = "start";
    
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.Call_31+getId()); }
    callStarted=false;
    delayCallStartedUntilConnecting=false;
    callStartPending = true;
    if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Set callStartPending to true, callStarted to false, delayCallStartedUntilConnecting to false");
    serviceErrorDelivered = false;       
    boolean sendClientSupportTelephoneInvite = isCallingPre85clients() && canReceiveTelephonyInvite();
    if (sendClientSupportTelephoneInvite) {
        {
          String formattedString = null;
          String personName = "";
          int invitedParticipants = 0;
          // The title counts non-local addresses: the local user plus two others gives the
          // n-participants title with 3, one other gives that person's name, and none, or a null
          // local user, gives "".
          if (localUserId != null) {
              for (int i=0; i < initialAddresses.size(); i++) {
                Address addr = (Address)initialAddresses.get(i);
                if (!addr.getParticipantId().equals(localUserId)) {            
                  if (invitedParticipants == 0) personName = addr.getParticipantName();
                  invitedParticipants++;            
                } 
              }
          }
          if (invitedParticipants > 0) {
              if (invitedParticipants > 1) { 
                  formattedString = NLS.bind(Messages.title_call_with_n_participants, Integer.toString(invitedParticipants+1));
              } else {
                  formattedString = NLS.bind(Messages.title_call_with, personName);
              }
          } else {
              formattedString = "";
          }
          String title = formattedString;
          // The earlier adapter is deregistered so only the handler made next reacts to create
          // replies.
          if (messageAdapter != null) {
              messageAdapter.deregister();
          }
          messageHandler = new CreateMessageHandler();
          messageAdapter = new CreateMessageHandlerAdapter(messageHandler);
          joinPlaceViaChat(id, communityId, title, null);
          joinFromStartCall = true;
        }
    } else {
        joinFromStartCall = true;
        if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Calling joinConference");
        
        	// In a meeting room the local user takes the moderator role and starts the conference
        	// directly. A running PlaceMonitor, if the place is not yet joined, hands over its
        	// controller and stops listening first.
        	if(meetingRoomId!=null && meetingRoomId.length()>0){
            	setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ModeratorUserRole");
            	if(!moderatorIDs.contains(localUserId)){
            		moderatorIDs.add(localUserId);
            	}
            	if(!placeJoined){
	      		    PlaceMonitor placeMonitor = service.getPlaceMonitor(getId());
	                if (placeMonitor != null) {
	                    if (meetingRoomId!=null && meetingRoomId.length()>0) {
		                  conferenceController = placeMonitor.getConferenceController();
		                  placeMonitor.stopListening();
		                  conferenceController.addConferenceControllerListener(conferenceControllerListener);
	           		   }
	                }
            	}

           		startConference(createConferenceDocument());
           	}else{
             // Without a meeting room the conference is joined; its ready callback reaches
             // processConferenceReady, which starts the conference because joinFromStartCall is
             // now true.
             conferenceController.joinConference(getId());
           	}
    }
  }
  
  /**
   * Joins a conference started elsewhere. With a running PlaceMonitor the monitor stops listening
   * and this call asks for a snapshot of the place instead of joining again.
   */
  public synchronized void join() {

  String myname = "join";
  if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.Call_32+getId()); }
  // When no dial is needed the call counts as started immediately; the start flags are otherwise
  // reset as in start.
  if (isDialRequestNeeded){
   callStartPending=true;
   callStarted=false;
   delayCallStartedUntilConnecting=false;
  }else{
   callStarted=true;
  }
  if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Set callStartPending to true, callStarted to false, delayCallStartedUntilConnecting = false");
  // Check if a PlaceMonitor is running for this Call ID
  PlaceMonitor placeMonitor = null;
  if (meetingRoomId!=null) {
	if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myname, "Call is part of meeting. Will attemp to stop PlaceMonitor if any");
	  try {
	      placeMonitor = service.getPlaceMonitor(getId());
	      if (placeMonitor != null) {
	          // we have one so stop it listening
	          if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myname, "Found PlaceMonitor for Id "+getId()+". Will tell it to stop listening");
	          // The listener is added before the monitor stops listening, so reports from the
	          // place keep arriving without a gap.
	          conferenceController.addConferenceControllerListener(conferenceControllerListener);
	          placeMonitor.stopListening();
	      }   
	  } catch (Throwable e) {
	      // A failure is logged and joining continues; the branch below then depends on whether
	      // the monitor lookup succeeded.
	      logger.logp(Level.SEVERE, CNAME, myname, e.getMessage(), e);
	  }
  }
  if (placeMonitor == null) {
      // we are not monitoring for a conference so join it
	  if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Calling joinConference");
	  // Only the joinConference is skipped when no dial is needed; joinFromJoinConf is still set
	  // below.
	  if(isDialRequestNeeded)
	     conferenceController.joinConference(getId());   
  } else { 
      // there is a conference monitor running so send the message
	  if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, myname, "Calling sendSnapshot");
	  ((PlacesConferenceController)conferenceController).sendSnapshot();
  }
 // Set last; processCallReady and processParticipantEntered read it to know this client joined the
 // call itself.
 joinFromJoinConf = true;
}
  
  /**
   * A moderator hangs up every participant known in participantsById, the local user included if
   * present; anyone else hangs up only themselves. endCalled is set before CallEnded is written so
   * that the resulting CallEnded report raises no callTerminated here, and the empty invitation
   * info ends the call for users who only got the invitation.
   */
  public void end() {
    String methodname = "end";
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, methodname, "end call called for placeId "+getId()); }
    if (isModerator(localUserId)) {
      removeParticipants(new ArrayList(participantsById.keySet()));
    } else {
      removeParticipant(localUserId);
    }
    endCalled = true;
    setProperty("com.ibm.telephony.conferencing.property.CallEnded", "true");
    setProperty("ConferenceInvitationInfo", "");
    leave();
  }
  
  public void reject() {
    rejected = true;
  }
  
  public boolean isRejected() {
    return rejected;
  }
  
  public boolean isReady() {
    return ready;
  }
  
  /**
   * The local user's Pause property decides this.
   */
  public boolean isPaused() {
    return isParticipantPaused(localUserId);
  }
  
  public String getId() {
    return id;
  }
  
  public String getCommunityId() {
    return communityId;
  }
  
  public String getInvitiationMessage() {
    return invitiationMessage;
  }
  
  public String getServiceProviderId() {
    return serviceProviderId;
  }
  // Uses the promoted service provider once the call has more than two users
  public String getRealServiceProviderId() {
    // The promoted provider replaces the configured one once more than two users are expected or
    // known. For example promote "P", expectedUsers 2 and 3 known participants gives "P".
    String retval = getServiceProviderId();
    if (promoteServiceProviderId != null && !promoteServiceProviderId.equals("")) {
        if (getExpectedUsers() > 2 || getParticipantsById().size() > 2) {
            retval = promoteServiceProviderId;
        }
    }
    return retval;
  }
  public void leave() {
    removeAVAwareness();

   if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, "Pause", "For SUT Lite / AV calls removing presence from the client code for participant "
       + localUserId
       + " is SIP trunk call value :"
       + isSIPTrunkingCall);
   
         // canCommunicate true and placeLeft false mean the place is kept until the local user's
         // Disconnected report arrives.
         leave(true, false);
  }
  /**
   * canCommunicate false means the peer cannot be reached, so no snapshot is sent, monitoring is
   * not resumed, and a PlaceMonitor is stopped. placeLeft true means the place is already gone, so
   * there is nothing to wait for.
   */
  public void leave(boolean canCommunicate, boolean placeLeft) {
	System.out.println("******** leave call");	
    removeAVAwareness();
    String myName = "leave";
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "leave called for placeId "+getId()+", canCommunicate="+canCommunicate+", placeLeft="+placeLeft); }
    // Each pending invitation is removed under the list's lock and cancelled outside it; the loop
    // ends when the list is empty or a final answer has cleared canSendCancel. Failures to cancel
    // are ignored.
    while (callStartPending && canSendCancel) {
        String senderPhoneId;
        synchronized (pendingTelInvitations) {
            if (pendingTelInvitations.isEmpty()) break;
            senderPhoneId = pendingTelInvitations.remove(0);
        }
        try {
            Client.getInstance().sendTelephonyInviteCancel(CommunityUtil.getCommunity(communityId), senderPhoneId, id);
        } catch (PhoneGridException pge) {
            // ignore
        }
    }
    // The start and join flags are reset so a later start or join begins fresh, and
    // isCallStartedAgain marks the next initialize as a reuse.
    callStarted=false;
    joinFromStartCall = false;
    joinFromJoinConf = false; 
    delayCallStartedUntilConnecting = false;
    placeJoined = false;
    isCallStartedAgain = true;
    documentReceived = false;
    isLectureStyle = false;
    isCallMuteLocked = false;
    if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, "leave", "Set callStarted to false, delayCallStartedUntilConnecting to false");
    // The local user's Role is re-sent so it matches moderatorIDs after leaving.
    if(isModerator(localUserId)){
	  	 setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ModeratorUserRole");
    }else{
      setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ParticipantUserRole");
    }
    //if this party is paused, resume prior to leaving
    if ( isParticipantPaused(localUserId)) {
    	// A paused local user is resumed before leaving.
    	resume();
    }
    
    // Check if a PlaceMonitor is running for this Call ID
    PlaceMonitor placeMonitor = service.getPlaceMonitor(getId());
    // A running PlaceMonitor takes the place back: it resumes listening, this call's listener is
    // removed, and a snapshot is sent so the monitor learns the current state.
    if (placeMonitor != null) {
        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Found PlaceMonitor, going to switch listeners for place with Id "+getId());
    	if (canCommunicate) {
	        placeMonitor.resumeListening();    			
    	}
        // remove existing CC and CCL
        conferenceController.removeConferenceControllerListener(conferenceControllerListener);
        if (canCommunicate) ((PlacesConferenceController)conferenceController).sendSnapshot();     	
    } else {
	    // Keep listening on this place until a DISCONNECTED property arrives
	    if (canCommunicate && !placeLeft) {
	        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Setting awaitDiscBeforeLeavePlace to true for "+ localUserId +". Will leave place when receive DISCONNECTED property");
	    	// The place is left when the Disconnected report for the local user arrives, in
	    	// processParticipantPropertyChanged.
	    	awaitDiscBeforeLeavePlace = true;
	    	
	    	if(meetingRoomId!=null){
	    		try {
	    			// In a meeting room the thread sleeps 1000 ms, the held invitation is cleared,
	    			// and the room owner sends a snapshot unless leavePlace was called.
	    			Thread.currentThread();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		System.out.println("********* sending snapshot in leave call if room owner");
	    		
	    		telephonyInviteInfo = null;
	    		
	    		if (isNeededToRejoinPlace && isRoomOwner){
	    			((PlacesConferenceController)conferenceController).sendSnapshot();	
	    		}
	    		
	    	}
	    } else {
	    	// We can't communicate with the peer or the peer has left the place then just leave the place
	        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Place left or lost communication for "+localUserId+". Will leave conference now");
    		// Otherwise the place is left now, except in a meeting room, where it stays joined.
    		awaitDiscBeforeLeavePlace = false;
    		if(meetingRoomId==null || meetingRoomId.trim().length()==0){
    			 conferenceController.removeConferenceControllerListener(conferenceControllerListener);
    		     conferenceController.leaveConference();
    		     System.out.println("*********** leaving conference in leave method of call.java");
    		}
	    }
    }
    
    // Without communication a running monitor is stopped, because it cannot follow the place any
    // more.
    if (placeMonitor != null && !canCommunicate) {
        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Found PlaceMonitor but can't communicate, going to stop the monitoring");
        System.out.println("********* stop monitoring the call");
        service.stopMonitoringCall(getId(),false,true);
    }
    
        // The device-join flags are reset so the next call starts without them.
        isJoinWithDeviceCall = false;
        joinWithDeviceCallStarted = false;
        isJoinDeviceCallPropertiesSet = false;
  }
  
  /**
   * lock and unlock only send the Locked property; callLocked and callUnlocked are dispatched when
   * the Locked change is reported to processCallPropertyChanged.
   */
  public void lock() {
    setProperty("com.ibm.telephony.conferencing.property.Locked", "true");
  }
  
  public void unlock() {
    setProperty("com.ibm.telephony.conferencing.property.Locked", "false");
  }
  
  /**
   * Only the local user's Pause property is sent; whether a participantPaused event follows
   * depends on the provider, as decided in processParticipantPropertyChanged.
   */
  public void pause() {
    setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Pause", "com.ibm.telephony.conferencing.property.Pause.Paused");
    

    if (logger.isLoggable(Level.FINER)) logger.logp(Level.FINER, CNAME, "Pause", "For SUT Lite / AV calls removing presence from the client code for participant "
        + localUserId
        + " is SIP trunk call value :"
        + isSIPTrunkingCall);
  }
  
  public void resume() {
    setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Pause", "com.ibm.telephony.conferencing.property.Pause.Resumed");

    if (logger.isLoggable(Level.FINER)) {
        logger.logp(Level.FINER, CNAME, "Resume", "For SUT Lite / AV calls setting presence from the client code for participant "
                       + localUserId
                       + " is SIP trunk call value :"
                       + isSIPTrunkingCall);
    } 

  }
  
  public void setMediaFlag(int mediaFlag) {
    this.mediaFlag = mediaFlag;
  }
  
  public void setInvitiationMessage(String invitiationMessage) {
    this.invitiationMessage = invitiationMessage;
  }
  
  /**
   * Audio and video call mute are always set together, to the same value.
   */
  public void setMute(boolean shouldMute) {
    if (shouldMute) {
      setProperty("com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.Muted.Muted");
      setProperty("com.ibm.telephony.conferencing.property.MutedVideo", "com.ibm.telephony.conferencing.Muted.Muted");
    } else {
      setProperty("com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.property.Muted.UnMuted");
      setProperty("com.ibm.telephony.conferencing.property.MutedVideo", "com.ibm.telephony.conferencing.property.Muted.UnMuted");
    }
  }
  
  /**
   * Sets the property on the conference. If the property name lacks the conferencing property prefix then it is mapped to an internal name
   * @param name the name of the property to set
   * @param value the new value of the property
   * @return the old value of the property or null if there was no property with that name
   */
  public Object setProperty(String name, String value) {
    String myName = "setProperty";
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, NLS.bind(LogMessages.Call_33, new Object[] {getId(), name, value})); }
    // Only the controller receives the new value. The old value is read from the properties
    // reported earlier, so it is whatever the last processCallPropertyChanged stored. A null value
    // sends nothing and returns null.
    String oldValue = null;
    if (value != null) {
      if (!name.startsWith("com.ibm.telephony.conferencing.property.")) name = mapPropertyName(name);
      if (oldValue == null) {
        oldValue = getProperty(name);
      }
      conferenceController.setConferenceProperty(name, value, "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType"); 
    } 
    return oldValue;
  }
  /**
   * @return the encryptionKey
   */
  public String getEncryptionKey() {
    return encryptionKey;
  }
  
  /**
   * Maps the given name to an internal name if it is one of the known short names
   * @param name the name to be mapped
   * @return the mapped name or the given name if it is not one of the known short names
   */
  protected String mapPropertyName(String name) {
    // Only "AutoMute" and "MuteLock" are mapped; any other name is returned unchanged.
    String myName = "mapPropertyName";
    String result = name;
    if (name.equals("AutoMute")) {
      result = "com.ibm.telephony.conferencing.property.AutoMute";
    } else if (name.equals("MuteLock")) {
      result = "com.ibm.telephony.conferencing.property.MuteLocked";
    }
    if (logger.isLoggable(Level.FINE)) { if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CNAME, myName, "Mapped result for "+name+" is "+result); }
    return result;
  }
    /**
     * getParticipant adds an empty entry for an unknown ID, so this returns null rather than
     * failing, while a blank ID throws.
     */
    public String getParticipantProperty(String participantId, String key) {
        return getParticipant(participantId).getProperty(key);
    }
	/**
	 * A display-name change is sent as a rename and also as a user property.
	 */
	public void setParticipantProperty(String participantAddress, String propertyName, String propertyValue){
		

		if (propertyName.equals("com.ibm.telephony.conferencing.property.ParticipantDisplayName")){
			conferenceController.rename(participantAddress, propertyValue);
		}

		conferenceController.setUserProperty(participantAddress, propertyName, propertyValue, "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");
	}
	public void setParticipantProperty(List participantAddresses, String propertyName, String propertyValue){
		conferenceController.setUserProperty(participantAddresses, propertyName, propertyValue, "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");
    }
    /**
     * Returns 0.5 when no voice level is known; a non-numeric value throws NumberFormatException.
     */
    public double getParticipantVolume(String participantId) {
        if (getParticipantProperty(participantId ,"com.ibm.telephony.conferencing.property.VoiceLevel") !=null)
            return (new Double(getParticipantProperty(participantId ,"com.ibm.telephony.conferencing.property.VoiceLevel"))).doubleValue();
        else
            return .5D;
    }
    
    public void setParticipantVolume(String participantId, double volume) {
    	setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.VoiceLevel", Double.toString(volume));
    }
    public void muteParticipant(String participantId, boolean muted)
    throws InvalidOperationException
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER,CNAME, "muteParticipant","muteParticipant called"
            		+ " with muted=" + muted);
        }

    	// The local user mutes or unmutes themselves, and a non-moderator's unmute also lifts
    	// audio and video silencing. A moderator silences another non-moderator fully and another
    	// moderator only in audio. A non-moderator trying to mute someone else causes nothing.
    	if(localUserId.equals(participantId)){
    		if (muted){
    			//mute myself
    			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.property.Muted.SelfMuted");
    		} else{
    			//unmute myself
    			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.property.Muted.UnMuted");

    			if (!isModerator(participantId)){
    				//if the participant is not a moderator then unsilence myself too
        			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");

    				//unsilence also applies to the audio
    				setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");

    			}
    		}
    	} else if (isModerator(localUserId) && !isModerator(participantId)){
    		//if the fellow participant is not a moderator - silence or unsilence him/her
    		silenceParticipant(participantId, muted);
    	} else if (isModerator(localUserId) && isModerator(participantId)){
    		//if the fellow participant is a moderator too - only the audio is silenced or unsilenced
    		silenceParticipantAudio(participantId, muted);
    	}

    }
    /**
     * Silence Audio only
     * @param participantId
     * @param muted
     */
    public void silenceParticipantAudio(String participantId, boolean muted)
    throws InvalidOperationException
    {
        final String methodName = "silenceParticipantAudioOnly";
        if (logger.isLoggable(Level.FINER)) {
        	logger.logp(Level.FINER,CNAME, methodName,"silenceParticipantAudio called"
            		+ " with muted=" + muted);
        }
       	// Only the audio Silenced property changes; video stays as it was.
       	if (muted){
		//silence the participant
    	setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
		} else{
		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
		}
    }
    /**
     * Silence audio and video of a participant; moderators only
     * @param participantId
     * @param muted
     */
    public void silenceParticipant(String participantId, boolean muted)
    throws InvalidOperationException
    {
        final String methodName = "silenceParticipant";
        if (logger.isLoggable(Level.FINER)) {
        	logger.logp(Level.FINER,CNAME, methodName,"silenceParticipant called"
            		+ " with muted=" + muted);
        }

        // Throws InvalidOperationException when the local user is not in moderatorIDs.
        if (isModerator(localUserId)){
           	if (muted){
    		//Mute Audio and Video
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced");
    		} else{
    		//Unsilence Audio and Video
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
    		}
        } else {
        	throw new InvalidOperationException(Errors.moderator_only);
    	}


    }
    public void muteLockParticipant(String participantId, boolean muted)
    throws InvalidOperationException
    {
        final String methodName = "muteLockParticipant";
        if (logger.isLoggable(Level.FINER)) {
             logger.logp(Level.FINER, CNAME, methodName,"muteLockParticipant called with muted="+ muted);
        }

		// The lock value is sent as "true" or "false".
		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.MuteLocked", Boolean.valueOf(muted).toString());

		/**
		 * If muteLock then remove request to unmute, since we just got a muteLock.
		 * If unmuteLock, then automatically just unmute and remove any properties that indicate participant is muted.
		 */
		if (muted){

			// Locking cancels any pending unmute request and silences audio and video; a local
			// user losing the lock's presenter status becomes a non-presenter.
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.RequestUnMute", Boolean.valueOf(!muted).toString());

			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced");
			if (participantId.equalsIgnoreCase(localUserId)){
				//if muteLock by moderator set presenter to false
				isPresenter = false;
			}
		} else {
			//unmuteLock by moderator set presenter to true
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
			// Unlocking unsilences audio and video, and a local user regains presenter status; IDs
			// match the local user regardless of case.
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
			if (participantId.equalsIgnoreCase(localUserId)){
				isPresenter = true;
			}
		}
    }
    public void requestParticipantUnmute(String participantId, boolean requestUnmute)
    throws InvalidOperationException
    {


		// Sent as "true" or "false"; processParticipantPropertyChanged turns it into a request or
		// cancellation event.
		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.RequestUnMute", Boolean.valueOf(requestUnmute).toString());

    }
    /**
     * Needs a PlacesConferenceController; the enums are reduced to their numeric codes.
     */
    public void mediaControl(String socketId,	MediaControlAction mediaAction, MediaType mediaType)
    throws InvalidOperationException

    {
    	((PlacesConferenceController)conferenceController).mediaControl(socketId, mediaAction.getActionFlag(), mediaType.getTypeFlag());

    }
    /**
     * Transfers the call to an address: the conference dials it, as a participant the local user
     * doesn't initiate, and hangs the local user up once it answers. The local user stops following
     * the call at once.
     */
    public void transfer(Address addr) {
    	// a person without a number is dialled at the device the conference knows for them
    	String uri = processAddressURI(addr.getAddressUri(), true);
    	((PlacesConferenceController)conferenceController).transfer(addr.getParticipantId(), addr.getParticipantName(),
    			uri == null ? "" : uri);
    	// canCommunicate false and placeLeft true: the place is not waited on and a running
    	// PlaceMonitor is stopped.
    	leave(false, true);
    }
    /**
     * Merges another call into this one: its conference's parties but the local user are moved into
     * this conference. The local user then leaves the other call (the provider's leaveCall).
     */
    public void merge(Call other) {
    	((PlacesConferenceController)conferenceController).merge(other.getId());
    }
	/**
	 * Before readiness the address is queued unless an address with the same ID and URI is already
	 * queued. After readiness an invitation is tried first; when none is sent, the local user,
	 * non-meeting-room calls and offline addresses are dialled instead.
	 */
	public void addParticipant(Address addr){
		// Invite the participant if the call is ready, otherwise save it to add later.
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, CNAME, "addParticipant", "Adding participant "
					+ addr);
		}

		// If the conference is already started, then we can invite the participant.
		if (isReady()){
			// rc starts at the failure value, so an exception thrown by inviteParticipant leaves
			// nothing else done for this address.
			int rc = 2;

		    // Clean up audio being muted for the case of reinviting a muted participant.
		    synchronized (participantChangedMedia) {
		        // A media change saved for an earlier invitation of the same participant is
		        // dropped before inviting again.
		        participantChangedMedia.remove(addr.getParticipantId());
            }

				try {
					rc = inviteParticipant(addr);

				}
				catch (Throwable e){
					if (logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			// invitation started
			if ( rc == 0){
				currentParticipantCount++;
			}

			// invitation started, but not delivered: dial the participant directly
			else if ( rc == 1){

				// When the conference is delayed, adding the local user must not dial, since
				// dialling would create the conference.
				boolean doDelayCreateConf = false;
				// When requested, don't create the conference on the add of the local user.
				if (delayCreateConference && addr.getParticipantId().equals(localUserId)){
					doDelayCreateConf = true;
				}
				if ( (addr.getParticipantId().equals(localUserId))
					|| (meetingRoomId == null)
					|| addr.isOffline()){


					if (!doDelayCreateConf){

					    PersonInternal person = PeopleUtil.getPerson(addr.getParticipantId(), addr
					            .getCommunityId());
					    /* The moderator is dialed with the moderator role, everyone else with the
					     *  participant role.
					     */
					    String role = "com.ibm.telephony.conferencing.property.ParticipantUserRole";

						// Moderators are dialled with the moderator role, everyone else with the
						// participant role.
						if (moderatorId != null && isModerator(addr.getParticipantId())){
							//use role=moderator when creating the conference
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE,
										NLS.bind(LogMessages.Call_37,
												addr.getParticipantId()));
							}

							role = "com.ibm.telephony.conferencing.property.ModeratorUserRole";

						}

						boolean isSipCall = false;
						String addressURI = addr.getAddressUri();
						// A SIP URI is dialled through the SIP path only when its host is the
						// community's proxy host.
						if(isSipUri(addressURI) && isUriRegisteredWithOurProxy(addressURI)){
							if(addr.getParticipantId().equals(localUserId) && logger.isLoggable(Level.FINER)){
								logger.logp(Level.FINER, CNAME, "addParticipant", "For SUT Lite /AV calls" +
										" setting presence from the client code for participant " +
										localUserId + " using telephony URI=" + addressURI +
										" is SIP trunk call value :"+ isSIPTrunkingCall);
							}

							isSipCall = true;
							/*
							 * Need to check for outdial SIP trunking call.
							 */
							if(isSIPTrunkingCall && addr.getParticipantId().equals(localUserId)){
								//if this is trunking call get the telephone alias from the service
								String tempUri =addressURI;
								// For the local user of an outbound trunking call, the telephone
								// alias from the service replaces the URI; a null alias or an
								// exception keeps the original URI.
								try{
									addressURI = service.getTelephoneAlias(person, isSIPTrunkingCall);
									if(addressURI==null){
										addressURI = tempUri;
									}else if(logger.isLoggable(Level.FINER)){
										logger.logp(Level.FINER, CNAME, "addParticipant", "For outbound " +
												"SIP Trunking call by participant " +
												localUserId + " using telephony URI=" + addressURI);
									}
								}catch(Exception e){
									addressURI = tempUri;
									logger.logp(Level.WARNING, CNAME, "addParticipant", e.getMessage(), e);
								}
							}
						}
						else if (isSIPTrunkingCall){
							// Trunking calls use the SIP path even for addresses that are not SIP.
							isSipCall = true;
						}

						if (logger.isLoggable(Level.FINE)){
							logger.logp(Level.FINE, CNAME, "addParticipant", "Going to determine which Dial method to use: "
									+ "legacyClientIncluded="+this.legacyClientIncluded
									+ ", usingLegacyServer="+usingLegacyServer
									+ ", sipConference=" +sipConference
									+ ", ourSip=" +isSipCall
									+ ", isSIPTrunkingCall="+isSIPTrunkingCall
									+ ", addrUri=" +addressURI);
						}


						// The SIP dial that carries the media flag needs a places controller, an
						// internal person or a trunking call, no legacy client, a conference
						// server, a SIP conference and a SIP address; any other combination uses
						// the plain dial below.
						if ((conferenceController instanceof PlacesConferenceController) &&
						    (!person.isExternal() || isSIPTrunkingCall)
       					    && legacyClientIncluded == null && !usingLegacyServer && sipConference && isSipCall) {
							
							// Only the local user's endpoint is checked; EndpointIsComputer is
							// always set on the local user, whoever is being dialled.
							boolean isComputer = (addr.getParticipantId().equals(localUserId)) ?
							service.isComputer(addressURI) : false;
							
							setParticipantProperty(localUserId,
									"com.ibm.telephony.conferencing.property.EndpointIsComputer",
									Boolean.toString(isComputer));
							System.out.println("$$$$$$$$$$$$$$$$$$$$$$ dial");

					    	((PlacesConferenceController)conferenceController).dial(addr.getParticipantId(),
					    			addr.getParticipantName(),
					    			processAddressURI(addressURI, !(addr.getParticipantId().equals(localUserId))),
							                        role,
					    			(addr.getParticipantId().equals(localUserId))?"com.ibm.telephony.conferencing.dialmode.Default":"com.ibm.telephony.conferencing.dialmode.Prompt",
									mediaFlag);
					    	// The call is set to the started state right after this dial.
					    	callStarted = true;
								
 							} else {
								// The plain dial marks the local endpoint as not a computer; with
								// an internal provider the call becomes a device join, whose start
								// is completed when the local user connects.
								setParticipantProperty(localUserId,
										"com.ibm.telephony.conferencing.property.EndpointIsComputer", Boolean.FALSE.toString());
							conferenceController.dial(addr.getParticipantId(), addr.getParticipantName(),
						                                      processAddressURI(addressURI, true),
						                                      role,
									(addr.getParticipantId().equals(localUserId))?"com.ibm.telephony.conferencing.dialmode.Default":"com.ibm.telephony.conferencing.dialmode.Prompt");
							if(service.isInternalServiceProviderId(serviceProviderId)) 
							{
								isJoinWithDeviceCall = true;
							}
                        }
						// Counted for either dial path.
						currentParticipantCount++;
					}
				}
			}
		}
		else if (!participantAlreadyAdded(addr)){
			// Save it for later, when the call is ready to proceed.
			initialAddresses.add(addr);
		}
	}
    /***
     * Hangs up the participant. When the local user is removed, the AV awareness
     * of the local user is removed as well.
     */
	public void removeParticipant(String participantId){
		// Removing the local user also drops the audio/video awareness and re-sends the local Role
		// to match moderatorIDs.
		conferenceController.hangupUser(participantId);
	    if (participantId.equals(localUserId)) {
		removeAVAwareness();
   		if (logger.isLoggable(Level.FINER)){
			logger.logp(Level.FINER, CNAME, "removeParticipant", "For SUT Lite / AV calls" +
					" removing presence from the client code for participant " +
					localUserId + " is SIP trunk call value :"+ isSIPTrunkingCall);
		}
   		if (isModerator(participantId))
   			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ModeratorUserRole");
   		else 
   			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ParticipantUserRole");
	    }

		Participant p = (Participant) participantsById.get(participantId);
		// The count drops only after readiness and only for a known participant or the local user,
		// and never below 0.
		if (isReady() && (p != null || localUserId.equals(participantId))){
			// Only decrease participant count if they had actually been invited.
			if (currentParticipantCount > 0) {
				currentParticipantCount--;
			}

		}
	}
	public void removeParticipants(List participantIdList){
		conferenceController.hangupUsers(participantIdList);

		// Only decrease participant count if they had actually been invited.
		if (isReady()){
		    // The count is lowered by the list size, clamped at 0: count 5 minus 2 gives 3, count
		    // 3 minus 5 gives 0.
		    int numUsers = participantIdList.size();
		    // Be careful not to give negative current participant count
			if (currentParticipantCount - numUsers > 0) {
			    currentParticipantCount -= numUsers;
			} else {
			    currentParticipantCount = 0;
			}
		}
	}
    /*
     * This is an artificial determination based on the Sametime feature set of capabilities.  This logic
     * must evolve as new clients are introduced with updated features.
     */
    protected boolean isLegacyClient(Address addr) {
        boolean isLegacy = true;
        PersonInternal person = PeopleUtil.getPerson(addr.getParticipantId(), addr.getCommunityId());

        // Only internal people lacking the softphone capability are legacy; external people are
        // never legacy.
        if (!person.isExternal() && !person.isCapabilitySupported("com.ibm.st.capSoftphone")) {
            if (logger.isLoggable(Level.FINE)){
                StringBuffer buf = new StringBuffer();
                buf.append("Legacy client detected for addr=")
                    .append(addr)
                    .append(" unsupported capability=")
                    .append("com.ibm.st.capSoftphone")
                    .append(" person.getId()=")
                    .append(person.getId())
                    .append(" person.getName()=")
                    .append(person.getName())
                    .append(" person.getDisplayName()=")
                    .append(person.getDisplayName())
                    .append(" person.getContactId()=")
                    .append(person.getContactId())
                    .append(" person.getCommunityId()=")
                    .append(person.getCommunityId())
                    .append(" person.getGatewayCommunity()=")
                    .append(person.getGatewayCommunity());
                logger.logp(Level.FINE, CNAME, "isLegacyClient", buf.toString());
            }
        } else {
            isLegacy = false;
        }

        return isLegacy;
    }
    /*
     * For each participant check the endpoint capabilities to determine if a legacy endpoint is included
     * in the conference.
     */
    protected String includesLegacyClient(List initialAddresses) {
        // Returns the participant name of the first legacy address, or its ID when it has no name;
        // null when none is legacy or the list is null.
        String legacyName = null;
        Iterator addrIter;

        if (initialAddresses != null){
            addrIter = initialAddresses.iterator();
            while(legacyName == null && addrIter.hasNext()){
                Address addr = (Address)addrIter.next();
                if (isLegacyClient(addr)){
                    if (addr.getParticipantName() != null){
                        legacyName = addr.getParticipantName();
                    } else {
                        legacyName = addr.getParticipantId();
                    }
                }
            }
        }
        return legacyName;
    }
	protected void setLegacyClientIncluded(String name){
		this.legacyClientIncluded  = name;
	}
	/**
	 * Addresses are rewritten only for participants other than the initiator. With the internal
	 * provider, the scheme is stripped and replaced by the one from the proxy registration. When
	 * the address has no '@', "@" plus the registration host is appended. For example, with scheme
	 * S and host H, "tel:5551234" becomes S + "5551234@" + H. H323 addresses get the host but no
	 * scheme. Without the proxy registration the address is returned unchanged. Any other
	 * exception is logged, and whatever has been built so far is returned.
	 */
	protected String processAddressURI(String destinationURI, boolean isNotInitiator) {
		System.out.println("processAddressURI :: uri :: "+destinationURI + " externalUser :: "+isNotInitiator);
		String originalURI = destinationURI;
		try {
			// whether the scheme from the proxy registration is put in front of the address
			boolean prependScheme = false;
			// whether the host from the proxy registration is appended (address has no host)
			boolean appendHost=false;
			if(isNotInitiator && service.isInternalServiceProviderId(serviceProviderId)){
				// First determine the sip address type.
				if(TelephonyCoreUtil.isSipUri(destinationURI) && !TelephonyCoreUtil.validateCompleteURI(destinationURI)){ //it is SIP address
					int startIdx;  //remove sip or sips from the beginning
					if(destinationURI.startsWith("sip:")){
						startIdx = "sip:".length();
					} else {
						startIdx = "sips:".length();
					}
	
					destinationURI = destinationURI.substring(startIdx, destinationURI.length());//get rid of"sip:"
					prependScheme = true;
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				} else if(TelephonyCoreUtil.isTelUri(destinationURI)){ //it is TEL address
					destinationURI = destinationURI.substring("tel:".length(), destinationURI.length());
					prependScheme =true;
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				} else if (TelephonyCoreUtil.isH323Uri(destinationURI)){ //it is  h323 address
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				} else if(TelephonyCoreUtil.containsValidPhoneCharacters(destinationURI)){
					prependScheme = true;
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				}
				
			    // No registration data means the address is returned exactly as received,
			    // discarding any stripping done above.
			    String[] ipAndSchemeFromPR = getPRHostAndScheme();
			    if (ipAndSchemeFromPR == null) {
			    	return originalURI;
			    }
				
			    String schemeToUse = ipAndSchemeFromPR[1];
				if (prependScheme){
					destinationURI = schemeToUse + destinationURI;
				}
				if (appendHost){
					String serverAddress = ipAndSchemeFromPR[0];
					
					destinationURI = destinationURI + "@" + serverAddress;
				}
			}else if(isNotInitiator && !service.isInternalServiceProviderId(serviceProviderId) && destinationURI!=null && destinationURI.startsWith("tel:")){
				String tempTel = destinationURI.substring("tel:".length(), destinationURI.length());
				destinationURI = tempTel;
			}
			
			
		} catch(Exception e){
			logger.warning("Error in parsing uri :: "+e);
		}
		System.out.println("*************************"+destinationURI);
		return destinationURI;
	}
	/**
	 * Runs only once per readiness. It takes the encryption key, applies moderator settings,
	 * publishes version and invitation data, rejects calls with legacy clients, and then adds
	 * every queued address now that the call is ready, replaying held invitation events and users
	 * seen early.
	 */
	protected void processCallReady() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.Call_40 + getId());
		}
		if (!ready) {
			// Readiness counts only when this client started or joined the call, or has not joined
			// the place at all; otherwise the report is ignored and ready stays false.
			if (joinFromStartCall || !placeJoined || joinFromJoinConf) {

				ready = true;

				if (encryptionKey == null) {
					encryptionKey = properties.getProperty("EncryptionKey");
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(
								Level.FINE,
								CNAME,
								"processCallReady",
								"Encryption key not set. Key found in Call properties: "
										+ (encryptionKey != null));
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "processCallReady",
								"Encryption key already set.");
					}
				}

				boolean muteLocked = false;
				// Only a moderator applies the MuteLock and AutoMute start-up properties; MuteLock
				// reaches the conference only when this client started the call, which also turns
				// on lecture style.
				if (isModerator(localUserId)) {
					
					String muteLockedProperty = properties.getProperty("MuteLock");

					if (muteLockedProperty != null) {

						muteLocked = muteLockedProperty.equals(Boolean.TRUE.toString());

						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, CNAME, "processCallReady",
								"Conference MuteLock is " + muteLockedProperty + ", so setting CALL_MUTE_LOCKED_PROPERTY to "
								+ muteLocked);
						}

						if (joinFromStartCall) {
							setProperty(
								"com.ibm.telephony.conferencing.property.MuteLocked",
								Boolean.toString(muteLocked));
							isLectureStyle = muteLocked;
						}
					}
					
					String autoMuteProperty = properties.getProperty("AutoMute");

					if (autoMuteProperty != null) {

						boolean autoMute = autoMuteProperty.equals(Boolean.TRUE.toString());

						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, CNAME, "processCallReady",
								"Conference AutoMute is " + autoMuteProperty + ", so setting CALL_AUTO_MUTE_PROPERTY to "
								+ autoMute);
						}

						// && binds tighter than ||, so the value is sent when started locally, or
						// when there is no mute lock and the last seen AutoMute differs. For
						// example, with a mute lock and a joined call nothing is sent. A non-owner
						// compares against the PlaceMonitor's last value and needs a monitor.
						if (isRoomOwner && (!muteLocked && isAutoMute != autoMute || joinFromStartCall)) {
							setProperty(
								"com.ibm.telephony.conferencing.property.AutoMute",
								Boolean.toString(autoMute));
						} else if (!isRoomOwner && service.getPlaceMonitor(getId()) != null && (!muteLocked && service.getPlaceMonitor(getId()).isAutoMute != autoMute || joinFromStartCall)) {
							setProperty(
									"com.ibm.telephony.conferencing.property.AutoMute",
									Boolean.toString(autoMute));
						}
					}

				}

				// Sent as release plus "," plus build tag, the form getClientVersionNumber parses
				// by taking the part before the comma.
				String clientVersion = ProductVersion.getRelease();
				if (clientVersion != null) {
					clientVersion += ("," + ProductVersion.getCoreBuildTag());

					setParticipantProperty(
							localUserId,
							"com.ibm.telephony.conferencing.property.ClientVersion",
							clientVersion);
				}

				// if mojo, update our application level properties
				if (meetingRoomId != null && localUserId.equals(moderatorId)) {

										// In a meeting room the moderator publishes the invitation
										// as ConferenceInvitationInfo, so other users in the place
										// receive the call through
										// processTelephonyInvitePropertyChanged.
										TelephonyInviteInfo tii = new TelephonyInviteInfo(
																								null, 
                               													this.getId(), 
                               													this.getInvitiationMessage(), 
                               													initialAddresses.size(),
                               													ProductVersion.getRelease(), 
                               													mediaFlag, 
                               													meetingRoomId, 
                               													this.serviceProviderId,
                               													moderatorId,
                               													encryptionKey);

					String tiiString = tii.toStreamString();
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(
								Level.FINER,
								CNAME,
								"processCallReady",
								"Setting TelephonyInviteInfo property to "
										+ tiiString);
					}

					setProperty(
							"ConferenceInvitationInfo",
							tiiString				
							);
				}

				if (meetingRoomId != null) {
						((PlacesConferenceController)conferenceController).dispatchAddedUserEvents();
				}

				// reset ended state
				if (startCalled) {
					setProperty("com.ibm.telephony.conferencing.property.CallEnded",
							"false");
				}

				// dispatch CallEvent if legacy client included
				if (legacyClientIncluded == null && !isSIPTrunkingCall) {
					// Trunking calls skip the legacy check.
					legacyClientIncluded = includesLegacyClient(initialAddresses);
				}
				// With an internal provider a legacy client ends the call: an error and
				// callTerminated are dispatched, the local user is hung up, and the call is left,
				// while ready stays true.
				if (legacyClientIncluded != null && !usingExternalServiceProvider()) {
					logger.logp(Level.SEVERE, CNAME, "processCallReady",
							LogMessages.cannot_include_legacy_client);
					ServiceErrorEvent callEvent = CallEventFactory
							.getInstance()
							.createServiceErrorEvent();
					callEvent.setCallId(this.id);
					callEvent
							.setErrorCode("com.ibm.telephony.conferencing.error.NonSoftphoneClientNotIncluded1");
					callEvent
							.setDetails(getErrorMessageText(callEvent.getErrorCode()));
					callEvent.setSeverity("severe");
					dispatchEvent(callEvent);

					CallEvent terminatedEvent = CallEventFactory.getInstance()
							.createCallEvent();
					terminatedEvent.setEventType("callTerminated");
					terminatedEvent.setParticipantId(localUserId);
					dispatchEvent(terminatedEvent);

					removeParticipant(localUserId);

					leave();
				} else {
					// External providers outside SIP conferences get an explicit callReady event.
					if (usingExternalServiceProvider() && !isSIPConference()) {
						CallEvent callEvent = CallEventFactory
								.getInstance().createCallEvent();
						callEvent.setEventType("callReady");
						dispatchEvent(callEvent);
					}
	
					if (initialAddresses != null) {
						logger.logp(
								Level.FINER,
								CNAME,
								"processCallReady",
								"Going to call addParticipant with each participant in initialAddresses");
						// addParticipant does not change initialAddresses once the call is ready,
						// so it can be called while iterating over that list.
						for (Iterator it = initialAddresses.iterator(); it
								.hasNext();) {
							boolean callAddParticipant = true;
							Address address = (Address) it.next();
	
							// a participant with a cached event gets that event dispatched
							// instead of being added again
							if (delayedCallEvents != null) {
								// The first held event with a matching participant ID is
								// dispatched and removed instead of adding that participant again.
								int found = -1;
								for (int j = 0; found < 0
										&& j < delayedCallEvents.size(); j++) {
									if (address.getParticipantId().equals(
											delayedCallEvents.get(j)
													.getParticipantId())) {
										found = j;
									}
								}
								if (found >= 0) {
									callAddParticipant = false;
									if (logger.isLoggable(Level.FINEST)) {
										logger.logp(
												Level.FINEST,
												CNAME,
												"processCallReady",
												"Dispatching cached CallEvent for "
														+ address
																.getParticipantId()
														+ " for call with id="
														+ getId());
									}
									dispatchEvent(delayedCallEvents.get(found));
									delayedCallEvents.remove(found);
								}
							}
	
							if (callAddParticipant) {
								if (logger.isLoggable(Level.FINER)) {
									logger.logp(Level.FINER,CNAME,"processCallReady",
											"Calling addParticipant for participant "
													+ address
															.getParticipantId()
													+ " for call with id="
													+ getId());
								}
								addParticipant(address);
							}
						}
					}
					// A device join resumes later, once the local user connects.
					if (!isJoinWithDeviceCall) {
						resume();
					}
					// Users seen before this client started or joined are now reported.
					processParticipantAddedForEarlyUsers();
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine(LogMessages.Call_41);
			}
		}
	}
	
	private void processParticipantAddedForEarlyUsers ()
	{
		// processParticipantEntered adds only users not yet listed, and these are already listed,
		// so the list is not changed while it is iterated.
		if (this.listOfUsersInPlace != null && this.listOfUsersInPlace.size() > 0) 
		{
			for (UsersInPlace user : listOfUsersInPlace) {
				// Any exception for one user is swallowed so the remaining users are still
				// reported.
				try {
					processParticipantEntered(user.getParticipantID(), user.getDisplayName());
					CallEvent callEvent;
					if (user.isConnected()) {
						callEvent = CallEventFactory
								.getInstance().createCallEvent();
						callEvent.setEventType("participantConnected");
						callEvent.setParticipantId(user.getParticipantID());
						dispatchEvent(callEvent);
					}
				}catch (Exception e) {}
			}
		}
	}
	
	protected void processPlaceLeft(ConferenceControllerEvent controllerEvent) {
		System.out.println("*********** process place left in call.java");
		int errorCode = controllerEvent.getReason();

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(
					Level.FINE,
					CNAME,
					"processPlaceLeft",
					"Place Left. Reason is "
							+ PlacesConferenceController
									.getServiceErrorMnemonic(errorCode) + "(0x"
							+ Integer.toHexString(errorCode) + ")");
		}

		// Only this reason code ends the call here; other reasons are only logged.
		if (errorCode == 17432576) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processPlaceLeft",
						"Place left. Going to terminate call.");
			}
			CallEvent callEvent = CallEventFactory.getInstance()
					.createCallEvent();
			callEvent.setEventType("callTerminated");
			callEvent.setParticipantId(localUserId);

			dispatchEvent(callEvent);

			PlaceMonitor placeMonitor = null;
			com.ibm.collaboration.realtime.telephony.Call call = null;
			// A lookup failure counts the same as no Call being found for the place.
			try {
				call = CallFactory.getInstance()
						.createCallManager().getCall(getId());
			} catch (Exception e) {
				call = null;
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processPlaceLeft",
						"place left. Found associated Call object for placeId "
								+ getId() + " is " + (call != null));
			}

			if (call == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processPlaceLeft",
							"place left. No Call object for placeId " + getId()
									+ ". Calling leave");
				}
				// The place is already gone, so leave does not wait for a Disconnected report.
				leave(true, true);

				placeMonitor = service.getPlaceMonitor(getId());
							
				if (placeMonitor != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "processPlaceLeft",
								"place left. Found PlaceMonitor. Calling its processPlaceLeft");
					}
					placeMonitor.processPlaceLeft(controllerEvent);
				} else {
					// Without a monitor, a meeting-room owner who has not called leavePlace
					// rejoins. placeJoined is cleared so joinPlace passes its guard, and the
					// listener is removed first so joinPlace adds it only once.
					if (meetingRoomId != null && isRoomOwner && isNeededToRejoinPlace )
					{
						System.out.println("********** rejoining after place left");
						placeJoined = false;
						telephonyInviteInfo = null;
						conferenceController.leaveConference();
						conferenceController.removeConferenceControllerListener(conferenceControllerListener);
						joinPlace();
					}
				}

			}

		}
	}
	protected void processDialMeResponse(ConferenceControllerEvent controllerEvent) {
		String errString = controllerEvent.getErrorCode();

		String number = controllerEvent.getNumber();
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processDialMeResponse",
					"DialMe Response responseCode=" + errString + ", number="
							+ number);
		}

		// Acts only while a start is pending: the call starts at once when the local user is
		// already connecting or connected, otherwise the first Connecting report starts it. The
		// response code and number are only logged.
		if (callStartPending) {
			callStartPending = false;
			synchronized (lockProcessParticipantProperty) {
				if (isConnecting(localUserId) || isConnected(localUserId)) {
					callStarted = true;
					if (logger.isLoggable(Level.FINER)) {
						logger
								.logp(
										Level.FINER,
										CNAME,
										"processDialMeResponse",
										"Set callStartPending to false, callStarted to true. Calling processCachedPropertiesWaitingForCallStart");
					}
					(this).processCachedPropertiesWaitingForCallStart();
				} else {
					delayCallStartedUntilConnecting = true;
				}
			}

		}
	}
	protected void processDialUserResponse(ConferenceControllerEvent controllerEvent) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processDialUserResponse",
					"DialUser Response");
		}

		// Same start handling as for the dial-me response.
		if (callStartPending) {
			callStartPending = false;
			synchronized (lockProcessParticipantProperty) {
				if (isConnecting(localUserId) || isConnected(localUserId)) {
					callStarted = true;
					if (logger.isLoggable(Level.FINER)) {
						logger
								.logp(
										Level.FINER,
										CNAME,
										"processDialUserResponse",
										"Set callStartPending to false, callStarted to true. Calling processCachedPropertiesWaitingForCallStart");
					}
					(this).processCachedPropertiesWaitingForCallStart();
				} else {
					delayCallStartedUntilConnecting = true;
				}
			}
		}
	}
	
	/**
	 * Creates the place as a chat with no invite list; chatId becomes the request's community ID,
	 * and the reply arrives at CreateMessageHandler.
	 */
	public static void joinPlaceViaChat(String placeId, String chatId, String displayName, String[] participantList )
    {
    	ManyToManyCreateMessage creq = new ManyToManyCreateMessage();
    	creq.setCommunityId(chatId);
    	if (displayName != null)
    		creq.setProperty("displayName", displayName);
    	creq.setPlaceId(placeId);
    	creq.setInviteList(null);
    	creq.post();
    }
	protected void processConferenceReady() {

		// Only a call begun by start on this client starts the conference.
		if (joinFromStartCall) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processConferenceReady",
						"Conference with Id " + getId()
								+ " ready. Going to start conference");
			}
			String conferenceDocument = createConferenceDocument();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(conferenceDocument);
			}

			Address firstPartyAddress = null;
			// For a two-party call whose first address is SIP, with a provider other than the
			// internal conference service, starting is delayed when the system property allows it
			// or the SIP host is the proxy host; the second address is then invited first. For
			// example, with addresses A (a SIP URI) and B, B is invited.
			if (serviceProviderId != null && (!serviceProviderId.equals("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService" )) && initialAddresses.size() == 2) {
				// two party call whose first party may be SIP; the system property
				// "tcspi.call.allow_external_sip_use_pt_to_pt" skips the proxy registration check
				String firstUri = ((Address) initialAddresses
						.get(0)).getAddressUri();
				if (isSipUri(firstUri)) 
				{
					boolean allowSIPP2P = true;
					if (System.getProperty ("tcspi.call.allow_external_sip_use_pt_to_pt", "false").equals(Boolean.TRUE.toString()) == false)
					{
						allowSIPP2P = isUriRegisteredWithOurProxy(firstUri);
					}						
					if (allowSIPP2P)	
					{
						if (logger.isLoggable(Level.FINE)) {
							logger.logp(Level.FINE, CNAME,
								"processConferenceReady",
								"Because 2 party call with first party SIP, setting delayCreateConference=true");
						}
						delayCreateConference = true;
						firstPartyAddress = (Address) initialAddresses
								.get(1);
					}
				}
			}
			
			// "*" marks a server-hosted room: the room ID is dropped and the conference is never
			// delayed.
			if (meetingRoomId !=null && meetingRoomId.equals("*"))
			{
				meetingRoomId = null;
				delayCreateConference = false;
			}
			if (!delayCreateConference) {
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CNAME, "processConferenceReady",
						"Calling startConference");
				}
				startConference (conferenceDocument);	
			}
			else 
			{
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processConferenceReady",
							"Because 2 party call with first party SIP, delaying start conference until we know whether other party is SIP");
				}
				
				if (encryptionKey == null) {
					encryptionKey = properties.getProperty("EncryptionKey");
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(
								Level.FINE,
								CNAME,
								"processConferenceReady",
								"Encryption key not set. Key found in Call properties: "
										+ (encryptionKey != null));
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "processConferenceReady",
								"Encryption key already set.");
					}
				}

				// Readiness is ignored because the conference does not exist yet, and outgoingCall
				// skips the invite-receiving check; when the invitee accepts, the invitation
				// thread starts the conference.
				inviteParticipant(firstPartyAddress, true, true);
			}


		}
	}
	
	private void startConference (String xmlString)
	{
		// Moderator, client ID and password come from the start-up properties, not from the
		// fields.
		conferenceController.startConference(
				properties.getProperty("moderatorId"),
				properties.getProperty("ClientId"),
				properties.getProperty("ClientPassword"),
				xmlString);
		startCalled = true;
		// Custom properties are sent once the conference has been asked to start.
		setCustomProperties();
	}
    /**
     * The second and third arguments shift along: message becomes details and details becomes the
     * reason.
     */
    protected void processServiceError(int code, String message, String details) 
    {
    	// The int code is passed as its decimal string, with null for the participant.
    	processServiceError(""+code, message, details, null);
    }
// </editor-fold>

// <editor-fold defaultstate="open" desc="error handling">


    /**
     * Process service error/warning message caused by incorrect parameters
     * or other errors.
     *
     * @param type Type of warning/error
     * @param details Details of warning/error.
     * @param reason Reason for warning/error.
     * @param participantId Participant the warning/error refers to, if any.
     */
    protected void
    processServiceError(String type, String details, String reason,
        String participantId)
    {
        // A participant, when given, is named in the log line.
        logger.warning(id + ":" + ((participantId != null) ? (participantId + " ") : "") + ":" + details + ":" + type);

        String suppressedType = null;
        String eventParticipantId = null;
        // Errors without a participant are attributed to the local user.
        String errorParticipantId;
        if (participantId != null &&
            participantId.trim().length() > 0)
        {
            errorParticipantId = participantId;
        }
        else
        {
            errorParticipantId = localUserId;
        }

        if (details == null)
            details = "";

        boolean forceDelivery = false;
        String severity = "severe";
        if (type == null)
        {
            type = "";
        }
        else
        {
            // Three kinds are forced past suppression: a participant limit, whose details become
            // the bare marker text; a no-video bandwidth error, delivered as an informational
            // callDenyVideo; and any other bandwidth error, delivered as callServiceError. A null
            // type becomes "" and matches none of them.
            if (details.endsWith("participantLimitExceeded") &&
                type.equals("com.ibm.telephony.conferencing.error.DialFailure"))
            {
                forceDelivery = true;
                details = "participantLimitExceeded";
            }
            else if (type.equals("com.ibm.telephony.conferencing.error.DialBandwidthNoVideo"))
            {
                forceDelivery = true;
                suppressedType = "callDenyVideo";
                eventParticipantId = errorParticipantId;
                severity = "info";
            }
            else if (isBandwidthRelated(type))
            {
                forceDelivery = true;
                suppressedType = "callServiceError";
                eventParticipantId = errorParticipantId;
            }
        }

        // Sent when shouldSuppress allows it or when forced. A given participant yields a
        // participantServiceError event unless a type was chosen above; with no type chosen, the
        // event keeps the factory's default type.
        if (!shouldSuppress(errorParticipantId) || forceDelivery)
        {
            ServiceErrorEvent event = CallEventFactory.getInstance().createServiceErrorEvent();
            if ( participantId != null &&
                 participantId.trim().length() > 0 &&
                 suppressedType == null)
            {
                suppressedType = "participantServiceError";
                event.setParticipantId(participantId);
            }
            else
            {
                event.setParticipantId(eventParticipantId);
            }
            if (suppressedType != null)
            {
                event.setEventType(suppressedType);
            }
            event.setCallId(this.getId());
            // Empty details are replaced with a generic message.
            if (details == null || details.length() == 0)
                details = Errors.unknown_service_error;
            event.setDetails(details);
            if (reason != null)
            {
               event.setReason(reason);
            }
            event.setErrorCode(type);
            event.setSeverity(severity);
            this.dispatchEvent(event);
            // Later errors are now suppressed unless forced, until start or a successful
            // invitation clears this.
            serviceErrorDelivered = true;
        }

        // See if service error is relevant to a given participant

        if ( (type).equals("com.ibm.telephony.conferencing.error.ServiceUnavailable"))
        {
            // Mark the participant as disconnected, so that our getter
            // will return desired state
            
            // Assume call is lost if we see service being unavailable
            this.setParticipantProperty(errorParticipantId,
                                        "com.ibm.telephony.conferencing.property.Connection",
                                        "com.ibm.telephony.conferencing.property.Connection.Disconnected");



            // Service unavailability is treated as the call being lost for that participant, which
            // was just marked disconnected.
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("callTerminated");
            event.setParticipantId(errorParticipantId);
            event.setDetails(details);
            if (reason != null)
            {
                event.setReason(reason);
            }
            this.dispatchEvent(event);
        }
        else if ( (type.equals("com.ibm.telephony.conferencing.error.DialFailure") &&
               !usingExternalServiceProvider() ) ||
               isBandwidthFailure(type) ||
               type.equals("com.ibm.telephony.conferencing.error.StartConferenceControlFailure") ||
               type.equals("com.ibm.telephony.conferencing.error.CreateConferenceFailure") )
        {
            // Mark the participant as disconnected, so that our getter
            // will return desired state
            if (!isBandwidthFailure(type) ||
                isBandwidthFailure(type) && errorParticipantId.equalsIgnoreCase(localUserId))
            {
                // Dial failures with an internal provider, bandwidth failures, and conference
                // start or create failures mark the participant disconnected and send
                // participantDisconnected; for bandwidth failures only the local user's state is
                // changed.
                this.setParticipantProperty(errorParticipantId,
                                            "com.ibm.telephony.conferencing.property.Connection",
                                            "com.ibm.telephony.conferencing.property.Connection.Disconnected");
            }

            // If this is an unrecoverable error in starting the call,
            // we need to let the application know the user is
            // disconnected, else it will believe he is still in call
            // and will be unable to call again
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CNAME, "processServiceError",
                            "Service error requires disconnecting participant " +
                            errorParticipantId + ". Will generate disconnected event");
            }

            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("participantDisconnected");
            event.setParticipantId(errorParticipantId);
            this.dispatchEvent(event);
        }
       
        // A pending start ends with a disconnect, except for bandwidth-related errors.
        if (callStartPending && !isBandwidthRelated(type))
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CNAME,
                            "processServiceError", "Found callStartPending set to true. Will generate disconnected event");
            }
        
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("participantDisconnected");
            event.setParticipantId(errorParticipantId);
            event.setDetails(details);
            if (reason != null)
            {
                event.setReason(reason);
            }
            this.dispatchEvent(event);
            callStartPending = false;
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CNAME,
                                "processServiceError", "Set callStartPending to false");
            }
        }
    }
// </editor-fold>

// <editor-fold defaultstate="open" desc="implicit capabilities">



    boolean shouldSuppress(String errorParticipantId)
    {
        // getParticipant adds an entry for an unknown ID, so the checks below never see null.
        Participant participant = getParticipant(errorParticipantId );

        // Suppress once an error has been delivered, or when configured to
        // suppress errors for participants already known to be disconnected
        if (serviceErrorDelivered ||
            (shouldSuppressServiceErrorsIfDisconnected &&
             participant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null &&
             !this.isConnected(errorParticipantId ) &&
             !this.isConnecting(errorParticipantId)))
        {
            // Suppressed after any delivered error, or when configured to and the participant has
            // a known connection state that is neither connected nor connecting.
            return true;
        }
        return false;
    }
    /**
     * Parses the document, records its SIP, promotion, suppression and key settings, builds
     * capabilities, reports dial-in properties, and finally completes readiness when Available
     * arrived first.
     */
    protected void
    processConferenceDocument( String conferenceDocumentString )
    {
        ConferenceDocument doc = new ConferenceDocument(conferenceDocumentString);
        Property property;
        if ((property = doc.getProperty("com.ibm.telephony.conferencing.property.SIPControl")) != null)
        {
            if (property.getBooleanValue() == true)
                sipConference = true;
        }

        if ((property = doc.getProperty("com.ibm.telephony.conferencing.property.PromoteServiceProviderId")) != null)
        {
            promoteServiceProviderId = property.getValue();
        }

        if ((property = doc.getProperty("com.ibm.telephony.conferencing.property.SuppressServiceErrorMsg")) != null)
        {
            if (property.getBooleanValue() == true)
                shouldSuppressServiceErrorsIfDisconnected = true;
        }

        try
        {
            property = doc.getProperty("com.ibm.telephony.conferencing.property.EncryptionKey");
            if (property != null)
            {
                String encKey = property.getValue();
                if ((encKey != null) && (encKey.trim().length() > 0))
                {
                    // A key is taken only when non-blank, and trimmed; a parsing failure is logged
                    // and the remaining steps still run.
                    this.encryptionKey = encKey.trim();
                    if (logger.isLoggable(Level.FINE))
                    {
                       logger.logp(Level.FINE, CNAME, "processConferenceDocument", "Encryption key received from Conference Document");
                    }
                }
            }
        }
        catch (Exception exc)
        {
            logger.logp(Level.WARNING, CNAME, "processConferenceDocument", exc.getMessage(), exc);
        }

        setCallCapabilites(doc);

        // Not all these are applicable to all types
        // (dial num specific to con type q; other conf information num
        // is type-generic), so only deliver if value is available
        dispatchCallPropertiesEvent(doc);

       // Must be set before the check below, so an Available report arriving later also triggers
       // readiness.
       documentReceived = true;

       if (callWaitingOnDocument)
       {
          callWaitingOnDocument = false;
          // Call ready arrived before the conference document
          if (logger.isLoggable(Level.FINE))
          {
             logger.logp(Level.FINE, CNAME, "processConferenceDocument",
                         "calling processCallReady");
          }
          processCallReady();
       }
    }
    // Builds the call capabilities from the implicit capabilities and the
    //     features supported by the conference document

    protected void
    setCallCapabilites(ConferenceDocument doc)
    {
        List<String> constraints = doc.getSupportedFeatures();
        // The implicit capabilities come first, then each supported feature that ConferenceFeature
        // maps to a capability; features with no mapping are dropped, and muteParticipant also
        // enables silenceParticipant.
        callCapabilities = new ArrayList<String>(constraints.size() +
                                                 IMPLICIT_CAPABILITIES.size());

        // Implicit capabilities are always present
        callCapabilities.addAll(IMPLICIT_CAPABILITIES);

        Iterator<String> iter = constraints.iterator();
        while (iter.hasNext())
        {
            String thisOne = (iter.next());
            String method = ConferenceFeature.toCapability(thisOne);

            if (method != null)
            {
                callCapabilities.add(method);
            }
        }

        //if muteParticipant is supported, silenceParticipant must also be supported:
        if (callCapabilities.contains("muteParticipant"))
            callCapabilities.add("silenceParticipant");
    }
    protected void
    dispatchCallPropertiesEvent(ConferenceDocument doc)
    {
        Property property;

        property = doc.getProperty("com.ibm.telephony.conferencing.property.TollFreeDialStatic");
        Property prop1 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.TollDialStatic");
        Property prop2 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.AuxDialStatic");
        Property prop3 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.Passcode");
        Property prop4 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.MaximumConferenceUsers");
        Property prop5 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.MaximumAudioConferenceUsers");
        Property prop6 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.MaximumVideoConferenceUsers");
        Property prop7 = property;
        property = doc.getProperty("com.ibm.telephony.conferencing.property.ConferenceURI");
        Property prop8 = property;

        // Only properties present in the document are included; the event is sent even when none
        // are.
        Properties props = new Properties();
        if (prop1 != null)
            props.setProperty("CallinNumberTollFree",
                              prop1.getValue());
        if (prop2 != null)
            props.setProperty("CallinNumberToll",
                              prop2.getValue());
        if (prop3 != null)
            props.setProperty("CallinNumberAux",
                              prop3.getValue());
        if (prop4 != null)
            props.setProperty("Passcode",
                              prop4.getValue());
        if (prop5 != null)
            props.setProperty("MaximumConferenceUsers",
                              prop5.getValue());
        if (prop6 != null)
            props.setProperty("MaximumAudioConferenceUsers",
                              prop6.getValue());
        if (prop7 != null)
            props.setProperty("MaximumVideoConferenceUsers",
                              prop7.getValue());
        if (prop8 != null)
            props.setProperty("conferenceURI",
                              prop8.getValue());

        CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
        event.setEventType("callProperties");
        event.setProperties(props);
        dispatchEvent(event);
    }
    /**
     * TelephonyInvite property received
     * @param telephonyInviteData
     */
    protected void
    processTelephonyInvitePropertyChanged(String telephonyInviteData)
    {
         // An empty invitation property ends the call; otherwise report
         // the incoming invitation
         if (telephonyInviteData == null || telephonyInviteData.length() <= 0)
         {
            // An empty invitation means the call has ended; the event goes straight to the service
            // with this call's ID.
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + "TelephonyInvite property is empty");
            }
            telephonyInviteInfo = null;
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            event.setEventType("callTerminated");
            event.setCallId(getId());
            service.dispatchEvent(event);
         }
         else
         {
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + " received TelephonyInvite:\n" + telephonyInviteData);
            }
            // Processed only when no invitation is held and this client has not started or joined
            // a meeting-room call, so the moderator's own published invitation is not treated as
            // incoming. The local user is passed as both the receiving and the logged-in user.
            if ((telephonyInviteInfo == null) &&
                !(meetingRoomId != null &&
                  (joinFromStartCall || joinFromJoinConf)))
            {
               try
               {
                   System.out.println("******* incoming call in call.java  processed");
                   
                   this.telephonyInviteInfo =
                                   TelephonyInviteInfo.fromStreamString(telephonyInviteData);

                   if (logger.isLoggable(Level.FINER)) {
                       logger.logp(Level.FINER, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + " processed TelephonyInvite\n" + telephonyInviteInfo);
                   }

               //call monitor method to inform about incoming call(internally receive an event)
               service.telephonyInviteIncoming( getCommunityId(), getLocalUserId(),  getLocalUserId(),
					    telephonyInviteInfo.getPlaceId(), telephonyInviteInfo.getMessage(),
					    telephonyInviteInfo.getNumInvitees(), telephonyInviteInfo.getProductRelease(),
					    telephonyInviteInfo.getMediaFlag(), telephonyInviteInfo.getMeetingRoomId(),
					    telephonyInviteInfo.getServiceProviderId(), telephonyInviteInfo.getModeratorId(),
					    telephonyInviteInfo.getEncryptionKey());
               }
               catch (Throwable t)
               {
                   // Parse or delivery failures are logged and the held invitation stays as
                   // parsed, if parsing succeeded.
                   logger.logp(Level.SEVERE, CNAME, "processTelephonyInvitePropertyChanged", t.getMessage(), t);
               }
            }
            else
            {
               if (logger.isLoggable(Level.FINE)) {
                   logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id " + getId() + " apparently received duplicate TelephonyInvite. Ignoring.");
               }
            }
         }
   }
// </editor-fold>

// <editor-fold defaultstate="open" desc="call ready, call manipulation">


    /**
     * Process changes to a property that the caller is interested in.
     * Note that callers must be prepared for call being terminated
     * at any time if not terminated explicitly by this application.
     * @param propertyName
     * @param propertyValue
     */
    protected void
    processCallPropertyChanged(String propertyName, String propertyValue)
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, NLS.bind(LogMessages.Call_42, new Object[] { getId(), propertyName, propertyValue}));
        }

        // super.setProperty stores the reported value locally without going through this class's
        // setProperty, which would send it back to the controller.
        super.setProperty(propertyName, propertyValue);

        // Readiness needs Available=true and the conference document; the document arriving later
        // triggers processCallReady from processConferenceDocument.
        if (propertyName.equals("com.ibm.telephony.conferencing.property.Available") &&
            propertyValue.equalsIgnoreCase("true"))
        {
           if (documentReceived)
           {
              // Have received call ready and conf doc both. We're in business
              if (logger.isLoggable(Level.FINE))
              {
                 logger.logp(Level.FINE, CNAME, "processCallPropertyChanged",
                             "calling processCallReady");
              }
              processCallReady();
           }
           else
           {
              if (logger.isLoggable(Level.FINE))
              {
                 logger.logp(Level.FINE, CNAME, "processCallPropertyChanged",
                             "Waiting for conference document before calling processCallReady");
              }

              // Have received call ready but not conf doc. Wait for conf doc
              callWaitingOnDocument = true;
           }
        }
        else if (propertyName.equals( "ConferenceInvitationInfo"))
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINE, CNAME, propertyName,
                           "calling processTelephonyInvitePropertyChanged");
            }
            processTelephonyInvitePropertyChanged(propertyValue);
        }
        // callTerminated is raised only when this client neither called end nor started the
        // conference; a held invitation is cleared on the conference as well, so other users stop
        // seeing it.
        if (propertyName.equals( "com.ibm.telephony.conferencing.property.CallEnded"))
        {
            if (!endCalled && !startCalled &&
               propertyValue.equalsIgnoreCase("true"))
                                          // We started the call ending,
                                          // wait for confirmation instead
            {
               System.out.println("******* call ended event");        
               CallEvent event = CallEventFactory.getInstance().createCallEvent();
               event.setEventType("callTerminated");
               dispatchEvent(event);
            }
            if (telephonyInviteInfo != null &&
               propertyValue.equalsIgnoreCase("true"))
            {
               // Clear the invitation once the call has ended
               conferenceController.
                  setConferenceProperty(
                                       "ConferenceInvitationInfo",
                                       "",
                                       "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");
               telephonyInviteInfo = null;
            }
        }
        if (propertyName.equals( "com.ibm.telephony.conferencing.property.ConferenceDocument"))
        {
            processConferenceDocument(propertyValue);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.Locked"))
        {
            // Only "true" and "false" change the lock; other values raise nothing. A running
            // PlaceMonitor is told the new state.
            boolean locked = true;
            boolean lockChanged = true;
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            if (propertyValue.equals("true"))
            {
                event.setEventType("callLocked");
            }
            else if (propertyValue.equals("false"))
            {
                locked = false;
                event.setEventType("callUnlocked");
            }
            else
            {
                lockChanged = false;
            }
            if (lockChanged)
            {
                dispatchEvent(event);
                PlaceMonitor placeMonitor =
                    service.getPlaceMonitor(this.getId());
                if (placeMonitor != null)
                {
                    placeMonitor.setCallLocked(locked);
                }
            }
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.Muted"))
        {
            // Tracks the call-wide mute for the role handling in
            // processParticipantPropertyChanged; other values raise no event.
            CallEvent event = CallEventFactory.getInstance().createCallEvent();
            if (propertyValue.equals("com.ibm.telephony.conferencing.Muted.Muted"))
            {
                event.setEventType("callMuted");
                isCallMuted = true;
                dispatchEvent(event);
            }
            else if (propertyValue.equals("com.ibm.telephony.conferencing.property.Muted.UnMuted"))
            {
                event.setEventType("callUnmuted");
                isCallMuted = false;
                dispatchEvent(event);
            }
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.MaximumConferenceUsers"))
        {
            // Limits reported after the document are sent as single-property events with the same
            // short keys the document uses.
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("MaximumConferenceUsers", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.MaximumAudioConferenceUsers"))
        {
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("MaximumAudioConferenceUsers", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.MaximumVideoConferenceUsers"))
        {
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("MaximumVideoConferenceUsers", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.equals("com.ibm.telephony.conferencing.property.VideoInUse"))
        {
            CallPropertiesEvent event = CallEventFactory.getInstance().createCallPropertiesEvent();
            event.setEventType("callProperties");
            Properties properties = new Properties();
            properties.setProperty("VideoInUse", propertyValue);
            event.setProperties(properties);
            dispatchEvent(event);
        }
        else if (propertyName.startsWith("com.ibm.telephony.conferencing.property.UserDisconnected."))
        {
            if (propertyValue.equals("true"))
            {
                // The member ID after the prefix is mapped to a user name; only users still
                // connected or connecting get a disconnect, so a user already known to be gone is
                // not reported twice.
                String internalMemberId = propertyName.substring("com.ibm.telephony.conferencing.property.UserDisconnected.".length());
                if (internalMemberId.length() > 0)
                {
                    String id;

                    id =
                        ((PlacesConferenceController)conferenceController).getUserNameForMemberId(internalMemberId);

                    if (id != null)
                    {
                        if (this.isConnected(id) || isConnecting(id))
                        {
                            Participant participant = getParticipant(id);
                            if (participant != null)
                            {
                                participant.setProperty("com.ibm.telephony.conferencing.property.Connection",
                                    "com.ibm.telephony.conferencing.property.Connection.Disconnected");
                            }
                            CallEvent event = CallEventFactory.getInstance().createCallEvent();
                            event.setEventType("participantDisconnected");
                            event.setParticipantId(id);
                            if (logger.isLoggable(Level.FINE))
                            {
                                logger.logp(Level.FINE, CNAME, "processCallPropertyChanged",
                                           "Found Call Property indicating Disconnected MemberId " +
                                           internalMemberId + " which is user" + id +
                                           ". Sending EVENT_PARTICIPANT_DISCONNECTED");
                            }
                            dispatchEvent(event);
                        }
                        else
                        {
                            if (logger.isLoggable(Level.FINER))
                            {
                                logger.logp(Level.FINER, CNAME, "processCallPropertyChanged",
                                           "Found Call Property indicating Disconnected MemberId " +
                                           internalMemberId + " which is user" + id + ". Ignoring because we already must know it is disconnected");
                            }
                        }
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, CNAME, "processCallPropertyChanged",
                                        "Found Call Property indicating Disconnected MemberId " + internalMemberId + ", but not found. Must be for user who we already got disconnect notification for");
                        }
                    }
                }
            }
        }
        else if(propertyName.startsWith("com.ibm.telephony.conferencing.property.MuteLocked"))
                {
                        // Only the first "true" while unlocked acts: non-moderator, non-presenter
                        // local users get participantMuteLocked, and lecture style starts. A
                        // "false" here does not unlock; leave resets the flag.
                        if ((propertyValue.equals("true")) && (!isCallMuteLocked)) {
                                if (!isModerator(localUserId) && (!isPresenter)) {
                                        CallEvent event = CallEventFactory.getInstance()
                                                        .createCallEvent();
                                        event.setEventType("participantMuteLocked");
                                        event.setParticipantId(localUserId);
                                        dispatchEvent(event);
                                }
                                isLectureStyle = Boolean.parseBoolean(propertyValue);
                                isCallMuteLocked = Boolean.parseBoolean(propertyValue);
                        }
               } else if (propertyName
                       .startsWith("com.ibm.telephony.conferencing.property.AutoMute")) {
                       // Remembered so processCallReady can tell whether AutoMute needs sending
                       // again.
                       isAutoMute = propertyValue.equals("true");
               }
    }
	
	/**
	 * 
	 * Handle Telephony property change events and notify the registered listeners.
	 * 
	 * @param id the id of the participant that changed
	 * @param name of the property
	 * @param value new value of the property
	 */
	protected void processParticipantPropertyChanged(String id, String name, String value) {
		// Reports without a participant ID are ignored.
		if ((id == null) || ((id != null) && (id.trim().length() == 0))) {
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.Call_46,new Object[] {id,name,value}));
		}
		// The event type stays unset unless a branch below chooses one; an unset event is not
		// dispatched, but the value is still stored at the end. This is how cached local
		// properties are kept for replay before the call starts.
		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		
		
		// see if this is an event we should cache for now
		if (localUserId.equals(id) && !callStarted && cachedUntilCallStartedPropertyNames.contains(name)) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","For user "+id+", caching property "+name+" until call started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		else {		
			if (name.equals("com.ibm.telephony.conferencing.property.Connection")	|| name.equals("com.ibm.telephony.conferencing.property.ConnectionVideo")) { //$NON-NLS-1$ //$NON-NLS-2$
				// Is Audio/Video connection disconnected or connected?
				if (logger.isLoggable(Level.FINER)) {
					Participant participant = getParticipant(id);
					if (participant != null) {
						if (name.equals("com.ibm.telephony.conferencing.property.Connection")) { //$NON-NLS-1$
							logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","current com.ibm.telephony.conferencing.property.Connection="+participant.getProperty("com.ibm.telephony.conferencing.property.Connection")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						else {
							logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","current com.ibm.telephony.conferencing.property.ConnectionVideo="+participant.getProperty("com.ibm.telephony.conferencing.property.ConnectionVideo")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					else {
						logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","participant for participantId "+id+" not found."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				// The previous state decides the event, because the new value is stored only at
				// the end: a connected user gets participantDisconnected, a video-connected user
				// is ignored, a connecting user gets participantNoAnswer, and a paused local user
				// is resumed without an event.
				if (value.equals("com.ibm.telephony.conferencing.property.Connection.Disconnected")) { //$NON-NLS-1$
					setUserConnected(id, false);
					// see if this was a self user disconnect
					if (name.equals("com.ibm.telephony.conferencing.property.Connection") && awaitDiscBeforeLeavePlace && localUserId.equals(id)) { //$NON-NLS-1$
						// The Disconnected report that leave was waiting for has arrived, so the
						// place is left now, except in a meeting room.
						System.out.println("******************* self user disconnected event"); //$NON-NLS-1$
						awaitDiscBeforeLeavePlace = false;
						logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","received DISCONNECTED for localUserId "+id+". Going to leave place now"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (meetingRoomId == null || meetingRoomId.trim().length() == 0) {
							conferenceController.removeConferenceControllerListener(conferenceControllerListener);
							conferenceController.leaveConference();
						}
					}
					if (name.equals("com.ibm.telephony.conferencing.property.Connection") && isConnected(id)) { //$NON-NLS-1$
						callEvent.setEventType("participantDisconnected"); //$NON-NLS-1$
						if (localUserId.equals(id)) {
							removeAVAwareness();
						}
					}
					else if (name.equals("com.ibm.telephony.conferencing.property.ConnectionVideo") && isVideoConnected(id)) { //$NON-NLS-1$
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("ignoring participantId="+id+" name="+name+" value="+value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					else if (isConnecting(id)) {
						callEvent.setEventType("participantNoAnswer"); //$NON-NLS-1$
					}
					else if (localUserId.equals(id) && isParticipantPaused(id)) {
						setParticipantProperty(id, "com.ibm.telephony.conferencing.property.Pause", "com.ibm.telephony.conferencing.property.Pause.Resumed"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else if (value.equals("com.ibm.telephony.conferencing.property.Connection.Connecting") && !isParticipantPaused(id)) { //$NON-NLS-1$
					// While a participant is paused, Connecting and Connected reports produce no
					// event.
					callEvent.setEventType("participantConnecting"); //$NON-NLS-1$
				}
				else if (value.equals("com.ibm.telephony.conferencing.property.Connection.Connected") && !isParticipantPaused(id)) { //$NON-NLS-1$
					// A media change saved at invitation time is sent now that the participant is
					// connected. The first connection of the local user in a device join resumes
					// the call and replays cached silence properties, and the local user's
					// awareness attribute is set.
					setUserConnected(id, true);
					callEvent.setEventType("participantConnected"); //$NON-NLS-1$
					String mediaFlagChange;
					synchronized(participantChangedMedia) {
						mediaFlagChange = participantChangedMedia.remove(id);
					}
					// apply a media change that was waiting for the connection
					if (mediaFlagChange != null) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("For participantId "+id+", mediaFlagChange="+mediaFlagChange); //$NON-NLS-1$ //$NON-NLS-2$
						}
						setParticipantProperty(id, "com.ibm.telephony.conferencing.property.MediaChange", mediaFlagChange); //$NON-NLS-1$
					}
					joinWithDeviceCallStarted = true;
					if (isJoinWithDeviceCall && localUserId.equals(id) && !isJoinDeviceCallPropertiesSet) {
						isJoinDeviceCallPropertiesSet = true;
						resume();
						processCachedPropertiesWaitingForCallStartForExternalDevice();
					}
					if (localUserId.equals(id)) {
						setAVAwareNess();
					}
				}
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.Talking")) { //$NON-NLS-1$
				if (value.equalsIgnoreCase("true")) //$NON-NLS-1$
					callEvent.setEventType("participantBeginTalking"); //$NON-NLS-1$
				else
					callEvent.setEventType("participantEndTalking"); //$NON-NLS-1$
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.Muted")) { //$NON-NLS-1$
				// Only self-mute and unmute produce events.
				if (value.equals("com.ibm.telephony.conferencing.property.Muted.SelfMuted")) //$NON-NLS-1$
					callEvent.setEventType("participantMuted"); //$NON-NLS-1$
				else if (value.equals("com.ibm.telephony.conferencing.property.Muted.UnMuted")) //$NON-NLS-1$
					callEvent.setEventType("participantUnmuted"); //$NON-NLS-1$
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.Pause")) { //$NON-NLS-1$
				// Pause events for the local user are dropped with an internal provider or in a
				// SIP conference. For example, the local user with an external provider outside a
				// SIP conference gets participantPaused.
				boolean processEvent = !(localUserId.equals(id) && (!usingExternalServiceProvider() || isSIPConference()));
				
				if (processEvent && value.equals("com.ibm.telephony.conferencing.property.Pause.Paused")) //$NON-NLS-1$
					callEvent.setEventType("participantPaused"); //$NON-NLS-1$
				else if (processEvent && value.equals("com.ibm.telephony.conferencing.property.Pause.Resumed")) //$NON-NLS-1$
					callEvent.setEventType("participantResumed"); //$NON-NLS-1$
			}
			/**
			 * Properties of MuteLock
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.MuteLocked")) { //$NON-NLS-1$
				// A room owner is told of a mute lock only in lecture style; everyone else always
				// is.
				if (value.equals("true") && (isRoomOwner && isLectureStyle || !isRoomOwner)) //$NON-NLS-1$
					callEvent.setEventType("participantMuteLocked"); //$NON-NLS-1$
				else if (value.equals("false")) //$NON-NLS-1$
					callEvent.setEventType("participantMuteUnLocked"); //$NON-NLS-1$
				
			}
			/**
			 * Properties of SILENCED
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.Silenced")) { //$NON-NLS-1$
				if (value.equals("com.ibm.telephony.conferencing.property.Muted.Silenced")) //$NON-NLS-1$
					callEvent.setEventType("participantMutedByModerator"); //$NON-NLS-1$
				else if (value.equals("com.ibm.telephony.conferencing.property.Muted.Unsilenced")) //$NON-NLS-1$
					callEvent.setEventType("participantUnmutedByModerator"); //$NON-NLS-1$
				
			}
			/**
			 Video Silenced
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.SilencedVideo")) { //$NON-NLS-1$
				// A local moderator is unsilenced again right away, audio too, and no event is
				// raised.
				if (value.equals("com.ibm.telephony.conferencing.property.Muted.Silenced")) //$NON-NLS-1$
				{
					// A local user who is a moderator is not kept silenced.
					if(id.equalsIgnoreCase(localUserId) && isModerator(localUserId))
					{
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced"); //$NON-NLS-1$ //$NON-NLS-2$
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						callEvent.setEventType("participantVideoMutedByModerator"); //$NON-NLS-1$
					}
				}
				else if (value.equals("com.ibm.telephony.conferencing.property.Muted.Unsilenced")) //$NON-NLS-1$
					callEvent.setEventType("participantVideoUnmutedByModerator"); //$NON-NLS-1$
			}
			// Properties associated with the participant role
			else if (name.equals("com.ibm.telephony.conferencing.property.Role") ) { //$NON-NLS-1$
				// Becoming a moderator goes through moderatorAdded; losing the role raises
				// participantModeratorRemoved and removes the ID from moderatorIDs.
				if (value.equals("com.ibm.telephony.conferencing.property.ModeratorUserRole")) { //$NON-NLS-1$
							moderatorAdded(id,null);
				}
  			else if (value.equals("com.ibm.telephony.conferencing.property.ParticipantUserRole")) { //$NON-NLS-1$
  					ParticipantAddedEvent participantAddedEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
  					participantAddedEvent.setEventType("participantModeratorRemoved"); //$NON-NLS-1$
  					participantAddedEvent.setParticipantId(id);
  					participantAddedEvent.setCommunityId(communityId);
  					participantAddedEvent.setDisplayName(getParticipant(id).getProperty("com.ibm.telephony.conferencing.property.DisplayName"));
  					participantAddedEvent.setIsModerator(true);
  					dispatchEvent(participantAddedEvent);
					/**
					 If the call is muted and the local user loses the moderator role, the user is
					 silenced again (video and audio).
					 */
  					if(isCallMuted && id.equalsIgnoreCase(localUserId) && !isJoinWithDeviceCall && !isRoomOwner && isModerator(id)) {
  						// A local user who loses the moderator role while the call is muted is
  						// silenced again, unless this is a device join or they own the room.
  						moderatorIDs.remove(id);
						//set the silenced property to True, so that call gets muted for the user.
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced"); //$NON-NLS-1$ //$NON-NLS-2$
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced"); //$NON-NLS-1$ //$NON-NLS-2$
					}	
  					if (isModerator(id))
  						moderatorIDs.remove(id);
				}		
			}

			//Prop: END_POINT_IS_COMPUTER
			//Store whether the participant is a computer.
			else if (name.equals("com.ibm.telephony.conferencing.property.EndpointIsComputer")){ //$NON-NLS-1$
				// Cached for processParticipantLeft, which treats a computer endpoint leaving the
				// place as a disconnect.
				final boolean isComputer = value.equals(Boolean.TRUE.toString());
				synchronized(participantIsComputer){
					this.participantIsComputer.put(id, isComputer);
				}
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.ParticipantDialFailure")){ //$NON-NLS-1$
				if (value.equals(Boolean.TRUE.toString())) {
					// Dial failures are never reported as a disconnect of the local user.
					if (!(localUserId.equals(id))) {// don't mark self users as disconnected
						callEvent.setEventType("participantDisconnected"); //$NON-NLS-1$
					}
				}                
			}
			// MediaFlag event.  Was this a change audio<-->video?
			else if (name.equals("com.ibm.telephony.conferencing.property.MediaChange")){ //$NON-NLS-1$
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" received media change property for "+id+" with value "+value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				}
				if (localUserId.equals(id) && !isParticipantPaused(id)){
					try {
						//media values have the format <newMediaValue>,<oldMediaValue>
						int index = value.indexOf(',');
						// The value is "new,old", for example "3,1": the old value lacks video,
						// the new one has it, so callRequestVideo is raised with whether the call
						// is a conference, and mediaFlag becomes 3. Malformed numbers are logged
						// and change nothing.
						if(index > 0){
							int newMediaValue = Integer.parseInt(value.substring(0, index));
							int oldMediaValue = Integer.parseInt(value.substring(index + 1));

							//raise video request event on user's media flag change from voice only to include video 
							if((oldMediaValue & 2) == 0 && (newMediaValue & 2) != 0){
								if (logger.isLoggable(Level.FINER)) {
									logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" requesting video based on media value change"); //$NON-NLS-1$ //$NON-NLS-2$ 
								}
								callEvent.setEventType("callRequestVideo"); //$NON-NLS-1$
								callEvent.setDetails(Boolean.toString(isConferenceCall()));
							}

							mediaFlag = newMediaValue;
						}
					}
					catch (Exception ex) {
						logger.logp(Level.WARNING,CNAME,"processParticipantPropertyChanged",ex.getMessage(),ex); //$NON-NLS-1$
					}   
				}                
			}
			//VideoLayoutArrangement
			else if (name.equals("com.ibm.telephony.conferencing.property.VideoLayoutArrangement")){ //$NON-NLS-1$
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" received Video Layout XML\n"+value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				//Step: Determine remote participant displaying video.  Only one participant can be remotely displayed.
				if (id.equals(remoteVideoParticipantId)) {
					//the participant channel with video is the same - nothing to do.
				}
				else {
					//Step: Perform safe change.
					try {
						// Only one remote participant's video is shown: the previous one is
						// hidden, then the reporting participant is displayed, both through the
						// same event object.
						if (remoteVideoParticipantId != null) {
							//hide the current participant displayed
							callEvent.setEventType("participantHidden"); //$NON-NLS-1$
							callEvent.setParticipantId(remoteVideoParticipantId);
							dispatchEvent(callEvent);							
						}
						
						remoteVideoParticipantId = id;
						
						//display the new participant selected
						callEvent.setEventType("participantDisplayed"); //$NON-NLS-1$
						callEvent.setParticipantId(id);
						dispatchEvent(callEvent);
					}
					catch (Throwable ex) {
						logger.logp(Level.SEVERE,CNAME,"processParticipantPropertyChanged",ex.getMessage(),ex); //$NON-NLS-1$
					}
				}
				
				//Step: Handle video layouts.
				try {					
					//Step: Wrap XML.
					int pos = 0;
					// A leading declaration ending in "?>" is kept and the wrappers are inserted
					// after it; without one a UTF-8 declaration is supplied. When "?>" sits at
					// position 0, the whole value is wrapped after a supplied declaration.
					int endpos = value.indexOf("?>"); //$NON-NLS-1$
					
					//Step: Account for xml version string.
					if (endpos > 0) {
						pos = endpos + 2;
					}
					
					StringBuffer sb = new StringBuffer();
					
					//Step: Provide back missing xml version string if necessary.
					if (pos > 0) {
						sb.append(value.substring(0,pos));
					}
					else {
						sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
					}
					
					sb.append("<avps messageType=\"status\">"); //$NON-NLS-1$				
					sb.append("<status><VideoLayouts>"); //$NON-NLS-1$
					sb.append(s_nl);
					
					//Step: Remove first xml version string, if it exists.
					sb.append(value.substring(pos));
					sb.append(s_nl);
					
					sb.append("</VideoLayouts></status></avps>"); //$NON-NLS-1$
					sb.append(s_nl);
					
					String strXML = sb.toString();
					
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" processing Video Layout XML\n"+strXML); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}					
					
					//Step: Parse into objects.
					PacketSwitchStatusProtocolDocument p = new PacketSwitchStatusProtocolDocument(strXML);
					Collection c = p.getAllVideoLayout();

					//Step: Create collection of VideoLayout;
					ArrayList<VideoLayout> nc = new ArrayList<VideoLayout>();
					
					for (Iterator it = c.iterator(); it.hasNext();) {
						Object o = it.next();
						
						if (o instanceof VideoLayout) {
							VideoLayout vl = (VideoLayout)o;
							
							nc.add(vl);
							
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST,CNAME,"processParticipantPropertyChanged","For Conference with Id "+getId()+" a VideoLayout is userId="+vl.getVideoLayoutUserId()+", width="+vl.getVideoLayoutWidth()+", height="+vl.getVideoLayoutHeight()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							}						
						}
					}
					
					//Step: Set call event type so user does not get any participantPropertyChangeEvent or PropertyChangeEvent events.
					callEvent = CallEventFactoryInternal.getInstanceInternal().createVideoEvent();
					
					// The video event replaces the earlier one, so the final dispatch below
					// reports the parsed layouts instead of a plain property change.
					callEvent.setEventType("providerVideoLayoutChange"); //$NON-NLS-1$
				
					((VideoEvent)callEvent).setVideoLayouts(nc);					
				}
				catch (Throwable ex) {
					logger.logp(Level.SEVERE,CNAME,"processParticipantPropertyChanged",ex.getMessage(),ex); //$NON-NLS-1$
				}
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.AudioSourceIdentifier") || //$NON-NLS-1$
					 name.equals("com.ibm.telephony.conferencing.property.VideoSourceIdentifier") || //$NON-NLS-1$
					 name.equals("com.ibm.telephony.conferencing.property.VoiceLevel") || //$NON-NLS-1$
					 name.equals("com.ibm.telephony.conferencing.property.ParticipantDisplayName")) { //$NON-NLS-1$
				//send property change instead of participant property changed.
				callEvent = CallEventFactory.getInstance().createPropertyChangeEvent();
				// These properties are reported as property change events carrying the name and
				// value.
				callEvent.setEventType("participantPropertyChange"); //$NON-NLS-1$
				((PropertyChangeEvent)callEvent).setProperty(name, value);
			}
			/** 
			 * An event is sent when a user wants to unmute themselves when they are muted.
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.RequestUnMute") ) { //$NON-NLS-1$
				if (value.equals(Boolean.TRUE.toString())) {
					callEvent.setEventType("participantUnmuteRequested"); //$NON-NLS-1$
				}
				else {
					callEvent.setEventType("participantUnmuteRequestCancelled"); //$NON-NLS-1$
				}
			}
		}
		boolean eventDispatched=false;
		// Unknown event types are not dispatched; their value is only stored, below.
		if (callEvent.getEventType()==null || callEvent.getEventType().equals("unknown")) //$NON-NLS-1$
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.ignoringUnknownEventType);
			}
		}
		/**
		 * When the user is in lecture mode and is the presenter and is being video silenced, the property is changed back to SILENCED_NO
		 *
		 */
		else
		{
			callEvent.setParticipantId(id);
			// A lecture-style presenter who is video-silenced is unsilenced at once and the
			// silenced value is not stored locally, but the event is still dispatched.
			if (id.equalsIgnoreCase(localUserId) && isPresenter && isLectureStyle && name.equalsIgnoreCase("com.ibm.telephony.conferencing.property.SilencedVideo") && value.equalsIgnoreCase("com.ibm.telephony.conferencing.property.Muted.Silenced")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				getParticipant(id).setProperty(name,value);
			}
			eventDispatched = true;
			dispatchEvent(callEvent);
		}
		if (eventDispatched==false)
		{
			getParticipant(id).setProperty(name, value);
		}
	}
	private void setUserConnected(String pID,boolean isConnected)
	{
		// Only users already listed are updated; matching relies on UsersInPlace comparing IDs.
		UsersInPlace userInPlace = new UsersInPlace(pID,null);
		if(listOfUsersInPlace.contains(userInPlace))
		{
			for (UsersInPlace userInPlaceInList : listOfUsersInPlace) {
				if(userInPlaceInList.equals(userInPlace))
				{
					userInPlaceInList.setConnected(isConnected);
				}
			}
		}
	}
	
	
	
		
	
    /**
     * handler for a participant entering a conference
     *
     * @param participantId
     * @param displayName
     */
    protected void processParticipantEntered(String participantId, String displayName) {
    	if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.Call_50, participantId, displayName));
        }
        
        // The display name is stored before the event so listeners can read it from the
        // participant.
        getParticipant(participantId).setProperty("com.ibm.telephony.conferencing.property.DisplayName",displayName);
        
        ParticipantAddedEvent event =
            CallEventFactory.getInstance().
                createParticipantAddedEvent();
        
        event.setEventType("participantAdded");
        event.setParticipantId(participantId);
        event.setCommunityId(communityId);
        event.setDisplayName(displayName);
        dispatchEvent(event);
        
        // The configured moderator also raises a moderator event on entering.
        if (moderatorId != null && moderatorId.equals(participantId)) {
            moderatorAdded(participantId, displayName);
        }
        
        // Before this client starts or joins, other users are recorded for replay when the call
        // becomes ready; the local user is never recorded.
        if(!joinFromJoinConf && !joinFromStartCall){
	        if(!this.localUserId.equalsIgnoreCase(participantId)){
	        	UsersInPlace usersInPlace =	new UsersInPlace(participantId, displayName);
		        if(!listOfUsersInPlace.contains(usersInPlace)){
		        	listOfUsersInPlace.add(usersInPlace);
		        }
	        }       
        }
    }
    /**
     * Handler for a participant leaving a call
     * 
     * @param participantId
     */
    protected void processParticipantLeft(String participantId) {
    	
    	if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CNAME, "processParticipantLeft", LogMessages.Call_52+participantId);
        }
    	
    	// An external participant gets a disconnected event dispatched
    	if (conferenceController.isUserExternal(participantId)) {
        	// External users are reported as disconnected when they leave the place.
        	CallEvent event =  CallEventFactory.getInstance().createCallEvent();
        	event.setEventType("participantDisconnected");
        	event.setParticipantId(participantId);
        	dispatchEvent(event);
        	
        } else {
        	
        	// Check the cached value to find out whether the participant
        	// being removed was a user or computer
        	Boolean isComputer;
        	synchronized(participantIsComputer) {
        		isComputer = participantIsComputer.get(participantId);
        	} 
        	
        	if (logger.isLoggable(Level.FINER)) {
        		logger.logp(Level.FINER, CNAME, "processParticipantLeft", 
        				"Cached EndpointIsComputer for " + participantId 
        				+ " is " + isComputer);
        	}
        	
        	// If the cached value is true, and this same participant
        	// object does not already have a disconnected connection
        	// property, then set it now.
        	
        	if (isComputer != null && isComputer) {
        		
        		// A computer endpoint that left without a Disconnected report gets one synthesized
        		// under the lock, so it does not interleave with another participant's processing;
        		// since the user was connected, this raises participantDisconnected.
        		Participant participant = getParticipant(participantId); 
        		
        		if(participant != null) {
        			String conn = participant.getProperty("com.ibm.telephony.conferencing.property.Connection");
        			boolean alreadyDisconnected = 
        					conn != null && conn.equals(
        							"com.ibm.telephony.conferencing.property.Connection.Disconnected");
        			
        			
        			if (!alreadyDisconnected) {
	        			if (logger.isLoggable(Level.FINE)) {
	                	logger.logp(Level.FINE, CNAME, "processParticipantLeft", 
	                				"Treating participantLeft for " + participantId 
	                				+ " as disconnected property because user left " +
	                			    "place and was using Computer endpoint");
	                	}
	        			
	        			// Keep this property change from interleaving with a
	        			// processParticipantPropertyChanged call for another user
	        			synchronized(lockProcessParticipantProperty) {
				        	// Treat it as if a disconnected connection
				        	// property was received for this participant
				        	processParticipantPropertyChanged(
				        			participantId,
				        			"com.ibm.telephony.conferencing.property.Connection",
				        			"com.ibm.telephony.conferencing.property.Connection.Disconnected");
	        			}
        			}
        		}
        		
        	}
        	
        }
        // Mark a user tracked in the place as no longer connected
     	if (!joinFromJoinConf && !joinFromStartCall){
     		// Users recorded before the local start or join are marked as no longer connected.
     		UsersInPlace usersInPlace =	new UsersInPlace(participantId, null);
     		if(listOfUsersInPlace.contains(usersInPlace)){
     			setUserConnected(usersInPlace.getParticipantID(), false);
     		}     		
     	}    	        
    }
    /**
     * Handler for cached properties waiting for the call to start. The
     * properties listed in cachedUntilCallStartedPropertyNames were cached,
     * waiting for the call to start. Now that the call started, process them.
     */
    protected void processCachedPropertiesWaitingForCallStart() {

    	// Get our player ID
    	Participant localPlayer = getParticipant(localUserId);
    	
    	// Callers set callStarted first, so the replayed properties no longer match the caching
    	// rule and their events are now dispatched.
    	if (localPlayer != null) {
    		// For each known cached property, check if it exists in
    		// our localUserId participant. If it does, process it.
    		for(String propertyName :cachedUntilCallStartedPropertyNames) {
    			String propertyValue = localPlayer.getProperty(propertyName);
    			if (propertyValue != null) {
    				if (logger.isLoggable(Level.FINER)) {
    					logger.logp(Level.FINER, CNAME, "processCachedPropertiesWaitingForCallStart", 
        				"Call started, processing cached property "+
    					  propertyName + "="+propertyValue);
    				}
    				processParticipantPropertyChanged(
    						localUserId,
    						propertyName,
    						propertyValue);
    			}
    		}
    	}
    }
    
    /**
     * Handler for a moderator being added to a call.
     * 
     * @param participantId
     * @param displayName
     */
    protected void moderatorAdded(String participantId, String displayName) {
        // The event carries the moderator flag, and the ID is added to moderatorIDs once.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.Call_53+participantId);
        }
        
        ParticipantAddedEvent event =
            CallEventFactory.getInstance().
                createParticipantAddedEvent();

        event.setEventType("participantModeratorAdded");
        event.setParticipantId(participantId);
        event.setCommunityId(communityId);
        event.setDisplayName(displayName);
        event.setIsModerator(true);
        dispatchEvent(event);
        if(!moderatorIDs.contains(participantId)){
        	moderatorIDs.add(participantId);
        }
        
    }
    
    /**
     * Check an address against the list of known addresses
     * 
     * @param address the address to check
     * @return true if address in list; false otherwise
     */
    private synchronized boolean participantAlreadyAdded(Address address) {
        // A match needs both the same participant ID and the same address URI: the same ID with a
        // different URI is not a duplicate.
        int numAddresses = initialAddresses.size();
        boolean found = false;
        for (int x=0;!found && x<numAddresses;x++) {
            if (((Address)initialAddresses.get(x)).getParticipantId().equals(address.getParticipantId()) &&
            	((Address)initialAddresses.get(x)).getAddressUri().equals(address.getAddressUri())) {
                found = true;
            }
        }
        return found;
    }
    
    /** Find a participant by (in-world) participant ID, creating it if missing */
    protected synchronized Participant getParticipant(String participantId) {
    	// Throws for a null or blank ID; otherwise any ID gets an entry.
    	validateParticipantId(participantId);
    	         
		Participant participant = (Participant) participantsById.get(participantId);
		if (participant == null) {
			participant = new Participant();
			participantsById.put(participantId,participant);
		}
		return participant;		
	}
    
    private void validateParticipantId(String participantId){
    	if (participantId == null || participantId.trim().length() == 0) {
    		ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_event_participant_id));
    	}
    }    
    
    /**
     * Dispatch an event
     * 
     * @param event the event to dispatch
     */
    protected void dispatchEvent (CallEvent event) {
    	// Events without a known type are dropped and logged with a throwable so the caller's
    	// stack is recorded.
    	if (event.getEventType() == null ||
    		  event.getEventType().equals("unknown")) {
    		if (logger.isLoggable(Level.FINE)) {
        		logger.fine(LogMessages.ignoringUnknownEventType);
        	}
        	logger.throwing(CNAME, "dispatchEvent", 
            		new Throwable(LogMessages.ignoringUnknownEventType+':'+event.getEventType()));           		
        	return;  
        }
        // Every dispatched event is stamped with this call's place ID before it goes to the
        // service.
        event.setCallId(getId());
        service.dispatchEvent(event);
    }
    
    /**
     * Get document text.
     * 
     * @return document text
     */
    protected String getConferenceDocumentText() {
		 if (conferenceDocumentText == null) {

		      // Loaded from the class's "Conference.template" resource; after a read error the
		      // text read so far is cached and reused.
		      BufferedReader fr = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("Conference.template")));

		      StringBuffer result = new StringBuffer();
		      
		      try {
		    	  String line = fr.readLine();
		    	  while (line != null) {
		    		  result.append(line);
		    		  result.append(s_nl);
		    		  line = fr.readLine();
		    	  }
		      }
		      catch (IOException e) {
		    	  if (logger.isLoggable(Level.SEVERE)) {
      				logger.log(Level.SEVERE, LogMessages.Call_55, e);
      			 }
		    	  
		      } finally {
		    	  try {
		    		  fr.close();
		    	  } catch (IOException e1) {
		    		  logger.log(Level.WARNING, e1.getMessage(),  e1);
		    	  }
		      }
		      

		      conferenceDocumentText = result.toString();
		 }
		 return conferenceDocumentText;
	}
    
    /**
     * Get a call id
     * 
     * @return a new call ID
     */
    protected String createCallId(String providerId) {
        // Combines the provider ID, this object's hash and the current time in milliseconds,
        // separated by colons.
        return providerId + ":" + hashCode() + ":" + System.currentTimeMillis();
    }
    

    
    /**
     * Creates the conference document based on the                
     * properties collected for the call.             
     * 
     * @return conference doc
     */                          
    protected String createConferenceDocument() {
    	return createConferenceDocument(null);
    }
    
    /**
     * Creates the conference document based on the                
     * properties collected for the call. A non-null overrideProviderId
     * replaces the call's service provider id, which is then passed on
     * as the promoted service provider id.
     * 
     * @return conference doc
     */                          
    protected String createConferenceDocument(String overrideProviderId) {
    	// The local variables here shadow the fields of the same names (serviceProviderId,
    	// meetingRoomId, encryptionKey), so the fields are not changed, apart from
    	// promoteServiceProviderId.
    	String mediaServerId = "";
    	String mediaServerPassword   = "";
    	String callId    = "";
    	String accessId   = "";
    	String mediaServerCallFlow = "";
    	String mediaServerApp = "";
    	String serviceProviderId = "";
    	String meetingRoomId = "";
    	// Defaults to the queued address count and to Integer.MAX_VALUE for the maximum, unless
    	// start-up properties give values.
    	String expectedConferenceUsers = Integer.toString(initialAddresses.size());
    	String maximumConferenceUsers = Integer.toString(Integer.MAX_VALUE);
    	String promote_serviceProviderId = ""; 
    	String meeting_room_name = Messages.default_conference_document_title;
    	String provider_data = "";
        String encryptionKey = "";
	
    	if(properties.getProperty("MeetingRoomName") !=null){
    	
    		String meetingName =  properties.getProperty("MeetingRoomName");
    		// CDATA keeps markup characters in the room name from breaking the document.
    		meeting_room_name ="<![CDATA["+ meetingName+"]]>";
    	}
    	
		if (properties.getProperty("ServiceLocation") != null) {
			mediaServerId = properties
					.getProperty("ServiceLocation");
		}
		if (properties.getProperty("Passcode") != null) {
			mediaServerPassword = properties
					.getProperty("Passcode");
		}

		  if (properties.getProperty("ConferenceOption1") != null) {
			callId =   properties.getProperty("ConferenceOption1");
		 }
		  
		  if (properties.getProperty("ConferenceOption2") != null) {
				accessId =   properties.getProperty("ConferenceOption2");
			 }
		  
		  if (properties.getProperty("ConferenceOption3") != null) {
				mediaServerCallFlow =   properties.getProperty("ConferenceOption3");
			 }
		  
		  if (properties.getProperty("ConferenceOption4") != null) {
			  mediaServerApp =   properties.getProperty("ConferenceOption4");
			}	
				
		  if (properties.getProperty("ExpectedConferenceUsers") != null) {
			  expectedConferenceUsers = properties.getProperty("ExpectedConferenceUsers");
			}
		  
		  if (properties.getProperty("MaximumConferenceUsers") != null) {
			  maximumConferenceUsers = properties.getProperty("MaximumConferenceUsers");
			}
		  
		  if (properties.getProperty("MeetingRoomId") != null) {
			  meetingRoomId = properties.getProperty("MeetingRoomId");
			}
		  
		  // Reset each time and set only when an override is applied. For example, provider "S1"
		  // with override "S2" in room "R" writes "S2" as provider and "S1" as promoted; in room
		  // "*" the override is ignored.
		  promoteServiceProviderId = null;
			if (properties.getProperty("ServiceProviderId") != null) {
				serviceProviderId = properties.getProperty("ServiceProviderId");

				if (overrideProviderId != null) {
					if (meetingRoomId.equals("*")) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Ignoring promoteServiceProviderId="
									+ promote_serviceProviderId + " and using serviceProviderId="
									+ serviceProviderId);
						}
					} else {
						promote_serviceProviderId = serviceProviderId;
						serviceProviderId = overrideProviderId;
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Using serviceProviderId="
									+ serviceProviderId + " with promoteServiceProviderId="
									+ promote_serviceProviderId + " for call "
									+ getId());
						}
						promoteServiceProviderId = promote_serviceProviderId;
					}
				}
			}
		  
		  if(properties
					.getProperty("EncryptionKey")!=null){
		  encryptionKey = properties
					.getProperty("EncryptionKey");
		  }
		  
		  String community = properties.getProperty("communityId");
		  
		  String serviceLoc = vmManager.getCommunityHostName(community);
		  
		  // Internal service providers need an available VM room
		  if (service.isInternalServiceProviderId(serviceProviderId))
		  {
			  // Internal providers need a room: without a meeting room the host's preferred room
			  // is used, falling back to the community default when none is given or it is
			  // unavailable; a room owner's unavailable room also falls back to the default.
			  if(meetingRoomId == null || meetingRoomId.equals("")){
				callId = vmManager.getPreferredVMRoom(serviceLoc);			 
				if(callId == null || callId.equals("")){
					callId = vmManager.getDefaultRoomOnCommunity(community);
				}
				else {
					if(!vmManager.isRoomAvailable(community, callId)){
						callId = vmManager.getDefaultRoomOnCommunity(community);
					}	
				}
				
			  }
			  else if(meetingRoomId !=null && !meetingRoomId.equals("")
					  && isRoomOwner && !vmManager.isRoomAvailable(community, callId)){
				  callId = vmManager.getDefaultRoomOnCommunity(community);
			  }
		  }
		  
		  if (properties.getProperty("ProviderData") != null) {
			  provider_data = properties.getProperty("ProviderData");
			} 
		 
    	// The order of this array fixes the template's placeholders {0} to {16}; all arguments are
    	// strings, so MessageFormat inserts them without number formatting.
    	Object[] args =  {meeting_room_name,properties.getProperty("moderatorId"),mediaServerId, mediaServerPassword,callId,accessId,mediaServerCallFlow,mediaServerApp,expectedConferenceUsers,maximumConferenceUsers,serviceLoc,serviceProviderId,
    					  meetingRoomId,promote_serviceProviderId, getId(),provider_data,encryptionKey};                
    						    
    		
    	String confDoc = MessageFormat.format(getConferenceDocumentText(), args);
    	// The document holds the passcode and encryption key, so its content is not logged
    	logger.info("confDoc created for call "+getId());
    	return confDoc;
    }
    
  /* ********************* Participant TEST methods ************************* */
    
    /**
     * Is a participant connected
     * 
     * @param participantId participant to check
     * @return true if connected, false otherwise
     */
    public boolean isConnected(String participantId) {
		// These state tests read the participant's Connection property and add an entry for
		// unknown IDs; a missing value counts as false.
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null 
				&& aParticipant
				.getProperty("com.ibm.telephony.conferencing.property.Connection").equals(
						"com.ibm.telephony.conferencing.property.Connection.Connected"))
			ret = true;
		return ret;
	}
    
    /**
     * Is a participant's video connected
     * 
     * @param participantId participant to check
     * @return true if video connected, false otherwise
     */
    protected boolean isVideoConnected(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.ConnectionVideo") != null 
				&& aParticipant
					.getProperty("com.ibm.telephony.conferencing.property.ConnectionVideo").
						equals("com.ibm.telephony.conferencing.property.Connection.Connected"))
			ret = true;
		return ret;
	}
    /**
     * Is a participant self-muted
     * 
     * @param participantId participant to check
     * @return true if self-muted, false otherwise
     */
    protected boolean isParticipantSelfMuted(String participantId) {
		return "com.ibm.telephony.conferencing.property.Muted.SelfMuted".equals(getParticipant(
				participantId).getProperty("com.ibm.telephony.conferencing.property.Muted"));
	}
    
    /**
     * Is a participant's video self-muted
     * 
     * @param participantId participant to check
     * @return true if video self-muted, false otherwise
     */
    protected boolean isParticipantSelfMutedVideo(String participantId) {
		return "com.ibm.telephony.conferencing.property.Muted.SelfMuted".equals(getParticipant(
				participantId).getProperty("com.ibm.telephony.conferencing.property.MutedVideo"));
	}
    
    
    /**
     * Is a participant connecting
     * 
     * @param participantId participant to check
     * @return true if connecting, false otherwise
     */
    protected boolean isConnecting(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null 
				&& aParticipant
				.getProperty("com.ibm.telephony.conferencing.property.Connection").equals(
						"com.ibm.telephony.conferencing.property.Connection.Connecting"))
			ret = true;
		return ret;
	}
    
    
    /**
     * Is a participant disconnected
     * 
     * @param participantId participant to check
     * @return true if disconnected, false otherwise
     */
    protected boolean isParticipantDisconnected(String participantId) {
		boolean ret = false;
		Participant aParticipant = getParticipant(participantId);
		if (aParticipant.getProperty("com.ibm.telephony.conferencing.property.Connection") != null 
				&& aParticipant
				.getProperty("com.ibm.telephony.conferencing.property.Connection").equals(
						"com.ibm.telephony.conferencing.property.Connection.Disconnected"))
			ret = true;
		return ret;
	}
    
    /**
     * Is a participant paused 
     * 
     * @param participantId participant to check
     * @return true if paused, false otherwise
     */
    protected boolean isParticipantPaused(String participantId) {
    	// Only the exact paused value counts; a missing or resumed value gives false.
    	boolean ret = false;
    	String value = getParticipant(
    			participantId).getProperty("com.ibm.telephony.conferencing.property.Pause");
    	if (value != null) {
    		ret = "com.ibm.telephony.conferencing.property.Pause.Paused".equals(value);
    	}
    	return ret;
    }
    
    /**
     * Is the user the moderator
     * 
     * @return true if moderator, false otherwise
     */
    protected boolean isModerator() {
         boolean ret = false;
        
        // Compares with the moderatorId field only, while isModerator(String) uses moderatorIDs,
        // so the two can disagree.
        if (moderatorId != null && moderatorId.equals(this.localUserId)) {
            ret = true;
        }
        
         return ret;
    }
    
    public boolean isModerator (String participantId) {
   	 if(moderatorIDs.contains(participantId))
   	 {
   		return true;
   	 }
   	 
   	 return false;
     }
     /**
      * Returns whether the call is SIP conference or not.
      * @return sipConference
      */    
    public boolean isSIPConference (){
   	 return sipConference;
     }
 	public boolean isCapabilitySupported (String capability) {
 		boolean supported = false;

 		// Until the conference document arrives only the implicit capabilities are reported.
 		if (callCapabilities == null) {
 			supported = Call.IMPLICIT_CAPABILITIES.contains(capability);
 		} else {
 			supported = callCapabilities.contains(capability);
 		}
 		return supported;
 	}
 	public Set<String> getSupportedCapabilities () {
 		Set<String> result = new HashSet<String>();

 		if (callCapabilities == null) {
 			result.addAll(Call.IMPLICIT_CAPABILITIES);
 		} else {
 			result.addAll(callCapabilities);
 		}

 		return result;
 	}
 	
 	public boolean usingExternalServiceProvider() {
 		boolean isExternal = false;
 		
 		// Providers outside the com.ibm.mediaserver. namespace are external
 		if (serviceProviderId != null && !serviceProviderId.startsWith("com.ibm.mediaserver.")) {
 			// A provider counts as external only when its ID is set and lies outside the
 			// "com.ibm.mediaserver." namespace; a null ID is internal.
 			isExternal = true;
 		}
 		
 		return isExternal;
 	}
      
     
     public Map getParticipantsById() {
 		return participantsById;
 	}
 	
 	/**
 	 * Builds a plain event with the given type for one participant and dispatches it.
 	 */
 	private void generateParticipantEvent(String participantValue, String eventType) {
 		CallEvent callEvent =  CallEventFactory.getInstance().createCallEvent();
    	callEvent.setEventType(eventType);
    	callEvent.setParticipantId(participantValue);
    	dispatchEvent(callEvent);
 	}
	
	/**
	 * Any properties that are not used internally or known to conference controller are 
	 * considered custom properties and are then set on the call.
	 */
	private boolean setCustomProperties() {
		boolean bCustomProperties = false; //Let us know if there are custom props;
		Iterator props = properties.entrySet().iterator();
		while (props.hasNext()) {
			Map.Entry entry = (Map.Entry) props.next();
			String key = (String)entry.getKey();
			// Only string values are sent, through setProperty, so "AutoMute" and "MuteLock" keys
			// are mapped; other values are logged and skipped.
			if (!knownPropertyNames.contains(key)) {
				// non-internal/known property
				Object value = entry.getValue();
				if (value instanceof String) {
					setProperty(key, (String)entry.getValue());
					bCustomProperties = true; //We found a custom property, setting.
				} else if (logger.isLoggable(Level.FINER)) {
					String message = NLS.bind(LogMessages.non_string_custom_property, key, value);
					logger.finer(message);
				}
			}
		}
		return bCustomProperties;
	}
    
   class CreateMessageHandler extends DefaultMessageHandler {
    
	  /**
	   * A failed create reports that conference control could not start and drops the handler, so
	   * no later reply for the place is acted on.
	   */
	  public synchronized void handleMessage(ManyToManyCreateFailedMessage message) {
          	String messagePlaceId = message.getPlaceId();
          
          	if (messagePlaceId != null) {
          		// Messages for other places are ignored, and the handler stays registered until
          		// its own place replies. The place's create is reported more than once (on the
          		// session's creation, then on the join), and a report already queued still
          		// arrives after deregistering: only the first reaches the handler that the call
          		// still holds, so each handler serves one create request.
          		if(messagePlaceId.equals(getId()) && messageHandler == this) {
          			messageAdapter.deregister();
          			logger.logp(Level.SEVERE, CNAME+".CreateMessageHandler", 
          					"handleMessage", NLS.
          					bind(LogMessages.place_create_failed,getId()));

          			ServiceErrorEvent eventSE = CallEventFactory.
          					getInstance().createServiceErrorEvent();
          			eventSE.setCallId(id);
          			eventSE.setErrorCode("com.ibm.telephony.conferencing.error.StartConferenceControlFailure");
          			eventSE.setSeverity("severe");
          			dispatchEvent(eventSE);       				    	

          			messageHandler = null;
          			messageAdapter = null;
          		}
          	}
      }
      
      public synchronized void handleMessage(ManyToManyCreateSuccessMessage message) {
        String messagePlaceId = message.getPlaceId();
        
        if (messagePlaceId != null) {
        	if(messagePlaceId.equals(getId()) && messageHandler == this) {
        		// Joining happens only after the place exists, once, and the adapter is
        		// deregistered first.
        		messageAdapter.deregister(); 		

        		// The place exists now, so join the conference
    			conferenceController.joinConference(getId()); 
        		
        		
        		messageHandler = null;
        		messageAdapter = null;
        	}
        }
      }

      //----------------------------------------------------------------------
      //                     D e f a u l t  M e s s a g e  M e t h o d s
      //----------------------------------------------------------------------
      public void handleDefaultMessage(com.ibm.collaboration.realtime.messages.Message message) {
      }
  }
	/**
	 * Routes controller callbacks to the Call's process methods; connected and renamed reports are
	 * ignored.
	 */
	class ConferenceControllerHandler implements ConferenceControllerListener {

		public void config(ConferenceControllerEvent cce) {
			if (logger.isLoggable(Level.FINE)) {

				String str = "(null)";

				// Dump the properties to the log file
				Properties props = cce.getConfig();
				if (props != null) {
					StringWriter sw = new StringWriter();
					props.list(new PrintWriter(sw));
					str = System.getProperty("line.separator") + sw.toString();
				}

				logger.fine(LogMessages.Call_65 + str);
			}
		}

		public void conferenceReady(ConferenceControllerEvent cce) {
			processConferenceReady();
		}

		public void connected(ConferenceControllerEvent cce) {
		}

		public void disconnected(ConferenceControllerEvent cce) {
			// A controller disconnect is reported as a service error of type "Call creation error"
			// with no details, which matches none of the special error types.
			processServiceError("Call creation error", null, null, cce.getUserName());

		}

		public void userEntered(ConferenceControllerEvent cce) {
			processParticipantEntered(cce.getUserName(), cce.getDisplayName());
		}

		public void userLeft(ConferenceControllerEvent cce) {
			processParticipantLeft(cce.getUserName());
		}

		public void userPropertyChange(ConferenceControllerEvent cce) {
			// Only the local user's Connection reports are examined. When the start was delayed,
			// the first Connecting report, judged by the state before it is stored, starts the
			// call; a Disconnected report while connected or connecting only sets callEnded.
			boolean callStarting = false;
			boolean callEnded = false; // indicates if local user just got
			// disconnected
			String userName = cce.getUserName();
			String propertyKey = cce.getPropertyKey();
			String propertyValue = cce.getPropertyValue();

			// first check if local user's connection state changed from not connecting/connected
			// to connecting/connected
			// if it's not the local user we ignore them for now
			if (getLocalUserId().equals(userName)
					&& propertyKey
					.equals("com.ibm.telephony.conferencing.property.Connection")) {
				if (!callStarted) {
					if (delayCallStartedUntilConnecting) {
						// we're connecting which means our call may get answered and we've been waiting
						// for that
						if (propertyValue
								.equals("com.ibm.telephony.conferencing.property.Connection.Connecting")) {
							// if they're not already connecting (or connected) then this is the first
							// connecting/connected event we got so we can set
							// callStarted to true and process any call property events we've been caching up
							if (!isConnecting(getLocalUserId()) && !isConnected(getLocalUserId())) {
								callStarting = true;
								if (logger.isLoggable(Level.FINER)) {
									logger.logp(Level.FINER, CNAME, "userPropertyChange",
											"Connecting received after dial completed, will call processCachedPropertiesWaitingForCallStart and set callStarted=true, delayCallStartedUntilConnecting=false");
								}
							}
						}
					}
				} else {
					// if the call is active and our connection state changed to disconnected then the call
					// has ended
					if (propertyValue
							.equals("com.ibm.telephony.conferencing.property.Connection.Disconnected")) {
						// we should have been connected/connecting to process a disconnected
						// so make sure that's true
						if (isConnecting(getLocalUserId()) || isConnected(getLocalUserId()) )
							callEnded = true;
					}
				}
			}

			// this is a mutex that prevents us from getting participantEntered
			// before the call is actually set as started
			synchronized (lockProcessParticipantProperty) {
				// The flags are set and the cached properties replayed inside the lock, so this
				// happens once and before the current report is processed.
				if (callStarting) {
					// set these before we process but in the lock so we'll never get here again and
					// so we know attempt to process a participant must come after these are processed
					callStarted = true;
					delayCallStartedUntilConnecting = false; // we're there
					processCachedPropertiesWaitingForCallStart();
				}
				processParticipantPropertyChanged(userName, propertyKey,
						propertyValue);
				// callEnded only produces a log line here.
				if(callEnded) {
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINER, CNAME, "userPropertyChange", 
								"Disconnected received for local user, setting callStarted to false");
					}			
				}
			}

		}

		public void conferencePropertyChange(ConferenceControllerEvent cce) {
			processCallPropertyChanged(cce.getPropertyKey(), cce
					.getPropertyValue());
		}

		public void userRenamed(ConferenceControllerEvent cce) {
		}

		public void placeLeft(ConferenceControllerEvent cce) {
			processPlaceLeft(cce);
		}

		public void dialMeResponse(ConferenceControllerEvent cce) {
			processDialMeResponse(cce);
		}

		public void dialUserResponse(ConferenceControllerEvent cce) {
			processDialUserResponse(cce);
		}

		public void serviceError(ConferenceControllerEvent cce) {
			processServiceError(cce.getErrorCode(), cce.getErrorMessage(), cce
					.getErrorReason(), cce.getUserName());

		}

		/**
		 * Busy, no-answer and declined errors become participant events; any other error becomes a
		 * service error with bundle text when it exists.
		 */
		public void errorMessage(ConferenceControllerEvent cce) {
			// See if this is an error type that should be interpreted as an
			// event on the associated participant
			if ("com.ibm.telephony.conferencing.error.DialNumberBusy".equals(cce
					.getErrorCode())) {
				generateParticipantEvent(cce.getUserName(),
						"participantBusy");
			} else if ("com.ibm.telephony.conferencing.error.DialNumberNotAnswering"
					.equals(cce.getErrorCode())) {
				generateParticipantEvent(cce.getUserName(),
						"participantNoAnswer");
			} else if ("com.ibm.telephony.conferencing.error.DialNumberDeclined"
					.equals(cce.getErrorCode())) {
				generateParticipantEvent(cce.getUserName(),
						"participantInviteDeclined");
			} else {
				// otherwise it's interpreted as a serviceError
				String errMessage = null;
				String errReason = null;
				String userName = null;
				
				String errConstant = cce.getErrorCode();
				// try to get the message text for the error code
				String msgText = getErrorMessageText(errConstant);
				if (msgText!=null){
					// if it's a bandwidth error send as-is (they have extra details for bandwidth errors)
					if(isBandwidthRelated(cce.getErrorCode()))
					{
						// Bandwidth errors keep the controller's message as the reason and use the
						// bundle text as the message; other errors append the controller's message
						// after a separator line.
						errReason = cce.getErrorMessage();
						errMessage = msgText;
					}
					else {
					errMessage = msgText + "\n................................................................. \n" + cce.getErrorMessage();
					}
				}
				else {
					errMessage = cce.getErrorMessage();
				}
				userName = cce.getUserName();
				

				// User-identified bandwidth errors carry "user:reason", split at the first colon:
				// "user1:limit reached" gives user "user1" and reason "limit reached". Without a
				// colon the user from the event is kept.
				if (isBandwidthRelatedUserIdentified(cce.getErrorCode())) {
					// it's a bandwidth error so the message has user and reason so we can get the actual user
					String[] msgParts = cce.getErrorMessage().split(":",2);
					if(msgParts.length >= 2){
					userName = msgParts[0];
					errReason = msgParts[1];
					}
				}

				// generate a service error event
				processServiceError(errConstant, errMessage, errReason, userName);

			}
		}

	}
	
	/**
	 * Bandwidth errors whose user is not known.
	 */
	boolean isBandwidthFailure(String errorCode) {
		// is one of the bandwidth errors where we don't know the user
		if (errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthLimit")
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthLimitOther")
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthNoRoute")
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthUnavailable")) {
			return true;
		}
		return false;
	}
	/**
	 * Adds the no-video error to the bandwidth failures; these carry the user in the message.
	 */
	boolean isBandwidthRelatedUserIdentified(String errorCode){
		// one of the bandwidth errors where we know the username
		if (isBandwidthFailure(errorCode)
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthNoVideo")) {
			return true;
		} else 
			return false;
	}
	
	/**
	 * Adds the admin, server end-call and timeout errors to the user-identified ones;
	 * isBandwidthRelated is the widest of the three sets.
	 */
	boolean isBandwidthRelated(String errorCode) {

		if (isBandwidthRelatedUserIdentified(errorCode)
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthAdminEndCall")
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthAdminServerStopEndCall")
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthServerEndCall")
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthServerTimeout")) {
			return true;
		} else
			return false;
	}
	/**
	 * @return Returns the localUserId.
	 */
	public String getLocalUserId() {
		return this.localUserId;
	}
	/**
	 * Retrieves text to match a given error code
	 * 
	 * @param errorCode
	 *            - code read from property change
	 * @return - text to place in messages about the error condition
	 */
	public String getErrorMessageText(String errorCode) {

		ResourceBundle rb;
		String msg = null;
		
		// Returns null for a null code, and for a missing bundle or key, which is logged as a
		// warning.
		if(errorCode!= null) {

		try {
			rb = ResourceBundle
					.getBundle("com.ibm.collaboration.realtime.telephony.tcspi.strings.RequestFailures");

			msg = rb.getString(errorCode);

		} catch (MissingResourceException e) {
			// didn't find the key

			if (logger.isLoggable(Level.WARNING))
				logger.warning(LogMessages.missing_resource_file);
		}
		}
		return msg;
	}
	/**
	 * gets a version number from the given version string
	 * 
	 * @param strVersionString
	 *            A version string whose part before the first comma is the
	 *            version, e.g. "2.1.2,revDate"
	 * 
	 * @return An integer version number with the format (100 * major) + (10 *
	 *         minor) + patch -- e.g. 212 for version 2.1.2 If there is not a
	 *         version found at the beginning of the string this method will
	 *         return zero (0).
	 */
	private int getClientVersionNumber(String strVersionString) {
		int intVersionNumber = 0;
		int[] intPartsBuffer = { 0, 0, 0 };
		boolean boolDone = false;
		int intPartNumber = 0;

		if (strVersionString == null) {
			return 0;
		}

		// only a string with a comma after the version is parsed
		int intCommaIndex = strVersionString.indexOf(',');
		if (intCommaIndex > 0) {

			// trim the version string to the comma
			strVersionString = strVersionString.substring(0, intCommaIndex);

			// prepare to tokenize the version string
			// tokens are split between all '.'
			StringTokenizer oStringTokenizer = new StringTokenizer(
					strVersionString, ".");
			try {
				String strVersionPart = oStringTokenizer.nextToken();

				while (!boolDone && strVersionPart != null
						&& intPartNumber < 3) {
					if (strVersionPart.length() > 0) {
						if (!Character.isDigit(strVersionPart.charAt(0))) {
							boolDone = true;
						} else {

							// assume that the version part is an interger
							// this will throw NumberFormatException if the
							// assumption
							// is not correct but we don't care
							intPartsBuffer[intPartNumber] = Integer
									.parseInt(strVersionPart);
							intPartNumber++;
							if (oStringTokenizer.hasMoreTokens()) {
								strVersionPart = oStringTokenizer.nextToken();
							} else {
								boolDone = true;
							}
						}
					}
				}

				// rebuild the version number now that we've got it all
				// multiply by increasing powers of 10 and add up
				intVersionNumber = (intPartsBuffer[0] * 100)
						+ (intPartsBuffer[1] * 10) + intPartsBuffer[2];

			}
			// this assumption is not valid
			catch (Throwable ne) { // ok to catch this
				intVersionNumber = 0;
			}

		}

		return intVersionNumber;
	}
	private int inviteParticipant(Address inviteeAddress) {
		// Normal invitations require a ready call and check whether the invitee can receive
		// telephony invitations.
		return inviteParticipant(inviteeAddress, false, false);
	}
    
    private int inviteParticipant(final Address address, boolean ignoreCallReadyPhase, boolean outgoingCall)
    {
        // 0 = invite is being sent, 1 = nothing sent, 2 = failed
        int rc = 1;
        // Any address that is not SIP marks the call as a telephone call for good.
        boolean isSipUri = TelephonyCoreUtil.isSipUri(address.getAddressUri());
        isTelephoneCall |= !isSipUri;

        // Create a local copy of the mediaFlag at the time of invitation;
        // it is compared with the current mediaFlag once the invite is accepted,
        // as the call's media may have changed in the meantime.
        final int savedMediaFlag = mediaFlag;
        if(logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                        "for participant " + address.getParticipantId() + " savedMediaFlag=" + savedMediaFlag);
        }
        
        // Refused with the failure code while the call is not ready, unless told to ignore
        // readiness.
        if (!isReady() && !ignoreCallReadyPhase) {
            if(logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CNAME, "inviteParticipant",
                            NLS.bind(LogMessages.cannot_invite_client_call_not_ready, address.getParticipantName()));
            }
            rc = 2;
        } else {
            
            String participantId = address.getParticipantId();

            String displayName = address.getParticipantName() == null ?
                participantId : address.getParticipantName();

            String error = null;
            
            // The local user, offline addresses and meeting-room calls keep the code 1, so
            // addParticipant may dial them instead.
            if (localUserId.equals(participantId)) {
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant", "Cannot invite local user: " + displayName);
                }
            } else if (address.isOffline()) {
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant", NLS.bind(LogMessages.cannot_invite_offline_client, displayName));
                }
            } else if (meetingRoomId != null) {
                // A telephonyInvite is not sent when a meeting room is set for this call.
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant"
                                , "Not sending telephonyInvite to " + displayName + " because not used for Meeting Room call");
                }
            }
            else if (address.getCommunityId() != null && 
                     !address.getCommunityId().equals(this.communityId)) {

                // A user from another community fails with an error only for SIP addresses;
                // telephone addresses keep the code 1.
                if(logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "inviteParticipant", 
                                NLS.bind(LogMessages.cannot_invite_diff_community_client, displayName));
                }
                // ignore this error for telephony addresses
                if (isSipUri) {
                    error = Messages.call_participants_same_community;
                }
            }
            else {
                PersonInternal person = PeopleUtil.getPerson(participantId, communityId);
                if (person != null) {
                    // Without the voip capability the same rule applies: an error for SIP
                    // addresses, the code 1 otherwise. A telephone address for an incoming
                    // invitation also needs a client that can receive telephony invitations.
                    if (!person.isCapabilitySupported("voip")) {
                        if(logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                                        NLS.bind(LogMessages.cannot_invite_client_without_voip, displayName));
                        }
                        // ignore this error for telephony addresses
                        if (isSipUri) {
                            error = NLS.bind(Messages.person_incompatible_version_msg, displayName);
                        }
                    }
                    else if (!isSipUri &&
                             !outgoingCall &&
                             !TelephonyCoreUtil.canReceiveTelephonyInvite(person, this.communityId)) {
                        if(logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                                        "Cannot invite user for one of several possible reasons: " + displayName);
                        }
                    }
                    else {
                        rc = 0;
                        if(logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "inviteParticipant",
                                        "Going to attempt to invite " + displayName + " to call with id=" + id);
                        }
                    }
                }
                else {
                    if(logger.isLoggable(Level.FINE)) {
                        logger.logp(Level.FINE, CNAME, "inviteParticipant", "Cannot invite user because Person object is null: " + displayName);
                    }
                    // An unknown person always fails with an error.
                    error = Errors.unknown_participant;
                }
            }

            if (error!=null) {
                rc = 2;
                ServiceErrorEvent event = CallEventFactory.getInstance().createServiceErrorEvent();

                event.setParticipantId(participantId);
                event.setCallId(this.id);
                event.setDetails(error);
                event.setSeverity("severe");
                // need to use dispatchEvent to fire it on the thread so
                // AWT can process it and add the participant to the MWT.
                dispatchEvent(event);
            }
            else {
            	//In a meeting room call with an internal service provider the
            	//participant added event is not sent here.
            	ParticipantAddedEvent  event = CallEventFactory.getInstance().createParticipantAddedEvent();
                event.setParticipantId(address.getParticipantId());
                event.setCallId(this.id);
                event.setCommunityId(address.getCommunityId());
                event.setDisplayName(displayName);
                event.setAddressUri(address.getAddressUri());
                
            	if(this.meetingRoomId==null || !service.isInternalServiceProviderId(this.serviceProviderId))
            	{
            	    // need to use dispatchEvent to fire it on the thread so
                    // AWT can process it and add the participant to the MWT.
                    dispatchEvent(event);
            	}
                // reset delivered flag so we will resend if another error occurs                
                serviceErrorDelivered = false;

            }
            
            if(rc == 0) {
                // The invitation blocks until answered, so it runs on its own thread and the
                // result comes back as events.
                Thread conferenceInviteThread = new Thread() {
                    public void run() {
                        CallEvent event = CallEventFactory.getInstance().createCallEvent();
                        try {
                            event.setCallId(id);
                            event.setParticipantId(participantId);
                            int numberOfParticipants = initialAddresses.size();
                            // One fewer participant is announced when any pre-8.5 client is
                            // invited.
                            if(isCallingPre85clients()){
                                numberOfParticipants--;
                                if(logger.isLoggable(Level.FINEST)) {
                                    logger.logp(Level.FINEST, CNAME, "inviteParticipant", "calling pre85 clients - reducing size to " + numberOfParticipants);
                                }
                            }
                            // Recorded before sending so leave can cancel it; the finally block
                            // removes it whatever the outcome.
                            synchronized (pendingTelInvitations) {
                                pendingTelInvitations.add(participantId);
                            }
                            TelephonyInvite invite = 
                                Client.getInstance().sendTelephonyInvite(CommunityUtil.getCommunity(communityId), 
                                                                          participantId, id, invitiationMessage, 
                                                                          numberOfParticipants, mediaFlag, meetingRoomId, 
                                                                          serviceProviderId, moderatorId, encryptionKey);
                            
                            if(logger.isLoggable(Level.FINE)) {
                                logger.logp(Level.FINE, CNAME, "inviteParticipant", "processed invite status=" +
                                (invite != null ? invite.getStatus(): null) + " for participant " + participantId);
                            }
                            if (invite != null && invite.getStatus() == TelephonyInvite.INVITE_ACCEPTED) {
                                event.setEventType("participantInviteAccepted");
                                
                            //If the mediaFlag changed to include video since the participant
                            //was invited, remember the change for this participant.
                                
                            if(logger.isLoggable(Level.FINEST)) {
                                logger.logp(Level.FINEST, CNAME, "inviteParticipant", 
                                            "for participant " + participantId + " current mediaFlag=" + mediaFlag);
                            }
                            // Video gained since the invitation is recorded as "new,old", for
                            // example saved 1 and current 3 give "3,1", and sent when the
                            // participant connects.
                            if(savedMediaFlag != mediaFlag && 
                               (mediaFlag & 2) != 0) {
                                if(logger.isLoggable(Level.FINE)) {
                                    logger.logp(Level.FINE, CNAME, "inviteParticipant", "for participant " + participantId +
                                                " savedMediaFlag=" + savedMediaFlag +
                                                ", mediaFlag=" + mediaFlag + 
                                                ", saving into participantChangedMedia");
                                }
                                StringBuffer mediaChange = new StringBuffer();
                                mediaChange.append(Integer.toString(mediaFlag));
                                mediaChange.append(',');
                                mediaChange.append(Integer.toString(savedMediaFlag));
                                
                                synchronized(participantChangedMedia) {
                                    // stash the new and old video state in a map so we can retrieve them
                                    // when the event arrives.
                                    participantChangedMedia.put(participantId, mediaChange.toString());
                                }
                            }
                            // The first accepted invitation of a delayed call starts the
                            // conference. A SIP answer allowed by the system property or hosted on
                            // the proxy host selects the internal conference service; otherwise
                            // the configured provider is kept. The accepted event is held until
                            // the call is ready.
                            if(delayCreateConference) {
                                //This is the first invite response we have received.
                                //Do not process the event until we have created the conference
                                
                                String serviceId = null;
                                String remoteId = invite.getPhoneNumber();
                                if (isSipUri(remoteId)) {
                                    // P2P is not used to connect a SIP address that is not
                                    // registered with our proxy, unless the system property allows it
                                    boolean isRemoteSipAddressRegisteredWithOurProxy = true;
                                    boolean hub = "true".equals(System.getProperty("tcspi.call.allow_external_sip_use_pt_to_pt", "false"));
                                    if (!hub) {
                                        isRemoteSipAddressRegisteredWithOurProxy = isUriRegisteredWithOurProxy(remoteId);
                                    }
                                    if (isRemoteSipAddressRegisteredWithOurProxy) {
                                        // If remote calling SIP address, use internal conference service
                                        serviceId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
                                        if (logger.isLoggable(Level.FINE)) {
                                            logger.logp(Level.FINE, CNAME, "inviteParticipant", "Point-Point SIP Call, will use internal A/V for Point-Point call");
                                        }
                                    }
                                    else {
                                        if (logger.isLoggable(Level.FINE)) {
                                            logger.logp(Level.FINE, CNAME, "inviteParticipant", "Point-Point to non SIP endpoint: " + remoteId + ". Will not use internal A/V");
                                        }
                                    }
                                }
                                // Cleared before starting so later acceptances are held in
                                // delayedCallEvents instead of starting the conference again.
                                delayCreateConference = false;
                                delayedCallEvents = new ArrayList<CallEvent>();
                                delayedCallEvents.add(event);
                                String conferenceConfig = createConferenceDocument(serviceId);
                                startConference(conferenceConfig);
                            }
                            else if(delayedCallEvents != null) {
                                delayedCallEvents.add(event);
                            }
                            else {
                                dispatchEvent(event);
                            }
                            
                            }
                            else if (invite != null && invite.getStatus() == TelephonyInvite.INVITE_DECLINED) {
                                event.setEventType("participantInviteDeclined");
                                // A final answer stops leave from sending cancellations.
                                canSendCancel = false;
                                dispatchEvent(event);
                            }
                            else if (invite != null && invite.getStatus() == TelephonyInvite.INVITE_NO_RESPONSE) {
                                event.setEventType("participantInviteNoResponse");
                                canSendCancel = false;
                                dispatchEvent(event);
                            }
                            else if (invite != null && invite.getStatus() == TelephonyInvite.INVITE_ERROR) {
                                event.setEventType("participantInviteError");
                                dispatchEvent(event);
                            }
                            else if (invite != null && invite.getStatus() == 5) {
                                // This answer also stops cancellations but raises no event.
                                canSendCancel = false;
                                logger.fine("inviteParticipant: TelephonyInvite terminated");
                            }
                            else if(logger.isLoggable(Level.FINE)) {
 								logger.fine("inviteParticipant: Unknown TelephonyInvite response: " + (invite != null ? invite.getStatus() : null));
                            }
                        }
                        catch (PhoneGridException e) {
                            logger.logp(Level.SEVERE, CNAME, "inviteParticipant", e.toString(), e);
                           // A timeout is reported as no response; other failures as an invitation
                           // error.
                           if (e.getCode() == PhoneGridException.REQUEST_TIMED_OUT) {
                               event.setEventType("participantInviteNoResponse");
                           }
                            else {
                                event.setEventType("participantInviteError");
                            }
                            dispatchEvent(event);
                        }
                        finally
                        {
                            synchronized (pendingTelInvitations) {
                                pendingTelInvitations.remove(participantId);
                            }
                        }
                    }
                };
                
                conferenceInviteThread.start();
            }
        }

        return rc;
    }
    
    private boolean isSipUri(String value)
    {
        // Only the "sip:" or "sips:" prefix is checked; null is not SIP.
        return value != null && (value.startsWith("sip:")||value.startsWith("sips:"));
    }
    
    /**
     * Returns the host part of the SIP proxy address configured for the community.
     *
     * @return The SIP Proxy host or Null if no proxy address is configured
     */
    private String getProxyHost(String communityId)
    {
        String proxyHost=null;

        // Returns null when the community has no proxy address configured.
        String proxyAddress = TelephonyCoreUtil.getProxyAddress(communityId);
        
        if(logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CNAME, "getProxyHost", "sipProxyAddress retrieved for communityId "+communityId+" is "+proxyAddress);
        }          

        if(proxyAddress != null){
            proxyHost = getSipHost(proxyAddress);
        }
        return proxyHost;
    }
    
    private String getSipHost(String value) {
        String host = null;
        int hostStart = 0;
        if (value.startsWith("sip:".intern()) || value.startsWith("sips:".intern())) {
            hostStart = value.indexOf(':') + 1;
        }
        // don't expect a port nor a username, but handle it all the same
        int hostEnd = value.indexOf(':', hostStart);
        if (hostEnd < 0) {
            hostEnd = value.indexOf(";transport=".intern());
        }
        if (hostEnd < 0) {
            hostEnd = value.length();
        }
        host = value.substring(hostStart, hostEnd);
        int usernameEnd = host.indexOf('@');
        if (usernameEnd > 0) {
            host = host.substring(usernameEnd + 1);
        }
        return host;
    }
    
    /**
     * Compares host strings exactly, so the same server written as a name and as an address does
     * not match; no proxy host means not registered.
     */
    private boolean isUriRegisteredWithOurProxy(String remoteUri) {
        boolean isRegistered = false;
        String remoteHost = getSipHost(remoteUri);
        if (remoteHost != null) {
            String proxyHost = getProxyHost(this.communityId);
            
            if(logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CNAME, "isUriRegisteredWithOurProxy", "proxyHost retrieved for communityId "+this.communityId+" is "+proxyHost);
            }
            
            if (proxyHost != null) {
                isRegistered = remoteHost.equals(proxyHost);
            }
        }
        return isRegistered;
    }
    
    /**
     * Checked only while the call is not already a telephone call and trunking is enabled. The
     * first non-local person who is external or has status value 0, has a telephone address, and
     * uses an internal provider makes it true; a failure for one person is logged and the loop
     * goes on.
     */
    private boolean isSIPTrunkingCall(List participants)
    {
        boolean isSipTrunking = false;
        // only check for sip trunking if this is not detected as being
        // a phone call so far
        if (!isTelephoneCall && service.isSIPTrunkingEnabled(this.communityId))
        {
            // the initialAddresses hold all the addresses that were requested to be called
            for (int i=0; i<this.initialAddresses.size(); i++) {
                Address next = (Address)this.initialAddresses.get(i);
                if (!next.getParticipantId().equals(this.localUserId))
                {
                    PersonInternal person = PeopleUtil.getPerson(next.getParticipantId(), next.getCommunityId());
                    try {
                        // external or offline person with a telephone address, and the
                        // service provider is internal
                        if ((person.isExternal()||person.getStatus() == 0)
                                && TelephonyCoreUtil.createTelephoneAddressUri(person) != null
                                && service.isInternalServiceProviderId(serviceProviderId)) {
                            return true;
                        }
                    }
                    catch (Throwable e) {
                        logger.logp(Level.SEVERE, CNAME, "isSIPTrunkingCall", e.getMessage(), e);
                    }
                }
            }//end for
        }//end if not telephoneCall && trunking enabled
        return isSipTrunking;
    }
    
    protected boolean isTelephoneCall() {
        // True when either the telephone flag or the trunking flag is set.
        if(!isTelephoneCall && !isSIPTrunkingCall)
        {
        	return false;
        }
        else
        	return true;
    }
    
    
    public boolean isSIPTrunkCall()
    {
    	return isSIPTrunkingCall;
    }
    public boolean isConferenceCall(){

    	boolean isConference = false;
    	
        //Determine call type by looking to see if there are more than 2
        //participants added to the call or look if we are forcing the conference
        //to be conferenced using a property.

        //Retrieve the property value
        String isPointToPoint = this.getProperty("com.ibm.telephony.conferencing.property.ConferenceIsPointToPoint", Boolean.TRUE.toString());
        // A conference has more than two known participants, or the call's
        // ConferenceIsPointToPoint property is "false", which defaults to "true" when absent. For
        // example 3 entries in participantsById give true.
        if(this.participantsById.size()>2 || (isPointToPoint.equals(Boolean.FALSE.toString())))
        {
        	isConference = true;
        }   
        return isConference;
    }
    
    

    /**
     * Needs a PlacesConferenceController.
     */
    public void associate(String oldParticipantId, String newParticipantId) {
        ((PlacesConferenceController)conferenceController).associate(oldParticipantId, newParticipantId);
    }
    /**
     * Sets whether the device needs to be dialed when a participant is added.
     * @param value
     */
    public void setDialRequestNeeded(boolean value)
    {
    	// Read by join: false makes it mark the call started without a joinConference.
    	isDialRequestNeeded = value;
    }
    
    /**
     * Processes the cached properties of the local participant once the call
     * to the external device has started.
     */
    protected void processCachedPropertiesWaitingForCallStartForExternalDevice()
    {
        // Only silence properties holding the silenced value are replayed, each after a 2000 ms
        // sleep on the calling thread; each is processed locally and also sent back to the
        // controller.
        Participant local = getParticipant(localUserId);
        if(local!=null)
        {
            for (String next : Call.cachedUntilCallStartedPropertyNamesJoinDevice)
            {
                String value = local.getProperty(next);
                if(value!=null)
                {
                    if(logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, CNAME, "processCachedPropertiesWaitingForCallStart", "Call started, processing cached property " + next + "=" + value);
                    }
                    if("com.ibm.telephony.conferencing.property.Muted.Silenced".equals(value))
                    {
                        try{
                        	Thread.currentThread().sleep(2000);
                        }
                        catch(java.lang.InterruptedException ie)
                        {
                            //do nothing
                        }
                        processParticipantPropertyChanged(localUserId, next, value);
                        setParticipantProperty(localUserId, next, value);
                    }
                }
            }
        }
    }
    
    private void setAVAwareNess()
    {
    	logger.fine( "setAVAwareNess ");
    	try{
    		// Looks up the awareness component through the session and publishes the attribute
    		// with key 400; any failure, including a missing session, is only logged.
    		AwarenessService awareness_service = (AwarenessService)stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
    		STExtendedAttribute attr = null;
    		//setting audio/conf awareness
    		attr = new STExtendedAttribute(400, new String("5"));
    		awareness_service.changeMyAttr(attr);
    		logger.fine( "setAVAwareNess ::AV awareness set");
    		
    	} catch (Exception e) {
    		logger.warning("Error in setting awareness "+e);
		}
    }
    
    private void removeAVAwareness()
    {
    	logger.fine( "removeAVAwareness ");
    	try{
    		// Removes the same attribute key that setAVAwareNess publishes; failures are only
    		// logged.
    		AwarenessService awareness_service = (AwarenessService)stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
    		awareness_service.removeMyAttr(400);
    		logger.fine( "removeAVAwareness ::AV awareness removed");
    		
    	} catch (Exception e) {
    		logger.warning("Error in removing awareness "+e);
		}
    }
    
    private String[] getPRHostAndScheme()
    {
    	String[] values =(String[])null;
    	String scheme = "sip:";	
		try{
			// Reads the internal conference service's proxy address for the community; a "tls"
			// transport selects "sips:" and anything else "sip:". Any failure returns null, which
			// makes processAddressURI leave the address unchanged.
			String[] uriStrings = TelephonyCoreUtil.parseSipURI(service.getConfig("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", communityId).getProperty("sip.proxy.address", ""));
			// [2] = host, [4] = transport
			if("tls".equalsIgnoreCase(uriStrings[4]))
				scheme = "sips:";
			values = new String[]{uriStrings[2],scheme};
	}
	catch(Exception e){
		logger.warning("getPRHostAndScheme :: "+e);
	}
	return values;
    }

}
