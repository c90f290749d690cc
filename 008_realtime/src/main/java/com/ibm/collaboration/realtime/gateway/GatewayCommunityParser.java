/*
 * Parses gateway community XML with SAX into a list of GatewayCommunity objects, each tagged with
 * the origin string passed to the constructor. Callers build the parser, call parse, then read
 * getGatewayCommunities. Elements must nest as communities, then community, then domain, because
 * each step in startElement uses the list or current community made by the step before it.
 */
package com.ibm.collaboration.realtime.gateway;

import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class GatewayCommunityParser extends DefaultHandler {
	public static final String COMMUNITIES = "communities"; //$NON-NLS-1$
	public static final String COMMUNITY = "community"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String IS_CLEARINGHOUSE = "isClearingHouse"; //$NON-NLS-1$
	public static final String INTERNAL_COMMUNITY = "internalCommunity"; //$NON-NLS-1$
	public static final String PREDEFINED_NAME = "communityPredefineName"; //$NON-NLS-1$
	public static final String DOMAINS = "domains"; //$NON-NLS-1$
	public static final String DOMAIN = "domain"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(GatewayCommunityParser.class.getPackage().getName());

	/**
	 * Created only when a communities element starts, so it stays null if parsing fails or no such
	 * element appears; a second communities element replaces the earlier list.
	 */
	private List<GatewayCommunity> communities;
	private GatewayCommunity currentCommunity;
	private final String configOrigin;

	GatewayCommunityParser(String configOrigin) {
		this.configOrigin = configOrigin;
	}

	List<GatewayCommunity> getGatewayCommunities() {
		return communities;
	}

	/**
	 * Any failure, including malformed XML, is logged at INFO and swallowed, so callers see it
	 * only as a null or partial result.
	 */
	void parse(InputSource in) {
		try {
			logger.log(Level.INFO, LogMessages.info_GatewayCommunityParser_7);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities in policy XML
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, this);
		} catch (Exception e) {
			logger.log(Level.INFO, LogMessages.info_GatewayCommunityParser_8, e);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (qName.equals(COMMUNITIES)) {
			communities = new ArrayList<GatewayCommunity>();
		} else if (qName.equals(COMMUNITY)) {
			currentCommunity = getGatewayCommunity(attributes);
			communities.add(currentCommunity);
		} else if (qName.equals(DOMAIN)) {
			// Each domain comes from the name attribute; the enclosing domains element is not
			// handled at all.
			String name = attributes.getValue(NAME);
			currentCommunity.addDomain(name);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	public void characters(char ch[], int start, int length) throws SAXException {
	}

	private GatewayCommunity getGatewayCommunity(Attributes attributes) {
		GatewayCommunity gc = null;

		String name = attributes.getValue(NAME);

		String predefinedName = attributes.getValue(PREDEFINED_NAME);

		boolean bIsClearingHouse = false;
		String clearinghouse = attributes.getValue(IS_CLEARINGHOUSE);
		// Only the exact string "1" sets the flag; "true", "yes" or a missing attribute leave it
		// false.
		if ("1".equals(clearinghouse)) { //$NON-NLS-1$
			bIsClearingHouse = true;
		}

		boolean bInternalCommunity = false;
		String internalCommunity = attributes.getValue(INTERNAL_COMMUNITY);
		if ("1".equals(internalCommunity)) { //$NON-NLS-1$
			bInternalCommunity = true;
		}

		gc = new GatewayCommunity(name, predefinedName, bIsClearingHouse, bInternalCommunity);
		gc.setConfigOrigin(configOrigin);

		return gc;
	}

}
