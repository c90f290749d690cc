/*
 * Streams auto-status XML through SAX and rebuilds one AutoStatusPrefs from it. parse sets up a
 * namespace-aware parser with external entities off and feeds the events back to this handler.
 * startElement creates the prefs at each autoStatus element and copies its attributes, while the
 * meeting and screen-sharing message lists nested in it are gathered into msgs and handed to the
 * prefs by endElement. Callers construct the parser, call parse, then read getAutoStatusPrefs;
 * isLocal only picks which info message is logged.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that rebuilds an AutoStatusPrefs from the XML written by AutoStatusWriter. Element
 * and attribute names come from the AutoStatusWriter constants, so the two classes change
 * together.
 */
class AutoStatusParser extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(AutoStatusParser.class.getPackage().getName());

	private final boolean isLocal;

	/**
	 * Replaced by a new object at each autoStatus element, so a second such element discards
	 * whatever the first one set.
	 */
	private AutoStatusPrefs prefs;

	/** The message list being read (meeting or screen sharing); null outside of one. */
	private List<String> msgs;

	/**
	 * The message marked selected in the current list; if several are marked, the last one wins.
	 */
	private String selectedMsg;

	AutoStatusParser(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/** Null until an autoStatus element has been read. */
	AutoStatusPrefs getAutoStatusPrefs() {
		return prefs;
	}

	/** Parse errors are logged; the prefs read before the error are kept. */
	void parse(InputSource inputSource) {
		try {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, isLocal ? LogMessages.info_parsingLocalAutoStatus : LogMessages.info_parsingRemoteAutoStatus);
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			// External general and parameter entities are turned off, so the document cannot pull
			// in content from outside itself.
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(inputSource, this);
		} catch (Exception ex) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, LogMessages.warn_exParsingAutoStatus, ex);
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
		// With namespace awareness localName is filled in; qName covers a parser that leaves it
		// empty.
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if (AutoStatusWriter.AUTO_STATUS.equals(name)) {
			prefs = new AutoStatusPrefs();
			readAutoStatus(attrs);
		} else if (prefs == null) {
			// Elements before the first autoStatus are ignored; since msgs is only created below,
			// this also keeps endElement away from a null prefs.
			return;
		} else if (AutoStatusWriter.AUTO_STATUS_MEETING_MSG.equals(name)
				|| AutoStatusWriter.AUTO_STATUS_SHARING_MEETING_MSG.equals(name)) {
			// Each meeting or sharing element starts a new list, dropping any list that was never
			// closed.
			msgs = new ArrayList<String>();
			selectedMsg = null;
		} else if (AutoStatusWriter.AUTO_STATUS_MESSAGE.equals(name) && msgs != null) {
			// Message elements with no text attribute are skipped, and the msgs check above
			// ignores messages outside a list.
			String text = attrs.getValue(AutoStatusWriter.TEXT);
			if (text != null) {
				msgs.add(text);
				// parseBoolean is true only for "true" in any case, so a missing or "1" attribute
				// leaves the message unselected.
				if (Boolean.parseBoolean(attrs.getValue(AutoStatusWriter.SELECTED)))
					selectedMsg = text;
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		String name = localName != null && localName.length() > 0 ? localName : qName;
		// Outside a list there is nothing to close; this also skips the end tags of autoStatus and
		// message.
		if (msgs == null)
			return;
		if (AutoStatusWriter.AUTO_STATUS_MEETING_MSG.equals(name)) {
			// The list goes to the prefs as read; the selected setter runs only when some message
			// was marked.
			prefs.setMeetingMsgs(msgs);
			if (selectedMsg != null)
				prefs.setSelectedMeetingMsg(selectedMsg);
			// Clearing msgs keeps later message elements from landing in a list that is already
			// closed.
			msgs = null;
		} else if (AutoStatusWriter.AUTO_STATUS_SHARING_MEETING_MSG.equals(name)) {
			prefs.setScreenSharingMsgs(msgs);
			if (selectedMsg != null)
				prefs.setSelectedScreenSharingMsg(selectedMsg);
			msgs = null;
		}
	}

	/**
	 * Each attribute present overwrites its value in the prefs and absent ones leave it untouched;
	 * flags use parseBoolean, so "yes" or "1" read as false.
	 */
	private void readAutoStatus(Attributes a) {
		String v;
		if ((v = a.getValue(AutoStatusWriter.VERSION)) != null)
			prefs.setVersion(v);
		if ((v = a.getValue(AutoStatusWriter.LAST_UPDATED)) != null)
			prefs.setLastUpdated(v);
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_AUTO_CHANGE)) != null)
			prefs.setAutoChange(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_AV_TO_AWAY)) != null)
			prefs.setAvToAway(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_AWAY_TO_AV)) != null)
			prefs.setAwayToAv(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_PROMPT)) != null)
			prefs.setPrompt(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_SHARING_AUTO_CHANGE)) != null)
			prefs.setSharingAutoChange(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_SHARING_PROMPT)) != null)
			prefs.setSharingPrompt(Boolean.parseBoolean(v));
		Integer n;
		// Numbers go through number, so a value such as "ten" is skipped instead of ending the
		// whole parse.
		if ((n = number(a, AutoStatusWriter.AUTO_STATUS_WHEN)) != null)
			prefs.setWhen(n.intValue());
		if ((n = number(a, AutoStatusWriter.AUTO_STATUS_MINUTES)) != null)
			prefs.setMinutes(n.intValue());
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_USE_DIFF_MSG)) != null)
			prefs.setUseDifferentMsg(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_AWAY_WHEN_LOCKED)) != null)
			prefs.setAwayWhenLocked(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_BACK_WHEN_UNLOCKED)) != null)
			prefs.setBackWhenUnlocked(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_LOGOUT_WHEN_IDLE)) != null)
			prefs.setLogoutWhenIdle(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_LOGOUT_WHEN_LOCKED)) != null)
			prefs.setLogoutWhenLocked(Boolean.parseBoolean(v));
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_NOTES_LOCK)) != null)
			prefs.setNotesLock(Boolean.parseBoolean(v));
		if ((n = number(a, AutoStatusWriter.AUTO_STATUS_IDLE_STATUS)) != null)
			prefs.setStatusWhenIdle(n.intValue());
		if ((n = number(a, AutoStatusWriter.AUTO_STATUS_LOCK_STATUS)) != null)
			prefs.setStatusWhenLocked(n.intValue());
		if ((n = number(a, AutoStatusWriter.AUTO_STATUS_MTG_STATUS)) != null)
			prefs.setStatusWhenMtg(n.intValue());
		if ((n = number(a, AutoStatusWriter.AUTO_STATUS_SHARING_STATUS)) != null)
			prefs.setStatusWhenSharing(n.intValue());
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_IDLE_MSG)) != null)
			prefs.setSelectedIdleMsg(v);
		if ((v = a.getValue(AutoStatusWriter.AUTO_STATUS_LOCK_MSG)) != null)
			prefs.setSelectedLockedMsg(v);
	}

	/** The attribute's whole number; null when it is missing or not a number. */
	private Integer number(Attributes a, String name) {
		String v = a.getValue(name);
		if (v == null)
			return null;
		try {
			// trim lets " 15 " read as 15.
			return Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, name + "=" + v, e); //$NON-NLS-1$
			return null;
		}
	}
}
