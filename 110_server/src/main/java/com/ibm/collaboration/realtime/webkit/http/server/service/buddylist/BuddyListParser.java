/*
 * Turns the stored contact-list XML into a BuddyList in one SAX pass. startElement opens a group
 * or adds a user to the open private group, endElement closes it, and parse returns the groups in
 * document order. The groups and currentGroup fields hold one parse's state, so an instance must
 * not parse two documents at once.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.collaboration.realtime.webkit.server.people.BuddyListImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.ibm.collaboration.realtime.webkit.server.people.PrivateGroupImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PublicGroupImpl;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/**
 * Reads the contact list the client stores on the server: a contactList of group elements (type
 * "private" with user elements, or "public" with an id) into private and public groups. Each
 * group goes into the group cache, each person into the person cache. A list that cannot be read
 * gives an empty list.
 */
class BuddyListParser extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(BuddyListParser.class.getName());

	private final PersonCache personCache;
	private final GroupCache groupCache;
	private final String host;
	private List<Group> groups;
	private PrivateGroupImpl currentGroup;

	BuddyListParser(PersonCache personCache, GroupCache groupCache, String host) {
		this.personCache = personCache;
		this.groupCache = groupCache;
		this.host = host;
	}

	BuddyList parse(InputSource is) {
		groups = new ArrayList<Group>();
		currentGroup = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The feature set here makes the parser reject any document with a DOCTYPE
			// declaration; that rejection, like an unsupported feature, ends in the catch below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(is, this);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Unable to read the buddy list of host " + host, e);
			}
			// Only the returned list is emptied; groups and people already put in the caches
			// before the failure stay there.
			groups.clear();
		}
		return new BuddyListImpl(groups);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("group".equals(qName)) {
			String name = attributes.getValue("name");
			Group group;
			if ("public".equals(attributes.getValue("type"))) {
				String id = attributes.getValue("id");
				// A public group's id comes from the id attribute, else from publicGroupId; the
				// same fixed string is passed as the second argument here and for every person.
				group = new PublicGroupImpl(name, "st1750482576", id == null ? attributes.getValue("publicGroupId") : id);
				// Cleared so user elements inside a public group are ignored.
				currentGroup = null;
			} else {
				currentGroup = new PrivateGroupImpl(personCache, name);
				group = currentGroup;
			}
			groupCache.addGroup(group);
			groups.add(group);
		} else if ("user".equals(qName) && currentGroup != null) {
			String id = attributes.getValue("id");
			// A user without an id is dropped; one with id u1 and no displayName is shown as u1.
			if (id != null) {
				String displayName = attributes.getValue("displayName");
				STUser user = new STUser(new STId(id, ""), displayName == null ? id : displayName, "");
				currentGroup.addPerson(PersonUtil.getPerson(personCache, user, "st1750482576"));
			}
		}
	}

	public void endElement(String uri, String localName, String qName) {
		if ("group".equals(qName)) {
			currentGroup = null;
		}
	}
}
