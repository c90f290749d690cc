/*
 * Overrides only the message factory of InstantMeetingMessageHandler, so the person IDs and email
 * details become a StartInstantMeeting85Message; all other meeting handling is inherited
 * unchanged.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.StartInstantMeeting85Message;

public class RichInstantMeetingMessageHandler extends InstantMeetingMessageHandler implements BridgeMessageHandler {

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.brokerbridge.InstantMeetingMessageHandler#createMessage(java.lang.String[], java.lang.String)
     */
    protected Message createMessage(String[] personIDs, String emailInfo) {

        return new StartInstantMeeting85Message(personIDs, emailInfo);
    }

}
