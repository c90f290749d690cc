package com.ibm.collaboration.realtime.chatwindow;

import static com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandlerTest.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;


import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatWindowExtensionsTest {

	static ChatWindowHandler ran;

	public static class Record implements ChatActionWindowDelegate {
		public void run(IAction action, ChatWindowHandler handler) {
			ran = handler;
		}
	}

	public static class GroupOnly extends ChatWindowAction {
	}

	static class Panel implements PopupAddOn {
		public Composite createControl(ChatWindowHandler handler, Composite parent) {
			return new Composite(parent, SWT.NONE);
		}

		public int getInitialSize() {
			return 40;
		}

		public String getName() {
			return "panel";
		}
	}

	@BeforeAll
	static void registry() throws Exception {
		ImChatWindowHandlerTest.startBus();
	}

	@Test
	void contributedActionShowsInToolBarAndRunsWithWindowHandler() {
		ImChatWindowHandler handler = ImChatPlugin.getDefault().getImChatController().openChatWindow(Display.getDefault(),
				"conv-actions", "community", new ChatWindowPartner(person("me", "Me")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("carol", "Carol")) });
		ToolItem[] items = handler.getToolBarManager().getControl().getItems();
		assertEquals(2, items.length); // the group chat's action stays out of a one-to-one window (then Invite others)
		assertEquals("Record", items[0].getText());
		items[0].notifyListeners(SWT.Selection, null);
		assertSame(handler, ran);
		handler.close();
	}

	@Test
	void postedPopupAddOnOpensInPartnersWindow() {
		ImChatWindowHandler handler = ImChatPlugin.getDefault().getImChatController().openChatWindow(Display.getDefault(),
				"conv-popup", "community", new ChatWindowPartner(person("me", "Me")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("dave", "Dave")) });
		MessageEvent event = new MessageEvent(ImChatPlugin.PopupAddon);
		event.setProperty("conversationID", "offer-1");
		event.setProperty("connectionUID", "community");
		event.setProperty("partnerLoginID", "dave");
		event.setProperty("addon", new Panel());
		new ChatWindowEventHandler().guiHandleMessageEvent(event);
		assertTrue(handler.isPopupShowing(Panel.class.getName()));
		handler.close();
	}
}
