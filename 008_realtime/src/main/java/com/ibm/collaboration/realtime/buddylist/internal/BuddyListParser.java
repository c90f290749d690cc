/*
 * Reads a buddy list XML document with a SAX parser and builds a BuddyListImpl of nested groups
 * and contacts. parse resets the per-run state and hands this object to the parser as its handler,
 * so startElement and endElement build the list as elements arrive. The contactList element starts
 * community resolution, which fills the id map that later group and user elements use to translate
 * their communityId attributes. An open-group depth counter and a depth-keyed group table decide
 * which group each nested group or user joins. Any exception during parsing swaps in an empty
 * list, and the log texts are chosen by the source code passed to the constructor.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigParser;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityResolver;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each SAX callback first forwards to the inherited community config parser so that its handling
 * of the same elements still runs, and getCommunityConfigs later returns what it gathered.
 */
class BuddyListParser extends CommunityConfigParser {
    private static final Logger logger = Logger.getLogger(BuddyListParser.class.getPackage().getName());

    /**
     * Replaced at the start of each parse and again on failure, so it holds either the list built
     * by the last parse or an empty one; it is null only before the first parse.
     */
    private BuddyListImpl buddyList;

    /**
     * Count of group elements currently open. 0 means the parser is outside every group, start of
     * a group adds one, and end of a group subtracts one.
     */
    private int groupDepth = 0;

    /**
     * Maps a depth to the group most recently opened at that depth. Key 0 is never stored, so a
     * lookup at depth 0 returns null, which means root. Closed groups are not removed but are
     * overwritten by the next sibling: for A containing B, then a sibling C, A and C both use key
     * 1 and B uses key 2.
     */
    private final HashMap<Integer, Group> groupTable = new HashMap<>();

    /**
     * Maps community ids from the buddy list's configs to resolved community ids. It stays null
     * until resolveBuddyListCommunities runs with resolution enabled, and until then every id
     * falls back to the default community.
     */
    private Map<String, String> communityIdMap;

    /**
     * When false, the contactList element skips resolution, so communityIdMap stays unset and
     * every group and user is placed in the default community.
     */
    private final boolean resolveBuddyListCommunities;

    /**
     * Passed to the community resolver, so it only has an effect if it is set before parse reaches
     * the contactList element.
     */
    private boolean createNewForUnresolved = true;

    /**
     * When true, configs whose host already matches a known community are kept out of the buddy
     * list's stored configs and have their user name and user id cleared.
     */
    private final boolean mergeCommunitiesByHost;

    /**
     * Selects the log texts in getMsgByBlType: 1 is local, 2 is remote and 3 is imported; any
     * other value yields null messages.
     */
    private final int blSource;

    /**
     * Host name compared case-insensitively with a community's host; a match makes getGroup
     * convert external group ids.
     */
    private static final String MESSAGING = "messaging.vendor.example"; //$NON-NLS-1$

    public BuddyListParser(boolean resolveBuddyListCommunities, boolean mergeCommunitiesByHost, int blSource) {
        this.resolveBuddyListCommunities = resolveBuddyListCommunities;
        this.mergeCommunitiesByHost = mergeCommunitiesByHost;
        this.blSource = blSource;
    } //BuddyListParser

    /**
     * Builds a fresh list from inputSrc and never throws an Exception; the caller reads the result
     * through getBuddyList.
     */
    public void parse(InputSource inputSrc) {
        long startTime;
        try {
            // State is reset so that a parser object can be reused without groups or depth
            // carrying over from an earlier document.
            buddyList = new BuddyListImpl();
            groupDepth = 0;
            groupTable.clear();

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, getParsingMsg());
            }

            // Use the default (non-validating) parser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is needed because the callbacks match on localName, which SAX
            // parsers leave empty when namespace processing is off.
            factory.setNamespaceAware(true);
            // Do not resolve external entities or load external DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$

            // Parse the input
            SAXParser saxParser = factory.newSAXParser();
            // startTime is set only when FINE logging is on, and the elapsed time is logged only
            // under the same check.
            startTime = 0;

            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.BuddyListParser_0);
                startTime = System.currentTimeMillis();
            }
            // Passing this object as the handler is what drives startElement, endElement and
            // characters for every element in the document.
            saxParser.parse(inputSrc, this);
            if (logger.isLoggable(Level.FINE)) {
                long elapsed = System.currentTimeMillis() - startTime;

                Object[] subsArgs = new Object[1];
                subsArgs[0] = new Long(elapsed);
                logger.fine(NLS.bind(LogMessages.timeToLoadBl, subsArgs));
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                Throwable t = e;
                logger.log(Level.SEVERE, getParsingExMsg(), t);
            }
            // Any exception thrown while elements are handled, including one from a group or user,
            // drops everything parsed so far and leaves an empty list.
            buddyList = new BuddyListImpl();
        } finally {
            // Runs on success and on failure, so an empty result is reported whether the document
            // had no contacts or failed to parse.
            if ((buddyList == null || buddyList.isEmpty()) && logger.isLoggable(Level.FINE)) {
                logger.fine(getEmptyBlMsg());
            }
        }
    }

    /**
     * Returns null before parse is called; after parse it returns the built list, or an empty one
     * if parsing failed.
     */
    public BuddyListImpl getBuddyList() {
        return buddyList;
    }

    /**
     * Only has an effect when called before parse, because the value is read when the contactList
     * element triggers resolution.
     */
    public void setCreateNewForUnresolved(boolean create) {
        createNewForUnresolved = create;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Copies four attributes to the list as they are; an attribute that is absent is set as
        // null.
        if ("imClientConfig".equals(localName)) { //$NON-NLS-1$
            String value = attributes.getValue("lastUpdated"); //$NON-NLS-1$
            buddyList.setLastUpdated(value);
            value = attributes.getValue("buddylist-version"); //$NON-NLS-1$
            buddyList.setVersion(value);
            value = attributes.getValue("external-mod"); //$NON-NLS-1$
            buddyList.setExternalModificationId(value);
            value = attributes.getValue("server-mod"); //$NON-NLS-1$
            buddyList.setServerModificationId(value);
            return;
        }
        // Resolution runs here, so the contactList element must open before any group or user
        // elements if their community ids are to be mapped.
        if ("contactList".equals(localName)) { //$NON-NLS-1$
            resolveBuddyListCommunities();
            return;
        }
        if ("group".equals(localName)) { //$NON-NLS-1$
            // groupDepth is still the parent's depth at this point; at depth 0 the lookup returns
            // null, which marks the new group as a root group.
            Group parentGroup = groupTable.get(groupDepth);
            Group group = getGroup(attributes);
            // A group whose parent is a public group is attached nowhere, but it is still pushed
            // below so that its own children and contacts go into it and not into an outer group.
            if (parentGroup == null) {
                // always add root groups
                buddyList.addRootGroup(group);

            } else if (GroupUtil.isPrivateGroup(parentGroup)) {
                // only add Private subgroups / leave Public ones empty
                ((PrivateGroup) parentGroup).addSubGroup(group);
            }

            // The depth is raised before the group is stored, so the group sits one level below
            // its parent. For example, a root group is stored under key 1.
            groupDepth += 1;
            groupTable.put(groupDepth, group);

        } else if ("user".equals(localName)) { //$NON-NLS-1$
            // getPerson returns null when the lookup throws, so a single bad contact is skipped
            // instead of ending the whole parse.
            Person person = getPerson(attributes);
            if (person == null) {
                return; // lookup failed and was logged by getPerson; skip this contact
            }
            // An external contact is dropped only when the community has an
            // AllowExternalCommunities policy whose value is false; with no policy the contact is
            // kept.
            if (person.isExternal()) {
                Policy ecPolicy =
                        PolicyCache.getInstance().getPolicy(person.getCommunityId(), "AllowExternalCommunities"); //$NON-NLS-1$
                Boolean ecAllowed = null;
                if (ecPolicy != null) {
                    ecAllowed = (Boolean) ecPolicy.getAttrValue();
                    if (!ecAllowed.booleanValue()) {
                        return; // don't parse the rest of the info for this partner
                    }
                }
            }

            // The innermost open group receives the contact.
            Group group = groupTable.get(groupDepth);
            if (logger.isLoggable(Level.FINER)) {
                Object[] subsArgs = new Object[2];
                subsArgs[0] = person.getContactId();
                subsArgs[1] = group.getName();
                String message = NLS.bind(LogMessages.addingContactToGroup, subsArgs);
                logger.finer(message);
            }

            // Contacts without a contact id are not added, and contacts of public groups are
            // dropped, so public groups stay empty here.
            if (person.getContactId() != null) {
                if (GroupUtil.isPrivateGroup(group)) {
                    // only add Persons to Private groups / leave Public ones empty
                    ((PrivateGroup) group).addPerson(person);
                }
            }
        }

    } //startElement

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("group".equals(localName)) { //$NON-NLS-1$
            // Moving back to the parent's depth makes later siblings and contacts use the parent's
            // entry in groupTable.
            groupDepth -= 1;
        }
    } //endElement

    /**
     * Text content adds nothing here; it is only forwarded to the superclass.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    /**
     * Maps a community id from the document through communityIdMap. For example, with a map {"c1"
     * -> "r7"}, "c1" gives "r7", while "c9" gives a warning and the default community's id. When
     * there is no map at all, the default id is used after an info message.
     */
    private String getResolvedCommunityId(String communityId) {

        Object configId = null;

        if (communityIdMap != null) {
            configId = communityIdMap.get(communityId);
            if (configId == null) {
                if (logger.isLoggable(Level.WARNING)) {
                    String message = NLS.bind(LogMessages.warn_unresolvedCommunityId, communityId);
                    logger.warning(message);
                }
                configId = CommunityUtil.getDefaultCommunity().getId();
            }

        } else {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, LogMessages.info_usingDefaultCommunityId);
            }
            configId = CommunityUtil.getDefaultCommunity().getId();
        }
        return (String) configId;
    }

    /**
     * Builds a group from a group element's attributes and never returns null, because any failure
     * falls back to a new private group.
     */
    private Group getGroup(Attributes attributes) {
        Group group = null;
        String name = attributes.getValue("name"); //$NON-NLS-1$
        String type = attributes.getValue("type"); //$NON-NLS-1$
        try {
            // The type is compared without regard to case; "external" and "public" both produce a
            // public group in the resolved community.
            if ("external".equalsIgnoreCase(type) || "public".equalsIgnoreCase(type)) { //$NON-NLS-1$ //$NON-NLS-2$
                String communityId = getResolvedCommunityId(attributes.getValue("communityId")); //$NON-NLS-1$
                String groupId = attributes.getValue("id"); //$NON-NLS-1$
                // The id attribute takes precedence; publicGroupId is read only when id is absent.
                if (groupId == null) {
                    groupId = attributes.getValue("publicGroupId"); //$NON-NLS-1$
                }

                if ("external".equalsIgnoreCase(type)) { //$NON-NLS-1$
                    // use the converted long group id if forced by preference or on the messaging host
                    ImHub imHub = ImHub.getDefault();
                    boolean isReplaceExternalGroup = imHub.getPrefAsBoolean("forceExternalGroupReplaced"); //$NON-NLS-1$
                    CommunityInternal community = CommunityUtil.getCommunity(communityId);
                    // The group id is converted when the forceExternalGroupReplaced preference is
                    // set or when the community's host matches MESSAGING; otherwise the id is used
                    // unchanged.
                    if (isReplaceExternalGroup || MESSAGING.equalsIgnoreCase(community.getHost())) {
                        groupId = GroupUtil.convertToIBMLongGroupId(groupId);
                    }
                    group = (PublicGroup) GroupUtil.getGroup("public", groupId, communityId); //$NON-NLS-1$

                } else if ("public".equalsIgnoreCase(type)) { //$NON-NLS-1$
                    group = (PublicGroup) GroupUtil.getGroup("public", groupId, communityId); //$NON-NLS-1$
                }

            } else if ("private".equalsIgnoreCase(type)) { //$NON-NLS-1$
                group = GroupUtil.getNewPrivateGroup();
            }
        } catch (Exception e) {
            String message = NLS.bind(LogMessages.err_exParsingBlGroup, name, type);

            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, message, e);
            }
        }
        // A missing or unknown type also reaches this point, so such an element becomes an empty
        // private group that keeps its name.
        if (group == null) {
            if (logger.isLoggable(Level.WARNING)) {
                String message = NLS.bind(LogMessages.warn_errorProcessingBlGroup, name, type);
                logger.warning(message);
            }
            group = GroupUtil.getNewPrivateGroup();
        }

        // Boolean.valueOf is true only for "true" in any case, so an absent or malformed attribute
        // leaves the group collapsed.
        boolean expanded = Boolean.valueOf(attributes.getValue("expanded")).booleanValue(); //$NON-NLS-1$
        group.setExpanded(expanded);

        // The name is set last so that fallback groups also carry the name from the document.
        group.setName(name);
        return group;
    }

    /**
     * Looks up the contact through the people service and applies its display name and last chat
     * time; it returns null if anything inside the try block throws.
     */
    private PersonInternal getPerson(Attributes attributes) {
        PersonInternal person = null;
        // Resolved before the try block, so a failure here is not caught per contact and reaches
        // parse's handler instead.
        String communityId = getResolvedCommunityId(attributes.getValue("communityId")); //$NON-NLS-1$
        String userId = attributes.getValue("id"); //$NON-NLS-1$
        try {
            boolean isExternal = false;
            String isExtStr = attributes.getValue("isExternal"); //$NON-NLS-1$
            if (isExtStr != null) {
                // Only "true", in any case, marks the contact as external; a missing attribute
                // leaves it internal.
                isExternal = Boolean.valueOf(isExtStr).booleanValue();
            }

            String gwComm = null;
            String gwCommStr = attributes.getValue("gwComm"); //$NON-NLS-1$
            // An empty gwComm attribute is treated the same as an absent one and passed as null.
            if (gwCommStr != null && gwCommStr.length() > 0) {
                gwComm = gwCommStr;
            }

            person = (PersonInternal) PeopleUtil.getPeopleService().getPerson(userId, communityId, gwComm, isExternal, false, true);

            String displayName = attributes.getValue("displayName"); //$NON-NLS-1$
            if (displayName != null) {
                person.setDisplayName(displayName);
            }
            // Initialize the person's last chat time
            String chatTimeStr = attributes.getValue("lastChat"); //$NON-NLS-1$
            // A person that already existed keeps its earlier last chat time when the attribute is
            // missing.
            if (chatTimeStr != null) {
                addLastChat(person, chatTimeStr);
            }
        } catch (Throwable t) {
            String message = NLS.bind(LogMessages.warn_exParsingBlContact, userId);

            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, message, t);
            }
        }

        return person;
    } //getPerson

    /**
     * Reads chatString as a decimal long. Text that does not parse is logged at FINE and ignored,
     * so the person keeps its previous time.
     */
    private void addLastChat(Person person, String chatString) {
        try {
            long chatTime = java.lang.Long.parseLong(chatString);

            ((PersonInternal) person).setLastChatTime(chatTime);
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.exParsingPartnerLastChat, e.getMessage()));
            }
        }
    }

    /**
     * Collects the community configs gathered by the superclass, stores them on the buddy list,
     * builds communityIdMap through the resolver, and then merges status messages into the
     * resolved configs.
     */
    private void resolveBuddyListCommunities() {
        List communityConfigs;
        if (resolveBuddyListCommunities) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(getResolvingCommunitiesMsg());
            }
            communityConfigs = getCommunityConfigs();
            // If we're merging communities by host, set userid/username to null for
            // community configs that can be resolved by host.
            if (mergeCommunitiesByHost) {
                List configsForResolution = new ArrayList(communityConfigs.size());
                for (Iterator iter = communityConfigs.iterator(); iter.hasNext();) {
                    CommunityConfig config = (CommunityConfig) iter.next();
                    // A config whose host already belongs to a known community has its credentials
                    // cleared and is left out of the stored list. The resolver below still
                    // receives every config, and those are the same objects, so it also sees the
                    // cleared credentials.
                    if (CommunityUtil.getCommunityIdsByHost(config.getHost()).length == 0) {
                        configsForResolution.add(config);
                    } else {
                        config.setUsername(null);
                        config.setUserId(null);
                    }
                }
                buddyList.setCommunityConfigs(configsForResolution);
            } else {
                buddyList.setCommunityConfigs(communityConfigs);
            }

            // This map is what getResolvedCommunityId uses for every group and user that follows
            // in the document.
            communityIdMap = CommunityResolver.getInstance().resolveCommunities(communityConfigs, createNewForUnresolved);

            // Must run after communityIdMap is assigned, because resolveStatusMessages reads it.
            resolveStatusMessages(communityConfigs);

        } else if (logger.isLoggable(Level.FINE)) {
            logger.fine(getSkippingCommunityResolutionMsg());
        }
    }

    /**
     * For each config that resolved to a different community, copies its lock, idle, in-a-meeting,
     * do-not-disturb, away and active messages into that community's config, skipping messages
     * already present. For example, lock messages ["A","B"] merged into a config that already
     * holds ["B"] add only "A".
     */
    private void resolveStatusMessages(List<? extends CommunityConfig> communityConfigs) {
        for (Iterator iter = communityConfigs.iterator(); iter.hasNext();) {
            CommunityConfig cc = (CommunityConfig) iter.next();
            String communityId = communityIdMap.get(cc.getId());
            // An unmapped config, or one mapped to its own id, already is the resolved config, so
            // there is nothing to merge.
            if (communityId == null || communityId.equals(cc.getId())) {
                continue; // configs are identical, don't merge status messages
            }
            CommunityInternal community = CommunityUtil.getCommunity(communityId);
            CommunityConfig resolvedConfig = community.getConfig();

            String[] newMsgs = cc.getLockMessages();
            if (newMsgs != null && newMsgs.length > 0) {
                String msg;
                for (int ii = 0; ii < newMsgs.length; ii++) {
                    msg = newMsgs[ii];
                    if (!resolvedConfig.containsLockMessage(msg)) {
                        resolvedConfig.addLockMessage(msg);
                    }
                }
            }
            newMsgs = cc.getIdleMessages();
            if (newMsgs != null && newMsgs.length > 0) {
                String msg;
                for (int ii = 0; ii < newMsgs.length; ii++) {
                    msg = newMsgs[ii];
                    if (!resolvedConfig.containsIdleMessage(msg)) {
                        resolvedConfig.addIdleMessage(msg);
                    }
                }
            }
            newMsgs = cc.getInAMtgMessages();
            if (newMsgs != null && newMsgs.length > 0) {
                String msg;
                for (int ii = 0; ii < newMsgs.length; ii++) {
                    msg = newMsgs[ii];
                    if (!resolvedConfig.containsInAMtgMessage(msg)) {
                        resolvedConfig.addInAMtgMessage(msg);
                    }
                }
            }
            newMsgs = cc.getDndMessages();
            if (newMsgs != null && newMsgs.length > 0) {
                String msg;
                for (int ii = 0; ii < newMsgs.length; ii++) {
                    msg = newMsgs[ii];
                    if (!resolvedConfig.containsDndMessage(msg)) {
                        resolvedConfig.addDndMessage(msg);
                    }
                }
            }
            newMsgs = cc.getAwayMessages();
            if (newMsgs != null && newMsgs.length > 0) {
                String msg;
                for (int ii = 0; ii < newMsgs.length; ii++) {
                    msg = newMsgs[ii];
                    if (!resolvedConfig.containsAwayMessage(msg)) {
                        resolvedConfig.addAwayMessage(msg);
                    }
                }
            }
            newMsgs = cc.getActiveMessages();
            if (newMsgs != null && newMsgs.length > 0) {
                String msg;
                for (int ii = 0; ii < newMsgs.length; ii++) {
                    msg = newMsgs[ii];
                    if (!resolvedConfig.containsActiveMessage(msg)) {
                        resolvedConfig.addActiveMessage(msg);
                    }
                }
            }
        }
    }

    private String getSkippingCommunityResolutionMsg() {
        return getMsgByBlType(LogMessages.skippingLocalResolution, LogMessages.skippingRemoteResolution, LogMessages.skippingImportedResolution);
    }

    private String getResolvingCommunitiesMsg() {
        return getMsgByBlType(LogMessages.resolvingLocalCommunities, LogMessages.resolvingRemoteCommunities, LogMessages.resolvingImportedCommunities);
    }

    private String getParsingMsg() {
        return getMsgByBlType(LogMessages.info_parsingLocalBl, LogMessages.info_parsingRemoteBl, LogMessages.info_parsingImportedBl);
    }

    private String getParsingExMsg() {
        return getMsgByBlType(LogMessages.err_exParsingLocalBl, LogMessages.err_exParsingRemoteBl, LogMessages.err_exParsingImportedBl);
    }

    private String getEmptyBlMsg() {
        return getMsgByBlType(LogMessages.localBlIsEmpty, LogMessages.remoteBlIsEmpty, LogMessages.importedBlIsEmpty);
    }

    /**
     * Picks one of the three texts by blSource. For example, 2 gives remote, and 0 or 4 give null.
     */
    private String getMsgByBlType(String local, String remote, String imported) {
        String msg = null;
        // 1 = local, 2 = remote, 3 = imported buddy list
        switch (blSource) {
            case 1:
                msg = local;
                break;
            case 2:
                msg = remote;
                break;
            case 3:
                msg = imported;
                break;
            default:
                break;
        }
        return msg;
    }
} //BuddyListParser
