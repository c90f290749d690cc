package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImWindowOpenedMessage;

/**
 * NoSaveWindowHandler process open window messages. If a prevent save command
 * was received before that event, it is now able to show the prevent save
 * feed-back message with systems name in window.
 * 
 * 
 */
public class NoSaveWindowHandler extends DefaultMessageHandler {

	public void handleDefaultMessage(Message message) {
		// Don't do anything with unhandled messages
	}

	/**
	 * @param message
	 *            A window open message.
	 * @see DefaultMessageHandler
	 */
	public void handleMessage(ImWindowOpenedMessage message) {
		// Uses the same lock as NoSaveMessageHandler, so a buffered conversation is replayed at
		// most once. The rebuilt message carries only what NoSaveMessageHandler checks:
		// data/command properties, the partner id and a single 0x86 byte. The now-open window then
		// shows the prevent-save notice.
		synchronized (NoSaveMessageHandler.bufferedConv) {
			if (NoSaveMessageHandler.bufferedConv.contains(message.getConversationId())) {
				NoSaveMessageHandler.bufferedConv.remove(message.getConversationId());
				final ImTextReceivedMessage message2 = new ImTextReceivedMessage();
				message2.setConversationId(message.getConversationId());
				message2.setCommunityId(message.getCommunityId());
				message2.setPartnerContactId(message.getPartnerContactId());
				message2.setProperty("msgType", "data");
				message2.setProperty("msgSubtype", "command");
				byte[] bytes = { (byte) 0x86 };
				message2.setProperty("bytes", bytes);
				message2.post();
			}
		}
	}
}
