/*
 * Holds one room's alert settings as plain fields and turns them into a DOM element whose
 * attributes PersistentChatAlertParser reads back into a new instance. Each threshold has its own
 * on/off flag, so a count is kept even while its flag is false. The copy constructor gives a
 * separate instance with every field copied, and createElement is the only place these fields are
 * written out.
 */
package com.ibm.collaboration.realtime.persistentchat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The "alert me when" settings of one chat room: alert when a number of people are active, when
 * a number of lines are unread (or on every line), or when keywords appear. Saved as one element
 * of the alerts file.
 */
public class PersistentChatAlert
{
	/**
	 * Name of the element written by createElement, and the only element PersistentChatAlertParser
	 * turns into an alert.
	 */
	public static final String PCA_ELEM_ALERT = "alert"; //$NON-NLS-1$
	/**
	 * Attribute names, package-visible so the parser reads the same names createElement writes;
	 * renaming one stops files saved under the old name from being read back.
	 */
	static final String ATTR_ID = "id"; //$NON-NLS-1$
	static final String ATTR_ENABLED = "enabled"; //$NON-NLS-1$
	static final String ATTR_PEOPLE_ACTIVE = "peopleActive"; //$NON-NLS-1$
	static final String ATTR_IS_PEOPLE_ACTIVE = "isPeopleActive"; //$NON-NLS-1$
	static final String ATTR_UNREAD_LINES = "unreadLines"; //$NON-NLS-1$
	static final String ATTR_IS_UNREAD_LINES = "isUnreadLines"; //$NON-NLS-1$
	static final String ATTR_EVERY_LINE = "everyLine"; //$NON-NLS-1$
	static final String ATTR_KEYWORDS = "keywords"; //$NON-NLS-1$
	static final String ATTR_IS_KEYWORDS = "isKeywords"; //$NON-NLS-1$
	static final String ATTR_IS_SOUND_FILE = "isSoundFile"; //$NON-NLS-1$
	static final String ATTR_SOUND_FILE = "soundFile"; //$NON-NLS-1$

	/**
	 * Null until set; createElement writes null as an empty id, which the parser reads back as an
	 * empty string, not null.
	 */
	private String persistentChatId = null;
	private boolean isEnabled = false;
	private int alertPeopleActive = 0;
	private boolean isAlertPeopleActive = false;
	private int alertUnreadLines = 0;
	private boolean isAlertUnreadLines = false;
	private boolean isAlertEveryLine = false;
	/**
	 * Never null: the default is empty and setAlertKeywords maps null to empty, so getKeywordList
	 * and createElement use it without checks.
	 */
	private String alertKeywords = ""; //$NON-NLS-1$
	private boolean isAlertKeywords = false;
	private boolean isAlertSoundFile = false;
	private String alertSoundFile = null;

	public PersistentChatAlert()
	{
	}

	/**
	 * Copies every field one by one; the copy shares only String values, which cannot change, so
	 * editing it never alters the source.
	 */
	public PersistentChatAlert(PersistentChatAlert alert)
	{
		persistentChatId = alert.persistentChatId;
		isEnabled = alert.isEnabled;
		alertPeopleActive = alert.alertPeopleActive;
		isAlertPeopleActive = alert.isAlertPeopleActive;
		alertUnreadLines = alert.alertUnreadLines;
		isAlertUnreadLines = alert.isAlertUnreadLines;
		isAlertEveryLine = alert.isAlertEveryLine;
		alertKeywords = alert.alertKeywords;
		isAlertKeywords = alert.isAlertKeywords;
		isAlertSoundFile = alert.isAlertSoundFile;
		alertSoundFile = alert.alertSoundFile;
	}

	public String getPersistentChatId() { return persistentChatId; }
	public void setPersistentChatId(String id) { persistentChatId = id; }
	public boolean isEnabled() { return isEnabled; }
	public void setIsEnabled(boolean enabled) { isEnabled = enabled; }
	public int getAlertPeopleActive() { return alertPeopleActive; }
	public void setAlertPeopleActive(int num) { alertPeopleActive = num; }
	public boolean isAlertPeopleActive() { return isAlertPeopleActive; }
	public void setIsAlertPeopleActive(boolean on) { isAlertPeopleActive = on; }
	public int getAlertUnreadLines() { return alertUnreadLines; }
	public void setAlertUnreadLines(int num) { alertUnreadLines = num; }
	public boolean isAlertUnreadLines() { return isAlertUnreadLines; }
	public void setIsAlertUnreadLines(boolean on) { isAlertUnreadLines = on; }
	public boolean isAlertEveryLine() { return isAlertEveryLine; }
	public void setIsAlertEveryLine(boolean on) { isAlertEveryLine = on; }
	public String getAlertKeywords() { return alertKeywords; }
	/**
	 * Null becomes empty, keeping the keywords field never null; the parser relies on this when
	 * the keywords attribute is missing.
	 */
	public void setAlertKeywords(String keywords) { alertKeywords = keywords == null ? "" : keywords; } //$NON-NLS-1$
	public boolean isAlertKeywords() { return isAlertKeywords; }
	public void setIsAlertKeywords(boolean on) { isAlertKeywords = on; }
	public boolean isAlertSoundFile() { return isAlertSoundFile; }
	public void setIsAlertSoundFile(boolean on) { isAlertSoundFile = on; }
	public String getAlertSoundFile() { return alertSoundFile; }
	public void setAlertSoundFile(String file) { alertSoundFile = file; }

	/**
	 * The keywords of the alert, split on commas and blanks.
	 */
	public String[] getKeywordList()
	{
		// Trims, then splits on runs of commas and whitespace, so " red, green  blue" gives red,
		// green and blue. The blank check returns no keywords for empty or all-blank text, where
		// split would give one empty entry.
		return alertKeywords.trim().length() == 0 ? new String[0] : alertKeywords.trim().split("[,\\s]+"); //$NON-NLS-1$
	}

	/**
	 * Builds the element in doc but does not attach it; the caller appends it. Numbers and flags
	 * are written with String.valueOf, the forms that Integer.parseInt and Boolean.valueOf in the
	 * parser read back.
	 */
	public Element createElement(Document doc)
	{
		Element elem = doc.createElement(PCA_ELEM_ALERT);
		elem.setAttribute(ATTR_ID, persistentChatId == null ? "" : persistentChatId); //$NON-NLS-1$
		elem.setAttribute(ATTR_ENABLED, String.valueOf(isEnabled));
		elem.setAttribute(ATTR_PEOPLE_ACTIVE, String.valueOf(alertPeopleActive));
		elem.setAttribute(ATTR_IS_PEOPLE_ACTIVE, String.valueOf(isAlertPeopleActive));
		elem.setAttribute(ATTR_UNREAD_LINES, String.valueOf(alertUnreadLines));
		elem.setAttribute(ATTR_IS_UNREAD_LINES, String.valueOf(isAlertUnreadLines));
		elem.setAttribute(ATTR_EVERY_LINE, String.valueOf(isAlertEveryLine));
		elem.setAttribute(ATTR_KEYWORDS, alertKeywords);
		elem.setAttribute(ATTR_IS_KEYWORDS, String.valueOf(isAlertKeywords));
		elem.setAttribute(ATTR_IS_SOUND_FILE, String.valueOf(isAlertSoundFile));
		// The sound file attribute is left out when unset, so the parser's getValue gives null and
		// the field round-trips as null.
		if (alertSoundFile != null)
			elem.setAttribute(ATTR_SOUND_FILE, alertSoundFile);
		return elem;
	}
}
