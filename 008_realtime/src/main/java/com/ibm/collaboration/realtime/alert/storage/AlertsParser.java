/*
 * Rebuilds an AlertList from stored alerts XML by running a SAX parse with this handler receiving
 * the callbacks. The root alerts element creates the list and copies its lastUpdated and version
 * attributes. Each alertMeWhen element becomes an AlertMeWhen built from its attributes, and the
 * text of a customMessage element is attached to the most recently started AlertMeWhen. Element
 * and attribute names come from the AlertsWriter constants, so the two classes must change
 * together; callers run parse first and then read getAlertList.
 */
package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.alertmanager.strings.LogMessages;
import com.ibm.collaboration.realtime.people.alerts.Alert;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class AlertsParser extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(AlertsParser.class.getPackage().getName());

	/**
	 * True only between the start and end of a customMessage element, so characters ignores text
	 * found anywhere else.
	 */
	private boolean isCustomMessage;

	private StringBuffer sb;

	/**
	 * Stays null until the root alerts element is seen, so a document without one leaves
	 * getAlertList returning null.
	 */
	private AlertList alertList;

	/**
	 * Most recently started alertMeWhen; endElement attaches the collected custom message to this
	 * entry.
	 */
	private AlertMeWhen currAlertMeWhen;

	/**
	 * Only chooses which log message parse writes.
	 */
	private final boolean isLocal;

	AlertsParser(final boolean isLocal) {
		super();
		this.isLocal = isLocal;
	}

	AlertList getAlertList() {
		return alertList;
	}

	void parse(final InputSource inputSource) {

		try {

			if (logger.isLoggable(Level.INFO)) {
				if (isLocal) {
					logger.log(Level.INFO, LogMessages.parsingLocalAlerts);
				} else {
					logger.log(Level.INFO, LogMessages.parsingRemoteAlerts);
				}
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
			// Any failure, including malformed XML, is logged here and not rethrown, so the list
			// holds only what was built before the error.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.exParsingAlerts, ex);
			}
		}
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes attrs) throws SAXException {
		if (qName.equals(AlertsWriter.ALERTS)) {
			alertList = new AlertList();
			final String lastUpdated = attrs.getValue(AlertsWriter.LAST_UPDATED);
			alertList.setLastUpdated(lastUpdated);
			final String version = attrs.getValue(AlertsWriter.VERSION);
			alertList.setVersion(version);
		} else if (qName.equals(AlertsWriter.ALERT_ME_WHEN)) {
			// Needs the root element to have been seen first, because the new entry is added to
			// alertList.
			currAlertMeWhen = getAlertMeWhen(attrs);
			alertList.addAlertMeWhen(currAlertMeWhen);
		} else if (qName.equals(AlertsWriter.CUSTOM_MSG)) {
			// Text is buffered because SAX may deliver one element's characters in several chunks.
			sb = new StringBuffer(1024);
			isCustomMessage = true;
		}
	}

	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
		if (qName.equals(AlertsWriter.CUSTOM_MSG)) {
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

	private AlertMeWhen getAlertMeWhen(final Attributes attrs) {
		final Alert alert = new Alert();
		alert.setRecurring(true);

		// Set the bubble alert setting
		final String displayPopup = attrs.getValue(AlertsWriter.DISPLAY_POPUP);

		// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" turns the popup on
		// while "yes" turns it off; a missing attribute leaves the Alert default.
		if (null != displayPopup) {
			alert.setBubble(Boolean.valueOf(displayPopup));
		}

		// Set the default tone setting
		final String playSound = attrs.getValue(AlertsWriter.PLAY_SOUND);

		if (null != playSound) {
			alert.setDefaultToneSetting(Boolean.valueOf(playSound));
		}

		// Set the event type
		final String et = attrs.getValue(AlertsWriter.EVENT_TYPE);

		if (null != et) {
			// An unrecognised name gives -1, and that value is still set as the event.
			final int eventType = getEventType(et);
			alert.setEvent(eventType);
		}

		// Set the recurring flag
		alert.setRecurring(true);
		final String recurring = attrs.getValue(AlertsWriter.RECURRING);

		if (null != recurring) {
			alert.setRecurring(Boolean.valueOf(recurring));
		}

		// Set the sound path if there is one
		final String soundPath = attrs.getValue(AlertsWriter.SOUND_PATH);

		if (null != soundPath) {
			alert.setNewSoundPath(soundPath);
		}

		// Set whether the default sound is selected
		final String selectDefaultSoundPath = attrs.getValue(AlertsWriter.SELECT_DEFAULT_SOUND_PATH);

		if (null != selectDefaultSoundPath) {
			alert.setSelectDefaultSoundPath(Boolean.valueOf(selectDefaultSoundPath));
		}

		final String targetId = attrs.getValue(AlertsWriter.TARGET_ID);

		// Get the target community alias and type
		final String communityAlias = attrs.getValue(AlertsWriter.TARGET_COMMUNITY_ALIAS);
		final String targetType = attrs.getValue(AlertsWriter.TARGET_TYPE);
		// Boolean.valueOf(null) is false, so a missing attribute means the target is not external.
		final boolean isTargetExternal = Boolean.valueOf(attrs.getValue(AlertsWriter.TARGET_IS_EXTERNAL))
				.booleanValue();

		final AlertMeWhen alertMeWhen = new AlertMeWhen(alert, targetId, isTargetExternal, communityAlias, targetType);

		return alertMeWhen;
	}

	// Maps the stored event name to its numeric event type: 1 available, 2 unavailable, 3 offline, -1 unknown
	private int getEventType(final String eventType) {
		int eventTypeVal = -1;

		if (AlertsWriter.AVAILABLE.equalsIgnoreCase(eventType)) {
			eventTypeVal = Alert.BECOMES_AVAILABLE;
		} else if (AlertsWriter.UNAVAILABLE.equalsIgnoreCase(eventType)) {
			eventTypeVal = Alert.BECOMES_UNAVAILABLE;
		} else if (AlertsWriter.OFFLINE.equalsIgnoreCase(eventType)) {
			eventTypeVal = Alert.GOES_OFFLINE;
		}

		return eventTypeVal;
	}
}
