package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class AlertUserMessage extends Message {
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.AlertUser;
	

	/**
	 * These keys are private and not listed in Prop, so only the accessors below reach them. The
	 * settings key string is the same one the alert configuration messages use.
	 */
	private static final String ALERT_INFO_KEY = "alert_info_key";
	private static final String ALERT_SETTINGS_KEY = "alert_settings_key";

	public class Prop extends MsgProp {
	// no properties
	}

	public AlertUserMessage() {
		super(MessageEventConstants.AlertUser);
	}
	
	public AlertUserMessage(int messageOptions) {
		super(MessageEventConstants.AlertUser, messageOptions);
	}


	public AlertUserMessage(MessageEvent e) {
		super(e);
	}

	/**
	 * Get the information about this alert, and the action taken to originate the alert.
	 * This structure is meant to be completely opaque to the client, who should only pass
	 * it to another client for displaying the alert.
	 * 
	 * @return An opaque Object that is the information for the alert
	 */
	public Object getAlertOptions() {
		return getProperty(ALERT_INFO_KEY);
	}

	public void setAlertOptions(Object alertOptions) {
		setProperty(ALERT_INFO_KEY, alertOptions);
		
		// Order matters. If setAlertSettingsKey runs before this, the caller's key is kept. If it
		// runs after, it replaces the default written here.
		if (getProperty(ALERT_SETTINGS_KEY) == null) {
			// default settings key when none was set
			setProperty(ALERT_SETTINGS_KEY, "/app/custom/alertuser");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.messages.Message#dispatchTo(com.ibm.collaboration.realtime.messages.MessageHandler)
	 */
	protected void dispatchTo(MessageHandler msgHandler) {
		msgHandler.handleMessage(this);

	}

	public void setAlertSettingsKey(String key) {
		setProperty(ALERT_SETTINGS_KEY, key);
	}
	
	public String getAlertSettingsKey() {
		// A non-String value under this key throws ClassCastException.
		return (String)getProperty(ALERT_SETTINGS_KEY);
	}

    
}
