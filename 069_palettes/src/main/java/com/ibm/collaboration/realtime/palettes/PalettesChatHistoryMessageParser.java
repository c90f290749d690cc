/*
 * Applies palette image substitution to chat history text, loading palettes on init and returning
 * the original message when replaceText returns null.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.rtcadapter.chathistory.ChatHistoryMessageParser;
import com.ibm.collaboration.realtime.servicehub.IInitializable;

public class PalettesChatHistoryMessageParser implements ChatHistoryMessageParser, IInitializable {

	public void init() {
		ExPalettesPlugin.getDefault().getPalettesModel().loadPalettes();
	}

	public String parseChatHistoryMessage(String chatHistoryMessage) {
		String replacedText = PalettesMessageHandler.replaceText(chatHistoryMessage);
		return replacedText != null ? replacedText : chatHistoryMessage;
	}
}
