package com.ibm.collaboration.realtime.telephony.internal.util;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.PeopleServiceImpl;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.TelephonyEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyRuntimeException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.impl.CallFactoryInternal;
import com.ibm.collaboration.realtime.telephony.impl.provider.ServiceProviderManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.number.PhoneNumberMatcher;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.number.TelephoneNumberService;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlacesService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

public class TelephonyCoreUtil {

	private TelephonyCoreUtil() {
	}

	/**
	 * Evaluated once when the class loads, so a bundle installed later is not seen. It makes '/' a
	 * phone formatting character.
	 */
	private static boolean isBluePluginInstalled = (Platform.getBundle("com.ibm.collaboration.realtime.telephony.sti.blue") != null);
	
	private static final Logger logger = Logger.getLogger(TelephonyCoreUtil.class.getPackage().getName());
	
	// Default time in seconds to wait before disconnecting an unanswered call.
	private static int _defaultRingNoAnswerSeconds = 10;
	
	private static boolean _isSipUriAllowed = false;
	private static boolean _isH323UriAllowed = false;
	private static PhoneNumberMatcher _sutPhoneNumberMatcher = null;
	
	public static final String GUEST_PREFIX = "$guest$";
	
	/**
	 * Keyed by community host name; entries are dropped when that community logs out.
	 */
	private static Map<String, InetAddress> _communityInetAddresses = new HashMap<String, InetAddress>(6);
	/**
	 * Keyed by community ID; holds host names or "tscid:" names.
	 */
	private static Map<String, String> _communityNames = new HashMap<String, String>(6);
	/**
	 * A Hashtable, so single get and put calls are synchronized without an outer lock.
	 */
	private static Map<String, String> proxyAddressMap = new Hashtable<String, String>(3);
	public static final String CAPABILITY_SUT = "com.ibm.st.capSti";
	public static final String CAPABILITY_SUT_AVAILABLE = "com.ibm.st.capStiAvailable";
	public static final String CAPABILITY_SUT_UNIFIED_NUMBER = "com.ibm.st.capStiUnifiedNumber";
	public static final String CAPABILITY_SOFTPHONE = "com.ibm.st.capSoftphone";
	public static final String CAPABILITY_VIDEO_RESOLUTION = "com.ibm.st.capVideoResolution";

	/**
	 * Number of seconds before unanswered SUT softphone calls time out, or 0 if not set.
	 */
	private static int _sutSoftphoneRingNoAnswerSeconds = 0;
	
	/**
	 * The preferred telephony service community. It is registered as its own capability
	 * and is not necessarily the same as _telephonyServiceCommunityNames.get(0).
	 */
	private static String _telephonyServiceCommunityName = null;
	
	/**
	 * The list of telephony service communities. The first item is
	 * not necessarily the same as _telephonyServiceCommunityName.
	 */
	private static List<String> _telephonyServiceCommunityNames = new ArrayList<String>();
	
	private static List<String> _sutLiteCommunities = new ArrayList<String>();
	
	private static List<String> _FPCCCommunities = new ArrayList<String>();
	
	private static String _tcspiProviderData = null;

	public static final String IS_SIP_CALL_CLOSED_EVENT = "isSipCallClosedEvent";

    public static final String PREFIX_SIP = "sip:";
    public static final String PREFIX_SIPS = "sips:";
    public static final String PREFIX_TEL = "tel:";
    public static final String PREFIX_H323 = "h323:";
    /**
     * video: is not listed, so replacePrefixOfTelephony and validateCompleteURI reject it.
     */
    private static final List<String> validTelephonyPrefixes = Arrays.asList(PREFIX_SIP,PREFIX_SIPS,PREFIX_TEL,PREFIX_H323);
	
	/**
	 * Capability name for a single telephony service community.<br>
	 * The value of a person's capability is either a community host name or a community ID
	 * in the format "tscid:<ServerCommunityId>".
	 */
	private static final String CAPABILITY_TELEPHONY_SERVICE_COMMUNITY = "com.ibm.st.capTelSvcCommunity";
	
	/**
	 * Capability for a list of TCSPI service communities whose TCSPI service is accessible
	 * by the person. The value of a person's capability is a list of community host names or
	 * community IDs in the format "tscid:<ServerCommunityId>".
	 */
	private static final String CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES = "com.ibm.st.capTelCommunities";

	/**
	 * Delimiter used to separate community names in the telephony service capabilities:
	 * CAPABILITY_TELEPHONY_SERVICE_COMMUNITY and CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES
	 */
	private static final String TELEPHONY_SERVICE_COMMUNITIES_DELIM = ",";

	/**
	 * Prefix for community name in the telephony service community capabilities:
	 * CAPABILITY_TELEPHONY_SERVICE_COMMUNITY and CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES. This prefix
	 * identifies the community name as a server community ID rather than a host name.
	 */
	private static final String TELEPHONY_SERVICE_COMMUNITY_ID_PREFIX = "tscid:";

	private static final String CNAME = TelephonyCoreUtil.class.getName(); //$NON-NLS-1$
	
	public static final String CORE_PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.core";
	
	public final static String DEVICE_FEATURE_USE_OSS = "oss";
	public final static String DEVICE_FEATURE_RESTART_REQUIRED = "restartRequired";
	public final static String DEVICE_FEATURE_USE_PULSE_AUDIO = "usePulseAudio";
	
	/**
	 * Core SUT conference service name.
	 */
	public static final String SUT_CONFERENCE_SERVICE_NAME = "Sametime Unified Telephony";
	
	/**
	 * Core SUT telephony service ID.
	 */
	public static final String SUT_TELEPHONY_SERVICE_ID = "com.ibm.collaboration.realtime.telephony.sti.service";
	
	/**
	 * Internal conference service ID.
	 */
	public static final String INTERNAL_TELEPHONY_SERVICE_ID = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
	
	/**
	 * RichMessageInput command to start monitoring a conference or dial tone call.
	 */
	public static final String START_MONITORING_CALL_COMMAND_ID = "StartMonitoringCall";
	
	/**
	 * RichMessageInput command to stop monitoring a conference or dial tone call.
	 */
	public static final String STOP_MONITORING_CALL_COMMAND_ID = "StopMonitoringCall";

	/**
	 * RichMessageInput command to change the moderator role of a conference participant.
	 */
	public static final String CHANGE_MODERATOR_ROLE_OF_PARTICIPANT = "ChangeModeratorRoleOfParticipant";

	/**
	 * RichMessageInput command to resolve an endpoint address.
	 */
	public static final String RESOLVE_ENDPOINT_ADDRESS_COMMAND_ID = "resolveEndpointAddress";

	/**
	 * RichMessageInput command to get the properties of the call service provider.
	 */
	public static final String RESOLVE_CALL_SERVICE_PROVIDER_PROPERTIES_COMMAND_ID = "resolveCallServiceProviderProperties";

	/**
	 * RichMessageInput command to get the capability of the call service provider.
	 */
	public static final String RESOLVE_CALL_SERVICE_PROVIDER_CAPABILITY_COMMAND_ID = "resolveCallServiceProviderCapability";
	
	/**
	 * Key of the place attribute that marks a video place; isVideoPlace and setIsVideoPlace must
	 * use the same value.
	 */
	private static final int VIDEO_ATTRIBUTE_KEY = 61385;

	public static final String VIDEO_PERFORMANCE_LEVEL = "videoPerformanceLevel";
	public static final String VIDEO_PERFORMANCE_AUTOTUNE = "enableVideoAutotune";

	/**
	 * Determines if a person is a reasonable candidate for a telephony invite.
	 * If their status is offline, their client is not running.
	 * 
	 * @param person Person to check for
	 * @param communityId Telephony community ID, or null to skip the community check.
	 * @return true if the person's endpoint application is able to handle
	 *         a telephony invitation.
	 */
	public static boolean canReceiveTelephonyInvite (PersonInternal person, String communityId) {
		// Checks run cheapest first and stop at the first failure; each failure is logged with its
		// reason.
		if (person == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("canReceiveTelephonyInvite: Callee PersonInternal object is null");
			}
			return false;
		}
		else if (person.getStatus() == 0) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("canReceiveTelephonyInvite: Callee is offline: " + person.getDisplayName());
			}
			return false;
		}
		else if (!person.isCapabilitySupported("voip")) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("canReceiveTelephonyInvite: Callee is running a pre-7.5 version of Sametime: " + person.getDisplayName());
			}
			return false;
		}
		// The callee must be in the telephony community.
		else if (communityId != null && !communityId.equals(person.getCommunityId())) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("canReceiveTelephonyInvite: Callee is not in the telephony community: " +
						person.getDisplayName());
			}
			return false;
		}
		else if (!canAccessTelephonyCommunity(person, communityId)) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("canReceiveTelephonyInvite: Callee cannot get telephony service from our telephony service community: " +
						person.getDisplayName());
			}
			return false;
		}
		// If the callee has neither a product version nor a telephony policy, the person is running pre-8.0.
		else if (!person.isCapabilitySupported("com.ibm.st.cap.prodVersion") &&
				!person.isCapabilitySupported("telephony")) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("canReceiveTelephonyInvite: Callee is running a pre-8.0 version of Sametime and has no telephony policy: " +
						person.getDisplayName());
			}
			return false;
		}
		else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("canReceiveTelephonyInvite: Callee is able to receive an invitation: " +
						person.getDisplayName());
			}
			return true;
		}
	}
	
	/**
	 * Converts a phone number into an tel: URI.
	 * @param phoneNumber Phone number in user-readable format
	 * @return tel: URI
	 */
	public static String convertPhoneNumberToAddressUri(String phoneNumber) {
		String addressUri;
		// phoneNumber must not be null. Strings already carrying a tel:, video:, sip:, sips: or
		// h323: scheme are returned unchanged.
		if (!isTelUri(phoneNumber) && !isVideoUri(phoneNumber) && !isSipUri(phoneNumber) && !isH323Uri(phoneNumber)) {
			StringBuffer buf = new StringBuffer(phoneNumber.length() + 4); // length of "tel:"
			buf.append("tel:"); //$NON-NLS-1$
			// Example: "+1 555 0100" becomes "tel:+1 555 0100". Since unformatPhoneNumber returns
			// its input, blanks and other formatting stay in the URI.
			if (phoneNumber.length() > 0 && phoneNumber.charAt(0) == '+') {
				buf.append('+');
				phoneNumber = phoneNumber.substring(1);
			}
			buf.append(unformatPhoneNumber(phoneNumber));
			addressUri = buf.toString();
		}
		else {
			addressUri = phoneNumber;
		}
		
		return addressUri;
	}

	/**
	 * Creates a unique contact ID for the Other numbers contact group.
	 * @return Contact ID
	 * @see PeopleUtil#createContactId(java.lang.String)
	 */
	public static String createExternalNumberContactId() {
		// The "telephoneNumber" type is what isExternalNumberContactId and getPersonForContact
		// look for.
		return PeopleUtil.createContactId("telephoneNumber");
	}
	
	/**
	 * Formats a phone number for display to the end user. The number is returned unchanged.
	 * @param phoneNumber Phone number to format
	 * @return formatted phone number, or an empty string for null
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		// Phone formatter currently not implemented
		if (phoneNumber == null) {
			return ""; //$NON-NLS-1$
		}
		else {
			return phoneNumber;
		}
	}
	
	public static String getCallCommunityId(String callId) {
		String communityId = null;
		if (callId != null) {
			// Returns null for a null ID, an unknown call, or a TelephonyServiceException, which
			// is swallowed.
			try {
				CallManager callManager = CallFactory.getInstance().createCallManager();
				CallInternal call = (CallInternal) callManager.getCall(callId);
				if (call != null) {
					communityId = call.getCommunityId();
				}
			}
			catch (TelephonyServiceException ex) {
			}
		}
		return communityId;
	}
	
	/**
	 * Get the default time in seconds to wait before disconnecting an unanswered call.
	 */
	public static int getDefaultRingNoAnswerSeconds() {
		return _defaultRingNoAnswerSeconds;
	}

	/**
	 * Get the number of seconds before un-answered SUT Softphone calls are considered missed.
	 */
	public static int getSutSoftphoneRingNoAnswerSeconds() {
		return _sutSoftphoneRingNoAnswerSeconds;
	}

	/**
	 * Get display name of a participant. If person's display name does not exist in the contact
	 * list or directory information, the contact id is returned. If the contact is an external number,
	 * the display name is taken from the tel: URI.
	 * @param contactId Contact ID of participant.
	 * @param communityId Community ID corresponding to the community that has the person in its contact list.
	 * 					  If they're in more than one contact list, any community ID is OK.
	 * @param addressUri Address of participant.
	 * @return Display name.
	 * 
	 */
	public static String getParticipantDisplayName(String contactId, String communityId, String addressUri) {
		String displayName = null;
		Person person = PeopleUtil.getPerson(contactId, communityId);
		if (person != null) {
			displayName = person.getDisplayName();
			// A display name equal to the contact ID counts as missing, so an external number can
			// be shown by its URI instead.
			if (displayName != null && displayName.equals(person.getContactId())) {
				displayName = null;
			}
		}
		if (displayName == null) {
			// For external participants, use tel: URI as display name.
			if (isExternalNumberContactId(contactId) && addressUri != null) {
				// Example: "tel:+15550100" is shown as "+15550100"; other URIs are shown
				// unchanged.
				if (addressUri.startsWith(PREFIX_TEL))
					displayName = addressUri.substring(4);
				else
					displayName = addressUri;
				
				// If possible, set the person's display name.
				if (person != null) {
					person.setDisplayName(displayName);
				}
			}
			else {
				displayName = contactId;
			}
		}
		
		return displayName;
	}

	/**
	 * Get display name of a participant. If person's display name does not exist in the contact
	 * list or directory information, the contact id is returned. If the contact is an external number,
	 * the display name is taken from the tel: URI.
	 * @param participant Participant object.
	 * @return Display name.
	 */
	public static String getParticipantDisplayName(ParticipantInternal participant) {
		// participant must not be null. Its own name wins unless that name is just its ID and the
		// person has a name. Either way a leading tel: is stripped below.
		String displayName = null;
		// Check the display name from the participant itself.
		if (participant.getDisplayName() != null) {
			displayName = participant.getDisplayName();
			
			// If the displayName equals the participant ID, use the Person object's display name if available.
			if (displayName.equals(participant.getId()) && participant.getPerson() != null) {
				String personDisplayName = participant.getPerson().getDisplayName();
				if (personDisplayName != null) {
					displayName = personDisplayName;
				}
			}
		}
		// Otherwise, check the display name from the participant's Person object.
		else if (participant.getPerson() != null) {
			displayName = participant.getPerson().getDisplayName();
		}
		// Remove the 'tel:' prefix if it's in the string.
		if (displayName != null && displayName.startsWith(PREFIX_TEL)) {
			displayName = displayName.substring(4);
		}
		// If we cannot get a display name from the Person or the participant,
		// do further lookups.
		if (displayName == null) {
			String contactId;
			String communityId;
			// Without a person, the call's community is used, which is null when the call cannot
			// be found.
			if (participant.getPerson() != null) {
				contactId = participant.getPerson().getContactId();
				communityId = participant.getPerson().getCommunityId();
			}
			else {
				contactId = participant.getId();
				communityId = getCallCommunityId(participant.getCallId());
			}
			displayName = getParticipantDisplayName(contactId, communityId, participant.getAddressUri());
		}
		return displayName;
	}

	public static Person getPersonById(String id) {
		PersonInternal person = null;
		if (id != null) {
			person = PeopleUtil.getPersonById(id);
			// If the person cannot be retrieved by ID, split the ID into contact ID and community ID
			// and look up the person on that community.
			if (person == null) {
				// The fallback form is "<contactId>::<communityId>", optionally preceded by "@E "
				// for an external contact. For example, "@E 5550100::c1" gives contact "5550100"
				// on community "c1". An ID without "::" gives null.
				int index = id.indexOf("::"); //$NON-NLS-1$
				if (index == -1) {
					return null;
				}
				boolean isExternalContact = id.startsWith("@E "); //$NON-NLS-1$
				String contactId = id.substring(0, index);
				String communityId = id.substring(index + 2);
				if (isExternalContact) {
					contactId = contactId.substring("@E ".length()); // blanks matter //$NON-NLS-1$
				}
				person = PeopleUtil.getPerson(contactId, communityId);
			}
		}
		return person;
	}

	/**
	 * Gets a person object for a contact. If the contact exists in a contact list on
	 * that community, that person object is returned. External number contacts are
	 * looked up on the default community. Otherwise, the person is looked up on the
	 * specified community.
	 * @param contactId Contact ID
	 * @param communityId Community ID
	 * @param allowProxy true if a contact can be returned from another community
	 * @return Person instance, or null if the contact ID or community ID is null
	 */
	public static PersonInternal getPersonForContact(String contactId, String communityId, boolean allowProxy) {
		PersonInternal person;
		if (contactId != null && communityId != null) {
			// A contact already in a contact list on that community wins. External-number contacts
			// are then looked up on the default community with proxy allowed, whatever allowProxy
			// says.
			person = PeopleUtil.findPerson(contactId, communityId);
			if (person == null) {
				if ("telephoneNumber".equals(PeopleUtil.getPersonTypeFromContactId(contactId))) {
					person = PeopleUtil.getPerson(contactId, CommunityUtil.getDefaultCommunityId(), true);
				}
				else {
					person = PeopleUtil.getPerson(contactId, communityId, allowProxy);
				}
			}
		}
		else {
			person = null;
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("getPersonForContact: Null contact ID or community or community ID specified."); //$NON-NLS-1$
			}
		}
		
		return person;
	}
	
	/**
	 * Updates the display name of a person whose display name is only its contact ID, using the
	 * name from the person's directory info once it is loaded.
	 */
	public static void updatePersonDisplayName(final Person person) {
		//directory info is being loaded. so if it has a name, update the contact and stop listening further.
		PeopleUtil.getPeopleService().addPersonListener( new PersonListener() {

			// Reacts only to events for this person whose display name still equals the beautified
			// contact ID, compared case-insensitively. The listener removes itself once directory
			// info arrives or the display name is no longer the contact ID. It is added before
			// loadPersonData so that the event from that load is not missed.
			public void handlePersonEvent(PersonEvent evt) {
				if (person.getId().equals(evt.getPerson().getId())) {
					Person p = evt.getPerson();
					if (p!= null && p.getContactId() != null && PeopleUtil.beautifyContactId(p.getContactId()).equalsIgnoreCase(p.getDisplayName())) { // display name is only the contact ID
						if (p != null && p.getDirectoryInfo()!= null) {
							Object name = p.getDirectoryInfo().get ("Name");//$NON-NLS-1$
							if (name != null && name instanceof String) {
								person.setDisplayName((String)name);
							}
							PeopleUtil.getPeopleService().removePersonListener(this);
						}
					}
					else {
						PeopleUtil.getPeopleService().removePersonListener(this);
					}
				}
			}
			
		});
		//trigger lookup of directoryInfo
		PeopleUtil.getPeopleService().loadPersonData(new Person[]{person});
	}

	/**
	 * Performs logout cleanup for a community. This notifies the service provider manager and
	 * clears the cached IP address of the community host.
	 * @param communityId Community ID of the community logging out.
	 */
	public static void handleCommunityLogout(String communityId) {
		ProviderFactory factory = ProviderFactory.getInstance();
		ServiceProviderManagerInternal spm = (ServiceProviderManagerInternal) factory.createServiceProviderManager();
		spm.handleCommunityLogout(communityId);
		synchronized (_communityInetAddresses) {
			// The address cache is keyed by host name, so the host is derived from the ID here.
			// The next isSameCommunity call resolves that host again.
			_communityInetAddresses.remove(CommunityUtil.getCommunityHost(communityId));
		}
	}

	/**
	 * Determines if a person data object has access to the telephony service community.
	 * If the person data does not have this property or the property is empty, the person
	 * is considered to have access.
	 * @param person Person data for a person.
	 * @param telephonyCommunityId Community ID of a telephony service community
	 * @return True if the person has access to this community.
	 */
	public static boolean canAccessTelephonyCommunity(PersonInternal person, String telephonyCommunityId) {
		boolean hasAccess;
		if (person != null && telephonyCommunityId != null) {
			String telephonyCommunity = getCommunityName(telephonyCommunityId);
			// A community whose name cannot be determined is never accessible.
			if (telephonyCommunity == null) {
				hasAccess = false;
			}
			else {
				// If this logging level is set, then log the community host name together with the community ID.
				if (logger.isLoggable(Level.FINE)) {
					String communityHostName = CommunityUtil.getCommunityHost(telephonyCommunityId);
					String msgObj = telephonyCommunity.equals(communityHostName) ? telephonyCommunity : telephonyCommunity +
							" (host name: " + communityHostName + ")";
					
					logger.logp(Level.FINE, CNAME, "canAccessTelephonyCommunity", //$NON-NLS-1$
							"canAccessTelephonyCommunity: Telephony community: " + msgObj); //$NON-NLS-1$
				}
				
				// Check for the 8.5.2+ capability.
				String prop = person.getCapablityValue(CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES);
				// The list capability takes precedence. When it is present, access needs a match
				// in the list, and the single-community capability is not read.
				if (prop != null && prop.length() > 0) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "canAccessTelephonyCommunity", //$NON-NLS-1$
								"canAccessTelephonyCommunity: Person " + person.getContactId() + //$NON-NLS-1$
								" is running 8.5.2+ and has access to the following TCSPI service communities: " + prop); //$NON-NLS-1$
					}
					hasAccess = false;
					// Example: "hostA,tscid:abc" grants access to a community named "tscid:abc" or
					// to any host name resolving to the same IP address as hostA. Tokens are
					// compared as split, without trimming.
					String[] names = prop.split(TELEPHONY_SERVICE_COMMUNITIES_DELIM);
					for (String name : names) {
						if (isSameCommunity(name, telephonyCommunity)) {
							hasAccess = true;
							break;
						}
					}
				}
				else {
					prop = person.getCapablityValue(CAPABILITY_TELEPHONY_SERVICE_COMMUNITY);
					if (prop != null && prop.length() > 0) {
						if (logger.isLoggable(Level.FINE)) {
							logger.logp(Level.FINE, CNAME, "canAccessTelephonyCommunity", //$NON-NLS-1$
									"canAccessTelephonyCommunity: Person " + person.getContactId() + //$NON-NLS-1$
									" is running 8.5.x and has access to the following telephony service community: " + prop); //$NON-NLS-1$
						}
						// Check server community ID for older property
						hasAccess = isSameCommunity(prop, telephonyCommunity);
					}
					else {
						// A person who publishes neither capability is assumed to have access.
						hasAccess = true;
					}
				}
			}
		}
		else {
			hasAccess = false;
		}
		return hasAccess;
	}

	/**
	 * Compares the specified phone number with the known emergency phone numbers.
	 * @param phoneNumber Phone number to compare.
	 * @return {@code true} if the phone number is an emergency phone number.
	 */
	public static boolean isEmergencyPhoneNumber(String phoneNumber) {
		if (phoneNumber != null) {
			// Remove the 'tel:' and '+' from the phone number if it contains them.
			String normalizedPhoneNumber = unformatPhoneNumber(removePrefix(phoneNumber, null));
			// Only tel: and a leading '+' are removed before comparing, so a listed number X
			// matches "tel:+X" but not the same digits with dashes. Listed numbers are split on
			// the message-defined separator and compared as exact tokens.
			StringTokenizer stok = new StringTokenizer(Messages.emergency_phone_numbers, 
					Messages.emergency_phone_number_separator);
			while (stok.hasMoreTokens()) {
				if (normalizedPhoneNumber.equals(stok.nextToken())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the specified contact ID is that of an external number (phone number that
	 * is not in the computer's contact list).
	 * @param contactId Contact ID to check.
	 * @return {@code true} if the contact ID is a pseudo contact ID for an external number.
	 */
	public static boolean isExternalNumberContactId(String contactId) {
		
		return isExternalNumberContactId(contactId, false);
	}
	
	/**
	 * Returns true if the specified contact ID is that of an external number (phone number that
	 * is not in the computer's contact list). If the specified contact ID is not a "faked" id,
	 * and checkPossibleExternal == true, performs another check on whether the contact may be
	 * an external contact, and if so, considers it as one.
	 * @param contactId
	 * @param checkPossibleExternal
	 * @return {@code true} if the contact ID is a pseudo contact ID for an external number or 
	 * 							is a possible external contact.
	 */
	public static boolean isExternalNumberContactId(String contactId, boolean checkPossibleExternal) {
		if (contactId != null) {
			if ("telephoneNumber".equals(PeopleUtil.getPersonTypeFromContactId(contactId))) {
				return true;
			}
			else { // contact IDs made of the external number prefix followed by a digit
				// The prefix is lowercased but the contact ID is not, so only IDs starting with
				// the lowercase prefix match, and a digit must follow it.
				String prefix = Messages.external_num.toLowerCase();
				int prefixLength = prefix.length();
				if (contactId.startsWith(prefix) && contactId.length() > prefixLength) {
					if (Character.isDigit(contactId.charAt(prefixLength))) {
						return true;
					}
				}
			}
			
			if (checkPossibleExternal) {
				// The UUID test keeps IDs such as a 32-digit number, which pass isPhoneNumber,
				// from being treated as external.
				if (isPhoneNumber(contactId) && !isUUID(contactId) && isPossibleExternalContact(contactId)) { 
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks that the specified contactId is for a person that may be an external person.
	 * Looks in all contact lists for a matching contact. If no matching contacts are found,
	 * the method considers the contact as external.
	 * 
	 * @param contactId The contactId to check
	 * @return true if this is possibly an external contact. Otherwise, false.
	 */
	public static boolean isPossibleExternalContact(String contactId){
		
		PeopleServiceImpl peopleService = (PeopleServiceImpl)PeopleUtil.getPeopleService();
		Person persons[] = PeopleUtil.getPersons();
		for (Person p : persons){
			// The first contact whose ID matches case-insensitively decides. When no contact
			// matches, the ID is treated as external.
			if ((p.getContactId()).equalsIgnoreCase(contactId)){
				return peopleService.isPossibleExternalContact(p);
			}
		}
		// end of loop means that we have not found any person in a contact list 
		//--> thus it sounds like an external phone number. 
		return true;
	}

	/**
	 * Determines if the specified string is a UUID.
	 * @param checkString String to check.
	 * @return true if the string is a UUID.
	 */
	public static boolean isUUID(String checkString) {
		if (checkString == null || checkString.length() == 0) {
			return false;
		}
		for (int i = 0; i < checkString.length(); ++i) {
			char c = checkString.charAt(i);
			if (!isHexDigit(c) && c != '-') {
				return false;
			}
		}
		// Only the characters are checked, not the dash layout. Any string of 32 or more hex
		// digits or dashes qualifies, so a 32-digit number counts as a UUID, while "1234-5678"
		// does not.
		if (checkString.length() >= 32) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private static boolean isHexDigit(char c) {
		// Character.isDigit also accepts non-ASCII decimal digits, so those pass as hex digits
		// too.
		char lc = Character.toLowerCase(c);
		return Character.isDigit(lc) || lc == 'a' || lc == 'b' || lc == 'c' ||
			lc == 'd' || lc == 'e' || lc == 'f';
	}
	
	public static boolean isPhoneCharacter(char c) {
		return isPhoneDigit(c) || isPhoneFormattingCharacter(c);
	}
	
	public static boolean isValidPreferredNumber(String preferredNumber) {
		
		// Unlike isPhoneNumber, this accepts SIP and H.323 URIs whatever the allowed flags say.
		if (isPhoneNumber(preferredNumber))
			return true;
		if (isSipUri(preferredNumber))
			return true;
		if (isH323Uri(preferredNumber))
			return true;
		else
			return false;
	}
	
	public static boolean isPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		// Blanks at either end are ignored for the test only; callers keep their own string.
		phoneNumber = phoneNumber.trim();
		if (phoneNumber.length() == 0) {
			return false;
		}
		if (phoneNumber.startsWith(PREFIX_TEL)) {
			int start = 4;
			// A '+' directly after tel: is skipped, and the rest may hold only digits, '#' and
			// '*'. "tel:" or "tel:+" alone is rejected.
			if (phoneNumber.startsWith("tel:+", 0)) { //$NON-NLS-1$
				start++;
			}
			String phoneNumberTail = phoneNumber.substring(start);
			int len = phoneNumberTail.length();
			for (int i = 0; i < len; ++i) {
				char c = phoneNumberTail.charAt(i);
				if (!Character.isDigit(c) && c != '#' && c != '*') {
					return false;
				}
			}
			if (len > 0) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (isSipUri(phoneNumber)) {
			// SIP and H.323 URIs count as phone numbers only while setIsSipUriAllowed or
			// setIsH323UriAllowed has turned the matching flag on.
			return _isSipUriAllowed;
		}
		else if (isH323Uri(phoneNumber)) {
			return _isH323UriAllowed;
		}
		else if (phoneNumber.indexOf("@") != -1 ) { 
			// Only the part before the first '@' is checked, so "555-0100@host" is judged by
			// "555-0100".
			return containsValidPhoneCharacters(phoneNumber.substring(0, phoneNumber.indexOf("@")));
		}
		else {
			return containsValidPhoneCharacters(phoneNumber);
		}
		
	}
	
	public static boolean isSamePhoneNumber(String phoneNumber1, String phoneNumber2) {
		return isSamePhoneNumber(phoneNumber1, phoneNumber2, null, true);
	}
	
	public static boolean isSamePhoneNumber(String phoneNumber1, String phoneNumber2, String areaCode) {
		return isSamePhoneNumber(phoneNumber1, phoneNumber2, areaCode, true);
	}
	
	/**
	 * Determines if two phone numbers are the same.
	 * @param phoneNumber1 First phone number to compare.
	 * @param phoneNumber2 Second phone number to compare.
	 * @param areaCode Area code of phone number that may match a shorter version of the longer phone number,
	 * 				   or null to ignore area codes.
	 * @param useCache true to fall back to the phone number matcher if one is set.
	 * @return {@code true} if the two phone numbers are identical.
	 */
	public static boolean isSamePhoneNumber(String phoneNumber1, String phoneNumber2, String areaCode,
			boolean useCache) {
		// Two nulls count as the same number.
		if (phoneNumber1 == null && phoneNumber2 == null) {
			return true;
		}
		else if (phoneNumber1 == null || phoneNumber2 == null) {
			return false;
		}
		else if (phoneNumber1.equals(phoneNumber2)) {
			return true;
		}
		else if (isSipUri(phoneNumber1) || isSipUri(phoneNumber2)) {
			// SIP URIs match only by exact string. They never reach normalization or the matcher.
			return false;
		}
		else {
			// Remove the 'tel:' and '+' from the phone number if it contains them.
			if (unformatPhoneNumber(removePrefix(phoneNumber1, areaCode)).equals(
					unformatPhoneNumber(removePrefix(phoneNumber2, areaCode)))) {
				// Example: with area code "1", "tel:+15550100" becomes "5550100" and matches
				// "5550100". Formatting is not removed, so "555-0100" and "5550100" differ here.
				return true;
			}
			else if (useCache && _sutPhoneNumberMatcher != null) {
				// The matcher is consulted only when the normalized strings differ and useCache is
				// true, and it receives the original strings.
				return _sutPhoneNumberMatcher.isSamePhoneNumber(phoneNumber1, phoneNumber2);
			}
		}
		return false;
	}

	public static boolean isSipUriAllowed() {
		return _isSipUriAllowed;
	}
	
	public static boolean isH323UriAllowed() {
		return _isH323UriAllowed;
	}

	/**
	 * Determines if SUT Lite is enabled for any community.
	 * @return true if at least one community has SUT Lite enabled.
	 */
	public static boolean isSutLiteEnabled() {
		return !_sutLiteCommunities.isEmpty();
	}
	
	/**
	 * Determines if FPCC is enabled for any community.
	 */
	public static boolean isFPCCEnabled() {
		return !_FPCCCommunities.isEmpty();
	}
	
	/**
	 * Determines if SUT is enabled for a community.<br>
	 * This doesn't necessarily mean that the community can register with the telephony community and
	 * receive calls with SUT enabled.
	 * 
	 * @param communityId Community to check.
	 * @return true if SUT is enabled for the community.
	 */
	public static boolean isSutLiteEnabled(String communityId) {
		return _sutLiteCommunities.contains(communityId);
	}

	public static boolean isFPCCEnabled(String communityId) {
		return _FPCCCommunities.contains(communityId);
	}
	
	/**
	 * Indicates that SUT is disabled for a community.
	 * @param communityId Community to disable.
	 */
	public static void disableSutLite(String communityId) {
		// Removing a community that is not enabled changes nothing and posts no event.
		synchronized (_sutLiteCommunities) {
			if (_sutLiteCommunities.contains(communityId)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Disabling SUT Lite for " + CommunityUtil.getCommunityHost(communityId)); //$NON-NLS-1$
				}
				_sutLiteCommunities.remove(communityId);
				
				// If this was the last community for which SUT is enabled, then post a
				// message event.
				if (!isSutLiteEnabled()) {
					MessageEvent mrpEvent = new MessageEvent(MessageEventConstants.SutLiteDisabled);
					MessageProcessor.getInstance().postMessageEvent(mrpEvent);
				}
			}
			else if (logger.isLoggable(Level.FINE)) {
				logger.fine("SUT Lite already disabled for " + CommunityUtil.getCommunityHost(communityId)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Indicates that SUT is enabled for a community.
	 * @param communityId Community to enable.
	 */
	public static void enableSutLite(String communityId) {
		// Check, update and event post share one lock. SutLiteEnabled is posted only on the change
		// from no community to one, and disableSutLite posts SutLiteDisabled only on the change
		// from one to none.
		synchronized (_sutLiteCommunities) {
			// Remember if this is the first community to enable SUT for. This is used
			// later to post a message event.
			boolean isFirstSutCommunity = !isSutLiteEnabled();

			if (!_sutLiteCommunities.contains(communityId)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Enabling SUT Lite for " + CommunityUtil.getCommunityHost(communityId)); //$NON-NLS-1$
				}
				_sutLiteCommunities.add(communityId);

				// If this is the first community for which SUT is enabled, then post a
				// message event.
				if (isFirstSutCommunity) {
					MessageEvent mrpEvent = new MessageEvent(MessageEventConstants.SutLiteEnabled);
					MessageProcessor.getInstance().postMessageEvent(mrpEvent);
				}
			}
			else if (logger.isLoggable(Level.FINE)) {
				logger.fine("SUT Lite already enabled for " + CommunityUtil.getCommunityHost(communityId)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Indicates that FPCC is enabled for a community.
	 * @param communityId Community to enable.
	 */
	public static void enableFPCC(String communityId) {
		synchronized (_FPCCCommunities) {

			if (!_FPCCCommunities.contains(communityId)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Enabling FPCC for " + CommunityUtil.getCommunityHost(communityId)); //$NON-NLS-1$
				}
				_FPCCCommunities.add(communityId);

			}
			else if (logger.isLoggable(Level.FINE)) {
				logger.fine("FPCC already enabled for " + CommunityUtil.getCommunityHost(communityId)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Determines if a person is a SUT-enabled user.<br>
	 * A person with the sti capability is a SUT user unless the stiAvailable capability of
	 * their non-default login says otherwise; the stiAvailable capability takes precedence.
	 * 
	 * @param person Person to check.
	 * @return true if the person is a SUT-enabled user.
	 */
	public static boolean isSutUser(Person person) {
		if (person == null) {
			return false;
		}
		
		// The person must be a PersonInternal; the cast fails for other implementations.
		PersonInternal p = (PersonInternal) person;
		if (p.isCapabilitySupported(CAPABILITY_SUT)) {

			String stiAvailableCap = getNonDefaultCapablityValue(p,
					CAPABILITY_SUT_AVAILABLE);
			if (logger.isLoggable(Level.FINE)) {				
				logger.fine(NLS.bind("{0} com.ibm.st.capStiAvailable={1}", person.getContactId(), stiAvailableCap));			
			}

			// Only the exact value "true" keeps the user SUT-enabled, and any other non-null value
			// disables it. A missing value leaves the sti capability decisive.
			if (stiAvailableCap != null) {
				return "true".equals(stiAvailableCap); //$NON-NLS-1$
			}
			return true;
		}

		return false;
	}

	/**
	 * Returns the capability value of the given capability name from the first login
	 * that is not the default login (login ID "").
	 * Returns <code>null</code> if there is no such login or it has no value.
	 * 
	 * @param person Person to check.
	 * @param key Capability name.
	 * @return non default capability value
	 */
	private static String getNonDefaultCapablityValue(PersonInternal person,
			String key) {

		if (logger.isLoggable(Level.FINEST)) {			
			logger.entering(CNAME, "getNonDefaultCapablityValue", new Object[] {person, key});									
		}
		
		IPersonLogin[] logins = person.getPersonLogins();
		String nonDefaultCap = null;
	
		// skip the default login "" and use the first other login
		for (int i = 0; i < logins.length; i++) {

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(logins[i].getLoginId() + "=" + logins[i].getCapablityValue(key)); //$NON-NLS-1$
			}

			// Only the first login with a non-empty ID is consulted. Its value is returned even
			// when null, and later logins are not tried. With no such login the result is null.
			if (!("".equals(logins[i].getLoginId()))) { //$NON-NLS-1$
				nonDefaultCap = logins[i].getCapablityValue(key);
				break;
			}
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(CNAME, "getNonDefaultCapablityValue", nonDefaultCap); //$NON-NLS-1$
		}

		return nonDefaultCap;
	}

	public static boolean isVideoPlace(String name, String communityId) {
		if (logger.isLoggable(Level.FINE)) {
			Object[] objs = new Object[]{name, communityId};
			logger.log(Level.FINE, NLS.bind(LogMessages.isVideoPlace_called, objs));
		}
		
		if (name != null && communityId != null) {
			// A name starting with "video:" is a video place without asking the server.
			if (name.indexOf("video:") == 0) { //$NON-NLS-1$
				return true;
			}
			else {
				boolean isVideo = false;
				STSession session = getSTSession(communityId);
				if (session != null) {
					PlacesService placesService = (PlacesService) session.getCompApi("com.lotus.sametime.places.PlacesComp");
					Place place = placesService.createPlace(name, name, EncLevel.ENC_LEVEL_DONT_CARE,
							0, (short) 2);
					if (place != null) {
						// The place is entered before its attributes are read, so this query
						// leaves the client in the place.
						if (!place.isInPlace()) {
							place.enter("", (short) 1, true); //$NON-NLS-1$
						}
						Enumeration attrs = place.getAttributes();
						if (attrs != null) {
							while(attrs.hasMoreElements()){
								STAttribute attr = (STAttribute) attrs.nextElement();
								// A place is video when it carries an attribute with
								// VIDEO_ATTRIBUTE_KEY, the same key setIsVideoPlace adds and
								// removes.
								if (attr != null && attr.getKey() == VIDEO_ATTRIBUTE_KEY) {
									if (logger.isLoggable(Level.FINE)) {
										logger.log(Level.FINE, LogMessages.isVideoPlace_found);
									}
									isVideo = true;
									break;										
								}
							}
						}
					}
				}
				if (!isVideo && logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.isVideoPlace_not_found);
				}
				return isVideo;
			}
		}
		return false;
	}

	public static void setIsVideoPlace(String name, String communityId, boolean isVideo) {
		if (logger.isLoggable(Level.FINE)) {
			Object[] objs = new Object[]{name, communityId, isVideo};
			logger.log(Level.FINE, NLS.bind(LogMessages.setIsVideoPlace_called, objs));
		}

		if (name != null && communityId != null) {
			STSession session = getSTSession(communityId);
			if (session != null) {
				PlacesService placesService = (PlacesService) session.getCompApi("com.lotus.sametime.places.PlacesComp");
				Place place = placesService.createPlace(name, name, EncLevel.ENC_LEVEL_DONT_CARE,
						0, (short) 2);
				if (place != null) {
					if (!place.isInPlace()) {
						place.enter("", (short) 1, true); //$NON-NLS-1$
					}
					// An attribute with no value is enough, since isVideoPlace checks only the
					// key.
					if (isVideo) {
						place.changeAttribute(new STExtendedAttribute(VIDEO_ATTRIBUTE_KEY));
					}
					else {
						place.removeAttribute(VIDEO_ATTRIBUTE_KEY);
					}
				}
			}
		}
	}
	
	/** 
	 * Set the time in seconds to wait before disconnecting an unanswered call.
	 */
	public static void setDefaultRingNoAnswerSeconds(int defaultRingNoAnswerSeconds) {
		_defaultRingNoAnswerSeconds = defaultRingNoAnswerSeconds;
	}
	
	public static void setSutSoftphoneRingNoAnswerSeconds(int ringNoAnswerSeconds) {
		// An unchanged value does nothing, not even a retry of the call manager update.
		if (ringNoAnswerSeconds != _sutSoftphoneRingNoAnswerSeconds) {
			_sutSoftphoneRingNoAnswerSeconds = ringNoAnswerSeconds;
			// Values of 0 or less are stored but not pushed, so the call manager keeps any timeout
			// set earlier.
			if (ringNoAnswerSeconds > 0) {
				// Set the timeout, but only if it's supported
				CallManager callManager = CallFactory.getInstance().createCallManager();
				if (callManager.isCapabilitySupported("incomingCallTimeout")) {
					try {
						callManager.setIncomingCallTimeoutSeconds(ringNoAnswerSeconds);
					}
					catch (TelephonyServiceException ex) {
						// On failure the new value stays stored while the call manager keeps its
						// previous timeout.
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, ex.getMessage(), ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a community to the telephony service communities and registers the telephony
	 * service community capabilities.
	 * @param communityId Community ID of the telephony service community.
	 */
	public static void addTelephonyServiceCommunity(String communityId) {
		String communityName = getCommunityName(communityId);
		if (communityName != null) {
			synchronized (_telephonyServiceCommunityNames) {
				// Duplicates are ignored. Each added name re-registers the whole comma-separated
				// list, so adding A and then B registers "A,B".
				if (!_telephonyServiceCommunityNames.contains(communityName)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Adding telephony community " + communityName); //$NON-NLS-1$
					}
					_telephonyServiceCommunityNames.add(communityName);
					CapabilityUtil.registerCapability(CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES,
							getTelephonyServiceCommunityNames(), CORE_PLUGIN_ID);
				}
				// The preferred community is set only when none exists. It stays the first
				// community added until that one is removed.
				if (_telephonyServiceCommunityName == null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Registering telephony community " + communityName); //$NON-NLS-1$
					}
					_telephonyServiceCommunityName = communityName;
					CapabilityUtil.registerCapability(CAPABILITY_TELEPHONY_SERVICE_COMMUNITY, communityName,
							CORE_PLUGIN_ID);
				}
			}
		}
	}

	/**
	 * Removes a community from the telephony service communities and updates the telephony
	 * service community capabilities.
	 * @param communityId Community ID of the telephony service community.
	 */
	public static void removeTelephonyServiceCommunity(String communityId) {
		String communityName = getCommunityName(communityId);
		if (communityName != null) {
			synchronized (_telephonyServiceCommunityNames) {
				if (_telephonyServiceCommunityNames.contains(communityName)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Removing telephony community " + communityName); //$NON-NLS-1$
					}
					_telephonyServiceCommunityNames.remove(communityName);
					// An empty list is unregistered rather than registered as an empty string.
					if (_telephonyServiceCommunityNames.isEmpty()) {
						CapabilityUtil.unregisterCapability(CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES);
					}
					else {
						CapabilityUtil.registerCapability(CAPABILITY_TELEPHONY_SERVICE_COMMUNITIES,
								getTelephonyServiceCommunityNames(), CORE_PLUGIN_ID);
					}
				}
				// Checked even when the name was not in the list, so the preferred community moves
				// or clears whenever its name is removed.
				if (communityName.equals(_telephonyServiceCommunityName)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Unregistering telephony community " + communityName); //$NON-NLS-1$
					}
					// Fall back to the first remaining community, if any.
					if (_telephonyServiceCommunityNames.isEmpty()) {
						_telephonyServiceCommunityName = null;
						CapabilityUtil.unregisterCapability(CAPABILITY_TELEPHONY_SERVICE_COMMUNITY);
					}
					else {
						// Example: with list A,B and preferred A, removing A leaves B as both the
						// list and the preferred community.
						_telephonyServiceCommunityName = _telephonyServiceCommunityNames.get(0);
						CapabilityUtil.registerCapability(CAPABILITY_TELEPHONY_SERVICE_COMMUNITY,
								_telephonyServiceCommunityName, CORE_PLUGIN_ID);
					}
				}
			}
		}
	}

	public static void setIsSipUriAllowed(boolean isSipUriAllowed) {
		_isSipUriAllowed = isSipUriAllowed;
	}
	
	public static void setIsH323UriAllowed(boolean isH323UriAllowed) {
		_isH323UriAllowed = isH323UriAllowed;
	}

	/**
	 * Set a matcher for finding similar matching phone numbers. Allows application having
	 * SUT to compare phone numbers with different formats.
	 */
	public static void setPhoneNumberMatcher(PhoneNumberMatcher matcher) {
		_sutPhoneNumberMatcher = matcher;
	}

	/**
	 * Returns the phone number unchanged.
	 * @param phoneNumber Phone number.
	 * @return the same phone number.
	 */
	public static String unformatPhoneNumber(String phoneNumber) {
		return unformatPhoneNumber(phoneNumber, false);
	}
	
	/**
	 * Returns the phone number unchanged.
	 * <p>
	 * @param phoneNumber Phone number.
	 * @param keepExtension Not used.
	 * @return the same phone number.
	 */
	public static String unformatPhoneNumber(String phoneNumber, boolean keepExtension) {
		return phoneNumber;		
	}
	
	/**
	 * Get community's preferred proxy address for outbound SIP calls.
	 * @param communityId Community ID
	 * @return Preferred proxy address.
	 */
	public static String getProxyAddress(String communityId) {
		return proxyAddressMap.get(communityId);
	}
	
	/**
	 * Add new proxy address to the hash map.
	 * @param communityId Community ID
	 * @param proxyAddress Address to the preferred proxy server.
	 */
	public static void addProxyAddress (String communityId, String proxyAddress) {
		proxyAddressMap.put (communityId, proxyAddress);
	}

	/**
	 * Gets the directory info of a person. If it is not loaded yet, it is requested and
	 * this method waits for it up to a configured time.
	 * @param person Person to load.
	 * @return Directory info for this person.
	 */
	public static DirectoryInfo getDirectoryInfo(Person person) {
		
		DirectoryInfo dirInfo = null;
		long startTime = System.currentTimeMillis();
		final Object lock = new Object();
		
		dirInfo = person.getDirectoryInfo();
		
		// ignore pseudo persons (external, anonymous)
		// also don't bother doing this if the community we're talking about is not currently logged in
		if (!person.isExternal() && !PeopleUtil.isAnonymous(person) && CommunityUtil.isCommunityLoggedIn(person.getCommunityId())){
			// Directory info that holds only the Name key counts as incomplete. It is dropped and
			// reloaded so that later reads of keys such as MailAddress and Telephone get a full
			// record.
			if(dirInfo != null && dirInfo.getSize() == 1 && dirInfo.hasKey("Name")){//$NON-NLS-1$
			
				if (logger.isLoggable(Level.FINE)){
					final String methodName = "getDirectoryInfo"; //$NON-NLS-1$
	
					logger.logp(Level.FINE, CNAME, methodName, "Found DirectoryInfo with NAME attribute only, discarding and requesting a new one");//$NON-NLS-1$
				}
	
				person.setDirectoryInfo(null);
				dirInfo = null;
			}
			if(null == dirInfo){
				PropertyChangeListener listener = new PropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent evt) {
						String propName = evt.getPropertyName();
						if("directoryInfo".equalsIgnoreCase(propName)){
							synchronized (lock) {
								lock.notify();
							}		              
						}
					}				
				};
				// The listener is attached before the load is requested so that a reply arriving
				// right after the request still wakes the waiting thread.
				person.addPropertyChangeListener(listener);
				// If the directoryInfo change arrives on another thread, the listener blocks on
				// this lock until wait() releases it, so the notification cannot slip in before
				// the wait begins.
				synchronized (lock) {
					PeopleUtil.getPeopleService().loadPersonData(new Person[]{person});
					try {
						// If the person we have is the local person, use different wait times.
						long waitTime = 0;
						final IPreferencesService prefs = Platform.getPreferencesService();
						if (PeopleUtil.isMe(person)) {
							waitTime = prefs.getLong(CORE_PLUGIN_ID,
									"localDirInfoWaitTime",//$NON-NLS-1$
									60000L,
									null);
						} else {
							waitTime = prefs.getLong(CORE_PLUGIN_ID,
									"dirInfoWaitTime",//$NON-NLS-1$
									60000L,
									null);
						}
						// Waits at most waitTime milliseconds. The value comes from the
						// localDirInfoWaitTime or dirInfoWaitTime preference and defaults to 60000
						// in both cases. A preference of 0 makes wait() block until a notification
						// arrives. Any directoryInfo change ends the wait early. Afterwards the
						// person's stored directory info is returned, and it may still be null.
						lock.wait(waitTime);
					} catch (InterruptedException ex) {
						logger.logp(Level.WARNING, CNAME, "getDirectoryInfo", ex.toString(), ex);
					}
				}  								
				person.removePropertyChangeListener(listener);
				dirInfo = person.getDirectoryInfo();			 
			}
			logger.logp(Level.FINE, CNAME, "getDirectoryInfo", "elapsed time="+(System.currentTimeMillis()-startTime) + " person="+person + " dirInfo=" + dirInfo);
			return dirInfo;
		}
		logger.logp(Level.FINE, CNAME, "getDirectoryInfo", "elapsed time="+(System.currentTimeMillis()-startTime)+ " person="+person + " dirInfo=" + dirInfo);
		return dirInfo;		
	}

	/**
	 * Determines if a person represents the local user.
	 * @param person Person to check.
	 * @return true if the person equals the local person of the person's community.
	 */
	public static boolean isLocalPerson(Person person) {
		boolean dirMe = false;
		if (person != null) {
			PersonInternal localPerson = PeopleUtil.getLocalPerson(person.getCommunityId());
			dirMe = (localPerson != null && localPerson.equals(person));
		}
		return dirMe;
	}
	
	/**
	 * Creates an address URI for a person.
	 * @param person Person to create address URI from.
	 * @param computerAddress true to compute the computer address (sip:), or false
	 * 		   to compute the telephone address (tel:).
	 * @return Address URI or null if unknown address.
	 */
	public static String createAddressUri(Person person, boolean computerAddress) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "createAddressUri", new Object[] { person, computerAddress });				
		}
		
		String addressUri = null;
		if (person == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.exiting(CNAME, "createAddressUri", addressUri);
			}		
			
			return addressUri;
		}
		
		// The number is read for both kinds of address. getPhoneNumber may block while directory
		// info loads.
		String telephoneNumber = getPhoneNumber(person);
		if (computerAddress) {
			// If the person's number is already a SIP URI, use it as is.
			if (isSipUri(telephoneNumber)) {
				addressUri = telephoneNumber;
			}
			else {	
				DirectoryInfo dirInfo = person.getDirectoryInfo();
				if (dirInfo != null)
				{
					String mailAddress = (String) dirInfo.get("MailAddress");
					// A missing or empty mail address, or one starting with "$xn$", is replaced by
					// the display name before the SIP URI is built.
					if((mailAddress == null) || mailAddress.equals("") || (mailAddress.startsWith("$xn$"))){
						//Use display name when mail address is not available
						mailAddress = person.getDisplayName();
					}
					try {
						addressUri = TelephonyCoreUtil.createSipURI(mailAddress, proxyAddressMap.get(person.getCommunityId())); 
					}
					catch (URISyntaxException ex) {
						logger.logp(Level.WARNING, CNAME, "createAddressUri", ex.toString(), ex);
					}
				}
				else {
					// Without directory info, the computer address falls back to a tel: URI from
					// the phone number.
					if (telephoneNumber != null) {
						addressUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(telephoneNumber.trim());
					}				
				}
			}
		} 
		else if (isTelUri(telephoneNumber) || isVideoUri(telephoneNumber) || isH323Uri(telephoneNumber) || isSipUri(telephoneNumber)) {
			addressUri = telephoneNumber;
		}
		else if (telephoneNumber != null) {
			addressUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(telephoneNumber.trim());
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "createAddressUri", addressUri);				
		}

		return addressUri;
	}
	
	/**
	 * Returns the phone number of a person. This method checks the following properties in order:
	 * <li> addressUri
	 * <li> matchingPhoneNumber
	 * <li> Telephone of the directory info if the person already has directory info
	 * <li> Telephone of the directory info after loading it
	 * <li> Matching contact lookup
	 * 
	 * @param person Person to check.
	 * @return phoneNumber Phone number of person.
	 */
	private static String getPhoneNumber(Person person) {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "getPhoneNumber", person);	//$NON-NLS-1$			
		}
		
		String num = (String) ((PersonInternal)person).getData("addressUri");
		if (num == null) {
			// Check the internal matchingPhoneNumber derived property.
			num = (String) ((PersonInternal)person).getData("matchingPhoneNumber");
		}
		if (num == null) {
			DirectoryInfo dirInfo = person.getDirectoryInfo();
			if (dirInfo!=null)
				num = (String) dirInfo.get("Telephone");
			if (num == null) {
				// This may wait up to the configured directory wait time when the info has to be
				// loaded.
				dirInfo = getDirectoryInfo(person);
				if(dirInfo!=null) {
					num = (String) dirInfo.get("Telephone");
				}
				// If we're still not able to get the telephone number, look up the person's
				// phone numbers in the contact manager.
				if (num == null) {
					ContactMgr contactMgr = ContactMgr.getInstance();
					PhoneNumber[] nums = contactMgr.getPhoneNumbers(person);
					if (nums != null && nums.length > 0) {
						// Only the first stored number is used.
						num = nums[0].getValue();
					}
				}
			}
		}

		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "getPhoneNumber", num);	//$NON-NLS-1$		
		}
		
		return num;    
	}

	/**
	 * Creates an Address object for a person object.
	 * 
	 * @param person Person to create address URI from.
	 * @param computerAddress true to compute the computer address (sip:), or false to compute
	 *                        the telephone address (tel:).
	 * @return Address object.
	 */
	public static Address createAddress(Person person, boolean computerAddress) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "createAddress", new Object[] { person, computerAddress });				
		}

		String addressUri = createAddressUri(person, computerAddress);
		Address localAddress = createAddress(person, addressUri);

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "createAddress", localAddress);							
		}				
			
		return localAddress;
	}
	
	/**
	 * Generate a computer address for the local user of a community from the mail address
	 * in the directory info.
	 * @param communityId
	 * @return returns the computer address.
	 */
	public static String createComputerAddressUri(String communityId) {

		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "createComputerAddressUri", communityId);
		}

		String computerAddressUri = null;

		if (communityId == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.exiting(CNAME, "createComputerAddressUri", computerAddressUri);
			}
			return computerAddressUri;
		}

		// The local person must exist for the community. A missing record or a missing MailAddress
		// throws TelephonyRuntimeException instead of returning null.
		DirectoryInfo dirInfo = PeopleUtil.getLocalPerson(communityId).getDirectoryInfo();

		if (dirInfo == null) {
			// make sure we have the data for the local user
			dirInfo = TelephonyCoreUtil.getDirectoryInfo(PeopleUtil.getLocalPerson(communityId));
		}

		if (dirInfo == null) {
			throw new TelephonyRuntimeException(Errors.error_dir_infor_not_received);				
		}

		if (dirInfo.hasKey("MailAddress") == false)
		{
			throw new TelephonyRuntimeException(Errors.error_emailid_not_in_ldap);
		}

		try {					
			computerAddressUri = TelephonyCoreUtil.createSipURI((String) dirInfo.get("MailAddress"), proxyAddressMap.get(communityId));
		}
		catch (URISyntaxException ex) {
			logger.logp(Level.WARNING, CNAME, "createComputerAddressUri", ex.toString(), ex);
			throw new TelephonyRuntimeException(ex);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "createComputerAddressUri", computerAddressUri);
		}

		return computerAddressUri;
	}
	
	/**
	 * Creates Address objects for person objects.
	 * @param persons Persons to create address URI from.
	 * @param computerAddress true to compute the computer address (sip:), or false to compute
	 *                        the telephone address (tel:).
	 * @return Address objects.
	 */
	public static Address[] createAddress(Person[] persons, boolean computerAddress) {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "createAddress", new Object[] { persons, computerAddress });							
		}

		List addresses = new ArrayList();
		// persons must not be null. Order is kept, and a null person gives a null entry.
		for (Person person : persons) {
			addresses.add(createAddress(person, computerAddress));
		}
		Address[] addressArray = (Address[]) addresses.toArray(new Address[addresses.size()]);		
		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "createAddress", addressArray);								
		}
		
		return addressArray;
	}

	
	public static String createTelephoneAddressUri(Person p)throws URISyntaxException, TelephonyException{
	
		String addressUri = null;
		// A computer address is asked for only when the person is online and not external.
		Address address = TelephonyCoreUtil.createAddress(p, !(p.isExternal() || p.getStatus() == 0));
		String telephoneNumber = getTelephoneNumber(address);
		

		// Values already carrying tel:, sip: or sips: are used as they are.
		if(telephoneNumber.startsWith("tel:") || telephoneNumber.startsWith("sip:") || telephoneNumber.startsWith("sips:") ){
				addressUri = telephoneNumber;
		}else{
		
				// External, external-number and offline persons get a plain tel: prefix; others
				// get a SIP URI on the community's proxy.
				if ( p.isExternal() || isExternalNumberContactId(p.getContactId())||(p.getStatus() == 0)) {
						addressUri = PREFIX_TEL + telephoneNumber;
					 
					}else{
						addressUri = TelephonyCoreUtil.createSipURI(telephoneNumber, proxyAddressMap.get (p.getCommunityId()));
					
					}
		}

		return addressUri;
	}
	
	public static String createTelephoneAlias(Person p)throws URISyntaxException, TelephonyException{
        String addressUri = null;
        // Passing null selects createAddress(Person, String), so the address has no URI fallback.
        // When no number is found, the checked exception becomes a TelephonyRuntimeException.
        Address address = TelephonyCoreUtil.createAddress(p, null);
        String telephoneNumber = null;
        try{
        	telephoneNumber = getTelephoneNumber(address);
        }catch (TelephonyServiceException tse) {
			throw new TelephonyRuntimeException(Errors.error_telephone_number_not_in_ldap);
		}
		addressUri = TelephonyCoreUtil.createSipURI(telephoneNumber, proxyAddressMap.get (p.getCommunityId()));
        return addressUri;
}
	
	private static String createSipURI(String emailID, String proxyAddress) throws URISyntaxException {
				
	
				String lowerCaseAddress = null;
				
				lowerCaseAddress = emailID.toLowerCase(Locale.ENGLISH);
				// First replace any blanks with %20s
				URI uri;
				uri = new URI("sip", "localhost", "", lowerCaseAddress);
				String escapedPartialSipURI = uri.toASCIIString();
				
				String escapedLowerCaseAddress = escapedPartialSipURI.substring(escapedPartialSipURI.lastIndexOf('#')+1).toLowerCase(Locale.ENGLISH);
				// Then replace any '@'s with '%40'
				int atSymbol = escapedLowerCaseAddress.indexOf('@');
				while(atSymbol >=0)
				{
					escapedLowerCaseAddress = escapedLowerCaseAddress.substring(0, atSymbol) + "%40" + escapedLowerCaseAddress.substring(atSymbol+1);
					atSymbol = escapedLowerCaseAddress.indexOf('@');
				}
		
				// The proxy address is escaped the same way, through the fragment of a throwaway
				// URI.
				uri =  new URI("sip", "localhost", "", proxyAddress);
				String proxyAddressURI =  uri.toASCIIString();
				proxyAddress = proxyAddressURI.substring(proxyAddressURI.lastIndexOf('#')+1);
				
		
				String sipURI = escapedLowerCaseAddress + "@" +proxyAddress;
		
	
				if (sipURI.startsWith("sip") || sipURI.startsWith("sips")) {			
					// the address already has "sip" or "sips" as the beginning characters			
					// so keep it as is; it is already escaped
				} else {
					// Check for the tranport=tls. If exist, replace it with "sips:"			
					int transportSipsTls = sipURI.toLowerCase().indexOf(";transport=tls".intern());
					// A ";transport=tls" parameter, found case-insensitively, is cut out and
					// expressed by the sips: scheme instead. For example, "x@proxy;transport=tls"
					// becomes "sips:x@proxy".
					if (transportSipsTls != -1) {
						sipURI = "sips:" + sipURI.substring(0, transportSipsTls) + sipURI.substring(transportSipsTls + ";transport=tls".intern().length());
					} else {
						// the address does not begin with "sip" so add it										
						sipURI = "sip:" + sipURI;
					}
				}
			
			
				if (logger.isLoggable(Level.FINE))
					logger.fine("sipUri="+sipURI);
			
				return sipURI;
		}

		public static Person createPerson(String address) {
			PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
			Person person = null;
			List communities = CommunityUtil.getAllCommunities();
			// The first community whose contact lists hold the address wins. Otherwise a person is
			// requested with a null community ID.
			for (int i=0; i<communities.size(); i++) {
				PersonInternal p = (PersonInternal) peopleService.findPerson(address, ((Community)communities.get(i)).getId());
				if (p != null) {
					person = p;
					break;
				}
			}
			
			if (person == null) {
				person = peopleService.getPerson(address, null, false);
			}
			
			return person;
			
		}

	public static String getUserName(String address) throws URISyntaxException {
		
		String username = null;
		// Both tests match on the three letters "sip", so such an address is parsed as a URI and
		// may throw URISyntaxException. Any other address is returned unchanged.
		if (address.startsWith("sip") || address.startsWith("sips")) {
			URI uri = new URI(address);
			String sipuri = uri.getSchemeSpecificPart();

			int indexOfAtSign = sipuri.indexOf('@');

			// if the '@' was not found, just use the whole thing as the username
			if (indexOfAtSign == -1) {
				indexOfAtSign = sipuri.length();
			}

			// get the username portion
			username = sipuri.substring(0, indexOfAtSign);

			// Underscores in the user portion stand for spaces.
			username = username.replace('_', ' ');
		}
		else {
			username = address;
		}
		
		return username;
	}
	

	
	
	/**
	 * Creates an Address object from a person and its address URI. You can use this instead
	 * of {@link #createAddress(Person, boolean)} to avoid parsing the address URI if you already
	 * know it.
	 * @param person Person to create address from. If addressUri is a tel: URI and the person
	 *               is neither an external number nor the local user, the person's telephone
	 *               number is looked up and used instead.
	 * @param addressUri Address URI for this person.
	 * @return Address object.
	 */
	public static Address createAddress(Person person, String addressUri) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "createAddress", new Object[] { person, addressUri });							
		}
		Address localAddress = null;
		if (person != null) {
			localAddress = CallFactory.getInstance().createAddress();
			String displayName = person.getDisplayName();
			String contactId = person.getContactId();
			if (displayName == null || isExternalNumberContactId(contactId)) {
				localAddress.setParticipantName(contactId);
			}
			else {
				localAddress.setParticipantName(displayName);
			}
			
			localAddress.setIsOffline((person.getStatus() == 0));
			localAddress.setCommunityId(person.getCommunityId());
			localAddress.setParticipantId(contactId);
			// Only tel: URIs are resolved. External-number contacts and the local user keep the
			// URI they came with. The URI is set before the lookup because it is the last fallback
			// of getTelephoneNumber, so the lookup yields at least this URI.
			localAddress.setAddressUri(addressUri);	
	
			// Replace the tel: address URI with the person's telephone number if possible.
			if (isTelUri(addressUri) && !isExternalNumberContactId(contactId) && !PeopleUtil.isMe(person)) {
				try {
					String phoneNumber = getTelephoneNumber(localAddress);
					if (isPhoneNumber(phoneNumber)) {
						// If the phone number is in the wrong format, convert it to a tel: URI
						addressUri = convertPhoneNumberToAddressUri(phoneNumber);
						localAddress.setAddressUri(addressUri);
						// Marks the URI as resolved so that processAddress does not look the
						// number up again.
						localAddress.setIsAddressUriTransformed(true);
					}
				}
				catch (TelephonyServiceException ex) {
					logger.log(Level.WARNING, ex.getMessage(), ex);
				}
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "createAddress", localAddress);							
		}		
		return localAddress;
	}
		
	/**
	 * Returns the directory telephone number of the specified person.
	 * @param address Address object of the person to get the telephone number for.
	 * @return Telephone number or null if not available.
	 * @throws TelephonyServiceException if there was an error
	 */
	public static String getDirectoryTelephoneNumber(Address address) throws TelephonyServiceException {
		String num = null;

		// Only person addresses are looked up, and only when the community's host is known;
		// otherwise the result is null.
		if (address.isPerson()) {
			String host = null;
			Community community = CommunityUtil.getCommunity(address.getCommunityId());
			if (community != null) {
				host = community.getHost();
			}
			if (host != null) {
				CallFactoryInternal callFactoryInt = CallFactoryInternal.getInstanceInternal();
				num = callFactoryInt.createTelephoneNumberService().getService(host).getTelephoneNumber(address);
			}
			else if (logger.isLoggable(Level.FINE)) {
				logger.fine("getDirectoryTelephoneNumber: Community host cannot be determined"); //$NON-NLS-1$
			}
		}
		return num;
	}
	
	/**
	 * Returns the directory telephone number of the specified person. If
	 * the telephone number is not available, null is returned.
	 * @param person Person to get telephone number for.
	 * @return Telephone number or null if the person's telephone cannot be found or
	 * the person is an external address.
	 */
	public static String getDirectoryTelephoneNumber(Person person) {
		String num = null;
		// External persons never get a directory lookup.
		if (person != null && !person.isExternal()) {
			Address address = CallFactory.getInstance().createAddress();
			address.setParticipantId(person.getContactId());
			address.setCommunityId(person.getCommunityId());
			try {
				num = getDirectoryTelephoneNumber(address);
			}
			catch (TelephonyServiceException ex) {
				// Purposely do not pass this exception to the caller to match method signature.
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("getDirectoryTelephoneNumber(Address) threw exception, no directory number available");
				}
			}
		}
		return num;
	}

	/**
	 * Get the telephone number of the person represented by an address. The person's addressUri
	 * data is used first, then the directory telephone number (for persons), or the participant
	 * ID, participant name or display name if it is a phone number, and finally the address URI.
	 * <p>
	 * @param  address Object that represents a person to get the telephone number of.
	 * @return Valid telephone number.
	 * @throws TelephonyServiceException No telephone number could be found.
	 */
	public static String getTelephoneNumber(Address address) throws TelephonyServiceException {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "getTelephoneNumber", address); //$NON-NLS-1$		
		}
		
		String participantId = address.getParticipantId();
		String communityId = address.getCommunityId();
		
		if (participantId == null || communityId == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		
		String num = null;
		PersonInternal person = PeopleUtil.findPerson(participantId, communityId);
		if (person != null) {
			// A person's addressUri data wins over every other source, including the directory.
			num = (String) person.getData("addressUri");
		}
		if (num == null) {
		
			// For person addresses only the directory is asked. The participant ID and names are
			// tried only for other addresses. Both paths end at the address URI fallback below.
			if (address.isPerson()){
				num = getDirectoryTelephoneNumber(address);
					
			}
			else if (isPhoneNumber(participantId)) {
				num = participantId;
			}
			else if (isPhoneNumber(address.getParticipantName())) {
				num = address.getParticipantName();
			}
			else if (person != null && isPhoneNumber(person.getDisplayName())) {
				num = person.getDisplayName();
			}
		}
		// Fall back to the address URI.
		if (num == null)
		{
			// The address URI may itself be a tel:, sip: or other URI, so the returned value is
			// not always a bare number.
			num = address.getAddressUri();			
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "getTelephoneNumber", num); //$NON-NLS-1$			
		}

		if (num != null) {
			return num;
		}
		else {
			String name;
			if (person == null) {
				name = participantId;
			}
			else {
				name = person.getName();
			}
			// Reached only when no source gave a value. The message names the participant ID, or
			// the person's name when a person was found.
			throw new TelephonyServiceException (NLS.bind(Errors.telephone_number_not_found, name));
		}
	}

	/**
	 * Changes the address URI from addressee URI to tel: URI if needed.
	 * @param address address object to process.
	 */
	public static void processAddress(Address address) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CNAME, "processAddress", address); //$NON-NLS-1$		
		}

		if (address != null) {
			// Skipped when createAddress already resolved the number or the URI is not tel:. A
			// number that cannot be found only logs a warning, and the address keeps its URI.
			if (!address.isAddressUriTransformed() && isTelUri(address.getAddressUri()) &&
					!isExternalNumberContactId(address.getParticipantId())) {
				try {
					String phoneNumber = TelephonyCoreUtil.getTelephoneNumber(address);
					if (isPhoneNumber(phoneNumber)) {
						// If the phone number is in the wrong format, convert it to a tel: URI
						String addressUri = convertPhoneNumberToAddressUri(phoneNumber);
						address.setAddressUri(addressUri);
						address.setIsAddressUriTransformed(true);
					}
				}
				catch (TelephonyServiceException ex) {
					logger.log(Level.WARNING, ex.getMessage(), ex);
				}
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CNAME, "processAddress", address); //$NON-NLS-1$		
		}

	}
	
	/**
	 * Returns the telephony provider data for this client.
	 * <p>
	 * @return provider data
	 */
	public static String getTcspiProviderData() {
		return _tcspiProviderData;
	}
	
	/**
	 * Sets the provider-specific data for the TCSPI service providers.
	 * <p>
	 * @param data Provider data.
	 */
	public static void setTcspiProviderData(String data) {
		_tcspiProviderData = data;
	}

	/**
	 * Gets the ST session object for a community.
	 * @param communityId Community ID.
	 * @return Sametime session object, or null if the community ID is null
	 */
	private static STSession getSTSession(String communityId) {
		STSession session = null;
		if (communityId != null) {
			session = (STSession) CommunityUtil.getProtocolSession(communityId);
		}
		return session;
	}
	
	/**
	 * Which letters count comes from the Messages strings, not from a fixed table here.
	 */
	private static boolean isPhoneDigit(char c) {
		// Sametime rich phone numbers can accept letters corresponding to the phone keypad
		return Character.isDigit(c) || c == '#' || c == '*' ||
				Messages.phone_digit_2_letters.indexOf(c) >= 0 || Messages.phone_digit_3_letters.indexOf(c) >= 0 ||
				Messages.phone_digit_4_letters.indexOf(c) >= 0 || Messages.phone_digit_5_letters.indexOf(c) >= 0 ||
				Messages.phone_digit_6_letters.indexOf(c) >= 0 || Messages.phone_digit_7_letters.indexOf(c) >= 0 ||
				Messages.phone_digit_8_letters.indexOf(c) >= 0 || Messages.phone_digit_9_letters.indexOf(c) >= 0 ||
				Messages.phone_digit_0_letters.indexOf(c) >= 0 || Messages.phone_digit_1_letters.indexOf(c) >= 0;
	}
	
	private static boolean isPhoneFormattingCharacter(char c) {
		// Includes the fullwidth hyphen-minus and parentheses
		return c == '-' || c == '.' || c == ' ' || c == '(' || c == ')' || 
			c == '\uff0d' || c == '\uff08' || 
			c == '\uff09' || (isBluePluginInstalled && c == '/');
	}
	
	public static boolean isSipUri(String uri) {		
		if (uri != null && (uri.startsWith(PREFIX_SIP) || uri.startsWith(PREFIX_SIPS))){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * A SIP address is valid when it has the sip: or sips: prefix, a user and a host
	 * ("sip:user@host") and no blanks.
	 */
	public static boolean isValidSipUri(String uri) {
		if (!isSipUri(uri) || uri.indexOf(' ') != -1) {
			return false;
		}
		String rest = uri.substring(uri.indexOf(':') + 1);
		int at = rest.indexOf('@');
		return at > 0 && at < rest.length() - 1 && rest.indexOf('@', at + 1) == -1;
	}
	
	public static boolean isTelUri(String uri) {
		if (uri != null && uri.startsWith(PREFIX_TEL)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isVideoUri(String uri) {
		if (uri != null && uri.startsWith("video:")) { //$NON-NLS-1$
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isH323Uri(String uri) {
		if (uri != null && uri.startsWith(PREFIX_H323)) { 
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Removes the tel: protocol and preceding plus sign from a phone number, and
	 * a leading area code if it matches.
	 * @param phoneNumber Phone number to parse for removing tel: protocol and plus sign.
	 * @param areaCode Area code of phone number that may match a shorter version of the longer phone number.
	 * @return unformatted phone number
	 */
	private static String removePrefix(String phoneNumber, String areaCode) {
		String newPhoneNumber = phoneNumber;
		if (newPhoneNumber != null) {
			if (newPhoneNumber.startsWith("tel:")) { //$NON-NLS-1$
				newPhoneNumber = newPhoneNumber.substring(4);
			}
			if (newPhoneNumber.length() > 0 && newPhoneNumber.charAt(0) == '+') {
				newPhoneNumber = newPhoneNumber.substring(1);
			}
			
			// The area code is stripped from any number that starts with it, after tel: and '+'
			// are removed. For example, area code "1" turns "15550100" into "5550100".
			if (areaCode != null && newPhoneNumber.startsWith(areaCode)) {
				newPhoneNumber = newPhoneNumber.substring(areaCode.length());
			}
		}
		return newPhoneNumber;
	}

	/**
	 * Tests a String to see if it contains legitmate telephone characters. The String passed will have an appropriate
	 * telephone prefix trimmed by now
	 * @param str String to test
	 * @return true if the String contains valid telephone characters
	 */
	public static boolean containsValidPhoneCharacters(String str) {
		// str must not be null. '+' is accepted only as the first character, since
		// isPhoneCharacter does not include it. "(555) 010-0100" passes, while "+" alone and "1+2"
		// fail.
		if (str.length() == 0) {
			return false;
		}
		// Make sure first character is a digit, '+', or left-parenthesis.
		char c = str.charAt(0);
		if (!Character.isDigit(c) && c != '+' && c != '(' && c != '\uff08') {
			return false;
		}
		if (c == '+' && str.length() == 1) {
			return false;
		}
		// Check remaining characters
		for (int i = 1; i < str.length(); ++i) {
			// Phone format
			if (!isPhoneCharacter(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Converts a string to a hexadecimal format.
	 * @param str String to convert to hexadecimal.
	 * @return hexadecimal representation of str.
	 */
	private static String toHex(String str) {
		StringBuffer strBuf = new StringBuffer();
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; ++i) {
			if ((charArray[i] & 0xFF) < 0x10) {
				strBuf.append('0');
			}
			strBuf.append(Long.toString(charArray[i] & 0xFF, 16));
			strBuf.append(' ');
		}

		return strBuf.toString().trim();
	}

	/* Platform */
	
	public static boolean isMac() {
		return OSUtils.isMac();
	}
	
	public static boolean isMacTiger() {
		return isMac() && (System.getProperty("os.version").substring(0,4).equals("10.4"));
	}
		
	public static boolean isLinux() {
		return OSUtils.isLinux();
	}
	
	public static boolean isWin32() {
		return OSUtils.isWin32();
	}

	public static boolean isVista() {
		return System.getProperty("os.name").toLowerCase().contains("vista") &&
				System.getProperty("os.name").toLowerCase().contains("windows");
	}
	
	public static boolean isWin7() {
		return System.getProperty("os.name").toLowerCase().contains("windows 7");
	}

	/**
	 * Determine if the selected device can be used for sharing audio with a conference.
	 * @param device Endpoint descriptor.
	 * @return True if the given device has a SIP address (like a softphone). False otherwise.
	 */
	public static boolean isAudioDevice(EndpointDescriptor device) {
		// device must not be null; only a sip: or sips: address counts.
		return isSipUri(device.getAddressUri());
	}

	/**
	 * Detects if a device is a telephone device (not a softphone).
	 * @param device Endpoint descriptor.
	 * @return true if the device is a telephone without a SIP address.
	 */
	public static boolean isTelephoneDevice(EndpointDescriptor device) {
		// A telephone with a SIP address is treated as a softphone, not a telephone device.
		return device != null && device.isTelephone() && !isSipUri(device.getAddressUri());
	}

	/**
	 * Instantiate a telephony number service.
	 * @return Telephony number service instance.
	 */
	public static TelephoneNumberService createTelephoneNumberService() {
		CallFactoryInternal callFactoryInt = CallFactoryInternal.getInstanceInternal();
		return callFactoryInt.createTelephoneNumberService().getService();
	}

	private static boolean _callDiagnosticsEnabled = false;
	
	/**
	 * Detect and update the current state of call diagnostics.
	 */
	public static boolean isCallDiagnosticsEnabled() {
		return _callDiagnosticsEnabled;
	}

	public static void setCallDiagnosticsEnabled(boolean isEnabled) {
		_callDiagnosticsEnabled = isEnabled;
	}

	/**
	 * Gets the IP address for a community from its host name. The InetAddress instance is
	 * cached until the community logs out.
	 * @param communityHostname DNS name of the server
	 * @return InetAddress instance.
	 */
	private static InetAddress getCommunityInetAddress(String communityHostname) {
		InetAddress inetAddress = null;
		if (communityHostname != null) {
			// The DNS lookup runs while holding the cache lock, so lookups for other hosts wait
			// for it. Failed lookups are not cached and are retried on the next call.
			synchronized (_communityInetAddresses) {
				inetAddress = _communityInetAddresses.get(communityHostname);
				if (inetAddress == null) {
					try {
						inetAddress = InetAddress.getByName(communityHostname);
						if (inetAddress != null) {
							// The entry stays until handleCommunityLogout removes the community's
							// host.
							_communityInetAddresses.put(communityHostname, inetAddress);						
						}
					}
					catch (Throwable ex) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, ex.getMessage(), ex);
						}
					}
				}
			}
			if (inetAddress == null && logger.isLoggable(Level.FINE)) {
				logger.fine("Unable to get InetAddress for community " + communityHostname); //$NON-NLS-1$
			}
		}
		return inetAddress;
	}
	
	/**
	 * Gets the community's unique name, whether that's a hostname or a server community ID with a
	 * prefix added (tscid:)
	 * @param communityId Unique ID for the community from the Community.getId() method
	 * @return Server community ID with prefix or hostname,
	 * 		   or null if the community properties are not available on the client.
	 */
	private static String getCommunityName(String communityId) {
		String communityIdentifier = null;
		if (communityId != null) {
			synchronized (_communityNames) {
				// First check the cache
				communityIdentifier = _communityNames.get(communityId);
				if (communityIdentifier == null) {
					CommunityInternal community = CommunityUtil.getCommunity(communityId);
					if (community != null) {
						String serverCommunityId = community.getServerCommunityId();
						// A blank server community ID falls back to the host name. Otherwise the
						// name is "tscid:" plus the ID, so "abc" gives "tscid:abc".
						if (serverCommunityId == null || serverCommunityId.trim().length() <= 0) {
							communityIdentifier = community.getHost();
						}
						else {
							communityIdentifier = TELEPHONY_SERVICE_COMMUNITY_ID_PREFIX + serverCommunityId;
						}
						
						if (communityIdentifier != null) {
							// Only non-null results are cached, so a community that is not yet
							// known is looked up again next time. Cached names are never removed.
							_communityNames.put(communityId, communityIdentifier);
						}
					}
					if (communityIdentifier == null && logger.isLoggable(Level.FINE)) {
						logger.fine("Unable to get community name for community " + communityId);	//$NON-NLS-1$					
					}
				}
			}
		}
		return communityIdentifier;
	}
	
	/**
	 * Gets the list of telephony service communities in CSV format.
	 * @return List of community names delimited by commas.
	 */
	private static String getTelephonyServiceCommunityNames() {
		// Callers in this class hold the list's lock while this iterates.
		StringBuilder names = new StringBuilder();
		// isFirst turns true once the first name is written, and a delimiter goes before every
		// later name. For example, [A, B] gives "A,B" and an empty list gives "".
		boolean isFirst = false;
		for (String name : _telephonyServiceCommunityNames) {
			if (!isFirst) {
				isFirst = true;
			}
			else {
				names.append(TELEPHONY_SERVICE_COMMUNITIES_DELIM);
			}
			names.append(name);
		}
		return names.toString();
	}
	
	/**
	 * Determines if the community's name is a host name instead of an server community ID.
	 * @param communityUniqueName Unique name of a community as returned by
	 * 		  <code>getCommunityName(String)</code>.
	 * @return true if the community's unique name is a host name.
	 */
	private static boolean isCommunityHostName(String communityUniqueName) {
		if (communityUniqueName != null && !communityUniqueName.startsWith(TELEPHONY_SERVICE_COMMUNITY_ID_PREFIX)) {
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean isSameCommunity(String name1, String name2) {
		boolean isSame;
		if (name1 != null && name2 != null) {
			// Compare the strings first
			if (name1.equals(name2)) {
				isSame = true;
			}
			// Otherwise, if neither name is a server community ID, try comparing IP addresses.
			else if (isCommunityHostName(name1) && isCommunityHostName(name2)) {
				// A tscid: name matches only by string. Host names that differ as strings still
				// match when both resolve to the same IP address, for example a short and a fully
				// qualified name of one server.
				try {
					InetAddress ip1 = getCommunityInetAddress(name1);
					InetAddress ip2 = getCommunityInetAddress(name2);
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "isSameCommunity", "isSameCommunity: Community names don't match, " +
								"trying to match IP addresses. " + name1 + " IP address: " +
								(ip1 == null ? null : ip1.getHostAddress()) + ", " +
								name2 + " IP address: " + (ip2 == null ? null : ip2.getHostAddress()));
					}
					if (ip1 != null && ip2 != null && ip1.equals(ip2)) {
						isSame = true;
					}
					else {
						isSame = false;
					}
				}
				catch (Throwable ex) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "isSameCommunity", ex.getMessage(), ex);
					}
					// Any failure, including in name resolution, counts as a different community.
					isSame = false;
				}
			}
			else {
				isSame = false;
			}
		}
		else {
			isSame = false;
		}
		return isSame;
	}
	
	public static String getEmailIdOnCommunity(String communityId) {
		String emailId = null;
			Person localPerson = PeopleUtil.getLocalPerson(communityId);
			DirectoryInfo dirInfo = localPerson.getDirectoryInfo();
			emailId = (String) dirInfo.get("MailAddress");			
		return emailId;
	}
	
	/**
	 * Checks for the validity of SIP Call Closed event.
	 * A SIP call closed event without a connection ID for the call is not valid.
	 */
	public static boolean checkForSipCallClosedEventValidity(TelephonyEvent event, CallId callId) {
		// Invalid only when the provider data flags isSipCallClosedEvent as "true" and there is no
		// connection ID. Every other case counts as valid, including provider data that is not a
		// Map.
		try {			
			if (event != null && event.getProviderData() != null && 
					((Map)event.getProviderData()).get("isSipCallClosedEvent") != null && 
					((Map)event.getProviderData()).get("isSipCallClosedEvent").equals("true") && 
					(callId == null || callId.getConnectionId() == null))			
			return false;			
		} catch (Exception e) {
			//Just return true
		}
		return true;
		
	}
	
	/**
	 * This method returns an array of five Strings after parsing the input SIPURI
	 * The return string array has 5 elements in followeing order:
	 * 			scheme, userinfo, host/domain, port, transport 
	 * For example for sip:user@host.example:5061;transport=tls
	 * the array contents will be : {"sip", "user", "host.example","5061","tls"}
	 * 
	 * @param String SIPURI
	 * @return String Array with parsed details
	 */
	public static String[] parseSipURI(String sipUri) {
		String scheme = "";
		String userinfo = "";
		String host = "";
		String port = "";		
		String transport="";
		int startIndex=0, index=0;
		String str = sipUri;
		
		if(str.startsWith("sip:")||str.startsWith("sips:")){
			index = str.indexOf(':');			
			scheme = str.substring(startIndex, index);	//In the example above "scheme" is parsed
			startIndex = index+1;				
		}
		
		StringTokenizer stringTokenizer;

		// sipUri must not be null. The scheme is split off only for sip: and sips:; other schemes
		// stay in the string and are read as part of the host.
		str = str.substring(startIndex);
	
		if ((str.contains("@")) || (str.contains(":")) || (str.contains(";"))) {			
			stringTokenizer = new StringTokenizer(str, "@:;");			
			if ((str.contains("@")) && (str.contains(":"))) {
				userinfo = stringTokenizer.nextToken();			// In the example above "userinfo" is parsed
				host = stringTokenizer.nextToken();				// In the example above "host" is parsed
				port = stringTokenizer.nextToken();				// In the example above "port" is parsed
			} else if (str.contains("@")) {
				userinfo = stringTokenizer.nextToken();
				host = stringTokenizer.nextToken();
			} else if (str.contains(":")) {
				host = stringTokenizer.nextToken();
				port = stringTokenizer.nextToken();
			} else if (str.contains(";")) {
				host = stringTokenizer.nextToken();
			}
		} else {
			//The only substring left must be the host/domain
			host = str;
		}
		
		String transportConst = ";transport=";	
		
		
		
		// The transport is found case-insensitively but keeps its original case. It ends at the
		// next ';' or at the end, so "host;transport=udp" gives "udp".
		int a = str.toLowerCase().indexOf(transportConst.toLowerCase());	//Check if there is a transport parameter present
	
		if (a != -1)
		{
								
			 int index1       = a + transportConst.length();
			 int endTransportIndex =  str.indexOf(';', index1);			
			
			
			 if (endTransportIndex != -1) {
			 	transport = str.substring(index1, endTransportIndex);
			 } else {
				transport = str.substring(index1);			// In the example above "transport" is parsed
			 }
		}
	
	
		
		logger.info("Parsing SIP URI :: scheme, "+scheme+" userinfo, "+userinfo+" host, "+host+"port, "+port+" transport "+transport);

		return (new String[] { scheme, userinfo, host, port, transport });
	}
	
	public static String removePrefixOfTelephony(String sipUri){
		// Only one scheme is removed. "sip:" cannot match "sips:" because the fourth character
		// differs, so the order of tests does not matter. video: is left alone.
		if (sipUri != null && sipUri.startsWith(PREFIX_SIP)) {
			sipUri = sipUri.substring(PREFIX_SIP.length());
		} else if (sipUri != null && sipUri.startsWith(PREFIX_SIPS)) {
			sipUri = sipUri.substring(PREFIX_SIPS.length());
		} else if (sipUri != null && sipUri.startsWith(PREFIX_TEL)) {
			sipUri = sipUri.substring(PREFIX_TEL.length());
		} else if (sipUri != null && sipUri.startsWith(PREFIX_H323)) {
			sipUri = sipUri.substring(PREFIX_H323.length());
		}
		return sipUri;
	}
	
	public static String replacePrefixOfTelephony(String currentAddress, String newPrefix){

		//Verify that proposed new prefix is valid, otherwise return without doing anything.
		if (!isValidTelephonyPrefix(newPrefix)){
			return currentAddress;
		}
		
		//Remove the existing prefix if there is one
		String newAddress = removePrefixOfTelephony(currentAddress);
		
		//Add the new prefix
		newAddress = newPrefix + newAddress;
		
		// Example: "sip:a@b" with "tel:" gives "tel:a@b". An unlisted prefix returns the address
		// unchanged above.
		return newAddress;
	}

	public static boolean isValidTelephonyPrefix(String prefix){
		if(prefix != null && validTelephonyPrefixes.contains(prefix)){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getTelephonyPrefix(String sipUri){
		String telephonyPrefix = "";
		if (sipUri != null && sipUri.startsWith(PREFIX_SIP)) {
			telephonyPrefix = PREFIX_SIP ;
		} else if (sipUri != null && sipUri.startsWith(PREFIX_SIPS)) {
			telephonyPrefix = PREFIX_SIPS;
		} else if (sipUri != null && sipUri.startsWith(PREFIX_TEL)) {
			telephonyPrefix = PREFIX_TEL;
		} else if (sipUri != null && sipUri.startsWith(PREFIX_H323)) {
			telephonyPrefix = PREFIX_H323;
		}
		return telephonyPrefix;
	}
	
	
	/**
	 * Validates that a full address URI that is specified has both:
	 * 1. A valid protocol prefix (tel:, sip:, sips:, h323:) 
	 * 2. A '@' sign.
	 * 
	 * @param addressUri
	 * @return true if the address URI has both a valid prefix and a '@' sign.
	 */
	public static boolean validateCompleteURI(String addressUri){
		if(addressUri!=null && (!getTelephonyPrefix(addressUri).equals(""))){
			// Example: "sip:a@b" passes, while "tel:5550100" fails for lack of '@'.
			if(addressUri.indexOf("@")!=-1){
				return true;
			}
		}
		return false;
	}	
	
	/**
	* Indicates if application of AV policies is forced for SAML communities
	*
	* @return		whether Force AV Policies is enabled (always returns false for non-SAML communities)
	*/
	public static boolean isForceAVPoliciesForSmartCloud(String communityId) {
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		if(!CommunityUtil.isSAMLCommunity(community)) {
			return false;
		}
		else {
			// Read from the softphone plugin's preferences and defaults to false.
			IPreferencesService prefService = Platform.getPreferencesService();
			return prefService.getBoolean("com.ibm.collaboration.realtime.telephony.softphone",
					"forceAVPolicies", false, null);
		}
	}

	/**
	 * Indicates if the community is a SmartCloud community.
	 *
	 * @param communityId community ID
	 * @return whether the community's host is a SmartCloud host (false for an unknown community)
	 */
	public static boolean isSmartCloud(String communityId) {
		return CommunityUtil.isSmartCloudCommunity(CommunityUtil.getCommunity(communityId));
	}
}
