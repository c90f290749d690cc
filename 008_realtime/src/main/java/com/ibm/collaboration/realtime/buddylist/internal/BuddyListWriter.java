package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigWriter;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * BuddyListWriter writes buddy list and person entries in BuddyList structures as XML to an
 * output stream or a string.
 * 
 * 
 */
class BuddyListWriter {

	public static final String IM_CLIENT_CONFIG = "imClientConfig"; //$NON-NLS-1$
	public static final String PRODUCT = "product"; //$NON-NLS-1$
	public static final String PRODUCT_VERSION = "version"; //$NON-NLS-1$
	public static final String BL_VERSION = "buddylist-version"; //$NON-NLS-1$
	public static final String LAST_UPDATED = "lastUpdated"; //$NON-NLS-1$
	public static final String CONTACT_LIST = "contactList"; //$NON-NLS-1$
	public static final String PROVIDER_ID = "providerId"; //$NON-NLS-1$
	public static final String GROUP = "group"; //$NON-NLS-1$
	public static final String ID = "id"; //$NON-NLS-1$
	public static final String HOST = "host"; //$NON-NLS-1$
	public static final String USER = "user"; //$NON-NLS-1$
	public static final String IS_EXTERNAL = "isExternal"; //$NON-NLS-1$
	public static final String GW_COMMUNITY = "gwComm"; //$NON-NLS-1$
	public static final String EXPANDED = "expanded"; //$NON-NLS-1$
	public static final String TYPE = "type"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	public static final String COMMUNITY_ID = "communityId"; //$NON-NLS-1$
	public static final String LAST_CHAT = "lastChat"; //$NON-NLS-1$
	public static final String IS_DYNAMIC = "isDynamic"; //$NON-NLS-1$
	public static final String EXT_MOD_ID = "external-mod"; //$NON-NLS-1$
	public static final String SERVER_MOD_ID = "server-mod"; //$NON-NLS-1$

	/**
	 * Created once at class load. The writer keeps no per-call state.
	 */
	private static BuddyListWriter blWriter = new BuddyListWriter();

	/**
	 * Private constructor for the singleton.
	 */
	private BuddyListWriter() {
	}

	/**
	 * @return The singleton BuddyListWriter instance.
	 */
	static BuddyListWriter getInstance() {
		return blWriter;
	}

	/**
     * Returns an XML description of the buddylist as a string.
     * 
     * @param buddyList   The buddylist whose XML representation will be generated.
     * 
     * @param blVersion   The buddylist file version to be used.
     */
    String getBuddyListAsString(BuddyList buddyList, int blVersion) {
        // 35000 only presizes the buffer. Larger lists still grow it as needed.
        StringBuffer sb = new StringBuffer(35000);
        generateBuddyList(buddyList, new XmlGenerator(sb, blVersion, true));
        return sb.toString();
    }

	/**
	 * Generates an XML buddylist file from the buddyList parameter that will be written to and close
	 * the outputStream that is based on an intended file.
	 * 
	 * @param buddyList
	 *            The buddy list to write.
	 * @param outputStream
	 *            The stream to write the buddy list to.
	 * @throws java.io.UnsupportedEncodingException
	 */
	void writeBuddyList(BuddyList buddyList, int blVersion, OutputStream outputStream)
			throws UnsupportedEncodingException {
		// The generator is closed here, which closes the caller's stream. The stream cannot be
		// reused afterwards.
		XmlGenerator xmlGenerator = new XmlGenerator(outputStream, blVersion);
		generateBuddyList(buddyList, xmlGenerator);
		xmlGenerator.close();
	}

	/**
	 * Generates the XML representation for the given buddylist in the given xmlGenerator.
	 * 
	 * @param buddyList
	 *            The buddy list to write.
	 * @param xmlGenerator
	 *            The xmlGenerator to use for writing the buddy list.
	 */
	void generateBuddyList(BuddyList buddyList, XmlGenerator xmlGenerator) {
		// The casts below require buddyList to be a BuddyListImpl. Any other BuddyList throws
		// ClassCastException.
		XmlAttribs imClientAttribs = new XmlAttribs();
		imClientAttribs.put(PRODUCT, "Sametime");
		imClientAttribs.put(PRODUCT_VERSION, getVersion());
		// Increment this each time a buddy list change occurs that not all clients
		// can understand.
		imClientAttribs.put(BL_VERSION, "1.0");
		imClientAttribs.put(LAST_UPDATED, ((BuddyListImpl) buddyList).getLastUpdated());
		imClientAttribs.put(EXT_MOD_ID, ((BuddyListImpl) buddyList).getExternalModificationId());
		imClientAttribs.put(SERVER_MOD_ID, ((BuddyListImpl) buddyList).getServerModificationId());

		// Elements must close in reverse order of opening: contactList inside imClientConfig, with
		// community info written first.
		xmlGenerator.addElement(IM_CLIENT_CONFIG, imClientAttribs, false);

		generateCommunityInfo(xmlGenerator);

		xmlGenerator.addElement(CONTACT_LIST, false);

		Group[] rootGroups = buddyList.getRootGroups();
		for (int i = 0; i < rootGroups.length; i++)
			processGroup(rootGroups[i], xmlGenerator);

		xmlGenerator.endElement(CONTACT_LIST);

		xmlGenerator.endElement(IM_CLIENT_CONFIG);
	}

	private void generateCommunityInfo(XmlGenerator xmlGenerator) {

		// First, Get a list of all of the active communities
		List<CommunityInternal> communities = CommunityUtil.getAllCommunities();

		// Then, For each active community, grab the CommunityConfig object.
		List configs = new ArrayList(communities.size());
		// One config per community returned by CommunityUtil, in the same order.
		for (CommunityInternal ci : communities) {
			configs.add(ci.getConfig());
		}

		CommunityConfigWriter.getInstance().generateCommunityConfigInfo(xmlGenerator, configs);

	}

	/**
	 * Private groups are written with their persons and subgroups nested recursively. Public and
	 * external groups are written as empty elements, without members. Any other group type is left
	 * out.
	 */
	private void processGroup(Group group, XmlGenerator xmlGenerator) {
		XmlAttribs xmlAttribs = getGroupAttribs(group);
		if (GroupUtil.isPrivateGroup(group)) {
			PrivateGroup privateGroup = (PrivateGroup) group;
			// An empty group is written self-closed and gets no end tag. GroupUtil.isEmpty must
			// agree with the persons and subgroups written below, or child elements would land
			// outside their group.
			boolean isEmptyElement = GroupUtil.isEmpty(privateGroup);

			xmlGenerator.addElement(GROUP, xmlAttribs, isEmptyElement);

Person[] persons = privateGroup.getPersons();
for (int i = 0; i < persons.length; i++) {
	PersonInternal person = (PersonInternal) persons[i];
	// Null entries in the person array are skipped.
	if (person != null)
		processPerson(person, xmlGenerator);
}

Group[] subGroups = privateGroup.getSubGroups();

// Subgroups come after the persons, inside the same group element.
for (int i = 0; i < subGroups.length; i++) {
	processGroup(subGroups[i], xmlGenerator);
}   if (! isEmptyElement)
			    xmlGenerator.endElement(GROUP);
		} else if (GroupUtil.isPublicGroup(group)
				|| GroupUtil.isExternalGroup(group)) {
			xmlGenerator.addElement(GROUP, xmlAttribs, true);
		}
	}

	private XmlAttribs getGroupAttribs(Group group) {
		XmlAttribs xmlAttribs = new XmlAttribs();
		xmlAttribs.put(EXPANDED, group.isExpanded());
		xmlAttribs.put(TYPE, group.getType());

		xmlAttribs.put(NAME, group.getName());
		// PublicGroup is tested first, so a group that is both gets public attributes. Only
		// external groups carry a displayName.
		if (group instanceof PublicGroup) {
			PublicGroup publicGroup = (PublicGroup) group;
			xmlAttribs.put(ID, publicGroup.getPublicGroupId());
			xmlAttribs.put(COMMUNITY_ID, publicGroup.getCommunityId());
		} else if (group instanceof IExternalGroup) {
			IExternalGroup extGroup = (IExternalGroup) group;
			xmlAttribs.put(ID, extGroup.getExternalGroupId());
			xmlAttribs.put(COMMUNITY_ID, extGroup.getCommunityId());
            xmlAttribs.put(DISPLAY_NAME, extGroup.getDisplayName());
		}
		return xmlAttribs;
	}

	private void processPerson(PersonInternal person, XmlGenerator xmlGenerator) {
		xmlGenerator.addElement(USER, getPartnerAttribs(person), true);
	}

	private XmlAttribs getPartnerAttribs(PersonInternal person) {
		XmlAttribs xmlAttribs = new XmlAttribs();
		xmlAttribs.put(COMMUNITY_ID, person.getCommunityId());
		xmlAttribs.put(ID, person.getContactId());
		// A null display name leaves the attribute out. A non-null one is passed through
		// SwtUtils.getBIDIName first.
		if (person.getDisplayName() != null)
			xmlAttribs.put(DISPLAY_NAME, SwtUtils.getBIDIName(person.getDisplayName()));
		// isExternal is written only when true. gwComm is added only for external persons with a
		// non-empty value.
		if (person.isExternal()) {
			xmlAttribs.put(IS_EXTERNAL, person.isExternal());
			String gwComm = person.getGatewayCommunity();
			if (gwComm != null && gwComm.length() > 0)
				xmlAttribs.put(GW_COMMUNITY, gwComm);
		}
		long lastChat = person.getLastChatTime();
		// A last chat time of 0 leaves the attribute out.
		if (lastChat != 0)
			xmlAttribs.put(LAST_CHAT, lastChat);

		return xmlAttribs;
	}

	private String getVersion() {
		// A fixed value written as the product version attribute of imClientConfig.
		return "7.5"; //$NON-NLS-1$
	}
}
