package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.strings.LogMessages;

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

/**
 * SAX handler that turns network-origins XML into NetworkOriginConfig objects. One instance holds
 * the result of one parse.
 */
class NetworkOriginConfigParser extends DefaultHandler {
	
	public static final String NET_ORIGINS = "network-origins";
	public static final String NET_ORIGIN = "network-origin";
	public static final String NAME = "name";
	public static final String IMG = "img";
	public static final String IMG_OFFLINE = "imgOffline";
	public static final String DOMAIN = "domain";
	
	private static final Logger logger = Logger.getLogger(NetworkOriginConfigParser.class.getPackage().getName());
	
	private ArrayList<NetworkOriginConfig> netOriginConfigs;
	private NetworkOriginConfig currNetOriginConfig;
	
	/**
	 * Null until a network-origins element has been seen, so it is also null when parsing failed
	 * before that element.
	 */
	List<NetworkOriginConfig> getNetworkOriginConfigs() {
		return netOriginConfigs;
	}
	
	/**
	 * Any parse error is logged and swallowed. Configs read before the error stay in the list.
	 */
	void parse(InputSource src) {
		try {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.NetworkOriginConfigParser_6);
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(src, this);
			
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.NetworkOriginConfigParser_7, e);
			}
		}
	}
	
	/**
	 * Method that is called by the SAX parser when a start element has been
	 * found.  This implementation adds parsed data to an internal list
	 * in the form of NetworkOriginConfig objects.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrib) throws SAXException {

		
		// Element order is assumed: network-origins creates the list, network-origin adds to it,
		// and each domain goes to the most recent network-origin. A second network-origins element
		// starts a new, empty list. Elements are matched by qName, so a prefixed name is not
		// recognised.
		if (qName.equals(NET_ORIGINS)) {
			this.netOriginConfigs = new ArrayList<NetworkOriginConfig>();
			
		} else if (qName.equals(NET_ORIGIN)) {
			this.currNetOriginConfig = getNetOriginConfig(attrib);
			netOriginConfigs.add(this.currNetOriginConfig);
			
		} else if (qName.equals(DOMAIN)) {
			String name = attrib.getValue(NAME);
			this.currNetOriginConfig.addDomain(name);
		}
		
	}
	
	/**
	 * Method that is called by the SAX parser when an end element is found.
	 * This implementation is blank.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}
	
	/**
	 * Method that is called by the SAX parser when text of an element has
	 * been found.  This implementation is blank.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}
	
	/**
	 * Private utility method to retrieve string attributes from the XML
	 * element and load them into a NetworkOriginConfig object.
	 * @param attributes the list of attributes associated with the xml element
	 * @return the NetworkOriginConfig object with string attributes from the
	 *   attribute list.
	 */
	private NetworkOriginConfig getNetOriginConfig(Attributes attributes) {
		// A missing attribute leaves the matching field null.
		NetworkOriginConfig netOriginConfig = null;
		
		String name = attributes.getValue(NAME);
		String img = attributes.getValue(IMG);
		String imgOffline = attributes.getValue(IMG_OFFLINE);
		
		netOriginConfig = new NetworkOriginConfig();
		netOriginConfig.setName(name);
		netOriginConfig.setImgPath(img);
		netOriginConfig.setImgOfflinePath(imgOffline);
		
		
		return netOriginConfig;
	}
	


}
