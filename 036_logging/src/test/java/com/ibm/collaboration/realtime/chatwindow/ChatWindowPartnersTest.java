/*
 * Checks what a chat window shows of the people in it. One test turns a one-to-one chat into a
 * group chat and checks its title, tool bar and people list. Others cover a declined invitation's
 * line, the business card and person menu, and the join state of group partners. fake builds
 * dynamic proxies that answer from a lambda. person keeps one proxy per contact id, named by the
 * id in capitals, so assertSame can compare persons across windows and services. Most events go
 * straight to ChatWindowEventHandler.guiHandleMessageEvent, and their effect is checked on the
 * next lines.
 */
package com.ibm.collaboration.realtime.chatwindow;

import static com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandlerTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Who a chat is with, and others brought into it. */
class ChatWindowPartnersTest {

	/** The people service finds each person by contact id, named by it in capitals. */
	@BeforeAll
	static void people() throws Exception {
		ImChatWindowHandlerTest.startBus();
		// Every other people-service method answers null, or false where it returns boolean.
		ServiceHub.registerService(PeopleService.SERVICE_TYPE, fake(PeopleServiceInternal.class,
				(name, args) -> "getPerson".equals(name) ? person((String) args[0]) : null));
	}

	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			Object answered = answer.apply(m.getName(), args);
			// Null cannot be unboxed to a primitive boolean, so unanswered boolean methods give
			// false; the answer must itself give a value for any other primitive method that gets
			// called.
			return answered == null && m.getReturnType() == boolean.class ? Boolean.FALSE : answered;
		});
	}

	/**
	 * One proxy per contact id, kept for the whole run, so assertSame holds between a window's
	 * person and one fetched here.
	 */
	static final Map<String, PersonInternal> persons = new HashMap<String, PersonInternal>();

	/**
	 * Synchronized so that concurrent callers share one map entry per id.
	 */
	static synchronized PersonInternal person(String contactId) {
		return persons.computeIfAbsent(contactId, id -> {
			Person named = ImChatWindowHandlerTest.person(id, id.toUpperCase());
			return (PersonInternal) Proxy.newProxyInstance(PersonInternal.class.getClassLoader(), new Class[] { PersonInternal.class },
					(proxy, m, args) -> "equals".equals(m.getName()) ? proxy == args[0]
							: m.getDeclaringClass().isInstance(named) ? m.invoke(named, args)
							: m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		});
	}

	static ImChatWindowHandler openWith(String conversationId, String... partners) {
		ImChatWindowPartner[] remotes = new ImChatWindowPartner[partners.length];
		for (int i = 0; i < partners.length; i++) {
			remotes[i] = new ImChatWindowPartner(person(partners[i]));
		}
		return ImChatPlugin.getDefault().getImChatController().openChatWindow(org.eclipse.swt.widgets.Display.getDefault(),
				conversationId, "community", new ChatWindowPartner(person("me")), remotes);
	}

	/** The window's partner area: the partner's card, or the list of the people in a group chat. */
	static Control partnerArea(ImChatWindowHandler handler) {
		// Relies on the shell's layout: second child, then its first child; a change in how the
		// window is built breaks this lookup.
		return ((Composite) handler.getShell().getChildren()[1]).getChildren()[0];
	}

	static String texts(Table list) {
		// Item texts joined by single spaces, such as "ME BOB CAROL".
		return Arrays.stream(list.getItems()).map(i -> i.getText()).collect(Collectors.joining(" "));
	}

	/**
	 * Invited into a chat (the invitee's window, opened with the inviter), or a one-to-one chat the
	 * adapter turns into a group chat: the window gets the group chat's title, tool bar and the list
	 * of the people in it, keeping its size; Invite others is there in both.
	 */
	@Test
	void chatTurnedIntoGroupChatListsItsPeople() throws Exception {
		ImChatWindowHandler handler = open("conv-three", "bob");
		// Kept to check that the window's height stays the same once it becomes a group chat.
		int height = handler.getShell().getSize().y;
		// Before the change, the one-to-one window has only these two items.
		assertEquals("Record, Invite others", toolBar(handler));
		MessageEvent created = new MessageEvent(MessageEventConstants.ManyToManyCreateSuccess);
		created.setProperty("conversationID", "conv-three");
		// Same conversation id as the open window, so this window is the one turned into a group
		// chat.
		new ChatWindowEventHandler().guiHandleMessageEvent(created);
		MessageEvent entered = new MessageEvent(MessageEventConstants.ManyToManyUserEnterExit);
		entered.setProperty("conversationID", "conv-three");
		entered.setProperty("partnerID", "carol");
		entered.setProperty("action", "enter");
		new ChatWindowEventHandler().guiHandleMessageEvent(entered);
		// Three people: the local user, bob and carol.
		assertEquals("Group chat (3 people)", handler.getShell().getText());
		assertEquals("Record, Group, An action of the group chats with a long name, "
				+ "Another action of the group chats with a long name, Invite others", toolBar(handler));
		assertEquals("Me BOB CAROL", texts((Table) partnerArea(handler)));
		assertEquals(height, handler.getShell().getSize().y);
		// CAROL is the capitalised name the people service set up above gives for carol.
		assertTrue(handler.getTranscriptArea().getText().endsWith("CAROL entered the chat"));
		handler.close();
	}

	/** A call's own place: a group conversation with nobody else in it opens no chat window. */
	@Test
	void groupConversationWithNobodyElseOpensNoWindow() {
		MessageEvent created = new MessageEvent(MessageEventConstants.ManyToManyCreateSuccess);
		created.setProperty("conversationID", "conv-call");
		new ChatWindowEventHandler().guiHandleMessageEvent(created);
		// The create event alone, with no window open for that conversation, leaves none
		// registered.
		assertNull(ImChatPlugin.getChatWindow("conv-call"));
	}

	static String toolBar(ImChatWindowHandler handler) {
		// Item texts joined by ", ", in tool bar order.
		return Arrays.stream(handler.getToolBarManager().getControl().getItems()).map(ToolItem::getText)
				.collect(Collectors.joining(", "));
	}

	/** An invitation someone declines shows in the inviter's chat. */
	@Test
	void declinedInvitationShowsInTheChat() throws Exception {
		ImChatWindowHandler handler = open("conv-declined", "bob");
		MessageEvent declined = new MessageEvent(MessageEventConstants.ManyToManyInviteDeclined);
		declined.setProperty("conversationID", "conv-declined");
		declined.setProperty("partnerID", "carol");
		new ChatWindowEventHandler().guiHandleMessageEvent(declined);
		assertTrue(handler.getTranscriptArea().getText().endsWith("CAROL declined the invitation."),
				handler.getTranscriptArea().getText());
		handler.close();
	}

	/**
	 * The partner shows on a business card, and a person picked in a group chat's list is the one
	 * the person menu acts on.
	 */
	@Test
	void partnerAndParticipantsHaveThePersonMenu() throws Exception {
		// One-element arrays let the lambdas below hand back what they received.
		Object[] card = new Object[1];
		ServiceHub.registerService(BusinessCardService.SERVICE_TYPE, fake(BusinessCardService.class, (name, args) ->
				"getBusinessCard".equals(name) ? fake(BusinessCard.class, (n, a) -> "setLiveName".equals(n) ? card[0] = a[0] : null) : null));
		ISelectionProvider[] menuFor = new ISelectionProvider[1];
		LiveNameContextMenu menu = fake(LiveNameContextMenu.class, (name, args) -> {
			if ("registerContextMenu".equals(name)) {
				// The third argument of registerContextMenu is the selection provider the menu
				// acts on.
				menuFor[0] = (ISelectionProvider) args[2];
			}
			return null;
		});
		ServiceHub.registerService(LiveNameService.SERVICE_TYPE, fake(LiveNameService.class,
				(name, args) -> "createLiveNameContextMenu".equals(name) ? menu : null));
		try {
			ImChatWindowHandler one = openWith("conv-card", "bob");
			// In a one-to-one window the partner area is a business card holding bob's shared
			// proxy.
			assertSame(person("bob"), ((MyBusinessCard) partnerArea(one)).getPerson());
			assertSame(person("bob"), card[0]);
			one.close();

			ImChatWindowHandler group = openWith("conv-list", "bob", "carol");
			Table list = (Table) partnerArea(group);
			assertEquals("ME BOB CAROL", texts(list));
			// Index 2 is carol in "ME BOB CAROL".
			list.setSelection(2);
			// Fires the Selection listeners as a user's pick would, so the menu's provider sees
			// carol.
			list.notifyListeners(org.eclipse.swt.SWT.Selection, null);
			Object picked = ((IStructuredSelection) menuFor[0].getSelection()).getFirstElement();
			assertSame(person("carol"), ((PersonSelection) picked).getPerson());
			assertEquals(Arrays.asList(person("carol")), Arrays.asList(group.getSelectedParticipants()));
			group.close();
		} finally {
			// Unregistered in finally so later tests do not get these fake services.
			ServiceHub.unregisterService(BusinessCardService.SERVICE_TYPE, "");
			ServiceHub.unregisterService(LiveNameService.SERVICE_TYPE, "");
		}
	}

	/** The chat actions (the file transfer's among them) count a partner with join state 1 as in the chat. */
	@Test
	void groupChatPartnersAreInTheChatAsItsActionsReadIt() {
		ImChatWindowHandler handler = openWith("conv-joined", "bob", "carol");
		for (ImChatWindowPartner partner : handler.getRemotePartners()) {
			// The partner's name is the failure message, naming which partner was not joined.
			assertEquals(1, partner.getJoinState(), partner.getName());
		}
		handler.close();
	}
}
