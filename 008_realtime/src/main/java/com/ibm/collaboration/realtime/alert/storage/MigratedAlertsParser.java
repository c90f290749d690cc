/*
 * Converts alerts saved in an older XML layout into an AlertList, using the same SAX-handler
 * approach as AlertsParser. The alertMeWhenData root creates the list. Each person element adds an
 * AlertMeWhen that holds a new recurring Alert, takes its target id from the id attribute and
 * takes the community's alias. displayMsgBox and playingSound elements set the popup and sound
 * flags on the current Alert from their value attribute, and messageText text becomes the current
 * entry's custom message. These child elements apply to the most recently started person, so they
 * must follow it in the document.
 */
package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.alertmanager.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for migrating alerts from the older storage format to the Alerts API structure
 */
class MigratedAlertsParser extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(MigratedAlertsParser.class.getPackage().getName());

	private boolean isCustomMessage;

	private StringBuffer sb;

	private AlertList alertList;

	private AlertMeWhen currAlertMeWhen;

	/**
	 * Used only to supply the target community alias for every migrated entry.
	 */
	private final CommunityInternal community;

	/**
	 * Alert of the most recently started person; displayMsgBox and playingSound update it, so they
	 * need a person element before them.
	 */
	private Alert currentAlert;

	MigratedAlertsParser(final CommunityInternal comm) {
		super();
		this.community = comm;
	}

	AlertList getAlertList() {
		return alertList;
	}

	void parse(final InputSource inputSource) {

		try {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MigratedAlertsParser_0);
			}

			// Use a SAX parser to parse the XML
			final SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			// Do not resolve external entities
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			final SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(inputSource, this);
		} catch (final Exception ex) {
			if (logger.isLoggable(Level.SEVERE)) {
				// Errors are logged and not rethrown; getAlertList then returns the partial list,
				// or null if no root was seen.
				logger.log(Level.SEVERE, LogMessages.exParsingAlerts, ex);
			}
		}
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes attrs) throws SAXException {
		if (qName.equals("alertMeWhenData")) { //$NON-NLS-1$
			alertList = new AlertList();
		} else if (qName.equals("person")) { //$NON-NLS-1$
			currAlertMeWhen = new AlertMeWhen();
			currAlertMeWhen.setTargetType("person"); //$NON-NLS-1$
			alertList.addAlertMeWhen(currAlertMeWhen);

			currentAlert = new Alert();
			currentAlert.setRecurring(true);
			currAlertMeWhen.setAlert(currentAlert);

			final String id = attrs.getValue("id"); //$NON-NLS-1$
			currAlertMeWhen.setTargetId(id);
			currAlertMeWhen.setTargetCommunityAlias(community.getAliasWithUserId());

			// Migrated alerts always fire when the person becomes available
			int eventType = 1;

			currentAlert.setEvent(eventType);

		} else if (qName.equals("displayMsgBox")) { //$NON-NLS-1$
			// Set the bubble alert setting
			final boolean displayPopup = Boolean.valueOf(attrs.getValue("value")); //$NON-NLS-1$
			// A missing value attribute reads as false, because Boolean.valueOf(null) is false.
			currentAlert.setBubble(displayPopup);

		} else if (qName.equals("messageText")) { //$NON-NLS-1$
			// Buffered across characters calls because SAX may split one element's text into
			// several chunks.
			sb = new StringBuffer();
			isCustomMessage = true;

		} else if (qName.equals("playingSound")) { //$NON-NLS-1$
			// Set the default tone setting
			final boolean defaultSound = Boolean.valueOf(attrs.getValue("value")); //$NON-NLS-1$
			currentAlert.setDefaultToneSetting(defaultSound);

		}
	}

	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
		if (qName.equals("messageText")) { //$NON-NLS-1$
			isCustomMessage = false;
			currAlertMeWhen.setCustomMessage(sb.toString());
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		final String s = new String(ch, start, length);
		if (isCustomMessage) {
			sb.append(s);
		}
	}
}
