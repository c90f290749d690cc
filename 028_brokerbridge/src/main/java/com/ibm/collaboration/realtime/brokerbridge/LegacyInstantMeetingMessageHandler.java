/*
 * Makes the instant-meeting handler post a StartInstantMeetingMessage built from the parsed
 * partner ids and the default community id.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.StartInstantMeetingMessage;

public class LegacyInstantMeetingMessageHandler extends
		InstantMeetingMessageHandler implements BridgeMessageHandler
{

	@Override
	protected Message createMessage(String[] partnerIds, String communityId)
	{
		return new StartInstantMeetingMessage(partnerIds, communityId);
	}
	
	

}
