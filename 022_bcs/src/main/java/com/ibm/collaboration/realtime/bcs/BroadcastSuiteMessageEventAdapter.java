package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;

/**
 * The broadcast suite's listener on the message bus (registered in plugin.xml for the recent
 * broadcast and pub/sub connection events); it hands them to the plug-in on the UI thread. The
 * plug-in also posts its own events through it.
 */
public class BroadcastSuiteMessageEventAdapter extends MessageEventGuiAdapter {

	public void guiHandleMessageEvent(MessageEvent event) {
		BroadcastSuitePlugIn plugin = BroadcastSuitePlugIn.getDefault();
		if (plugin != null) {
			plugin.guiHandleMessageEvent(event);
		}
	}
}
