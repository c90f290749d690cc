package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

/**
 * Example adapter that captures messages and relays them
 * to a SampleMessageHandler.
 *
 */
public class SampleMessageHandlerAdapter extends MessageHandlerAdapter {

	/**
	 * Each adapter creates its own handler, but the listening state is static and shared.
	 */
	public SampleMessageHandlerAdapter() {
		super(new SampleMessageHandler());
	}
	
}
