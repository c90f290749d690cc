/*
 * Wraps a new CloudMessageHandler so chat messages can be delivered to it.
 */
package com.ibm.collaboration.realtime.buddycloud;

import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

public class CloudMessageHandlerAdapter extends MessageHandlerAdapter {

	public CloudMessageHandlerAdapter() {
		super(new CloudMessageHandler());
	}
	
}
