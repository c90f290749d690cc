/*
 * Carries default alert configuration as a typed message with three properties on the wrapped
 * MessageEvent: one settings key, an array of settings keys and scope text. The single key and the
 * array are stored under separate property names and are independent. Setting one leaves the other
 * unchanged, so a reader must check whichever one the sender filled.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ConfigureAlertDefaultsMessage extends Message {
    public static final MessageEventCode MESSAGE_EVENT_CODE = 
        MessageEventConstants.ConfigureAlertDefaults;

    public class Prop extends MsgProp {
        /**
         * Uses the same key string that AlertUserMessage uses for its alert settings key.
         */
        public static final String ALERT_SETTINGS = "alert_settings_key";
        public static final String ALERT_SETTINGS_ARRAY = "alert_settings_array_key";
        public static final String SCOPE_TEXT = "scopetext";
    }

    public ConfigureAlertDefaultsMessage() {
        super(MessageEventConstants.ConfigureAlertDefaults);
    }
    
    public ConfigureAlertDefaultsMessage(int messageOptions) {
        super(MessageEventConstants.ConfigureAlertDefaults, messageOptions);
    }
    
    public ConfigureAlertDefaultsMessage(MessageEvent e) {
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
     * The cast requires the property to hold a String[], which is what setAlertSettings stores.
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
