/*
 * Typed message for the DGridPluginUpdateInfo event code that defines no properties. An instance
 * built here carries only its event code and any message options given at construction, while an
 * adopted MessageEvent keeps whatever it already holds. dispatchTo calls handleMessage with this
 * class's static type, which selects the matching MessageHandler overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

//--------------------------------------------------------------
//  DGridPluginUpdateInfoMessage class
//--------------------------------------------------------------

public class DGridPluginUpdateInfoMessage extends Message {

    public static final MessageEventCode MESSAGE_EVENT_CODE = 
        MessageEventConstants.DGridPluginUpdateInfo;

    /*
     * The DGridPluginUpdateInfoMessage does not contain any additional properties
     */
    public class Prop extends MsgProp {
    }

    public DGridPluginUpdateInfoMessage() {
        super(MessageEventConstants.DGridPluginUpdateInfo);
    }

    public DGridPluginUpdateInfoMessage(int messageOptions) {
        super(MessageEventConstants.DGridPluginUpdateInfo, messageOptions);
    }

    public DGridPluginUpdateInfoMessage(MessageEvent e) {
        super(e);
    }

    protected void dispatchTo(MessageHandler msgHandler) {
        msgHandler.handleMessage(this);
    }
}
