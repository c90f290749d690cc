package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.miniquickfind.MiniQuickFindService;

import org.w3c.dom.Document;

/**
 * The document is never read, so every message triggers the same open call.
 */
public class QuickFindHandler {

	public QuickFindHandler() {
	}

	public void processMessage(Document doc) {

		// This message results in one action: opening up the quick find widget.
		MiniQuickFindService.getMiniQuickFindService().nonUiOpen();
	}

}
