/*
 * Listens on the message bus for the mini quick find open event code and opens the mini quick find
 * service without UI, passing the event's search property. Events with other codes are reported as
 * not handled.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.brokerbridge.miniquickfind.MiniQuickFindService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class MiniQuickFindAdapter extends MessageEventAdapter {

	private final MessageEventCode MiniQuickFindOpen = new MessageEventCode(
			"/app/miniquickfind/open");

	@Override
	protected void registerEvents() {
		registerEventListener(MiniQuickFindOpen);
	}

	@Override
	protected void deRegisterEvents() {
		deRegisterEventListener(MiniQuickFindOpen);
	}

	@Override
	public boolean handleMessageEvent(MessageEvent messageEvent) {
		boolean handled = false;
		if (messageEvent.matches(MiniQuickFindOpen)) {
			MiniQuickFindService service = MiniQuickFindService.getMiniQuickFindService();
			// The "search" property is cast to String and passed to nonUiOpen as it is.
			String searchText = (String) messageEvent.getProperty("search");
			service.nonUiOpen(searchText);
			// Only a matching event is marked handled.
			handled = true;
		}
		return handled;
	}

}
