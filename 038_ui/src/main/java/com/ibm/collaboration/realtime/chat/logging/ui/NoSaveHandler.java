/*
 * Pre-callback message handler that always wraps a new NoSaveMessageHandler instance.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.messages.MessageHandlerPreCallback;

public class NoSaveHandler extends MessageHandlerPreCallback {
	public NoSaveHandler() {
		super(new NoSaveMessageHandler());
	}
}
