package com.ibm.collaboration.realtime.gateway;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ExtendedStatusMgr;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.internal.gateway.AolStatusProvider;
import com.ibm.collaboration.realtime.people.internal.gateway.GatewayStatusProvider;
import com.ibm.collaboration.realtime.people.internal.gateway.GoogleStatusProvider;
import com.ibm.collaboration.realtime.people.internal.gateway.YahooStatusProvider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * This class stores all configured gateway (domain based) communities. It
 * processes policy messages. It also assigns the correct status provider for
 * people as they are discovered by other means.
 */
public class GatewayCommunityMgr {

	/**
	 * Eagerly created singleton; the constructor is private, so this is the only instance.
	 */
	private static GatewayCommunityMgr gwCommunityMgr = new GatewayCommunityMgr();
	private static final Logger logger = Logger.getLogger(GatewayCommunityMgr.class.getPackage().getName());
	/**
	 * The gateways defined for each logged in community
	 */
	private HashMap<String, List<GatewayCommunity>> gatewayCommunities = new HashMap<String, List<GatewayCommunity>>();

	/**
	 * Static, so only one policy listener exists at a time; each login replaces it and logout
	 * drops it.
	 */
	private static MessageEventMgr _msgEventMgr;

	private GatewayCommunityMgr() {
	}

	public static GatewayCommunityMgr getInstance() {
		return gwCommunityMgr;
	}

	/**
	 * @return the gatewayCommunities
	 */
	private HashMap<String, List<GatewayCommunity>> getGatewayCommunitiesMap() {
		if (gatewayCommunities == null) {
			gatewayCommunities = new HashMap<String, List<GatewayCommunity>>();
		}

		return gatewayCommunities;
	}

	/**
	 * Never returns null: an unknown community id gives an empty array, and a known one gives a
	 * new array separate from the stored list.
	 */
	public GatewayCommunity[] getGatewayCommunities(String communityId) {
		GatewayCommunity[] retval = null;
		final List<GatewayCommunity> list = getGatewayCommunitiesMap().get(communityId);
		if (list != null) {
			retval = list.toArray(new GatewayCommunity[list.size()]);
		} else {
			retval = new GatewayCommunity[0];
		}

		return retval;
	}

	public String getGatewayCommunityName(String communityId, String predefineName) {
		if (predefineName == null) {
			return null;
		}

		// The "other" entry that getGatewayCommunityPredefinedNames appends has no configured
		// community, so it maps to null.
		if (Messages.stOther.compareTo(predefineName) == 0) {
			return null;
		}

		String retval = null;
		GatewayCommunity[] communities = getGatewayCommunities(communityId);
		for (GatewayCommunity cm : communities) {
			if (predefineName.equals(cm.getPreDefinedName())) {
				retval = cm.getName();
				break;
			}
		}

		return retval;
	}

	/**
	 * With forGroupChat set, only communities parsed from the server policy (origin "remote") are
	 * listed. Blank or null predefined names are skipped.
	 */
	public String[] getGatewayCommunityPredefinedNames(String communityId, boolean forGroupChat) {

		GatewayCommunity[] communities = getGatewayCommunities(communityId);
		// The extra slot is for the trailing "other" entry.
		ArrayList<String> list = new ArrayList<String>(communities.length + 1);

		for (GatewayCommunity cm : communities) {
			if (forGroupChat) {
				// return remote communities only
				if ("remote".equals(cm.getConfigOrigin())) {
					String communityName = cm.getPreDefinedName();
					if ((communityName != null) && (communityName.trim().length() > 0)) {
						list.add(communityName);
					}
				}
			} else {
				// all gateway communities
				String communityName = cm.getPreDefinedName();
				if ((communityName != null) && (communityName.trim().length() > 0)) {
					list.add(communityName);
				}
			}
		}

		// "Other" is added only when at least one real name exists, so no configs gives an empty
		// array rather than just "other".
		if (list.size() > 0) {
			list.add(Messages.stOther);
		}
		return list.toArray(new String[list.size()]);
	}

	public void handleCommunityLogin(CommunityLoginEvent event) {
		if (_msgEventMgr != null) {
			MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged, _msgEventMgr);
		}
		_msgEventMgr = new MessageEventMgr();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, _msgEventMgr);
	}

	public void handleCommunityLogout(CommunityLoginEvent event) {
		// The listener is kept while any other community is still logged in.
		if (!CommunityUtil.isAnyCommunityLoggedIn()) {
			MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged, _msgEventMgr);
			_msgEventMgr = null;
		}
	}

	/**
	 * Used to handle gateway policies.
	 * 
	 * @param ci
	 * @param policyValue
	 */
	private void processGatewayPolicy(CommunityInternal ci, String policyValue) {
		// A PolicyChanged event without a value is only logged; stored configs are kept as they
		// are.
		if (policyValue == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.GatewayCommunityMgr_4 + ci.getHost());
			}
		} else {
			List<GatewayCommunity> configs = null;
			try {
				// The parser catches its own errors, so a failed parse can still return the
				// communities read before the error. Those partial configs are merged below.
				InputSource is = getInputSourceFromXmlString(policyValue);
				GatewayCommunityParser parser = new GatewayCommunityParser("remote");
				parser.parse(is);
				configs = parser.getGatewayCommunities();
			} catch (Exception e) {
				logger.log(Level.INFO, LogMessages.info_GatewayCommunityMgr_5, e);
			}

			// An empty or unparsable policy leaves the stored configs unchanged; it never clears
			// them.
			if (configs != null && configs.size() > 0) {
				processGatewayCommunities(ci, configs);
			}
		}
	}

	/**
	 * Merging communities according to following logic:
	 * 
	 * 1. All new items coming from in-coming config added 2. All existing items
	 * not existing in new config added only if they are not in new config
	 * (Add/Replace) 3. Presence of community in incoming list determined by
	 * comparing pre-define values (non-null) of incoming and existing items.
	 * 
	 * Important note: communities must have pre-defines names. Otherwise merging
	 * is not guaranteed. (Will add/merge configs regardless of incoming or
	 * existing).
	 * 
	 * @param existingList
	 * @param incomingList
	 */
	private List<GatewayCommunity> mergeGatewayConfigs(List<? extends GatewayCommunity> existingList, List<? extends GatewayCommunity> incomingList) {
		// Example: existing [AOL, X(no predefined name)] and incoming [AOL', Yahoo] give [AOL',
		// Yahoo, X]. Incoming entries come first, so first-match lookups prefer them.
		List<GatewayCommunity> retval = new ArrayList<GatewayCommunity>();

		// incoming list always added
		for (GatewayCommunity incomingGC : incomingList) {
			retval.add(incomingGC);
		}

		// add existing only if they are not in "incoming" list
		// (add/replace)
		//
		for (GatewayCommunity existingGC : existingList) {
			boolean foundInNewList = containsMatchingCommunity(incomingList, existingGC);
			if (!foundInNewList) {
				retval.add(existingGC);
			}
		}

		return retval;
	}

	private boolean containsMatchingCommunity(List<? extends GatewayCommunity> list, GatewayCommunity gc) {
		boolean retval = false;
		for (GatewayCommunity item : list) {
			if (communitiesMatch(item, gc)) {
				retval = true;
				break;
			}
		}

		return retval;
	}

	private boolean communitiesMatch(GatewayCommunity gc1, GatewayCommunity gc2) {
		boolean retval = false;
		String pd1 = gc1.getPreDefinedName();
		String pd2 = gc2.getPreDefinedName();

		// must have pre-defined names, otherwise do not match
		if ((pd1 != null) && (pd2 != null) && (pd1.equals(pd2))) {
			retval = true;
		}

		return retval;
	}

	private void processGatewayCommunities(CommunityInternal ci, List<GatewayCommunity> configs) {
		// store-up gateway communities, merged with any existing ones
		HashMap<String, List<GatewayCommunity>> gwComs = getGatewayCommunitiesMap();
		List<GatewayCommunity> existingConfigs = gwComs.get(ci.getId());
		if (existingConfigs != null) {
			List<GatewayCommunity> newConfigs = mergeGatewayConfigs(existingConfigs, configs);
			// mergeGatewayConfigs never returns null, so the merged list always replaces the
			// stored one.
			if (newConfigs != null) {
				gwComs.put(ci.getId(), newConfigs);
			}
		} else { // no exiting configs
			gwComs.put(ci.getId(), configs);
		}

		/* Need to do two steps:
		 * 
		 * 1. Look for people users by email
		 * 
		 * 2. Look for people users by gateway community Id
		 */

		// only the incoming configs are processed here
		processGatewayCommunitiesByEmail(ci, configs);
		// These two steps reach different people. The email step only touches people with a blank
		// gateway community. The id step only touches people whose gateway community equals the
		// config's name or predefined name.
		processGatewayCommunitiesByGatewayCommunityId(ci, configs);
	}

	private void processGatewayCommunitiesByEmail(CommunityInternal ci, List<? extends GatewayCommunity> configs) {
		// Look for people users by email
		for (GatewayCommunity gc : configs) {
			try {
				// Predefined names are compared case-insensitively, and only AOL, Yahoo and Google
				// have providers. Clearing-house configs are not skipped in this step.
				if ("AOL".equalsIgnoreCase(gc.getPreDefinedName())) {
					processGatewayCommunityByEmail(ci, gc, AolStatusProvider.getInstance());
				} else if ("Yahoo".equalsIgnoreCase(gc.getPreDefinedName())) {
					processGatewayCommunityByEmail(ci, gc, YahooStatusProvider.getInstance());
				} else if ("Google".equalsIgnoreCase(gc.getPreDefinedName())) {
					processGatewayCommunityByEmail(ci, gc, GoogleStatusProvider.getInstance());
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.GatewayCommunityMgr_20 + gc.getName());
					}
				}
			} catch (Throwable t) {
				logger.log(Level.INFO, LogMessages.info_GatewayCommunityMgr_22, t);
			}
		}
	}

	private void processGatewayCommunityByEmail(CommunityInternal ci, GatewayCommunity gc, GatewayStatusProvider ssp) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.GatewayCommunityMgr_23 + gc.getName());
		}

		Person[] persons = getGatewayPersonsById(ci, gc);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GatewayCommunityMgr_25, gc.getName(), new Integer(persons.length)));

		}

		for (Person p : persons) {
			String gatewayStr = p.getGatewayCommunity();

			// people who already name a gateway community are left alone
			if ((gatewayStr == null) || (gatewayStr.trim().length() == 0)) {
				setGatewayProvider(p, ssp);
			}
		}
	}

	private void processGatewayCommunitiesByGatewayCommunityId(CommunityInternal ci, List<? extends GatewayCommunity> configs) {
		for (GatewayCommunity gc : configs) {
			try {
				// Clearing-house configs never get a status provider.
				if (gc.isClearingHouse()) {
					continue;
				} else if ("AOL".equalsIgnoreCase(gc.getPreDefinedName())) {
					processGatewayCommunityByGatewayCommunityId(ci, gc, AolStatusProvider.getInstance());
				} else if ("Yahoo".equalsIgnoreCase(gc.getPreDefinedName())) {
					processGatewayCommunityByGatewayCommunityId(ci, gc, YahooStatusProvider.getInstance());
				} else if ("Google".equalsIgnoreCase(gc.getPreDefinedName())) {
					processGatewayCommunityByGatewayCommunityId(ci, gc, GoogleStatusProvider.getInstance());
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.GatewayCommunityMgr_27 + gc.getName());
					}
				}
			} catch (Throwable t) {
				logger.log(Level.INFO, LogMessages.info_GatewayCommunityMgr_29, t);
			}
		}
	}

	private void processGatewayCommunityByGatewayCommunityId(CommunityInternal ci, GatewayCommunity gc, GatewayStatusProvider ssp) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.GatewayCommunityMgr_30 + gc.getName());
		}

		Person[] persons = getGatewayPersonsByGatewayCommunityId(ci, gc);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GatewayCommunityMgr_32, gc.getName(), new Integer(persons.length)));

		}

		for (Person p : persons) {
			setGatewayProvider(p, ssp);
		}
	}

	/**
	 * Assigns a status provider if the person's gateway community matches a
	 * configured gateway.
	 * 
	 * @param pi
	 */
	public void checkForGatewayCommunity(PersonInternal pi) {
		String gatewayStr = pi.getGatewayCommunity();
		// Unlike the email step, the value is not trimmed, so a whitespace-only gateway string is
		// still compared.
		if ((gatewayStr == null) || (gatewayStr.length() == 0)) {
			return;
		}

		List<GatewayCommunity> list = this.getGatewayCommunitiesMap().get(pi.getCommunityId());
		if (list != null) {
			// The first match wins, and merged lists put the newest policy's configs first.
			for (GatewayCommunity gc : list) {
				if (gatewayMatches(gc, pi.getGatewayCommunity())) {
					setGatewayProvider(gc, pi);
					break;
				}
			}
		}
	}

	/**
	 * Define some not standard rules for matching.
	 * 
	 * @param gateway
	 * @param gatewayStr
	 * @return
	 */
	private boolean gatewayMatches(GatewayCommunity gateway, String gatewayStr) {
		boolean bMatch = false;
		// Both comparisons ignore case. A null name or predefined name simply fails to match.
		if (gatewayStr != null) {
			// first look if there is an exact match between the gateway str and the configured gateway name
			if (gatewayStr.equalsIgnoreCase(gateway.getName())) {
				bMatch = true;
			} else
			// look for exact match between gatewayStr and pre-defined (gateway community) name
			if (gatewayStr.equalsIgnoreCase(gateway.getPreDefinedName())) {
				bMatch = true;
			}
		}

		return bMatch;
	}

	/**
	 * This will add extended status details if the person is an external person belonging to gateway.
	 */
	public void checkForGatewayEmail(PersonInternal pi) {
		List<GatewayCommunity> list = this.getGatewayCommunitiesMap().get(pi.getCommunityId());
		if (list != null) {
			for (GatewayCommunity gc : list) {
				if (isGatewayContactById(pi, gc)) {
					setGatewayProvider(gc, pi);
					break;
				}
			}
		}
	}

	/**
	 * Configs with no predefined name, or one other than AOL, Yahoo or Google, leave the person
	 * unchanged.
	 */
	private void setGatewayProvider(GatewayCommunity gc, PersonInternal pi) {
		// Clearinghouse communities get no status provider
		if (gc.isClearingHouse()) {
			return;
		}

		// Check if we can set an extended status provider
		if ("AOL".equalsIgnoreCase(gc.getPreDefinedName())) {
			setGatewayProvider(pi, AolStatusProvider.getInstance());
		} else if ("Yahoo".equalsIgnoreCase(gc.getPreDefinedName())) {
			setGatewayProvider(pi, YahooStatusProvider.getInstance());
		} else if ("Google".equalsIgnoreCase(gc.getPreDefinedName())) {
			setGatewayProvider(pi, GoogleStatusProvider.getInstance());
		}
	}

	private void setGatewayProvider(Person p, GatewayStatusProvider provider) {
		// Only PersonImpl instances are changed; other Person types are silently left alone.
		if (p instanceof PersonImpl) {
			PersonImpl pi = (PersonImpl) p;
			pi.setData("NetworkOriginName", provider.getNetworkOriginName());

			ExtendedStatusMgr.getInstance().setExtendedStatusProvider(provider, pi);
		}
	}

	private Person[] getGatewayPersonsByGatewayCommunityId(CommunityInternal ci, GatewayCommunity gc) {
		ArrayList<Person> list = new ArrayList<Person>();
		// Only the people known in the community at this point are scanned; people found later go
		// through checkForGatewayCommunity and checkForGatewayEmail.
		Person[] community = PeopleUtil.getPersonsInCommunity(ci.getId(), true);
		if ((community == null) || (community.length == 0)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GatewayCommunityMgr_34, gc.getName()));
			}
			return new Person[0];
		}

		for (Person p : community) {
			// Assumes every person returned for the community is a PersonInternal; any other type
			// throws ClassCastException, which the caller's per-config catch logs.
			PersonInternal pi = (PersonInternal) p;
			if (gatewayMatches(gc, pi.getGatewayCommunity())) {
				list.add(pi);
			}
		}

		return list.toArray(new Person[list.size()]);
	}

	private Person[] getGatewayPersonsById(CommunityInternal ci, GatewayCommunity gc) {
		ArrayList<Person> list = new ArrayList<Person>();

		String[] domains = gc.getDomains();
		// A config without domains cannot match anyone by contact id.
		if ((domains == null) || (domains.length == 0)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GatewayCommunityMgr_36, gc.getName()));
			}
			return new Person[0];
		}

		Person[] community = PeopleUtil.getPersonsInCommunity(ci.getId(), true);
		if ((community == null) || (community.length == 0)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.GatewayCommunityMgr_38, gc.getName()));
			}
			return new Person[0];
		}

		for (Person p : community) {
			if (isGatewayContactById(p, gc)) {
				list.add(p);
			}
		}

		return list.toArray(new Person[list.size()]);
	}

	private boolean isGatewayContactById(Person p, GatewayCommunity gc) {
		boolean bIdMatch = false;

		if (p.isExternal()) {
			String cid = p.getContactId();
			String[] domains = gc.getDomains();
			for (String d : domains) {
				if (cid.indexOf(d) > 0) {
					bIdMatch = true;
					break;
				}
			}
		}

		return bIdMatch;
	}

	/**
	 * There can be multiple internal domains.
	 * 
	 * @param email
	 * @param communityId
	 * @return
	 */
	public boolean isInternalCommunityDomain(String email, String communityId) {
		boolean bMatched = false;
		GatewayCommunity[] communities = getGatewayCommunities(communityId);
		// The result is true if any domain of any internal-community config matches. The break
		// only leaves the inner loop, but the result is already fixed.
		for (GatewayCommunity gc : communities) {
			if (gc.isInternalCommunity()) {
				String[] domains = gc.getDomains();
				for (int i = 0; i < domains.length; i++) {
					if (emailMatchesDomain(email, domains[i])) {
						bMatched = true;
						break;
					}
				}
			}
		}

		return bMatched;
	}

	private boolean emailMatchesDomain(String email, String domain) {
		boolean bMatch = false;
		if ((domain != null) && (email != null)) {
			if (!domain.startsWith("*")) { //$NON-NLS-1$
				if (domain.indexOf("*") > -1) { //$NON-NLS-1$
					domain = domain.replace("*", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}

				String dom1 = "@" + domain; //$NON-NLS-1$
				String dom2 = "." + domain; //$NON-NLS-1$
				if (email.endsWith(dom1) || email.endsWith(dom2)) {
					bMatch = true;
				}
			} else {
				// With a leading star, the star is removed and a plain suffix test is used. For
				// example, "*.example.com" becomes ".example.com" and matches only subdomain
				// addresses.
				if (domain.indexOf("*") > -1) { //$NON-NLS-1$
					domain = domain.replace("*", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (email.endsWith(domain)) {
					bMatch = true;
				}
			}
		}

		return bMatch;
	}

	/**
	 * Wraps an XML string message in an input source for the parser.
	 * 
	 * @param xmlStr
	 * @return
	 */
	private InputSource getInputSourceFromXmlString(String xmlStr) {
		return new InputSource(new StringReader(xmlStr));
	}

	// inner class for policy events
	private class MessageEventMgr extends MessageEventAdapter {
		@Override
		public boolean handleMessageEvent(MessageEvent me) {
			boolean bHandled = false;

			// Any PolicyChanged event counts as handled, even when its key is not the gateway
			// config.
			if (me.matches(MessageEventConstants.PolicyChanged)) {
				handlePolicyChanged(me);
				bHandled = true;
			}

			return bHandled;
		}
	}

	private void handlePolicyChanged(MessageEvent me) {
		String policyKey = (String) me.getProperty("policyKey");

		// Only the gateway config policy is processed; other policy keys are ignored.
		if ("RtcGatewayConfig".equals(policyKey)) {
			String connectionUID = (String) me
					.getProperty("connectionUID");
			CommunityInternal ci = CommunityUtil.getCommunity(connectionUID);

			String policyValue = (String) me
					.getProperty("policyValue");

			processGatewayPolicy(ci, policyValue);
		}
	}

}
