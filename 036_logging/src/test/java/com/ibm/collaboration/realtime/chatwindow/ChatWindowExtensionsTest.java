/*
 * Checks that contributions to chat windows reach the window. A contributed action shows on the
 * tool bar and runs with that window's handler. A PopupAddon event opens its panel in the
 * partner's window. A partner's status update redoes the enablement of the window's actions. The
 * message bus is started once before all tests, and Record reports through the static field ran.
 */
package com.ibm.collaboration.realtime.chatwindow;

import static com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandlerTest.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.Arrays;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatWindowExtensionsTest {

	/**
	 * Static, because the test never holds the Record instance; run leaves the handler here for
	 * assertSame.
	 */
	static ChatWindowHandler ran;

	public static class Record implements ChatActionWindowDelegate {
		public void run(IAction action, ChatWindowHandler handler) {
			ran = handler;
		}
	}

	/** An action of the group chats, enabled while a partner is available (as Send File reads the partner's status). */
	public static class GroupOnly extends ChatWindowAction {
		public boolean isEnabled() {
			// Only a selected person whose status is exactly 1 enables it; with nobody selected
			// the stream is empty and the action stays disabled.
			return Arrays.stream(getSelectedPersons()).anyMatch(p -> p.getStatus() == 1);
		}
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
		// A null event still fires the item's Selection listeners, as a click would, which should
		// end in Record.run.
		items[0].notifyListeners(SWT.Selection, null);
		// Same instance, not merely an equal handler.
		assertSame(handler, ran);
		handler.close();
	}

	@Test
	void postedPopupAddOnOpensInPartnersWindow() {
		ImChatWindowHandler handler = ImChatPlugin.getDefault().getImChatController().openChatWindow(Display.getDefault(),
				"conv-popup", "community", new ChatWindowPartner(person("me", "Me")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("dave", "Dave")) });
		MessageEvent event = new MessageEvent(ImChatPlugin.PopupAddon);
		// The conversation id differs from the window's, yet the panel opens there, so the window
		// is found by connection and partner login ID.
		event.setProperty("conversationID", "offer-1");
		event.setProperty("connectionUID", "community");
		event.setProperty("partnerLoginID", "dave");
		event.setProperty("addon", new Panel());
		new ChatWindowEventHandler().guiHandleMessageEvent(event);
		// A popup is looked up by the add-on's class name.
		assertTrue(handler.isPopupShowing(Panel.class.getName()));
		handler.close();
	}

	/** A partner's status change (PartnerStatusUpdate on the bus) redoes the enablement of the open window's actions. */
	@Test
	void actionsFollowThePartnersStatus() throws Exception {
		ImChatWindowHandler handler = ImChatWindowHandlerTest.open("conv-status", "lou", "max");
		// Index 1 is the Group item of this two-partner window.
		ToolItem group = handler.getToolBarManager().getControl().getItems()[1];
		assertEquals("Group", group.getText());
		assertFalse(group.getEnabled()); // nobody in the chat is available
		// The shared status table now gives max the value 1, which the action's isEnabled reads.
		ImChatWindowHandlerTest.status.put("max", 1);
		MessageEvent update = new MessageEvent(MessageEventConstants.PartnerStatusUpdate);
		update.setProperty("partnerID", "max");
		// Posted on the bus rather than handled directly, so the result comes later.
		MessageProcessor.getInstance().postMessageEvent(update);
		long end = System.currentTimeMillis() + 10000;
		// Pumps display events for up to 10 seconds until the item turns enabled.
		while (System.currentTimeMillis() < end && !group.getEnabled()) {
			// Sleeps 20 ms only when no event was waiting, so the loop does not spin.
			if (!Display.getDefault().readAndDispatch())
				Thread.sleep(20);
		}
		assertTrue(group.getEnabled());
		handler.close();
	}
}
