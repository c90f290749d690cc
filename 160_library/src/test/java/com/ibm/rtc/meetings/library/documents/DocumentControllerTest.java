/*
 * Each test runs against a meeting server started in the same process on a local address. It uses
 * an HTTP client that logs in, and a room joined through a dynamic-proxy Session that hands out
 * the real content and document controllers. Items are created through the document creator, and
 * server updates arrive asynchronously, so the tests poll the content controller until they land.
 * The SWT tests pump the display so that work posted with asyncExec runs on the test thread. After
 * each test the dispatcher is stopped first and then the server.
 */
package com.ibm.rtc.meetings.library.documents;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.appkit.image.AbstractSWTCacheImage;
import com.ibm.rtc.meetings.core.appkit.image.ImageCanvas;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtc.meetings.core.content.ContentCreatorFactory;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.library.actions.DownloadAllContentAction;
import com.ibm.rtc.meetings.library.ui.ShareDialogMeetingLibraryComponent;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import meetingserver.MeetingServer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files given to the "Slides" creator become library items of the room for every participant, a
 * picture one that can be shared and shown, and clearing the room empties the library.
 */
class DocumentControllerTest {

	/**
	 * JUnit makes a fresh temporary folder for each test, so the fixed file names chart.png and
	 * notes.txt never collide between tests.
	 */
	@TempDir
	Path dir;
	private MeetingServer server;
	private DefaultCommandDispatcher dispatcher;
	private Session session;
	private ContentController contents;
	private ContentCreatorFactory factory;

	@BeforeEach
	void joinRoom(TestInfo test) throws Exception {
		server = new MeetingServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/server.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/rooms.properties")));
		// Whatever start returns becomes the port of the host URL, and the client and the Session
		// proxy both use that URL.
		String host = "http://127.0.0.1:" + server.start(0);
		dispatcher = new DefaultCommandDispatcher("alice");
		NotificationCenter center = NotificationCenter.getNotificationCenter(test.getDisplayName());
		HttpClientManager client = new HttpClientManager(dispatcher, dispatcher, center);
		client.connect(host, "alice", "alice1", "");
		// A login that does not return status 200 fails the setup, before any controller is made.
		assertEquals(200, client.login(false).statusCode);
		HttpRtcController rtc = new HttpRtcController(3, true, client, center, dispatcher);
		contents = new ContentController();
		DocumentController documents = new DocumentController();
		// The proxy answers only the method names listed below and returns null for any other. The
		// contents and factory fields are read on every call, not once, so a test that reassigns
		// them later changes what getContentController and getContentCreatorFactory answer.
		session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getSpaceId": return "alice-room";
			case "getRtcController": return rtc;
			case "getHttpClientManager": return client;
			case "getHostURL": return host;
			case "getUserName": return "alice@localhost";
			case "getNotificationCenter": return center;
			case "getContentController": return contents;
			case "getContentCreatorFactory": return factory;
			// The document controller is handed out only for its own id, and every other
			// controller id gets null.
			case "getController": return DocumentController.CONTROLLER_ID.equals(args[0]) ? documents : null;
			default: return null;
			}
		});
		// Each controller gets the session through init before start is called, with the content
		// controller set up before the document controller.
		contents.init(session);
		contents.start();
		documents.init(session);
		documents.start();
		// The join is posted; an upload sent before it is refused.
		CountDownLatch joined = new CountDownLatch(1);
		// The listener is registered before join is called, so a Joined notification sent while
		// join is still running is not missed.
		center.addNotificationListener("Joined", n -> joined.countDown());
		rtc.join("alice-room", null, "Alice Archer");
		// This waits at most 10 seconds for the join, and a timeout fails the setup.
		assertTrue(joined.await(10, TimeUnit.SECONDS));
	}

	@AfterEach
	void leave() {
		dispatcher.stop(false);
		server.stop();
	}

	/**
	 * This polls up to 100 times with 100 ms sleeps, so about 10 seconds, and then asserts once
	 * more so that a condition that never holds fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private File picture() throws Exception {
		File png = dir.resolve("chart.png").toFile();
		// The picture is a blank 64 by 48 RGB PNG, and the later checks for a width of 64 rely on
		// this size.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		return png;
	}

	@Test
	void pastedFilesBecomeLibraryItemsAndAPictureIsShown() throws Exception {
		// The text file holds the six bytes of "agenda", which is the length the download test
		// waits for.
		File notes = Files.writeString(dir.resolve("notes.txt"), "agenda").toFile();
		DocumentContentCreator creator = new DocumentContentCreator();
		creator.initialize(session);
		// Both files are passed in one array, and the next line waits for two library items.
		creator.createContent(new Object[] { picture(), notes });

		await(() -> contents.getContentListWithType("Slides").size() == 2);
		DocumentContent chart = null;
		for (Object c : contents.getContentListWithType("Slides")) {
			DocumentContent content = (DocumentContent) c;
			// Only chart.png is expected to be presentable, and the item's name serves as the
			// failure message.
			assertEquals(content.getName().equals("chart.png"), content.isPresentable(), content.getName());
			chart = content.isPresentable() ? content : chart;
		}
		assertNotNull(chart);

		// chart is reassigned in the loop, so the lambda needs this final copy of it.
		final Content shared = chart;
		chart.activateRequest();
		await(() -> contents.getActiveContent() == shared);
		// The slide is fetched the same way SlidesViewer does it, as page 1 through the cache
		// image, and a width of 64 shows the server returns the picture at its own size.
		AbstractSWTCacheImage slide = new AbstractSWTCacheImage(session);
		slide.setUrl(new URL(chart.getSlideUrl(1)));
		slide.load();
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(slide.getImageBytes())).getWidth());
	}

	@Test
	void aFileOfNoSlidesIsNotOfferedForSharingAndTheProjectorDropsThePreviousPicture() throws Exception {
		DocumentContentCreator creator = new DocumentContentCreator();
		creator.initialize(session);
		creator.createContent(new Object[] { picture(), Files.writeString(dir.resolve("notes.txt"), "agenda").toFile() });
		await(() -> contents.getContentListWithType("Slides").size() == 2);
		Content chart = null, notes = null;
		for (Object c : contents.getContentListWithType("Slides")) {
			chart = ((Content) c).getName().equals("chart.png") ? (Content) c : chart;
			notes = ((Content) c).getName().equals("notes.txt") ? (Content) c : notes;
		}
		// the library's Share action is offered for ready content only
		assertTrue(chart.isReady());
		// The text file has no slides, so it never becomes ready and is not offered for sharing.
		assertFalse(notes.isReady());

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			SlidesViewer viewer = new SlidesViewer();
			viewer.createViewer(shell);
			viewer.handleSessionAvailable(session);
			// SlidesViewer returns its ImageCanvas as the drop target, which gives the test the
			// canvas it can inspect.
			ImageCanvas canvas = (ImageCanvas) viewer.getDropTargetControl();
			viewer.renderContent(chart);
			// renderContent fetches in a background job, and showSlide runs through asyncExec, so
			// it runs only while dispatchUntil pumps the display.
			dispatchUntil(display, () -> canvas.getImageSize().getWidth() == 64);
			viewer.renderContent(notes);
			// The text file has no slide image, so showSlide gives the canvas an empty Size in
			// place of the previous picture, and the test waits for a width of 0.
			dispatchUntil(display, () -> canvas.getImageSize().getWidth() == 0);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * readAndDispatch returns false when no event is waiting, and only then does the loop sleep 50
	 * ms. The loop runs at most 200 times before the final assertion.
	 */
	private static void dispatchUntil(Display display, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			if (!display.readAndDispatch()) {
				Thread.sleep(50);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void sharingFromTheLibraryTabOfAnEmptyLibrarySharesNothing() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ShareDialogMeetingLibraryComponent library = new ShareDialogMeetingLibraryComponent();
			library.createComponent(shell, session);
			// Confirming the library tab with no items returns true, and afterwards no content is
			// shared.
			assertTrue(library.handleOkPressed());
			assertFalse(contents.isContentShared());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void clearingTheRoomEmptiesTheLibrary() throws Exception {
		// The instance initializer calls initialize on the anonymous creator before createContent
		// runs on it.
		new DocumentContentCreator() {
			{
				initialize(session);
			}
		}.createContent(picture(), true);
		await(() -> contents.getActiveContent() != null);
		List<?> library = contents.getContentListWithType("Slides");
		// The single library item created above is the room's active content.
		assertSame(library.get(0), contents.getActiveContent());

		// The notification is posted with this test as its source and no data, and the library
		// must then empty itself.
		session.getNotificationCenter().notify(this, "cleanRoom", null);
		await(() -> contents.getContentListWithType("Slides").isEmpty());
		assertFalse(contents.isContentShared());
	}

	@Test
	void aFileChosenInTheAddDialogBecomesALibraryItem() throws Exception {
		DocumentContentCreator creator = new DocumentContentCreator();
		creator.initialize(session);
		// This factory is set after the Session proxy exists, which works because the proxy reads
		// the field on every call.
		factory = new ContentCreatorFactory(session) {
			public IContentCreator getContentCreator(String type) {
				return "Slides".equals(type) ? creator : null;
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			DocumentContentCreatorView view = new DocumentContentCreatorView();
			view.createView(shell, session, true);
			((Text) ((Composite) view.getControl()).getChildren()[1]).setText(picture().getPath());
			view.handleOkPressed();
		} finally {
			shell.dispose();
		}
		await(() -> contents.getContentListWithType("Slides").size() == 1);
		assertEquals("chart.png", ((DocumentContent) contents.getContentListWithType("Slides").get(0)).getName());
	}

	@Test
	void downloadAllSavesTheLibrarysFilesInTheChosenFolder() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("saved"));
		DownloadAllContentAction downloadAll = new DownloadAllContentAction() {
			// The override returns the temporary folder, so the folder dialog never opens.
			protected String chooseFolder() {
				return folder.toString();
			}
		};
		downloadAll.initialize(session, null);
		downloadAll.refresh();
		// With an empty library the action stays disabled after a refresh.
		assertFalse(downloadAll.isEnabled());

		File chart = picture(), notes = Files.writeString(dir.resolve("notes.txt"), "agenda").toFile();
		DocumentContentCreator creator = new DocumentContentCreator();
		creator.initialize(session);
		creator.createContent(new Object[] { chart, notes });
		await(() -> contents.getContentListWithType("Slides").size() == 2);
		downloadAll.refresh();
		assertTrue(downloadAll.isEnabled());
		downloadAll.run();

		// Both files are written asynchronously, so the test waits for each saved file to reach
		// its source length, which is 6 bytes for the text file.
		await(() -> folder.resolve("chart.png").toFile().length() == chart.length() && folder.resolve("notes.txt").toFile().length() == 6);
		assertArrayEquals(Files.readAllBytes(chart.toPath()), Files.readAllBytes(folder.resolve("chart.png")));
		assertEquals("agenda", Files.readString(folder.resolve("notes.txt")));
	}

	@Test
	void anUpdateAfterTheRoomWasLeftIsLeftAlone() {
		DocumentController documents = new DocumentController();
		documents.init(session);
		// The Session proxy reads this field on each call, so from here on getContentController
		// returns null.
		contents = null; // leaving the room takes its content controller away
		// The test has no assertion: it passes if processing a remove operation does not throw
		// while the content controller is null.
		documents.processUpdate(new Update("alice-room", false,
				List.of(new OperationMemento("meetings.map.documents", "remove", "doc1", "", 1))));
	}
}
