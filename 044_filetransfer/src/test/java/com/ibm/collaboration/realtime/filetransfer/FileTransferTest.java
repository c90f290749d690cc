/*
 * Runs file transfers end to end outside the OSGi framework: two users sign in to an in-process
 * CommunityServer on a free port, and the person and community services are dynamic proxies.
 * Reflection patches the Eclipse runtime so the plug-in reads only preference defaults, while SWT
 * events are pumped whenever a test waits. The registry, message bus, plugin field and PolicyCache
 * entries are set once and stay for later tests.
 */
package com.ibm.collaboration.realtime.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.core.internal.runtime.DataArea;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.runtime.MetaDataKeeper;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowPartner;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.filetransfer.rtc.FileTransferListener;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import communityserver.CommunityServer;

/**
 * Two people signed in to the community server stand-in on a free loopback port: one sends a file
 * from the chat window, the other accepts it in the panel the invitation brings.
 */
class FileTransferTest {

	/**
	 * Only the transfer test starts a server, so it stays null for the others and tearDown skips
	 * it.
	 */
	private CommunityServer server;

	@AfterEach
	void tearDown() throws Exception {
		if (server != null)
			server.stop();
	}

	private RtcSession session(String user, String password, int port) throws Exception {
		// The cast requires the registered session provider to implement IRtcSessionProvider2.
		IRtcSessionProvider2 provider = (IRtcSessionProvider2) ServiceHub.getService(IRtcSessionProvider.SVC_TYPE);
		SigninInfo info = provider.getSigninInfo("community");
		info.setHostName("127.0.0.1");
		info.setSigninName(user);
		info.setPassword(password.toCharArray());
		info.setConnectionInfo(new ConnectionInfo((short) port));
		RtcSession session = provider.getRtcSession(info);
		// Sign-in events may arrive on another thread, and the blocking queue hands them to the
		// test thread in order.
		LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		session.addSigninListener(new SigninListener() {
			public void signedIn(SigninEvent event) { events.add("in"); }
			public void signedOut(SigninEvent event) { events.add("out"); }
		});
		session.signIn();
		// poll returns null after 10 seconds without an event, and a first event of out also fails
		// the check.
		assertEquals("in", events.poll(10, TimeUnit.SECONDS));
		return session;
	}

	/** The people of a community as the people service hands them out. */
	private static Person person(String id, String name, String communityId) {
		// Answers by method name: the id doubles as contact id, equality is by identity and the
		// hash comes from the id. Other boolean methods answer false and everything else null, so
		// a method returning another primitive type would throw NullPointerException on unboxing.
		return (Person) Proxy.newProxyInstance(PersonInternal.class.getClassLoader(), new Class<?>[] { PersonInternal.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getContactId": case "getId": return id;
					case "getDisplayName": case "getName": return name;
					case "getCommunityId": return communityId;
					case "getPresentityKey": return new PresentityKey(id);
					case "getCapabilitiesList": return new CapabilitiesList();
					case "hashCode": return id.hashCode();
					case "equals": return p == a[0];
					case "toString": return name;
					default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	/** The community service: one signed-in community per user, holding that user's session. */
	private static void communities(RtcSession alice, RtcSession bob) throws Exception {
		// Only getCommunityInternal is answered. A community id of "alice" gets Alice's session
		// and any other id gets Bob's, which is how FileTransferListener("bob") reaches Bob's
		// session.
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE, Proxy.newProxyInstance(
				CommunityServiceInternal.class.getClassLoader(), new Class<?>[] { CommunityServiceInternal.class },
				(p, m, a) -> {
					if (!m.getName().equals("getCommunityInternal"))
						return null;
					RtcSession session = "alice".equals(a[0]) ? alice : bob;
					// Each community hands out its session and meeting service, answers true to
					// every boolean method and null to the rest.
					return Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(), new Class<?>[] { CommunityInternal.class },
							(p2, m2, a2) -> m2.getName().equals("getMeetingService") ? session.getMeetingService()
									: m2.getName().equals("getRtcSession") ? session
											: m2.getReturnType() == boolean.class ? Boolean.TRUE : null);
				}));
	}

	/**
	 * Pumps SWT events until the condition holds or 15 seconds pass, because work posted to the
	 * display runs only while events are dispatched. readAndDispatch returns false when nothing is
	 * pending, and sleep then waits for the next event.
	 */
	private static void waitFor(Display display, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Depth-first search of the control tree for the first control of the type. A null text takes
	 * the first such control, while a given text can only match a Button, since other controls are
	 * compared against null.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || text.equals(c instanceof Button ? ((Button) c).getText() : null)))
				return type.cast(c);
			if (c instanceof Composite) {
				T found = find((Composite) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The extension registry of the parts the bus and the sessions read (set once for the tests of this part). */
	static void registry() throws Exception {
		// The early return matters, because the default registry provider can be set only once and
		// a second setDefaultRegistryProvider would fail.
		if (RegistryFactory.getRegistry() != null)
			return;
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("../051_internal/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.internal"), false, "internal", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	/** The message bus, started once for the tests of this part. */
	static void bus() throws Exception {
		// The registry comes first because the message bus reads extensions from it. The started
		// check makes repeated calls across tests harmless.
		registry();
		if (!MessageProcessor.isStarted())
			new MessageProcessor().start();
	}

	/** The part's plug-in, outside the framework: every preference reads its default. */
	static void plugin() throws Exception {
		// Each four-argument getter of IPreferencesService takes (qualifier, key, default,
		// contexts), so returning a[2] yields the default: getBoolean("q", "k", true, null) gives
		// true. Other calls return null.
		registry();
		// Outside the framework there are no preference services: every preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class }, (p, m, a) -> m.getName().startsWith("get") && a != null && a.length == 4 ? a[2] : null);
		// The platform's preferences tracker is replaced by one over a do-nothing BundleContext
		// that always hands out the defaults proxy.
		Field tracker = InternalPlatform.class.getDeclaredField("preferencesTracker");
		tracker.setAccessible(true);
		tracker.set(InternalPlatform.getDefault(), new ServiceTracker<Object, Object>((BundleContext) Proxy.newProxyInstance(
				BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null),
				FrameworkUtil.createFilter("(objectClass=*)"), null) {
			public Object getService() {
				return defaults;
			}
		});
		// The static plugin instance becomes a subclass that reports PLUGIN_ID as its id, so
		// nothing needs a running bundle.
		Field plugin = FiletransferPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new FiletransferPlugin() {
			public String getId() {
				return PLUGIN_ID;
			}
		});
	}

	@Test
	void fileGoesThroughTheServerToThePartnerWhoAccepts() throws Exception {
		plugin();
		// The server reads users from keys of the form <user>.password and <user>.name.
		Properties users = new Properties();
		users.setProperty("alice.password", "pw");
		users.setProperty("alice.name", "Alice");
		users.setProperty("bob.password", "pw2");
		users.setProperty("bob.name", "Bob");
		server = new CommunityServer(users, null, "localhost");
		// start(0) binds a free port and returns it, and both sessions sign in there.
		int port = server.start(0);
		RtcSession alice = session("alice", "pw", port);
		RtcSession bob = session("bob", "pw2", port);
		communities(alice, bob);
		// The policy is cached under Alice's community id "alice", the community her window's
		// people carry.
		PolicyCache.getInstance().addPolicy("alice", new Policy("AllowFileTransfer", Boolean.TRUE, (byte) 0));

		// Bob's side: the invitation handler puts a receiving panel on the bus
		bus();
		LinkedBlockingQueue<FileTransferAddOn> offered = new LinkedBlockingQueue<FileTransferAddOn>();
		// Collects each file-transfer panel posted to the pop-up add-on topic, which is how the
		// offer reaches Bob's side.
		MessageProcessor.getInstance().registerEventListener(ImChatPlugin.PopupAddon, new MessageEventListenerInf() {
			public void processEvent(MessageEvent event) {
				offered.add((FileTransferAddOn) event.getProperty("addon"));
			}

			public boolean canBeConsumed() {
				return false;
			}
		});
		// Listens for offers in community "bob", which the community proxy maps to Bob's session.
		new FileTransferListener("bob");

		File sent = File.createTempFile("report", ".txt");
		sent.deleteOnExit();
		// Each byte is i*7 reduced mod 256, e.g. index 37 gives 259, stored as 3, so a lost,
		// reordered or altered block shows in the final comparison.
		byte[] data = new byte[50000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(sent.toPath(), data);

		Display display = Display.getDefault();
		ImChatWindowHandler aliceWindow = ImChatPlugin.getDefault().getImChatController().openChatWindow(display, "conv-a", "alice",
				new ChatWindowPartner(person("alice", "Alice", "alice")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("bob", "Bob", "alice")) });
		// Send File puts the file into the send area; Send sends it, and no chat line of its name
		FileEmbeddable file = SendFileAction.createEmbeddable(aliceWindow, sent.getPath());
		aliceWindow.embedObject(file);
		aliceWindow.embedObject(SendFileAction.createMultiEmbeddable(aliceWindow, new ArrayList<Object>(List.of(file))));
		assertEquals(file.getFileName(), aliceWindow.getSendArea().getText()); // the name shows once
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// A carriage return sent as VerifyKey to the send area triggers sending, as pressing Enter
		// would.
		aliceWindow.getSendArea().notifyListeners(ST.VerifyKey, enter);
		assertTrue(aliceWindow.hasActivity(FileTransferAddOn.ACTIVITY));
		// The transfer is under way and the transcript stays empty, since sending a file adds no
		// chat line with its name.
		assertEquals("", aliceWindow.getTranscriptArea().getText());

		// The offer crosses the server asynchronously, so the display is pumped until the listener
		// has queued the panel.
		waitFor(display, () -> !offered.isEmpty());
		ImChatWindowHandler bobWindow = ImChatPlugin.getDefault().getImChatController().openChatWindow(display, "conv-b", "bob",
				new ChatWindowPartner(person("bob", "Bob", "bob")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("alice", "Alice", "bob")) });
		bobWindow.createPopupMessageArea(offered.poll());
		File folder = Files.createTempDirectory("received").toFile();
		// The first Text found depth-first is taken as the destination folder field.
		find(bobWindow.getShell(), Text.class, null).setText(folder.getPath());
		Button accept = find(bobWindow.getShell(), Button.class, Messages.Accept);
		// the offer's panel shows all its rows, Accept included
		assertTrue(accept.getBounds().y + accept.getBounds().height <= accept.getParent().getSize().y, accept.getBounds() + " in " + accept.getParent().getSize());
		// Firing Selection directly acts as a click without needing a mouse.
		accept.notifyListeners(SWT.Selection, null);

		File received = new File(folder, sent.getName());
		// Waits until the received file has all 50000 bytes and the sender's transfer activity has
		// ended.
		waitFor(display, () -> received.length() == data.length && !aliceWindow.hasActivity(FileTransferAddOn.ACTIVITY));
		assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(received.toPath())));
		received.delete();
		folder.delete();
	}

	@Test
	void batchWithAnExcludedTypeAfterTheFirstFileIsRefused() throws Exception {
		plugin();
		bus();
		// All four policies are cached under community id "carol", with exe as the one excluded
		// file type.
		for (Policy policy : new Policy[] { new Policy("AllowFileTransfer", Boolean.TRUE, (byte) 0),
				new Policy("AllowP2pFileTransfer", Boolean.TRUE, (byte) 0),
				new Policy("im.allowTransferringMultipleFilesAndFolders", Boolean.TRUE, (byte) 0),
				new Policy("ExcludedFileTypes", "exe", (byte) 0) })
			PolicyCache.getInstance().addPolicy("carol", policy);
		File folder = Files.createTempDirectory("batch").toFile();
		File notes = new File(folder, "notes.txt");
		File tool = new File(folder, "tool.exe");
		Files.write(notes.toPath(), new byte[] { 1 });
		Files.write(tool.toPath(), new byte[] { 2 });

		Display display = Display.getDefault();
		ImChatWindowHandler window = ImChatPlugin.getDefault().getImChatController().openChatWindow(display, "conv-c", "carol",
				new ChatWindowPartner(capablePerson("carol", "Carol")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(capablePerson("dave", "Dave")) });
		FileEmbeddable first = SendFileAction.createEmbeddable(window, notes.getPath());
		FileEmbeddable second = SendFileAction.createEmbeddable(window, tool.getPath());
		window.embedObject(first);
		window.embedObject(second);
		// The batch holds notes.txt first and tool.exe second, so the excluded type comes after an
		// allowed file.
		window.embedObject(SendFileAction.createMultiEmbeddable(window, new ArrayList<Object>(List.of(first, second))));
		// the warning is a modal dialog: note and close it as it opens
		List<String> warnings = new ArrayList<String>();
		// The warning dialog is modal and runs its own event loop inside the send handling. This
		// timer keeps firing there every 100 ms, records each warning dialog and closes it, then
		// re-arms itself.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (Messages.UnsupportedFileTitle.equals(shell.getText())) {
						warnings.add(shell.getText());
						shell.close();
					}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closer);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// The call blocks while the modal warning is open and returns once the timer has closed
		// it.
		window.getSendArea().notifyListeners(ST.VerifyKey, enter);
		// A delay of -1 cancels the pending timer, so the closer stops re-arming itself.
		display.timerExec(-1, closer);

		// Exactly one warning is expected, since each dialog the closer saw would add another
		// entry.
		assertEquals(List.of(Messages.UnsupportedFileTitle), warnings);
		assertTrue(!window.hasActivity(FileTransferAddOn.ACTIVITY));
		notes.delete();
		tool.delete();
		folder.delete();
	}

	/** The transfer set's file can't be opened (its folder is not there): no file is handed on as written. */
	@Test
	void transferSetThatCannotBeWrittenIsNotHandedOn() throws Exception {
		plugin();
		Field bundle = Plugin.class.getDeclaredField("bundle");
		bundle.setAccessible(true);
		// The proxy bundle reports only PLUGIN_ID as its symbolic name and answers every other
		// call with null.
		bundle.set(FiletransferPlugin.getDefault(), Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? FiletransferPlugin.PLUGIN_ID : null));
		// the state folders in a temporary folder
		Field initialized = InternalPlatform.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		// Marking the platform and its metadata area as initialized makes the state location
		// resolve to a fresh temporary folder.
		initialized.set(InternalPlatform.getDefault(), true);
		for (String name : new String[] { "location", "initialized" }) {
			Field field = DataArea.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(MetaDataKeeper.getMetaArea(), name.equals("location") ? new Path(Files.createTempDirectory("state").toString()) : Boolean.TRUE);
		}
		try {
			// The set file's folder "missing" does not exist under that location, so
			// createFileTransferSetXml must return null.
			assertNull(new FileTransferSetWriter("carol", "missing/set.xml").createFileTransferSetXml());
		} finally {
			// The platform flag is reset even if the assertion fails, though the metadata area
			// keeps its temporary location.
			initialized.set(InternalPlatform.getDefault(), false);
		}
	}

	/** A person of community "carol" whose client can take several files at once. */
	private static Person capablePerson(String id, String name) {
		// Wraps a plain person and answers true to every isCapabilitySupported and equals by
		// identity on the outer proxy, while every other call is forwarded to the inner person.
		Person person = person(id, name, "carol");
		return (Person) Proxy.newProxyInstance(PersonInternal.class.getClassLoader(), new Class<?>[] { PersonInternal.class },
				(p, m, a) -> m.getName().equals("isCapabilitySupported") ? Boolean.TRUE
						: m.getName().equals("equals") ? Boolean.valueOf(p == a[0]) : m.invoke(person, a));
	}
}
