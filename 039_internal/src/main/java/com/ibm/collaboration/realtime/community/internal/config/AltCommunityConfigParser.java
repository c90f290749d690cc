/*
 * Collects one AltCommunityConfigInfo, filled from the element's attributes, for each
 * altCommunityConfig element in the XML handed to parse. Callers read the results from
 * getAltConfigs afterwards.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses alternate community config XML, as AltCommunityConfigWriter writes it: one
 * altCommunityConfig element per alternate config.
 */
public class AltCommunityConfigParser extends DefaultHandler
{
	/**
	 * Never cleared, so a second parse call adds to the configs of the first.
	 */
	private final List<AltCommunityConfigInfo> altConfigs = new ArrayList<AltCommunityConfigInfo>();

	public void parse(InputSource is) throws CommunityConfigException
	{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is, this);
		} catch (Exception e) {
			// Every parser setup, I/O or SAX failure reaches the caller as a
			// CommunityConfigException.
			throw new CommunityConfigException(e);
		}
	}

	/**
	 * Matches on the qualified name only. Other elements and all text content are ignored.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (AltCommunityConfigInfo.ALT_CONFIG.equals(qName)) {
			AltCommunityConfigInfo info = new AltCommunityConfigInfo();
			info.applyAttributes(atts);
			altConfigs.add(info);
		}
	}

	public List<AltCommunityConfigInfo> getAltConfigs()
	{
		// The live list, not a copy.
		return altConfigs;
	}
}
