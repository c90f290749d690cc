/*
 * Drives chat windows end to end on a live event bus, which startBus builds once from an in-memory
 * extension registry before open asks the chat controller for a window. Tests type into the send
 * area and press Enter through a synthetic key event, then read what the window posted from queues
 * filled by listen. Incoming traffic is either handed straight to ChatWindowEventHandler on the
 * test thread or posted on the bus. The fakes write into shared static state: history records the
 * transcript calls, status feeds every fake person's presence, and annotated collects the words
 * offered to the annotation provider.
 */
package com.ibm.collaboration.realtime.chatwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.annotate.AnnotationProvider;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingServiceMgr;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.LiveTextProvider;
import com.ibm.rcp.annotation.ui.browser.LiveTextBrowserEnabler;
import com.ibm.rcp.content.IDocumentContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * Every test shares one registry, service hub and message processor, so each opens its own
 * conversation id so that the windows do not find one another.
 */
class ImChatWindowHandlerTest {

	/** What the chat history (the chat logging service and its transcripts) was asked to do. */
	static final List<String> history = Collections.synchronizedList(new ArrayList<String>());

	/** The people's status codes (0, signed out, unless set here). */
	static final Map<String, Integer> status = new ConcurrentHashMap<String, Integer>();

	/** The words the annotation providers were offered. */
	static final List<String> annotated = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * The cast from the Object returned by Proxy.newProxyInstance to T cannot be checked, hence
	 * the suppression.
	 */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
		// Every interface method is answered by name alone; for a method with no parameters the
		// proxy passes args as null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			Object answered = answer.apply(m.getName(), args);
			// A null answer for a primitive boolean return would fail on unboxing, so such methods
			// answer FALSE unless the lambda says otherwise.
			return answered == null && m.getReturnType() == boolean.class ? Boolean.FALSE : answered;
		});
	}

	/** The chat history service of the service hub: it keeps chats automatically. */
	public static class History implements ChatLoggingServiceMgr {
		/**
		 * The given service is ignored; getService builds a fresh fake on each call.
		 */
		public void setService(IChatLoggingService service) {
		}

		public IChatLoggingService getService() {
			// The fake transcript appends "setHeader:", "setFooter:" or "append:" plus its first
			// argument to history, and appends "save" on save, so tests can check both the order
			// and the content of the calls.
			IChatTranscript transcript = fake(IChatTranscript.class, (name, args) -> {
				switch (name) {
				// This meta line must appear just before the title in the saved header, as
				// chatIsKeptInTheHistory checks.
				case "getMetaInfo": return new String[] { "<meta name=\"m\"/>" };
				case "getContentsFile": return new File("log.html");
				case "setHeader": case "setFooter": case "append": history.add(name + ":" + args[0]); return null;
				// The boolean that the list add returns becomes save's result.
				case "save": return history.add(name);
				default: return null;
				}
			});
			// isLogging always answers true, so every window keeps its chat. Any method whose name
			// contains "Transcript" gets the same transcript within this service, and each
			// getService call makes a new one.
			return fake(IChatLoggingService.class, (name, args) -> "isLogging".equals(name) ? Boolean.TRUE
					: name.contains("Transcript") ? transcript : null);
		}

		/**
		 * The preferred service name plays no part; the answer is the same fake every time.
		 */
		public IChatLoggingService getPreferredChatLoggingService(String preferredService) {
			return getService();
		}
	}

	/** An annotation provider (a spell checker) that looks at every word of the text. */
	public static class Words extends AbstractLifecycleManager {
		public Words() {
			super(AnnotationProvider.class);
		}

		protected ILifecycleManaged constructInstance() {
			return new AnnotationProvider(null) {
				public boolean isAnnotatable(IAnnotationProperties properties) {
					// The text is recorded first. A synchronized ArrayList's add returns true, so
					// this always declines the annotation and only the record is left.
					return !annotated.add(properties.getAnnotatedText());
				}

				public String getToolTip(IAnnotationProperties properties) {
					return null;
				}

				public boolean isChangeOnToken() {
					return true;
				}

				public void dispose() {
				}
			};
		}
	}

	/** The client's live text provider, on the platform's annotator. */
	public static class LiveText implements LiveTextProvider {
		public void showAnnotationsDialog(Browser browser) {
		}

		public String annotateText(String text) {
			// Plain text and HTML both go through the platform's HTML annotator, which produces
			// the person links that namesInChatAreLiveText reads.
			return LiveTextBrowserEnabler.annotateHtmlText(text);
		}

		public String annotateHTML(String text) {
			return LiveTextBrowserEnabler.annotateHtmlText(text);
		}
	}

	/**
	 * Each person is a proxy. getId is the contact id with "uid:" in front, so "bob" gives
	 * "uid:bob", and the status is read from the shared status map on every call.
	 */
	static Person person(String contactId, String name) {
		return (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class[] { Person.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "getContactId": return contactId;
					case "getId": return "uid:" + contactId;
					case "getDisplayName": return name;
					case "getStatus": return status.getOrDefault(contactId, 0);
					case "getCommunityId": return "community";
					// Equality is identity while the hash comes from the contact id, so two
					// person() calls for the same contact are never equal.
					case "hashCode": return contactId.hashCode();
					case "equals": return proxy == args[0];
					default: return null;
					}
				});
	}

	/**
	 * The event bus the chat windows post to, started once, on a registry of the part's plug-in.xml,
	 * contributed chat actions, the chat history service and an annotation provider.
	 */
	static synchronized void startBus() throws Exception {
		// Later calls return here. The method is synchronized, so the registry provider and the
		// processor are set up only once.
		if (MessageProcessor.isStarted()) {
			return;
		}
		// The same token is passed to createRegistry and to every addContribution, because the
		// registry accepts contributions only with its master token.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The path is relative to the working directory, so the tests must run from the module
		// folder; the contributions are not persisted.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.chat.logging"), false, "chat", null, token);
		// These four extension points would otherwise come from the core plug-ins, and the
		// services, listeners and annotation managers below need them to exist.
		String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.core.services\" name=\"s\"/>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.core.serviceListeners\" name=\"l\"/>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener\" name=\"m\"/>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.annotate.lifecycleManagers\" name=\"a\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "points", null, token);
		// The record action shows for every chat. The three group-only actions, two of them with
		// long names, show only in multi-partner chats such as the two-partner window of the size
		// test.
		String extensions = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.chatwindow.chatAction\">"
				+ "<chatAction id=\"rec\" displayName=\"Record\" class=\"" + ChatWindowExtensionsTest.Record.class.getName() + "\"/>"
				+ "<chatAction id=\"grp\" displayName=\"Group\" showsFor=\"multi\" class=\"" + ChatWindowExtensionsTest.GroupOnly.class.getName() + "\"/>"
				+ "<chatAction id=\"long1\" displayName=\"An action of the group chats with a long name\" showsFor=\"multi\" class=\""
				+ ChatWindowExtensionsTest.GroupOnly.class.getName() + "\"/>"
				+ "<chatAction id=\"long2\" displayName=\"Another action of the group chats with a long name\" showsFor=\"multi\" class=\""
				+ ChatWindowExtensionsTest.GroupOnly.class.getName() + "\"/>"
				+ "</extension>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.services\">"
				+ "<service type=\"" + ChatLoggingServiceMgr.SERVICE_TYPE + "\" impl=\"" + History.class.getName() + "\"/>"
				+ "<service type=\"" + LiveTextProvider.class.getName() + "\" impl=\"" + LiveText.class.getName() + "\"/></extension>"
				+ "<extension point=\"com.ibm.collaboration.realtime.annotate.lifecycleManagers\">"
				+ "<lifecycleManager class=\"" + Words.class.getName() + "\"/></extension>"
				+ "</plugin>";
		registry.addContribution(new ByteArrayInputStream(extensions.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Code that asks RegistryFactory for the default registry now sees this one; the isStarted
		// guard keeps the provider from being set twice.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The hub is initialized after the provider, so the chat history and live text services it
		// reads come from the test extensions.
		ServiceHub.init();
		// The processor starts last, once every listener extension can be found.
		new MessageProcessor().start();
	}

	static ImChatWindowHandler open(String conversationId, String... partners) throws Exception {
		startBus();
		ImChatWindowPartner[] remotes = new ImChatWindowPartner[partners.length];
		for (int i = 0; i < partners.length; i++) {
			// The display name is the upper-cased contact id, so "dora" becomes "DORA", the name
			// the history title expects.
			remotes[i] = new ImChatWindowPartner(person(partners[i], partners[i].toUpperCase()));
		}
		// The local person is "me", shown as "Me", which gives sent lines their "Me: " prefix.
		return ImChatPlugin.getDefault().getImChatController().openChatWindow(Display.getDefault(), conversationId,
				"community", new ChatWindowPartner(person("me", "Me")), remotes);
	}

	/**
	 * Each call registers a new adapter and never removes it, so adapters from earlier tests keep
	 * filling their own queues. Only the returned queue is read.
	 */
	static BlockingQueue<MessageEvent> listen(MessageEventCode... codes) {
		BlockingQueue<MessageEvent> posted = new LinkedBlockingQueue<MessageEvent>();
		MessageEventAdapter bus = new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				return posted.add(e);
			}
		};
		for (MessageEventCode code : codes) {
			MessageProcessor.getInstance().registerEventListener(code, bus);
		}
		return posted;
	}

	/**
	 * The text is set first, and then a VerifyKey event with CR is sent straight to the send
	 * area's listeners, as an Enter keystroke would be, without needing real input.
	 */
	static void press(ImChatWindowHandler handler, String text) {
		handler.getSendArea().setText(text);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		handler.getSendArea().notifyListeners(ST.VerifyKey, enter);
	}

	@Test
	void chatSendsToAndReceivesFromTheAdaptersConversation() throws Exception {
		ImChatWindowHandler handler = open("conv1", "bob");
		BlockingQueue<MessageEvent> sent = listen(MessageEventConstants.ImTextSend, MessageEventConstants.ImTextConnectionClose,
				MessageEventConstants.ImWindowClosed);
		// The window is found both by its conversation id and by community plus partner id.
		assertSame(handler, ImChatPlugin.getChatWindow("conv1"));
		assertSame(handler, ImChatPlugin.getDefault().getImChatController().findChatWindow("community", "bob"));
		assertEquals("bob", handler.getParticipants()[0].getContactId()); // the partners alone: the share and call actions add the local person
		assertEquals(1, handler.getParticipants().length);

		press(handler, "hello");
		// Each poll waits at most five seconds for the event the window posts after Enter.
		MessageEvent send = sent.poll(5, TimeUnit.SECONDS);
		assertEquals("conv1", send.getProperty("conversationID"));
		assertEquals("bob", send.getProperty("partnerID"));
		assertEquals("uid:bob", send.getProperty("partnerUID")); // how recent contacts find the partner
		assertEquals("hello", send.getProperty("text"));
		// Sending clears the send area.
		assertEquals("", handler.getSendArea().getText());

		MessageEvent received = new MessageEvent(MessageEventConstants.ImTextReceived);
		received.setProperty("conversationID", "conv1");
		received.setProperty("text", "hi <there>");
		// The received event goes straight to the GUI handler on the test thread, so it is shown
		// before the next line runs.
		new ChatWindowEventHandler().guiHandleMessageEvent(received);
		// The received event carries only the conversation and the text, so its line has an empty
		// sender before the colon.
		assertEquals("Me: hello\n: hi <there>", handler.getTranscriptArea().getText());
		// The widget shows the raw text, but the stored contents hold it HTML-escaped.
		assertTrue(handler.getTranscriptArea().getContents().contains("hi &lt;there&gt;"));

		handler.close();
		assertNull(ImChatPlugin.getChatWindow("conv1"));
		// Closing the window posts two events, whose order is not fixed, so they are polled first
		// and told apart by code.
		MessageEvent one = sent.poll(5, TimeUnit.SECONDS), two = sent.poll(5, TimeUnit.SECONDS); // in either order
		MessageEvent closed = one.matches(MessageEventConstants.ImWindowClosed) ? one : two; // heard by the open-window count, rejoin monitor, recent contacts
		assertTrue((closed == one ? two : one).matches(MessageEventConstants.ImTextConnectionClose));
		assertTrue(closed != null && closed.matches(MessageEventConstants.ImWindowClosed));
		assertEquals("conv1", closed.getProperty("conversationID"));
	}

	/**
	 * A chat the adapter opens with a partner who is offline (offlineChat) sends its lines on the
	 * offline channel: it opens the channel, each line goes out as offline text, a failed line shows
	 * the adapter's error and opens the channel again, a line to the partner back online goes out
	 * live, and the window's close closes the channel.
	 */
	@Test
	void offlineChatSendsOnTheOfflineChannel() throws Exception {
		ImChatWindowHandler handler = open("conv-offline", "dan");
		BlockingQueue<MessageEvent> sent = listen(MessageEventConstants.OfflineImOpen, MessageEventConstants.ImOfflineTextSend,
				MessageEventConstants.ImTextSend, MessageEventConstants.OfflineImClose);
		// Only a successful open flagged offlineChat turns the window to the offline channel, and
		// the window answers at once with OfflineImOpen.
		MessageEvent opened = new MessageEvent(MessageEventConstants.ImTextConnectionOpenSuccess);
		opened.setProperty("conversationID", "conv-offline");
		opened.setProperty("offlineChat", Boolean.TRUE);
		new ChatWindowEventHandler().guiHandleMessageEvent(opened);
		MessageEvent open = sent.poll(5, TimeUnit.SECONDS);
		assertTrue(open.matches(MessageEventConstants.OfflineImOpen));
		assertEquals("dan", open.getProperty("partnerID"));
		assertEquals("community", open.getProperty("communityID"));

		press(handler, "while you were out");
		MessageEvent line = sent.poll(5, TimeUnit.SECONDS);
		assertTrue(line.matches(MessageEventConstants.ImOfflineTextSend));
		assertEquals("conv-offline", line.getProperty("conversationID"));
		assertEquals("community", line.getProperty("communityID"));
		assertEquals("while you were out", line.getProperty("text"));

		MessageEvent failed = new MessageEvent(MessageEventConstants.ImOfflineTextSendFailed);
		failed.setProperty("conversationID", "conv-offline");
		failed.setProperty("errorMsg", "not kept");
		// A failed offline line shows the error text at the end of the transcript and sends a
		// second OfflineImOpen.
		new ChatWindowEventHandler().guiHandleMessageEvent(failed);
		assertTrue(handler.getTranscriptArea().getText().endsWith("not kept"));
		assertTrue(sent.poll(5, TimeUnit.SECONDS).matches(MessageEventConstants.OfflineImOpen));

		// The fake person reads this map on every getStatus call, so the next send sees dan as
		// online.
		status.put("dan", 1); // signed in again: the adapter rejoins the chat, which goes on live
		press(handler, "welcome back");
		assertTrue(sent.poll(5, TimeUnit.SECONDS).matches(MessageEventConstants.ImTextSend));

		handler.close();
		assertTrue(sent.poll(5, TimeUnit.SECONDS).matches(MessageEventConstants.OfflineImClose));
		// The empty queue shows that nothing beyond the four expected events was posted after
		// close.
		assertTrue(sent.isEmpty());
	}

	/** A one-to-one chat the adapter turns into a group chat talks to the group. */
	@Test
	void chatTurnedIntoGroupChatSendsToTheGroup() throws Exception {
		ImChatWindowHandler handler = open("conv-group", "erin");
		BlockingQueue<MessageEvent> sent = listen(MessageEventConstants.ManyToManyTextSend);
		MessageEvent created = new MessageEvent(MessageEventConstants.ManyToManyCreateSuccess);
		created.setProperty("conversationID", "conv-group");
		created.setProperty("placeID", "place-1");
		// A successful many-to-many create event carries the place id that later group sends must
		// use.
		new ChatWindowEventHandler().guiHandleMessageEvent(created);
		assertTrue(handler.isMultiChat());

		press(handler, "hello all");
		MessageEvent send = sent.poll(5, TimeUnit.SECONDS);
		// The group send is addressed by the place from the create event, not by a partner.
		assertEquals("place-1", send.getProperty("placeID"));
		assertEquals("hello all", send.getProperty("text"));
		MessageEvent received = new MessageEvent(MessageEventConstants.ManyToManyTextReceived);
		received.setProperty("conversationID", "conv-group");
		received.setProperty("text", "hi");
		new ChatWindowEventHandler().guiHandleMessageEvent(received);
		assertTrue(handler.getTranscriptArea().getText().endsWith(": hi"));
		handler.close();
	}

	/** The chat is kept in the chat history: a saved transcript's head and foot, its lines, saved on close. */
	@Test
	void chatIsKeptInTheHistory() throws Exception {
		// history is shared and every window in the class writes to it, so it is cleared before
		// this chat opens.
		history.clear();
		ImChatWindowHandler handler = open("conv-kept", "dora");
		press(handler, "to keep");
		handler.close();
		// Calls come in a fixed order: the header is first, the footer second, then the lines, and
		// save last.
		assertTrue(history.get(0).startsWith("setHeader:<html"), history.get(0));
		assertTrue(history.get(0).contains("<meta name=\"m\"/><title>Chat with DORA</title>"), history.get(0));
		assertEquals("setFooter:</div></body></html>", history.get(1));
		assertTrue(history.get(2).startsWith("append:") && history.get(2).contains("to keep"));
		assertEquals("save", history.get(history.size() - 1));
	}

	/** A chat still open when the client exits is closed before the workbench goes down, and so kept. */
	@Test
	void chatOpenAtExitIsKeptInTheHistory() throws Exception {
		history.clear();
		ImChatWindowHandler handler = open("conv-exit", "eve");
		press(handler, "still open");
		// preShutdown answers true to let the exit go on, after it has closed the open window and
		// so saved its transcript.
		assertTrue(ImChatPlugin.getDefault().getImChatController().preShutdown(null, false));
		assertTrue(handler.getShell().isDisposed());
		assertEquals("save", history.get(history.size() - 1));
	}

	/** "Do Not Save This Chat" from someone in the chat: the chat is not kept. */
	@Test
	void chatSomeoneAsksNotToSaveIsNotKept() throws Exception {
		history.clear();
		ImChatWindowHandler handler = open("conv-nosave", "dora");
		MessageEvent command = new MessageEvent(MessageEventConstants.ImTextReceived);
		command.setProperty("conversationID", "conv-nosave");
		command.setProperty("msgType", "data");
		command.setProperty("msgSubtype", "command");
		// A data message with the command subtype and this one byte is the case under test; the
		// only check is that save never reaches history.
		command.setProperty("bytes", new byte[] { (byte) 0x86 });
		new ChatWindowEventHandler().guiHandleMessageEvent(command);
		handler.close();
		assertFalse(history.contains("save"));
	}

	/** The send area is annotated (spelling, emoticon shortcuts) as the user types. */
	@Test
	void sendAreaTextIsAnnotatedAsTyped() throws Exception {
		ImChatWindowHandler handler = open("conv-words", "fay");
		// The trailing space ends the last word, and the check runs at once, so the annotation
		// happens inside setText.
		handler.getSendArea().setText("speling matters ");
		assertTrue(annotated.contains("speling"));
		handler.close();
	}

	/** An emoticon in the send area shows as its picture and goes out as its shortcut; a received one shows as its picture. */
	@Test
	void emoticonsShowAsTheirPictures() throws Exception {
		ImChatWindowHandler handler = open("conv-smile", "gus");
		Display display = Display.getDefault();
		// A blank 16 by 16 image is returned as the display picture in place of loading smile.png.
		Image smile = new Image(display, 16, 16);
		handler.getSendArea().setText("hi ");
		handler.getSendArea().setCaretOffset(3);
		// The object goes in at offset 3, just after "hi ".
		handler.embedObject(new ImageFileEmbeddable("smile.png", "<img src=\"smile.png\" alt=\"Smile\" keybrd=\":-)\"/>", ":-)", "Smile") {
			public Image createDisplayImage() {
				return smile;
			}
		});
		// In the widget text the picture takes one U+FFFC character. The plain text gives its
		// keyboard shortcut and the mixed content gives its img tag.
		assertEquals("hi \uFFFC", handler.getSendArea().getText());
		assertEquals("hi :-)", handler.getSendArea().getPlainText());
		assertEquals("hi <img src=\"smile.png\" alt=\"Smile\" keybrd=\":-)\"/>", handler.getSendArea().getMixedContent());

		File png = File.createTempFile("smile", ".png");
		ImageLoader loader = new ImageLoader();
		// A 12 by 10 image, 24 bits deep with a direct palette, is written so its width can be
		// recognized on the transcript.
		loader.data = new ImageData[] { new ImageData(12, 10, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000)) };
		loader.save(png.getPath(), SWT.IMAGE_PNG);
		handler.appendReceived("Gus", "see <img src=\"" + png.toURI() + "\" alt=\"Smile\"/> ok", true);
		String text = handler.getTranscriptArea().getText();
		assertEquals("Gus: see \uFFFC ok", text);
		// A glyph width of 12, the file's width and not the 16 of the blank image, shows the
		// received picture was loaded from the file URI.
		assertEquals(12, handler.getTranscriptArea().getStyledText().getStyleRangeAtOffset(text.indexOf('\uFFFC')).metrics.width);
		handler.close();
		smile.dispose();
	}

	/** A chat window opens with room for its transcript and is never narrower than its tool bar. */
	@Test
	void windowOpensWithRoomAndShowsItsWholeToolBar() throws Exception {
		// Two partners make this a group chat, so the group-only actions join the tool bar.
		ImChatWindowHandler handler = open("conv-room", "hal", "ida");
		Rectangle bounds = handler.getShell().getBounds();
		int toolBar = handler.getToolBarManager().getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		assertTrue(bounds.width >= toolBar && toolBar > 480, bounds + " " + toolBar);
		// The minimum width equals the opening width, so the window cannot shrink below its tool
		// bar.
		assertEquals(bounds.width, handler.getShell().getMinimumSize().x);
		assertTrue(bounds.height >= 400 && bounds.x > 0 && bounds.y > 0, bounds.toString());
		handler.close();
	}

	/** A name in a chat is live text: it shows as a link that carries the name for the person actions. */
	@Test
	void namesInChatAreLiveText() throws Exception {
		ImChatWindowHandler handler = open("conv-live", "kim");
		handler.appendReceived("Kim", "please call Bob Baker today", false);
		StyledText text = handler.getTranscriptArea().getStyledText();
		StyleRange name = text.getStyleRangeAtOffset(text.getText().indexOf("Bob Baker"));
		// The name's style range carries document content whose "person.name" property is the
		// matched name.
		assertEquals("Bob Baker", ((IDocumentContent) name.data).getProperties().getProperty("person.name"));
		// The offset of "Baker" plus 4 is its last letter, and it falls in the same style range as
		// the name's start, so the link covers both words.
		assertSame(name.data, text.getStyleRangeAtOffset(text.getText().indexOf("Baker") + 4).data);
		// Text outside the name has no style range at all.
		assertNull(text.getStyleRangeAtOffset(text.getText().indexOf(" today")));
		assertNull(text.getStyleRangeAtOffset(text.getText().indexOf("please")));
		handler.close();
	}

	/** A file refused when the text is sent (too large) goes out neither as a file nor as its name. */
	@Test
	void refusedFileIsNotSentAsItsName() throws Exception {
		ImChatWindowHandler handler = open("conv-file", "jon");
		BlockingQueue<MessageEvent> sent = listen(MessageEventConstants.ImTextSend);
		handler.getSendArea().setText("see ");
		handler.getSendArea().setCaretOffset(4);
		// With run doing nothing, the file is never accepted, so the embeddable stays in the send
		// area as the file's name.
		handler.embedObject(new FileEmbeddable("/tmp/big.iso", false) {
			public void run() { // refused: it stays in the send area
			}
		});
		assertEquals("see big.iso", handler.getSendArea().getText());
		handler.sendFromSendArea();
		// Only the typed text goes out, without the refused file's name, and the send area is
		// still cleared.
		assertEquals("see ", sent.poll(5, TimeUnit.SECONDS).getProperty("text"));
		assertEquals("", handler.getSendArea().getText());
		handler.close();
	}

	/** A received line that a pre-callback takes off the bus (a file transfer's control message) is not shown. */
	@Test
	void lineTakenOffTheBusIsNotShown() throws Exception {
		ImChatWindowHandler handler = open("conv-control", "kim");
		MessageEventPreCallback control = new MessageEventPreCallback() {
			public boolean beforeProcessing(MessageEvent e) {
				// A false answer takes the event off the bus before any listener sees it; every
				// other received text goes on.
				return !String.valueOf(e.getProperty("text")).startsWith("/filetransfer/action");
			}

			public MessageEvent[] getMessageEventFilter() {
				return new MessageEvent[] { new MessageEvent(MessageEventConstants.ImTextReceived) };
			}

			public String getSource() {
				return "test";
			}
		};
		MessageProcessor.getInstance().registerEventCallback(control);
		// Unlike the other tests, these events go through the bus, so the pre-callback sees them.
		for (String text : new String[] { "/filetransfer/action <java/>", "after" }) {
			MessageEvent received = new MessageEvent(MessageEventConstants.ImTextReceived);
			received.setProperty("conversationID", "conv-control");
			received.setProperty("text", text);
			MessageProcessor.getInstance().postMessageEvent(received);
		}
		// Display events are pumped for up to ten seconds until "after" shows, with a sleep
		// whenever none are waiting.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !handler.getTranscriptArea().getText().contains("after")) {
			if (!Display.getDefault().readAndDispatch())
				Thread.sleep(20);
		}
		// The callback is removed before the assertion, so a failure cannot leave it filtering
		// later tests.
		MessageProcessor.getInstance().deRegisterEventCallback(control);
		// Only the second line is shown, with an empty sender, as in the first test.
		assertEquals(": after", handler.getTranscriptArea().getText());
		handler.close();
	}
}
