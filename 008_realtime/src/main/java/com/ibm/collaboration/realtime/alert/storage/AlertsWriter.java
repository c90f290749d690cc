/*
 * Serialises an AlertList into the alerts XML that AlertsParser reads back, either as a string or
 * onto an output stream. Both entry points pass an XmlGenerator to generateAlerts. It writes the
 * root alerts element, then one alertMeWhen element per entry with its target and Alert settings
 * as attributes, plus a nested customMessage element when a message is present. The constants name
 * the elements, attributes and event values of the format and are shared with the parser. Callers
 * use the shared instance from getInstance.
 */
package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

class AlertsWriter {

	public static final String ALERTS = "alerts"; //$NON-NLS-1$

	public static final String VERSION = "version"; //$NON-NLS-1$

	public static final String LAST_UPDATED = "lastUpdated"; //$NON-NLS-1$

	public static final String ALERT_ME_WHEN = "alertMeWhen"; //$NON-NLS-1$

	public static final String DISPLAY_POPUP = "displayPopup"; //$NON-NLS-1$

	public static final String PLAY_SOUND = "playSound"; //$NON-NLS-1$

	public static final String EVENT_TYPE = "eventType"; //$NON-NLS-1$

	public static final String SOUND_PATH = "soundPath"; //$NON-NLS-1$

	public static final String CUSTOM_MSG = "customMessage"; //$NON-NLS-1$

	public static final String TARGET_ID = "targetId"; //$NON-NLS-1$

	public static final String TARGET_IS_EXTERNAL = "targetIsExternal"; //$NON-NLS-1$

	public static final String TARGET_COMMUNITY_ALIAS = "targetCommunityAlias"; //$NON-NLS-1$

	public static final String TARGET_TYPE = "targetType"; //$NON-NLS-1$

	public static final String AVAILABLE = "available"; //$NON-NLS-1$

	public static final String UNAVAILABLE = "unavailable"; //$NON-NLS-1$

	public static final String OFFLINE = "offline"; //$NON-NLS-1$
	
	public static final String RECURRING = "recurring"; //$NON-NLS-1$
	
	public static final String SELECT_DEFAULT_SOUND_PATH = "selectDefaultSoundPath"; //$NON-NLS-1$
	
	/**
	 * Created when the class loads; each call makes its own buffer or generator rather than
	 * keeping state in fields.
	 */
	private static AlertsWriter writer = new AlertsWriter();

	static AlertsWriter getInstance() {
		return writer;
	}

	/**
	 * Builds the whole document in memory and returns it as one string.
	 */
	String getAlertsAsString(AlertList alertList, final int version) {
		StringBuffer sb = new StringBuffer(5000);
		final XmlGenerator elementWriter = new XmlGenerator(sb, version, true);
		generateAlerts(elementWriter, alertList);
		return sb.toString();
	}

	void writeAlerts(final AlertList alertList, final int version, final OutputStream out)
			throws UnsupportedEncodingException {
		final XmlGenerator elementWriter = new XmlGenerator(out, version);
		generateAlerts(elementWriter, alertList);
		elementWriter.close();
	}

	private void generateAlerts(final XmlGenerator elementWriter, final AlertList alertList) {
		// Create the attributes for top element
		final XmlAttribs xmlAttribs = new XmlAttribs();
		xmlAttribs.put(AlertsWriter.LAST_UPDATED, alertList.getLastUpdated());
		// Written as "1.0" whatever version the caller passed to the generator; the parser copies
		// this value back into the AlertList.
		xmlAttribs.put(AlertsWriter.VERSION, "1.0");

		elementWriter.addElement(AlertsWriter.ALERTS, xmlAttribs, false);

		final List<AlertMeWhen> alerts = alertList.getAlertMeWhens();

		// A null or empty list still yields a root alerts element with no children.
		if (null != alerts && alerts.size() > 0) {
			for (final AlertMeWhen alert : alerts) {
				// With a null message the alertMeWhen element is opened with the empty flag and
				// never ended explicitly; otherwise it is opened, given a customMessage child and
				// closed with endElement.
				final boolean isEmpty = alert.getCustomMessage() == null;
				final XmlAttribs alertAttribs = getAlertMeWhenAttributes(alert);
				elementWriter.addElement(AlertsWriter.ALERT_ME_WHEN, alertAttribs, isEmpty);

				if (!isEmpty) {
					elementWriter.addElement(AlertsWriter.CUSTOM_MSG, alert.getCustomMessage());
					elementWriter.endElement(AlertsWriter.ALERT_ME_WHEN);
				}
			}
		}

		elementWriter.endElement(AlertsWriter.ALERTS);
	}

	private XmlAttribs getAlertMeWhenAttributes(final AlertMeWhen alertMeWhen) {
		final XmlAttribs xmlAttribs = new XmlAttribs();

		xmlAttribs.put(AlertsWriter.TARGET_ID, alertMeWhen.getTargetId());
		xmlAttribs.put(AlertsWriter.TARGET_IS_EXTERNAL, alertMeWhen.isTargetExternal());
		xmlAttribs.put(AlertsWriter.TARGET_COMMUNITY_ALIAS, alertMeWhen.getTargetCommunityAlias());
		xmlAttribs.put(AlertsWriter.TARGET_TYPE, alertMeWhen.getTargetType());

		// get the alert
		final Alert alert = alertMeWhen.getAlert();

		xmlAttribs.put(AlertsWriter.DISPLAY_POPUP, alert.getBubbleAlertSetting());
		xmlAttribs.put(AlertsWriter.PLAY_SOUND, alert.getDefaultToneSetting());
		// Event numbers go through convertEventType so they match the names that getEventType in
		// AlertsParser accepts; an unknown number gives null.
		xmlAttribs.put(AlertsWriter.EVENT_TYPE, convertEventType(alert.getEvent()));
		xmlAttribs.put(AlertsWriter.RECURRING, alertMeWhen.getAlert().getRecurring());
		xmlAttribs.put(AlertsWriter.SOUND_PATH, alert.getNewSoundPath());
		xmlAttribs.put(AlertsWriter.SELECT_DEFAULT_SOUND_PATH, alert.getSelectDefaultSoundPath());
				
		return xmlAttribs;
	}

	// Maps the numeric event type to its stored name; unknown types give null
	private String convertEventType(final int eventType) {
		String evType = null;

		switch (eventType) {
		case Alert.BECOMES_AVAILABLE:
			evType = AVAILABLE;
			break;
		case Alert.BECOMES_UNAVAILABLE:
			evType = UNAVAILABLE;
			break;
		case Alert.GOES_OFFLINE:
			evType = OFFLINE;
			break;
		}

		return evType;
	}
}
