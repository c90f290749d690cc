/*
 * Holds the same three properties as ConfigureAlertDefaultsMessage, under identical key strings,
 * but carries the ConfigureAlerts event code. The two messages are therefore told apart by event
 * code and class rather than by content, and each calls handleMessage with its own static type.
 * The single settings key and the settings array are separate properties; filling one neither
 * clears nor derives the other.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ConfigureAlertsMessage extends Message {
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ConfigureAlerts;
    
    public class Prop extends MsgProp {
        public static final String ALERT_SETTINGS = "alert_settings_key";
        public static final String ALERT_SETTINGS_ARRAY = "alert_settings_array_key";
        public static final String SCOPE_TEXT = "scopetext";
    }
    
    public ConfigureAlertsMessage() {
        super(MessageEventConstants.ConfigureAlerts);
    }
    
    public ConfigureAlertsMessage(int messageOptions) {
        super(MessageEventConstants.ConfigureAlerts, messageOptions);
    }
    
    public ConfigureAlertsMessage(MessageEvent e) {
        super(e);
    }
    
    protected void dispatchTo(MessageHandler msgHandler) {
        msgHandler.handleMessage(this);
    }
    
    public String getAlertSetting() {
        return (String)getMessageEvent().getProperty(Prop.ALERT_SETTINGS);
    }
    
    public void setAlertSetting(String value) {
        getMessageEvent().setProperty(Prop.ALERT_SETTINGS, value);
    }
    
    /**
     * The cast requires a String[] under this key, the type setAlertSettings stores; a value of
     * any other type fails with ClassCastException.
     */
    public String[] getAlertSettings() {
        return (String[])getMessageEvent().getProperty(Prop.ALERT_SETTINGS_ARRAY);
    }
    
    public void setAlertSettings(String[] value) {
        getMessageEvent().setProperty(Prop.ALERT_SETTINGS_ARRAY, value);
    }
    
    public String getScopeText() {
        return (String)getMessageEvent().getProperty(Prop.SCOPE_TEXT);
    }
    
    public void setScopeText(String value) {
        getMessageEvent().setProperty(Prop.SCOPE_TEXT, value);
    }
}
