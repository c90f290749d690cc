/*
 * Keeps the effective policy map for one community by merging two inputs: the server's extended
 * attributes (handleServerAttributes) and the user's policy values (handleUserPolicyAttributes).
 * Older servers get defaults through handleOldServer, which ends by calling handle75Server. Simple
 * values go straight into the final map. Values that need both a server attribute and a user
 * policy are held in two unresolved tables until resolveConflicts combines them; it runs at the
 * end of handleUserPolicyAttributes. Every real change goes through addPolicyToFinalMap, which
 * applies disabled-policy overrides, posts a PolicyChanged event and republishes the map to
 * PolicyCache. Embedded and limited-use flags end up in PlatformUtil.setIsLimitedUse for the
 * default community.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyKeys;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.policy.PolicyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Holds all policy state for a single community. Only resolveConflicts is synchronized, so the
 * other handlers work on the tables without taking the instance lock.
 */
public class SametimePolicyCache {

	private static final Logger s_logger;
	
	/**
	 * Final policies keyed by attribute id. This same instance is returned by getPolicyMap, handed
	 * to PolicyCache.addPolicyMap and passed to AddOnServerAttributeJob, so later changes made
	 * here are made on the object they hold.
	 */
	private final Hashtable<String, Policy> m_policyMap = new Hashtable<String, Policy>();
	/**
	 * Server attributes held back for combination with user policies. For most keys only the
	 * presence of the key matters: handleOldServer and resolveConflicts test containsKey, and the
	 * stored value is usually just TRUE.
	 */
	private final Hashtable<String, Policy> m_unresolvedServerAttrs = new Hashtable<String, Policy>();
	/**
	 * User policies that only take effect when the matching server attribute exists. They hold the
	 * raw string from the server, except the meeting audio and video entries, which are stored as
	 * Booleans.
	 */
	private final Hashtable<String, Policy> m_unresolvedUserPolicies = new Hashtable<String, Policy>();
	/**
	 * Created lazily by getDisabledPolicies. Once a key is present, addPolicyToFinalMap replaces
	 * any value being set for it with the stored one. No code here removes entries, so a disabled
	 * policy stays disabled for the life of this object.
	 */
	private HashMap<String, Object> m_disabledPolicies;
	/**
	 * Integer keys of server attributes already processed, autoboxed into the list.
	 * handleServerAttributes uses it to drop repeated attributes, except for keys that
	 * mayChangeValue allows to change.
	 */
	private final ArrayList<Object> _rcvdServerAttrs = new ArrayList<Object>();

	private final STSession m_session;

	/**
	 * Setting values of user policy 1002. They decide which of the meeting audio and video flags
	 * are recorded as enabled.
	 */
	private static final int NO_AUDIO_VIDEO = 0;
	private static final int AUDIO_ONLY = 1;
	private static final int AUDIO_AND_VIDEO = 2;

	/**
	 * Stored for the unlimited case of AutoDeleteChatDays and ContactListSize, and compared
	 * against incoming values for those two policies.
	 */
	private static final Integer UNLIMITED_INTEGER = Integer.MAX_VALUE;

	private final Community m_community;
	private final String _hostName;

	// If the community indicates that the embedded client cannot login,
	// then disable the use of embedded incorporation using this flag.
	// Limited functionality of the plugins will apply
	private boolean _disableEmbeddedPolicies;

	/**
	 * Host name that isMessaging compares against. CAMST and LOTUS_DOT_COM are the prefix and
	 * suffix that isCamstServer checks for.
	 */
	private static final String MESSAGING_IBM_COM = "chat.corp.example";
	private static final String CAMST = "camst";
	private static final String LOTUS_DOT_COM = "labs.example";
	/**
	 * Source tags passed to addPolicyToFinalMap, used only in its log messages. Built-in policies
	 * use POLICY_TYPE_STD; the add-on paths pass their own tags.
	 */
	private static final String POLICY_TYPE_STD = "UIM";
	public static final String POLICY_TYPE_ADDON_POLICY = "addon policy";
	public static final String POLICY_TYPE_ADDON_SERVER_ATTRIBUTE = "addon server attribute";
	public static final String POLICY_TYPE_ADDON_SERVER_ATTRIBUTE_XML = "addon server attribute xml";

	// Flag to indicate this is a 7.5 server. Different policies apply
	// in this case.
	private boolean is75Server;
	
	/**
	 * Whether this community is the default one. It is computed once by updateLimitedUseFlag, and
	 * null means it has not been looked up yet.
	 */
	private Boolean _isDefaultCommunity;
	/**
	 * Set only by server attribute 9034 when the branding is "entry". updateLimitedUseFlag ORs it
	 * with _isEmbeddedClientLimited and _disableEmbeddedPolicies.
	 */
	private boolean _isSTEntry;
	/**
	 * Holds the last argument given to setEmbeddedPolicies, so the most recent embedded decision
	 * feeds the limited-use flag.
	 */
	private boolean _isEmbeddedClientLimited;

	static 
	{
		// The logger is named after this package, because SametimePolicyCacheMgr is referenced
		// without an import.
		s_logger = Logger.getLogger(SametimePolicyCacheMgr.class.getPackage().getName());
	}
	
	/**
	 * The host name is read once here and never changes afterwards. Every embedded-client
	 * decision, through isCamstServer and isMessaging, uses this captured value.
	 */
	SametimePolicyCache(Community community) {
		this.m_community = community;
		this.m_session = (STSession)community.getRtcSession().getProtocolSession();
		this._hostName = this.m_community.getRtcSession().getSigninInfo().getHostName();
	}

	public STSession getSession() {
		return this.m_session;
	}

	protected Community getCommunity() {
		return this.m_community;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers see every later update.
	 */
	public Map<String, Policy> getPolicyMap() {
		if(s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_3);
		}
		return this.m_policyMap;
	}

	/**
	 * Translates each server attribute key into a policy. Some keys go to the final map at once;
	 * 9001, 9002, 9003, 9009 and 9015 go to the unresolved table for later combination; unknown
	 * keys go to the add-on handling. For many keys the attribute's presence alone means TRUE and
	 * its content is ignored.
	 */
	public void handleServerAttributes(STExtendedAttribute[] attrs, boolean initial) {
		for(STExtendedAttribute attr : attrs) 
		{
			// An attribute seen before is skipped unless mayChangeValue allows it to change. For
			// example, a second 9004 is ignored, while a second 9061 is processed again and may
			// replace the earlier value.
			if (mayChangeValue(attr.getKey()) == false &&
					_rcvdServerAttrs.contains(attr.getKey()) == true) {
				continue;
			} else if (_rcvdServerAttrs.contains(attr.getKey()) == false) {
				_rcvdServerAttrs.add(attr.getKey());
			}
			if(s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_4, new Object[] { attr.getKey(), m_community.getHost() });
			}

			switch(attr.getKey()) 
			{
			case 9001:
				// Only the attribute's presence is recorded here. handleOldServer or
				// resolveConflicts later turns that presence into the final boolean.
				addToUnresolvedServerAttrs("MeetingServicesEnabled", Boolean.TRUE, (byte) 2);
				break;
			case 9002:
				addToUnresolvedServerAttrs("MeetingAudioEnabled", Boolean.TRUE, (byte) 2);
				break;
			case 9003:
				addToUnresolvedServerAttrs("MeetingVideoEnabled", Boolean.TRUE, (byte) 2);
				break;
			case 9004:
				addPolicyToFinalMap("AllowBrowseDirectory", Boolean.TRUE, (byte) 2, initial);
				break;
			case 9005:
				addPolicyToFinalMap("AllowAutoNicknames", attr.getString(), (byte) 1, initial);
				break;
			case 9009:
				// The raw integer size is kept. handleOldServer divides it by 1000, and
				// computeMaxTransferSize compares it with the user's limit.
				addToUnresolvedServerAttrs("AllowFileTransfer", attr.getInt(), (byte) 3);
				break;
			case 9011:
				addPolicyToFinalMap("AllowAttendMeeting", attr.getString(), (byte) 1, initial);
				break;
			case 9012:
				addPolicyToFinalMap("AllowScheduleMeeting", attr.getString(), (byte) 1, initial);
				break;
			case 9013:
				addPolicyToFinalMap("AllowTestMeeting", attr.getString(), (byte) 1, initial);
				break;
			case 9014:
				addPolicyToFinalMap("AllowAnnouncements", Boolean.TRUE, (byte) 2, initial);
				break;
			case 9015:
				// The 'allow external communities' user policy may already have been
				// received; if so, apply it now that the server attribute has arrived.
				Policy externalPol = m_unresolvedUserPolicies.get("AllowExternalCommunities");
				if (externalPol != null) {
					boolean policyValue = handleBooleanUserPolicy((String)externalPol.getAttrValue());
					if(s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, LogMessages.handleAttribPolicyTimingIssue, 
								new Object[]{"AllowExternalCommunities", attr.getKey(), policyValue});
					}
					addPolicyToFinalMap("AllowExternalCommunities", policyValue,
							(byte) 2, initial);
				}
					
				// The attribute is recorded even when the user policy was applied just above, so
				// that a later resolveConflicts call still finds the pair.
				addToUnresolvedServerAttrs("AllowExternalCommunities", Boolean.TRUE, (byte) 2);
				break;
			case 9024:
				addPolicyToFinalMap("AllowMeetingAppshare", Boolean.TRUE, (byte) 2, initial);
				break;
			case 9025:
				addPolicyToFinalMap("AllowMeetingWhiteboard", Boolean.TRUE, (byte) 2, initial);
				break;
			case 9027:
				addPolicyToFinalMap("AllowMeetingTroubleshoot", attr.getString(), (byte) 1, initial);
				break;
			case 9029:
				addPolicyToFinalMap("AudioBridgeInstalled", Boolean.TRUE, (byte) 2, initial);
				break;
			case 9030:
				int attrInt = attr.getInt();
				Object value = Boolean.TRUE;
				// Values 1 and 2 mean scanning is unavailable. For example, 0 or 3 stores TRUE and
				// 2 stores FALSE.
				if (attrInt == 1 || attrInt == 2) {
					value = Boolean.FALSE;
				}
				addPolicyToFinalMap("VirusScanningAvailable", value, (byte) 2, initial);
				break;
			case 9031:
				addPolicyToFinalMap("RtcGatewayConfig", attr.getString(), (byte) 1, initial);
				break;
			case 9032:
				addPolicyToFinalMap("ConnectUpdateUrl", attr.getString(), (byte) 1, initial);
				break;
			case 9033:
				// Don't allow user plugin updates
				value = Boolean.FALSE;
				addPolicyToFinalMap("AllowUserPluginUpdates", value, (byte) 2, initial);
				break;
			case 9034:
				addPolicyToFinalMap("BrandingInfo", attr.getString(), (byte) 1, initial);
				// Compared case-insensitively. "Entry" sets both flags; any other branding clears
				// only _isSTEntry and leaves _disableEmbeddedPolicies as it was.
				if (attr.getString().equalsIgnoreCase("entry"))
				{
					this._disableEmbeddedPolicies = true;
					this._isSTEntry = true;
				}
				else
					this._isSTEntry = false;
				// The branding changes _isSTEntry, so the process-wide limited-use flag is
				// recomputed at once.
				updateLimitedUseFlag();
				break;
			case 9035:
				value = attr.getBoolean();
				addPolicyToFinalMap("AwarenessExtNeedPerm", value, (byte) 2, initial);
				break;
			case 9036:
				value = new Integer(attr.getInt());
				// Type code 3 is used throughout this class with Integer values, 2 with Boolean, 1
				// with String and 4 with Long.
				addPolicyToFinalMap("MaxSubscribes", value, (byte) 3, initial);
				break;
			case 9040:
				addPolicyToFinalMap("AllowFixedChat", Boolean.TRUE, (byte) 2, initial);
				break;
			case 9041:
				// Boolean attribute should be set to 0 to enable this policy
				value = getPolicyValue(attr, Boolean.TRUE);
				addPolicyToFinalMap("DisplayStatusUpdateInChat", value, (byte) 2, initial);
				break;
			case 9042:
				// Boolean attribute should be set to 0 to enable this implementation policy
				value = getPolicyValue(attr, Boolean.TRUE);
				addPolicyToFinalMap("DisplayStatusWhenPartnerClosesChat", value, (byte) 2, initial);
				break;
			case 9043:
				String addonPolicyData = attr.getString();
				// A null or empty payload is ignored. Otherwise parsing runs in a background
				// system job that receives the live policy map and the community id, so its
				// results may arrive after this method returns.
				if (addonPolicyData != null && addonPolicyData.length() > 0) {
					Job job = new AddOnServerAttributeJob(addonPolicyData, m_policyMap, this.m_community.getId());
					job.setSystem(true);
					job.schedule();
				}
				break;
			case 9061:
				// This policy can be 'length' limited. So just in case, initialize to true
				if (attr.getSize() < 4) {
					addPolicyToFinalMap("TcspiSvcAvail", Boolean.TRUE, (byte) 2, initial);
				} else {
					try {
						value = Boolean.TRUE;
						int setting = attr.getInt();
						if (setting == 0x0) {
							value = Boolean.FALSE;
						}
						addPolicyToFinalMap("TcspiSvcAvail", value, (byte) 2, initial);						
					}
					catch (Throwable e) {
						addPolicyToFinalMap("TcspiSvcAvail", Boolean.TRUE, (byte) 2, initial);						
					}
				}
				break;
			case 9062:
				value = Boolean.TRUE;
				// Zero means unavailable and any other value means available. Unlike 9061, there
				// is no size check or exception fallback here.
				if (attr.getInt() == 0x0) {
					value = Boolean.FALSE;							
				}
				addPolicyToFinalMap("TcspiSipSvcAvailable", value, (byte) 2, initial);
				break;
			case 12000:
				addPolicyToFinalMap("UserInfoServletURL", attr.getString(), (byte) 1, initial);
				break;
			case 40000:
				addPolicyToFinalMap("Step", Boolean.TRUE, (byte) 2, initial);
				break;
			case 40001:
				addPolicyToFinalMap("StepUrl", attr.getString(), (byte) 1, initial);
				break;
			default:
				// Unknown keys are stored only if AddOnServerAttributeMgr has them registered;
				// otherwise addAddonAttributeToMap drops them.
				addAddonAttributeToMap(attr);				
				break;
			}
		}
	}	
	
	/**
	 * Maps an inverted boolean attribute to a policy value. A missing value returns the given
	 * default, a stored true returns FALSE, and a stored false returns TRUE.
	 */
	private Boolean getPolicyValue(STExtendedAttribute attr, Boolean value) {
		Object tmp = null;
		
		// Boolean attribute should be set to 0 to enable this implementation policy
		if (attr.getValue() == null)
			tmp = value; // on by default if no value is given
		else 
			tmp = attr.getBoolean() ? Boolean.FALSE : Boolean.TRUE;
		
		return (Boolean) tmp;
	}

	/**
	 * Builds a full policy set for servers that send no user policies. It writes plain defaults,
	 * derives booleans from the presence of unresolved server attributes, settles the embedded
	 * policies, and then lets handle75Server overwrite shared keys. Rewriting an unchanged value
	 * posts no event, because addPolicyToFinalMap skips equal policies.
	 */
	public void handleOldServer(boolean initial) {
		if(s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_6);
		}
		Object value;

		//
		// Non-priority policies, implement these first
		//

		addPolicyToFinalMap("AutoDeleteChatDays", UNLIMITED_INTEGER, (byte) 3, initial);
		addPolicyToFinalMap("UseExcludeFileTypes", Boolean.FALSE, (byte) 2, initial);
		addPolicyToFinalMap("ExcludedFileTypes", "", (byte) 1, initial);
		addPolicyToFinalMap("AllowSaveChat", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowVoiceChat", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AutoSaveChat", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowUserPluginUpdates", Boolean.TRUE, (byte) 2, initial); // Default to true means that updates are enabled
		addPolicyToFinalMap("AllowMultipleCommunities", Boolean.TRUE, (byte) 2, initial); // enabled by default

		// With a file-transfer server attribute present, the size in bytes becomes a whole number
		// by integer division. For example, 5000000 becomes 5000 and 999 becomes 0. The type
		// stored with the attribute, 3, is reused.
		if(m_unresolvedServerAttrs.containsKey("AllowFileTransfer")) {
			addPolicyToFinalMap("AllowFileTransfer", Boolean.TRUE, (byte) 2, initial);
			Policy policy = m_unresolvedServerAttrs.get("AllowFileTransfer");
			value = Integer.valueOf(((Integer) policy.getAttrValue()).intValue() / 1000);
			addPolicyToFinalMap("MaxFileTransferSize", value, policy.getAttrType(), initial);
			addPolicyToFinalMap("AllowP2pFileTransfer", Boolean.FALSE, (byte) 2, initial);
		} else {
			addPolicyToFinalMap("AllowFileTransfer", Boolean.FALSE, (byte) 2, initial);
			// Without the server attribute, peer-to-peer transfer follows the plug-in's own
			// setting instead of being forced off.
			addPolicyToFinalMap("AllowP2pFileTransfer", Boolean.valueOf(SametimePlugin.getDefault().allowP2PFileTransfer()), (byte) 2, initial);
		}
		addPolicyToFinalMap("BlTelephonyEnabled", Boolean.valueOf(_rcvdServerAttrs.contains("BlTelephonyEnabled")), (byte) 2, initial);

		// Each of these booleans is true only when the matching server attribute arrived before
		// this call.
		addPolicyToFinalMap("AllowExternalCommunities", Boolean.valueOf(m_unresolvedServerAttrs.containsKey("AllowExternalCommunities")), (byte) 2, initial);

		boolean contains = m_unresolvedServerAttrs.containsKey("MeetingServicesEnabled");
		addPolicyToFinalMap("MeetingServicesEnabled", Boolean.valueOf(contains), (byte) 2, initial);
		addPolicyToFinalMap("AllowInstantMeetings", Boolean.valueOf(contains), (byte) 2, initial);	// this might get updated when resolveConflicts is called...
		
		addPolicyToFinalMap("MeetingAudioEnabled", Boolean.valueOf(m_unresolvedServerAttrs.containsKey("MeetingAudioEnabled")), (byte) 2, initial);
		addPolicyToFinalMap("MeetingVideoEnabled", Boolean.valueOf(m_unresolvedServerAttrs.containsKey("MeetingVideoEnabled")), (byte) 2, initial);
		addPolicyToFinalMap("SelectiveStatusAvailable", Boolean.FALSE, (byte) 2, initial);
		addPolicyToFinalMap("GroupPrivacyAvailable", Boolean.FALSE, (byte) 2, initial);

		// disable embedded options
		if (!PlatformUtil.isStandalone()) {
			if (isCamstServer(_hostName) || isMessaging(_hostName)) {
				setEmbeddedPolicies(false);
				addPolicyToFinalMap("IntegratedClientFullAccess", Boolean.TRUE, (byte) 2, initial);
			} else {
				setEmbeddedPolicies(true);
			}
		} else {
			setEmbeddedPolicies(false);
		}
		
		//
		// Priority policies that must override previous settings, implement these last
		//

		handle75Server(initial);
	}
	// Handle a 7.5 server
	void handle75Server(boolean initial) {
		// Marks the server as 7.5, which makes computeMaxTransferSize read user file sizes as
		// kilobytes. Unlike handleOldServer, an embedded client on other hosts is explicitly
		// denied IntegratedClientFullAccess, and in standalone mode the embedded policies are left
		// as they are.
		if(s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_11);
		}

		// disable embedded options
		this.is75Server = true;
		if (!PlatformUtil.isStandalone()) {
			if (isCamstServer(_hostName) || isMessaging(_hostName)) {
				setEmbeddedPolicies(false);
				addPolicyToFinalMap("IntegratedClientFullAccess", Boolean.TRUE, (byte) 2, initial);
			} else {
				setEmbeddedPolicies(true);
				addPolicyToFinalMap("IntegratedClientFullAccess", Boolean.FALSE, (byte) 2, initial);
			}
		}

		// These defaults are written before any user policies. handleUserPolicyAttributes later
		// overwrites each one whose id the server sends.
		addPolicyToFinalMap("AutoDeleteChatDays", UNLIMITED_INTEGER, (byte) 3, initial);
		addPolicyToFinalMap("AllowP2PVideoChat", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowCustomEmoticons", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("MaxInlineImageSizeEnabled", Boolean.FALSE, (byte) 2, initial);
		addPolicyToFinalMap("AllowImageCaptures", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowMultipleCommunities", Boolean.TRUE, (byte) 2, initial);

		addPolicyToFinalMap("AllowUserPluginUpdates", Boolean.TRUE, (byte) 2, initial); // Default to true means that updates are enabled

		addPolicyToFinalMap("LimitContactListSize", Boolean.FALSE, (byte) 2, initial);
		addPolicyToFinalMap("ContactListSize", UNLIMITED_INTEGER, (byte) 3, initial);
		
		// Numeric defaults that user policies 2016, 2017 and 2018 replace.
		addPolicyToFinalMap("VideoBitRate", 300, (byte) 3, initial);
		addPolicyToFinalMap("VoiceChatPort", 20830, (byte) 3, initial);
		addPolicyToFinalMap("VideoChatPort", 20832, (byte) 3, initial);

		addPolicyToFinalMap("DefaultCommunityOnly", Boolean.FALSE, (byte) 2, initial);

		addPolicyToFinalMap("AllowPrivacyLists", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowAlerts", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowLocationBroadcast", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowSelectiveStatus", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowMrcChat", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowPreferredDeviceChanges", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowPermanentRuleChanges", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("AllowOfflineRules", Boolean.TRUE, (byte) 2, initial);
		// The integer default 1 stays until user policy 2026 supplies another value.
		addPolicyToFinalMap("AllowTelephony", 1, (byte) 3, initial);				
	}

	/**
	 * Matches each policy id case-insensitively against the known ids. Known values are parsed and
	 * stored, the paired ones go to the unresolved user table, and unknown ids are treated as
	 * add-ons. After the loop it sets the availability flags and add-on defaults, applies the
	 * accumulated embedded flag, and calls resolveConflicts. Passing server attributes first lets
	 * that final step see both sides.
	 */
	public void handleUserPolicyAttributes(PolicyValue[] policies, boolean initial) {
		if(s_logger.isLoggable(Level.FINE)) {
			s_logger.entering("PolicyCache", "handleUserPolicyAttributes");
		}

		Boolean boolValue;
		Integer intValue;
		
		int idx;

		PolicyValue curVal = null;
		boolean isPersistCHatEnabled = false;
		boolean isThirdPartyEnabled = false;
		
		for(idx=0; idx<policies.length; idx++) {
			curVal = policies[idx];
			String attrID = curVal.getAttrID();

			if(attrID.compareToIgnoreCase("2026") == 0) {
				
				String str = curVal.getAttrValue();
				sendToLog(curVal.getAttrValue(), "AllowTelephony", "2026");
				// new Integer throws NumberFormatException on a non-numeric value. That ends the
				// method, so later policies, the defaults and resolveConflicts are not applied.
				intValue = new Integer(str);
				addPolicyToFinalMap("AllowTelephony", intValue, (byte) 3, initial);
			}
			else if(attrID.compareToIgnoreCase("2023") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowPreferredDeviceChanges", "2023");
				addPolicyToFinalMap("AllowPreferredDeviceChanges", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2024") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowPermanentRuleChanges", "2024");
				addPolicyToFinalMap("AllowPermanentRuleChanges", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2025") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowOfflineRules", "2025");
				addPolicyToFinalMap("AllowOfflineRules", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2017") == 0) {
				
				String str = curVal.getAttrValue();
				sendToLog(curVal.getAttrValue(), "VoiceChatPort", "2017");
				intValue = new Integer(str);
				addPolicyToFinalMap("VoiceChatPort", intValue, (byte) 3, initial);
			}
			else if(attrID.compareToIgnoreCase("2018") == 0) {
				
				String str = curVal.getAttrValue();
				sendToLog(curVal.getAttrValue(), "VideoChatPort", "2018");
				intValue = new Integer(str);
				addPolicyToFinalMap("VideoChatPort", intValue, (byte) 3, initial);
			}
			else if(attrID.compareToIgnoreCase("2019") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "DefaultCommunityOnly", "2019");
				addPolicyToFinalMap("DefaultCommunityOnly", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2016") == 0) {
				
				String str = curVal.getAttrValue();
				intValue = new Integer(str);
				sendToLog(curVal.getAttrValue(), "VideoBitRate", "2016");
				addPolicyToFinalMap("VideoBitRate", intValue, (byte) 3, initial);
			}
			else if(attrID.compareToIgnoreCase("2005") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowP2pFileTransfer", "2005");
				addPolicyToFinalMap("AllowP2pFileTransfer", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2004") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AutoSaveChat", "2004");
				addPolicyToFinalMap("AutoSaveChat", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("3") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "UseExcludeFileTypes", "3");
				addPolicyToFinalMap("UseExcludeFileTypes", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("4") == 0) {
				sendToLog(curVal.getAttrValue(), "ExcludedFileTypes", "4");
				// The string and its incoming type are stored as given, without boolean or integer
				// conversion.
				addPolicyToFinalMap("ExcludedFileTypes", curVal.getAttrValue(), curVal.getAttrType(), initial);
			}
			else if(attrID.compareToIgnoreCase("2002") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowSaveChat", "2002");
				addPolicyToFinalMap("AllowSaveChat", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2003") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowVoiceChat", "2003");
				addPolicyToFinalMap("AllowVoiceChat", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("3000") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "IntegratedClientFullAccess", "3000");
				// This applies only to an embedded client that is not on one of the special hosts.
				// A FALSE value sets _disableEmbeddedPolicies, which setEmbeddedPolicies applies
				// after the loop; nothing in this method sets it back to false.
				if (!PlatformUtil.isStandalone())
				{
					// only do this if in embedded/incorporation, i.e. not in standalone sametime, or in CAMST
					if (!isCamstServer(_hostName) && !isMessaging(_hostName)) {
						addPolicyToFinalMap("IntegratedClientFullAccess", boolValue, (byte) 2, initial);
						// if embedded client can't login, then limited functionality in use...
						if (boolValue == false) {
							this._disableEmbeddedPolicies = true;
						}
					}
				}
			}
			else if(attrID.compareToIgnoreCase("2006") == 0) {
				
				String str = curVal.getAttrValue();
				intValue = new Integer(str);
				sendToLog(curVal.getAttrValue(), "AutoDeleteChatDays", "2006");
				if (intValue.compareTo(UNLIMITED_INTEGER) == 0) {
					addPolicyToFinalMap("AutoDeleteChatDays", UNLIMITED_INTEGER, (byte) 3, initial);
				}
				else {
					addPolicyToFinalMap("AutoDeleteChatDays", intValue, (byte) 3, initial);
				}
			}
			else if(attrID.compareToIgnoreCase("2007") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowP2PVideoChat", "2007");
				addPolicyToFinalMap("AllowP2PVideoChat", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2008") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowCustomEmoticons", "2008");
				addPolicyToFinalMap("AllowCustomEmoticons", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2020") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "MaxInlineImageSizeEnabled", "2020");
				addPolicyToFinalMap("MaxInlineImageSizeEnabled", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2021") == 0) {
				
				String str = curVal.getAttrValue();
				// The value is converted from kilobytes to bytes. For example, "100" becomes
				// 102400.
				intValue = new Integer(Integer.parseInt(str) * 1024);
				sendToLog(curVal.getAttrValue(), "MaxInlineImageSize", "2021");
				addPolicyToFinalMap("MaxInlineImageSize", intValue, (byte) 3, initial);
			}
			else if(attrID.compareToIgnoreCase("2009") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowImageCaptures", "2009");
				addPolicyToFinalMap("AllowImageCaptures", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2011") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowMultipleCommunities", "2011");
				addPolicyToFinalMap("AllowMultipleCommunities", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2013") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowUserPluginUpdates", "2013");
				addPolicyToFinalMap("AllowUserPluginUpdates", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2014") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "LimitContactListSize", "2014");
				addPolicyToFinalMap("LimitContactListSize", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("2015") == 0) {
				
				String str = curVal.getAttrValue();
				intValue = new Integer(str);
				sendToLog(curVal.getAttrValue(), "ContactListSize", "2015");
				if (intValue.compareTo(UNLIMITED_INTEGER) == 0) {
					addPolicyToFinalMap("ContactListSize", UNLIMITED_INTEGER, (byte) 3, initial);
				}
				else {
					addPolicyToFinalMap("ContactListSize", intValue, (byte) 3, initial);
				}
			}
			else if(attrID.compareToIgnoreCase("2012")==0) 
			{
				String str = curVal.getAttrValue();
				sendToLog(curVal.getAttrValue(), "ConnectUpdateUrl", "2012");
				addPolicyToFinalMap("ConnectUpdateUrl", str, (byte) 1, initial);
			}
			else if(attrID.compareToIgnoreCase("2022")==0) 
			{
				String str = curVal.getAttrValue();
				sendToLog(curVal.getAttrValue(), "ConnectOptionalUpdateUrls", "2022");
				addPolicyToFinalMap("ConnectOptionalUpdateUrls", str, (byte) 1, initial);
			}
			else if(attrID.compareToIgnoreCase("1004") == 0) {

				String str = curVal.getAttrValue();
				intValue = new Integer(str);
				sendToLog(curVal.getAttrValue(), "AllowScreenSharing", "1004");
				addPolicyToFinalMap("AllowScreenSharing", intValue, (byte) 3, initial);
			}
			else if(attrID.compareToIgnoreCase("1005") == 0) {
				boolValue = handleBooleanUserPolicy(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "AllowScreenControl", "1005");
				addPolicyToFinalMap("AllowScreenControl", boolValue, (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("5") == 0) {
				sendToLog(curVal.getAttrValue(), "BlTelephonyEnabled", "5");
				addPolicyToFinalMap("BlTelephonyEnabled", Boolean.valueOf(handleBooleanUserPolicy(curVal.getAttrValue())), (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("1003") == 0) {
				sendToLog(curVal.getAttrValue(), "AllowMrcChat", "1003");
				addPolicyToFinalMap("AllowMrcChat", Boolean.valueOf(handleBooleanUserPolicy(curVal.getAttrValue())), (byte) 2, initial);
			}
			else if(attrID.compareToIgnoreCase("1") == 0) {
				sendToLog(curVal.getAttrValue(), "AllowFileTransfer", "1");
				// Held back because file transfer is granted only when the server attribute 9009
				// also exists; resolveConflicts decides the final value.
				addToUnresolvedUserPolicyAttrs("AllowFileTransfer", curVal.getAttrValue(), curVal.getAttrType());
			}
			else if(attrID.compareToIgnoreCase("1001") == 0) {
				sendToLog(curVal.getAttrValue(), "AllowInstantMeetings", "1001");
				addToUnresolvedUserPolicyAttrs("AllowInstantMeetings", curVal.getAttrValue(), curVal.getAttrType());
			}
			else if(attrID.compareToIgnoreCase("2") == 0) {
				sendToLog(curVal.getAttrValue(), "MaxFileTransferSize", "2");
				addToUnresolvedUserPolicyAttrs("MaxFileTransferSize", curVal.getAttrValue(), curVal.getAttrType());
			}
			else if(attrID.compareToIgnoreCase("2001") == 0) {
				sendToLog(curVal.getAttrValue(), "AllowExternalCommunities", "2001");
				addToUnresolvedUserPolicyAttrs("AllowExternalCommunities", curVal.getAttrValue(), curVal.getAttrType());
			}
			else if(attrID.compareToIgnoreCase("1002") == 0) {

				// Values 0, 1 and 2 set the audio and video pair as shown. Any other number stores
				// nothing, and a non-numeric value throws.
				int setting = Integer.parseInt(curVal.getAttrValue());
				sendToLog(curVal.getAttrValue(), "MeetingAudioEnabled", "1002");
				switch(setting) {
				case NO_AUDIO_VIDEO:
					addToUnresolvedUserPolicyAttrs("MeetingAudioEnabled", Boolean.FALSE, (byte) 2);
					addToUnresolvedUserPolicyAttrs("MeetingVideoEnabled", Boolean.FALSE, (byte) 2);
					break;
				case AUDIO_ONLY:
					addToUnresolvedUserPolicyAttrs("MeetingAudioEnabled", Boolean.TRUE, (byte) 2);
					addToUnresolvedUserPolicyAttrs("MeetingVideoEnabled", Boolean.FALSE, (byte) 2);
					break;
				case AUDIO_AND_VIDEO:
					addToUnresolvedUserPolicyAttrs("MeetingAudioEnabled", Boolean.TRUE, (byte) 2);
					addToUnresolvedUserPolicyAttrs("MeetingVideoEnabled", Boolean.TRUE, (byte) 2);
					break;
				default:
					break;
				}
			}
			else		//Add-on Policy
			{
				// Every policy not handled above is treated as an add-on policy
				if ( attrID.compareToIgnoreCase("im.persistentChatEnabled") == 0)
					isPersistCHatEnabled = true;
				if ( attrID.compareToIgnoreCase("im.thirdPartyMeetingEnabled") == 0)
					isThirdPartyEnabled = true;

				addAddonPolicyToMap(curVal);
			}
		}

		// Receiving user policies means the server supports these features, which overrides the
		// FALSE written by handleOldServer.
		addPolicyToFinalMap("SelectiveStatusAvailable", Boolean.TRUE, (byte) 2, initial);
		addPolicyToFinalMap("GroupPrivacyAvailable", Boolean.TRUE, (byte) 2, initial);
		
		// define default add-on policies if they are not set						
		if (isPersistCHatEnabled == false) {
			addPolicyToFinalMap("im.persistentChatEnabled", Boolean.FALSE, (byte) 2, initial);
		}
		if (isThirdPartyEnabled == false) {
			addPolicyToFinalMap("im.thirdPartyMeetingEnabled", Boolean.TRUE, (byte) 2, initial);
		}	

		// Applies the flag gathered from policy 3000 and branding 9034. Once disabled, the
		// embedded policies stay FALSE through m_disabledPolicies.
		setEmbeddedPolicies(this._disableEmbeddedPolicies);
		
		// Runs last so the unresolved user values gathered above can be paired with the server
		// attributes received earlier.
		resolveConflicts(initial);	
	}

	/**
	 * Returns true only for "1" or "true" in any case. For example, "0", "yes" and "" all give
	 * false, and a null value throws NullPointerException.
	 */
	private boolean handleBooleanUserPolicy(String value) {
		boolean retBool = false;
		
		if(value.compareToIgnoreCase("1") == 0 || value.compareToIgnoreCase("true") == 0) {
			retBool = true;
		}
		else {
			retBool = false;
		}

		return retBool;
	}

	private void sendToLog(String value, String attr, String number) {
		if(s_logger.isLoggable(Level.FINE)) {
			s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_16, new Object[] { value, attr, number, m_community.getHost() });
		}
	}

	/**
	 * With false, each local embedded policy is set to TRUE. With true, both the disabled and the
	 * local lists are forced to FALSE and recorded in m_disabledPolicies. Because
	 * addPolicyToFinalMap substitutes disabled values, a later call with false cannot turn them
	 * back on.
	 */
	private void setEmbeddedPolicies(boolean disable) {
		// Either enable the locally controlled embedded policies, or disable
		// both the embedded and the locally controlled ones
		_isEmbeddedClientLimited = disable;
		updateLimitedUseFlag();
		
		if (disable == false) {
			for (String pol : PolicyKeys.ST_EMBEDDED_ENTRY_LOCAL_POLICIES) {
				addPolicyToFinalMap(pol, Boolean.TRUE, (byte) 2, true);
			}
		}
		else {
			// disable integrated / embedded configuration
			disableEmbeddedPolicies(PolicyKeys.ST_EMBEDDED_ENTRY_DISABLED_POLICIES);
			disableEmbeddedPolicies(PolicyKeys.ST_EMBEDDED_ENTRY_LOCAL_POLICIES);
		}
	}

	private void disableEmbeddedPolicies(String[] policies) {
		for (String pol : policies) {
			// disable the local usage policies...
			getDisabledPolicies().put(pol, Boolean.FALSE);
			addPolicyToFinalMap(pol, Boolean.FALSE, (byte) 2, true);
		}
	}
	/**
	 * Combines each unresolved server attribute with its user policy. A feature is on only when
	 * both exist and the user value is "1" or "true"; otherwise it is set to FALSE. Meeting audio,
	 * video and instant meetings are considered only when meeting services were announced by the
	 * server.
	 */
	private synchronized void resolveConflicts(boolean initial) {
		Policy policy;
		Object value = null;

		//
		// File Transfer Attr's
		//
		policy = getMatchingAttributePolicy("AllowFileTransfer");
		if(policy != null) {
			Policy serverPolicy = m_unresolvedServerAttrs.get("AllowFileTransfer");
			boolean policyValue = handleBooleanUserPolicy((String)policy.getAttrValue());
			// The boolean result is autoboxed, so it compares equal to Boolean values already in
			// the map.
			addPolicyToFinalMap("AllowFileTransfer", policyValue, (byte) 2, initial);

			Policy userPolicy = m_unresolvedUserPolicies.get("MaxFileTransferSize");
			// Stored as a Float here, while handleOldServer stores an Integer. Without a user
			// size, the server's bytes are divided by 1000: 1500 gives 1.5.
			value =  Float.valueOf(userPolicy != null ? computeMaxTransferSize(serverPolicy, userPolicy)
					: ((Integer) serverPolicy.getAttrValue()).intValue() / (float)1000);
			addPolicyToFinalMap("MaxFileTransferSize", value, (byte) 3, initial);
		} else {
			addPolicyToFinalMap("AllowFileTransfer", Boolean.FALSE, (byte) 2, initial);
		}

		//
		// External Communities Attr's
		//
		policy = getMatchingAttributePolicy("AllowExternalCommunities");
		if(policy != null) {
			addPolicyToFinalMap("AllowExternalCommunities", handleBooleanUserPolicy((String)policy.getAttrValue()), (byte) 2, initial);
		} else {
			addPolicyToFinalMap("AllowExternalCommunities", Boolean.FALSE, (byte) 2, initial);
		}

		//
		// Instant Meeting Attr's, Audio, and Video
		//
		if(m_unresolvedServerAttrs.containsKey("MeetingServicesEnabled")) {
			addPolicyToFinalMap("MeetingServicesEnabled", Boolean.TRUE, (byte) 2, initial);
			policy = getMatchingAttributePolicy("MeetingAudioEnabled");
			if(policy != null)
			{
				// The meeting entries in the user table are the Booleans stored from policy 1002,
				// so this cast holds for values set by that path.
				addPolicyToFinalMap("MeetingAudioEnabled", (((Boolean)policy.getAttrValue()).booleanValue()), (byte) 2, initial);
				if(s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_91, new Object[] { policy.getAttrId(), policy.getAttrValue(), new Byte(policy.getAttrType()) });
				}
			} else {
				addPolicyToFinalMap("MeetingAudioEnabled", Boolean.FALSE, (byte) 2, initial);
				if(s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_94, new Object[] { "MeetingAudioEnabled", Boolean.FALSE, new Byte((byte) 2) });
				}
			}

			policy = getMatchingAttributePolicy("MeetingVideoEnabled");
			if(policy != null)
			{
				addPolicyToFinalMap("MeetingVideoEnabled", (((Boolean)policy.getAttrValue()).booleanValue() ? Boolean.TRUE : Boolean.FALSE), (byte) 2, initial);
				if(s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_97, new Object[] { policy.getAttrId(), policy.getAttrValue(), new Byte(policy.getAttrType()) });
				}
			} else {
				addPolicyToFinalMap("MeetingVideoEnabled", Boolean.FALSE, (byte) 2, initial);
				if(s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, LogMessages.SametimePolicyCache_100, new Object[] { "MeetingVideoEnabled", Boolean.FALSE, new Byte((byte) 2) });
				}
			}
			Policy userPol = m_unresolvedUserPolicies.get("AllowInstantMeetings");
			// Instant meetings need an explicit "1" or "true" user policy; a missing policy gives
			// false.
			addPolicyToFinalMap("AllowInstantMeetings", userPol != null && handleBooleanUserPolicy((String)userPol.getAttrValue()), (byte) 2, initial);
		} else {
			// if meetings services are not available then make sure that AllowInstantMeetings is also off
			addPolicyToFinalMap("MeetingServicesEnabled", Boolean.FALSE, (byte) 2, initial);
			addPolicyToFinalMap("AllowInstantMeetings", Boolean.FALSE, (byte) 2, initial);
		}
	}

	/**
	 * Returns the smaller of the server and user limits, divided by 1000. On a 7.5 server the user
	 * value is in kilobytes. For example, a user value of 2048 becomes 2097152 bytes; against a
	 * server limit of 1000000, the server wins and the result is 1000.0.
	 */
	private float computeMaxTransferSize(Policy serverPolicy, Policy userPolicy) {
		float retval = 0;
		Integer serverAttrSizeInBytes = (Integer)serverPolicy.getAttrValue();
		int intval = Integer.valueOf((String)userPolicy.getAttrValue());
		float clientPrefSizeInBytes = 0;
		if(is75Server) {
			clientPrefSizeInBytes = ((float)(intval * 1024)); // 7.5 servers give the size in kilobytes
		} else {
			clientPrefSizeInBytes = ((float)(intval));
		}

		// A tie keeps the client value, which equals the server's anyway.
		if(clientPrefSizeInBytes > serverAttrSizeInBytes) { // Use server pref
			retval = (float)serverAttrSizeInBytes / (float)1000;
		} else {
			retval = clientPrefSizeInBytes / (float)1000; // Use client pref
		}

		return retval;
	}

	private void addToUnresolvedUserPolicyAttrs(String key, Object value, byte type) {
		Policy tempPolicy = new Policy(key, value, type);
		// A later value for the same key replaces the earlier one, so only the latest user policy
		// takes part in resolution.
		m_unresolvedUserPolicies.put(key, tempPolicy);
	}

	private void addToUnresolvedServerAttrs(String key, Object value, byte type) {
		Policy tempPolicy = new Policy(key, value, type);
		m_unresolvedServerAttrs.put(key, tempPolicy);
	}

	/**
	 * Standard policies are tagged with POLICY_TYPE_STD for the log messages.
	 */
	private void addPolicyToFinalMap(String key, Object value, byte type, boolean doEvent) {
		this.addPolicyToFinalMap(key, value, type, doEvent, POLICY_TYPE_STD);
	}
	/**
	 * Single write path for the final map. A disabled value overrides the one requested, and the
	 * new policy is compared with the existing entry using Policy.equals. Only a change is stored,
	 * announced with its key, value, type and community id, and republished as the whole map to
	 * PolicyCache.
	 */
	private void addPolicyToFinalMap(String key, Object value, byte type, boolean doEvent, String policySource) {

		// a disabled policy keeps its disabled value whatever value is being set
		if(m_disabledPolicies != null) {
			Object tempValue = m_disabledPolicies.get(key);
			if(tempValue != null) {
				value = tempValue;
			}
		}
		Policy tempPolicy = new Policy(key, value, type);

		boolean doUpdate = true;
		Policy policy = m_policyMap.get(tempPolicy.getAttrId());
		if (policy != null) {
			doUpdate = !policy.equals(tempPolicy);
			if (!doUpdate) {
				if(s_logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.SametimePolicyCache_104, new Object[] { policySource, tempPolicy });
					s_logger.log(Level.FINE, msg);
				}
			}
		}
		
		if (doUpdate) {
			if(s_logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.SametimePolicyCache_105, new Object[] { policySource, tempPolicy });
				s_logger.log(Level.FINE, msg);
			}
			m_policyMap.put(tempPolicy.getAttrId(), tempPolicy);
		}
		
		// Notify listeners and update the Policy cache only when the policy changed
		if (doUpdate) {
			// register event
			MessageEvent msgEvent = new MessageEvent(MessageEventConstants.PolicyChanged);
			msgEvent.setProperty("policyKey", tempPolicy.getAttrId());
			msgEvent.setProperty("policyValue", tempPolicy.getAttrValue());
			msgEvent.setProperty("policyType", new Byte(tempPolicy.getAttrType()));
			msgEvent.setProperty("connectionUID", m_community.getId());
			MessageProcessor.getInstance().postMessageEvent(msgEvent);

			//Update Policy Cache
			PolicyCache.getInstance().addPolicyMap(this.m_community.getId(), this.m_policyMap);
		}
	}

	/**
	 * Store default policies.
	 *  
	 * @param defaultValues
	 */
	public void storeDefaultPolicies(List<Policy> defaultValues)
	{
		// A null list changes nothing. Each entry passes through the same disabled-override and
		// change detection as other values.
		if (defaultValues == null)
			return;
		
		for (Policy entry : defaultValues) {
			addPolicyToFinalMap(entry.getAttrId(), entry.getAttrValue(), entry
					.getAttrType(), true);
		}
	}

	/**
	 * We need this check in order to get the correct logic for the integrated
	 * client.
	 * 
	 * @param _hostName2
	 */
	private boolean isMessaging(String _hostName2) {
		boolean result = false;
		// The host name must match the constant exactly, ignoring case; a null host name throws.
		if (MESSAGING_IBM_COM.equalsIgnoreCase(_hostName2.toLowerCase())) {
			result = true;
		}
		return result;
	}

	private boolean isCamstServer(String _hostName2) {
		boolean result = false;
		_hostName2 = _hostName2.toLowerCase();
		// Both checks run on the lowercased host name, so the prefix and suffix match regardless
		// of case.
		if (_hostName2.startsWith(CAMST) && _hostName2.endsWith(LOTUS_DOT_COM)) {
			result = true;
		}
		return result;
	}

	private Map<String, Object> getDisabledPolicies() {
		// if it hasn't been initialized
		if (m_disabledPolicies == null) {
			m_disabledPolicies = new HashMap<String, Object>();
		}
		return m_disabledPolicies;
	}

	/**
	 * Add an add-on policy to the policy map.
	 * 
	 * @param value The add-on policy.
	 */
	private void addAddonPolicyToMap(PolicyValue value)
	{
		String key = value.getAttrID();
		// The incoming value is converted to match the converted type before it is stored. The raw
		// PolicyValue also goes to AddOnPolicyCache, and an AddonPolicyChanged event is posted
		// only when that cache reports a change.
		byte type = convertPolicyType(value);
		addPolicyToFinalMap(key, convertPolicyValue(key, value.getAttrValue(), type), type, true, POLICY_TYPE_ADDON_POLICY);
		
		boolean doUpdate = AddOnPolicyCache.getInstance().addAddonPolicy(this.m_community.getId(), value);
		if (doUpdate) {
			// register event
			MessageEvent event = new MessageEvent(MessageEventConstants.AddonPolicyChanged);
			event.setProperty("policyKey", value.getAttrID());
			event.setProperty("policyValue", value);
			event.setProperty("connectionUID",
					this.m_community.getId());
			MessageProcessor.getInstance().postMessageEvent(event);
		}
	
		if (s_logger.isLoggable(Level.FINER))
		{
			debugPrint(m_policyMap, LogMessages.trace_printAllPolicies);
			Map<?, ?> policyList = AddOnPolicyCache.getInstance().getAddonPoliciesForCommunity(this.m_community.getId());
			debugPrint(policyList, LogMessages.trace_printAllAddonPolicies);
		}
	}
	
	/***
	 * Add an add-on server attribute to the policy map.
	 * 
	 * @param attr the add-on server attribute.
	 */
	private void addAddonAttributeToMap(STExtendedAttribute attr)
	{
		// check if the add-on server attribute is set for a RTC instance
		AddOnServerAttribute acmeAttr = AddOnServerAttributeMgr.getInstance().getAddOnServerAttribute(attr.getKey());
		
		// Attributes not registered with AddOnServerAttributeMgr are neither stored nor announced.
		if (acmeAttr != null)
		{
			// store the policy value
			switch (acmeAttr.getAttrValueType()) 
			{
				// The numeric key is stored as its decimal string; for example, key 9500 is stored
				// under "9500". Value types 2, 3 and 4 read the attribute as a boolean, int or
				// long, and any other type reads it as a string.
				case 2: 
					addPolicyToFinalMap(String.valueOf(attr.getKey()), Boolean.valueOf(attr.getBoolean()), (byte) 2, true, POLICY_TYPE_ADDON_SERVER_ATTRIBUTE);
					break;
				case 3: 
					addPolicyToFinalMap(String.valueOf(attr.getKey()), new Integer(attr.getInt()), (byte) 3, true, POLICY_TYPE_ADDON_SERVER_ATTRIBUTE);
					break;
				case 4:
					addPolicyToFinalMap(String.valueOf(attr.getKey()), new Long(attr.getLong()), (byte) 4, true, POLICY_TYPE_ADDON_SERVER_ATTRIBUTE);
					break;
				case 1: 
					// purposely fall through, setting everything as a string as the default
				default:
					addPolicyToFinalMap(String.valueOf(attr.getKey()), attr.getString(), (byte) 1, true, POLICY_TYPE_ADDON_SERVER_ATTRIBUTE);
					break;
			}
			
			// cache the policy attribute in service
			boolean doUpdate = AddOnPolicyCache.getInstance().addAddonAttr(this.m_community.getId(), attr);
			// The event carries the original attribute object and is posted only when
			// AddOnPolicyCache reports that the stored attribute changed.
			if (doUpdate) {
				// register event
				MessageEvent event = new MessageEvent(MessageEventConstants.AddonAttributeChanged);
				event.setProperty("attrId", new Integer(attr.getKey()));
				event.setProperty("stExtAttr", attr);
				event.setProperty("connectionUID", this.m_community.getId());
				MessageProcessor.getInstance().postMessageEvent(event);
			}
			
			if (s_logger.isLoggable(Level.FINER))
			{
				debugPrint(m_policyMap, LogMessages.trace_printAllPolicies);
				Map<?, ?> attrList = AddOnPolicyCache.getInstance().getAddonAttrsForCommunity(this.m_community.getId());
				debugPrint(attrList, LogMessages.trace_printAllAddonAttributes);
			}
		}
	}

	/***
	 * The below policies can occur multiple times with different values.  Thus
	 * checking to see if the value has been received before.
	 * 
	 * @param key The key for the ST Extended Attribute.
	 * @return True if the attribute can have multiple values; false otherwise.
	 */
	protected boolean mayChangeValue(int key) {
		// Only 9061 and 9062 may be processed again after their first arrival; every other key is
		// handled once.
		boolean result = false;

		switch (key)
		{
		case 9061:
			result = true;
			break;
		case 9062:
			result = true;
			break;
		}
		return result;
	}
	private byte convertPolicyType(PolicyValue val)
	{
		// Types 1 to 3 pass through unchanged, 4 becomes 5, and any other type becomes 0.
		byte value = 0x0;
		byte type = val.getAttrType();
		switch (type)
		{
		case 1:
			value = 1;
			break;
		case 2:
			value = 2;
			break;
		case 3:
			value = 3;
			break;
		case 4:
			value = 5;
			break;
		}
		return value;
	}

	private Object convertPolicyValue(String key, String value, byte type)
	{
		// A null value stays null. Type 2 becomes a Boolean via handleBooleanUserPolicy, and types
		// 3 and 4 are parsed as numbers; a failed parse keeps the original string. Other types
		// keep the string.
		Object result = value;
		if (result != null)
		{
			switch (type)
			{
			case 2:
				result = handleBooleanUserPolicy(value) ? Boolean.TRUE: Boolean.FALSE;
				break;
			case 3:
				try 
				{
					result = new Integer(value);
				} catch(NumberFormatException e) 
				{
					if (s_logger.isLoggable(Level.FINE))
					{
						s_logger.log(Level.FINE, LogMessages.policyValueConvertException, new Object[] {key, value, type});
					}
				}
				break;
			case 4:
				try 
				{
					result = new Long(value);
				} catch(NumberFormatException e) 
				{
					if (s_logger.isLoggable(Level.FINE))
					{
						s_logger.log(Level.FINE, LogMessages.policyValueConvertException, new Object[] {key, value, type});
					}
				}
				break;
			}
		}
		return result;
	}

	private void debugPrint(Map<?, ?> c, String logMessage)
	{
		// Lists the keys comma-separated, with a line break before the first key and before every
		// tenth key after it, so 25 keys give three lines. The message receives the key count and
		// that list.
		if (s_logger.isLoggable(Level.FINER) && c != null)
		{
			Set<?> s = c.keySet();
			String strList = "";
			int count = 0;
			Iterator<?> it = s.iterator();
			while(it.hasNext())
			{
				if (count > 0)
				{
					strList += ", ";
				}
				
				// Want to structure output to a readable size where possible
				if (count%10 == 0)
				{
					strList += "\n"; 
				}
				Object obj = it.next();
				strList += (obj instanceof Integer ? ((Integer)obj).toString() : (String)obj);
				count++;
			}			
			s_logger.log(Level.FINER, logMessage, new Object[] {s.size(), strList} );
		}
	}

	/***
	 * This method examines the unresolved server attributes and looks to see if they have a match in the
	 * unresolved user policies.  If they do, then it gets the policy associated with the match for later
	 * resolving of the conflict.  If on the other hand it is determined that the policy has no match then
	 * that is reported.
	 * 
	 * @param policyName The policy name being looked for.
	 * @return The policy to be resolved with the found match; null if no match is available.
	 */
	private Policy getMatchingAttributePolicy(String policyName) {
		// Returns the user policy only when the server attribute with the same name is also
		// present. A server attribute without a user policy is logged and yields null, and
		// resolveConflicts then writes FALSE.
		Policy policy = null;
		if (m_unresolvedServerAttrs.containsKey(policyName)) {
			policy = m_unresolvedUserPolicies.get(policyName);
			if (policy == null && s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, LogMessages.trace_attributePolicyMismatch, new Object[] {policyName, policyName});
			}
		}
		return policy;
	}
	private void updateLimitedUseFlag()
	{
		// Only the default community updates the process-wide limited-use flag; other communities
		// change nothing. The check for the default community is looked up once and cached.
		if (this.m_community != null)
		{
			if (this._isDefaultCommunity == null)
			{
				this._isDefaultCommunity = CommunityUtil.isDefaultCommunity(this.m_community.getId());
			}		

			if (this._isDefaultCommunity)
			{
				boolean isLimited = this._isSTEntry || this._isEmbeddedClientLimited || this._disableEmbeddedPolicies; 
				PlatformUtil.setIsLimitedUse(isLimited);
			}
		}
	}
}
