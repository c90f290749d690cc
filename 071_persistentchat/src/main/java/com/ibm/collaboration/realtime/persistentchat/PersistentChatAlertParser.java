/*
 * Reads alert elements with SAX, one PersistentChatAlert per element, into the list that
 * parseAlerts returns. Each call of parseAlerts starts a new list, and startElement adds to it as
 * the parser walks the input in document order.
 */
package com.ibm.collaboration.realtime.persistentchat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an alerts file written by PersistentChatAlertMgr.saveAlerts.
 */
public class PersistentChatAlertParser extends DefaultHandler
{
	private List<PersistentChatAlert> alerts;

	public List<PersistentChatAlert> parseAlerts(InputSource source) throws ParserConfigurationException, SAXException, IOException
	{
		// A new list per call, so alerts from an earlier parse never mix into this one.
		alerts = new ArrayList<PersistentChatAlert>();
		javax.xml.parsers.SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.parse(source, this);
		return alerts;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Any other element, such as an enclosing root, is passed over.
		if (!PersistentChatAlert.PCA_ELEM_ALERT.equals(qName))
			return;
		PersistentChatAlert alert = new PersistentChatAlert();
		alert.setPersistentChatId(attributes.getValue(PersistentChatAlert.ATTR_ID));
		alert.setIsEnabled(bool(attributes, PersistentChatAlert.ATTR_ENABLED));
		alert.setAlertPeopleActive(num(attributes, PersistentChatAlert.ATTR_PEOPLE_ACTIVE));
		alert.setIsAlertPeopleActive(bool(attributes, PersistentChatAlert.ATTR_IS_PEOPLE_ACTIVE));
		alert.setAlertUnreadLines(num(attributes, PersistentChatAlert.ATTR_UNREAD_LINES));
		alert.setIsAlertUnreadLines(bool(attributes, PersistentChatAlert.ATTR_IS_UNREAD_LINES));
		alert.setIsAlertEveryLine(bool(attributes, PersistentChatAlert.ATTR_EVERY_LINE));
		alert.setAlertKeywords(attributes.getValue(PersistentChatAlert.ATTR_KEYWORDS));
		alert.setIsAlertKeywords(bool(attributes, PersistentChatAlert.ATTR_IS_KEYWORDS));
		alert.setIsAlertSoundFile(bool(attributes, PersistentChatAlert.ATTR_IS_SOUND_FILE));
		alert.setAlertSoundFile(attributes.getValue(PersistentChatAlert.ATTR_SOUND_FILE));
		alerts.add(alert);
	}

	private static boolean bool(Attributes attributes, String name)
	{
		// A missing attribute gives null, which Boolean.valueOf reads as false; so does any text
		// other than "true" in any letter case.
		return Boolean.valueOf(attributes.getValue(name)).booleanValue();
	}

	private static int num(Attributes attributes, String name)
	{
		try {
			// A missing attribute makes parseInt throw NumberFormatException too, so missing and
			// malformed numbers both become 0.
			return Integer.parseInt(attributes.getValue(name));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
}
