/*
 * Turns the saved XML into a list of RecentBuddy objects through a SAX handler that passes itself
 * to the parser. parseBuddyList resets the list and parses with external entities disabled;
 * startElement resets the list again at each buddies element and builds one buddy for each buddy
 * element. Each buddy's Person is looked up through the people service. Its community id comes
 * from the communityId attribute after a check against the community service, or from the default
 * community when that attribute is absent. Buddies whose Person cannot be found are skipped.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecentBuddyListReader extends DefaultHandler {
	private List recentBuddies = new ArrayList();
	
	/**
	 * Any exception is printed and the buddies built so far are returned, so a bad file gives a
	 * partial or empty list rather than an exception.
	 */
	public List parseBuddyList(InputSource theXmlSource) {
		recentBuddies = new ArrayList();
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			//Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.newSAXParser().parse(theXmlSource, this);	  	
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return recentBuddies;
	}

	public void startElement(String namespaceURI, String localName,
								String qualifiedName, Attributes attributes)
										throws SAXException {
		// Elements are matched by qualified name. A second buddies element discards the buddies
		// read before it.
		if (qualifiedName.equals(RecentBuddyListConstants.BUDDIES_ELEM)) {
			recentBuddies = new ArrayList();
		} else if (qualifiedName.equals(RecentBuddyListConstants.BUDDY_ELEM)) {
			handleBuddyElement(attributes);
		} 
	}
	
	private void handleBuddyElement(Attributes attributes) {
		String communityId;
		String communityIdAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_COMMUNITY_ID_ATTR);
		String personIdAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_CONTACT_ID_ATTR);
		String gatewayCommunityAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_GATEWAY_COMMUNITY_ATTR);
		String communityHost = attributes.getValue(RecentBuddyListConstants.BUDDY_COMMUNITY_HOST_ATTR);
		
		if (communityIdAttr != null) {
			communityId = validateCommunity(communityIdAttr);
		} else {
			communityId = getCommunityId(communityHost);
		}
		
		boolean isExternal = false;
		String isExternalAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_IS_EXTERNAL_ATTR);
		if (isExternalAttr != null && isExternalAttr.equals("true")) { //$NON-NLS-1$
			isExternal = true;
		}
			
		Person person = getPerson(personIdAttr, communityId, gatewayCommunityAttr, isExternal);
		if (person == null)
			return;

		// The buddy is added before its other attributes are read. A non-numeric chatCount
		// therefore leaves it in the list without its saved last chat time or nickname, and ends
		// the parse.
		RecentBuddy buddy = new RecentBuddy(person, communityHost);
		recentBuddies.add(buddy);

		String isPrimaryAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_IS_PRIMARY_ATTR);
		// Only the exact text true sets a flag; any other value, or a missing attribute, gives
		// false.
		if (isPrimaryAttr != null && isPrimaryAttr.equals("true")) { //$NON-NLS-1$
			buddy.isPrimary = true;
		} else {
			buddy.isPrimary = false;
		}
		
		String isExcludedAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_IS_EXCLUDED_ATTR);
		if (isExcludedAttr != null && isExcludedAttr.equals("true")) { //$NON-NLS-1$
			buddy.isExcluded = true;
		} else {
			buddy.isExcluded = false;
		}
		
		if (isExternalAttr != null && isExternalAttr.equals("true")) { //$NON-NLS-1$
			buddy.isExternal = true;
		} else {
			buddy.isExternal = false;
		}
		
		String chatCountAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_CHAT_COUNT_ATTR);
		if (chatCountAttr != null) {
			buddy.chatCount = Integer.parseInt(chatCountAttr);
		}
		
		String lastChatTimeAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_LAST_CHAT_TIME_ATTR);
		if (lastChatTimeAttr != null) {
			buddy.lastChatTime = Long.parseLong(lastChatTimeAttr);
		}
		
		String nicknameAttr = attributes.getValue(RecentBuddyListConstants.BUDDY_NICKNAME_ATTR);
		if (nicknameAttr != null) {
			buddy.nickname = nicknameAttr;
		}
		
	}

	public void endElement(String namespaceURI, String localName,
								String qualifiedName)
									throws SAXException {
		super.endElement(namespaceURI, localName, qualifiedName);
	}

	/**
	 * Returns null when the service hub throws ServiceException, which makes the caller skip the
	 * buddy.
	 */
	private Person getPerson(String contactId, String community, String gatewayCommunity, boolean isExternal) {
		Person person = null;
		try {
			PeopleService peopleService = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
			person = peopleService.getPerson(contactId, community, gatewayCommunity, isExternal);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
			    
		return person;
	}

	/**
	 * Picks the announced community if the service knows it, and otherwise the default community.
	 * If neither exists, if the service is missing, or if anything throws, the announced id is
	 * returned unchanged.
	 */
	private String validateCommunity(String announcedCommunity) {
		try {
			Community community = null;
			CommunityService communityService = (CommunityService) ServiceHub.getService(CommunityService.SERVICE_TYPE);
			if (communityService == null)
				return announcedCommunity;

			if (announcedCommunity != null) {
				community = communityService.getCommunity(announcedCommunity);
			}
			if (community == null) {
				community = communityService.getDefaultCommunity();
			}
			if (community == null) {
				return announcedCommunity;
			}

			return community.getId();
		} catch (Exception e) {
			e.printStackTrace();		
			return announcedCommunity;
		}
	}

	
	/**
	 * The host argument is unused. The result is the default community's id, or null when the
	 * service lookup throws ServiceException.
	 */
	private String getCommunityId(String communityHost) {
		String communityId = null;
		try {
			CommunityService communityService = (CommunityService) ServiceHub.getService(CommunityService.SERVICE_TYPE);
			communityId = communityService.getDefaultCommunity().getId();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		
		return communityId;
	}
	
}
