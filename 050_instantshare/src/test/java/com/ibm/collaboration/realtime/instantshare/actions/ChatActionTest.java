/*
 * Parses the plug-in manifest with the JDK's DOM parser. It looks, in each extension on the chat
 * window's chatAction point, for a chatAction whose class attribute loads as ChatAction and is a
 * ChatWindowAction, and fails unless at least one does.
 */
package com.ibm.collaboration.realtime.instantshare.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The chat window's Share drop-down: each chat window makes it from the chat window's action point. */
class ChatActionTest {

	@Test
	void theShareDropDownIsOnTheChatWindowsActionPoint() throws Exception {
		NodeList points = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("extension");
		boolean contributed = false;
		for (int i = 0; i < points.getLength(); i++) {
			Element point = (Element) points.item(i);
			if (!"com.ibm.collaboration.realtime.chatwindow.chatAction".equals(point.getAttribute("point")))
				continue;
			NodeList actions = point.getElementsByTagName("chatAction");
			for (int j = 0; j < actions.getLength(); j++) {
				// Class.forName throws when a listed class is not on the test class path, which
				// fails the test instead of skipping that entry.
				Class<?> type = Class.forName(((Element) actions.item(j)).getAttribute("class"));
				contributed |= type == ChatAction.class && ChatWindowAction.class.isAssignableFrom(type);
			}
		}
		assertTrue(contributed, "no chat window shows the Share drop-down");
	}
}
