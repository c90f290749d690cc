/*
 * Runs the alert manager plug-in end to end on one SWT display without an OSGi framework. A
 * one-time setup builds an extension registry from the plugin.xml files and a contributed
 * test.alert setting, and makes every preference read its default. It then starts
 * AlertManagerPlugin with the defaults of preferences.ini and creates the alert manager. The tests
 * post alerts through the message bus and open the settings dialog, the settings window and the
 * notifications page, pumping events with waitFor and finding widgets by text or class. Tests that
 * read or store files point the platform's folders at a temporary folder with platformIn and close
 * it afterwards.
 */
package com.ibm.collaboration.realtime.alertmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences;
import com.ibm.collaboration.realtime.alertmanager.prefs.AlertOneToOnePhone;
import com.ibm.collaboration.realtime.alertmanager.prefs.AlertSettingsDialog;
import com.ibm.collaboration.realtime.alertmanager.prefs.AlertVoiceChat;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpetService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.ui.AlertWindowFactory;
import com.ibm.rcp.realtime.alerts.ui.DefaultAlertWindow;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Alerts through the event bus, contributed alert settings, the settings window and the
 * notifications page, as the client joins them.
 */
public class AlertManagerTest {

	private static final String PLUGIN_ID = "com.ibm.collaboration.realtime.alertmanager";

	@BeforeAll
	static void start() throws Exception {
		// The display must exist first, as every later shell and event loop uses the default one.
		Display.getDefault();
		Object token = new Object();
		// The same token is handed to each addContribution below, which a registry created with it
		// requires.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, token, "../058_magiccarpet/src/main/resources/plugin.xml", "com.ibm.collaboration.realtime.magiccarpet");
		add(registry, token, "../104_ui/src/main/resources/plugin.xml", "com.ibm.collaboration.realtime.ui");
		add(registry, token, "src/main/resources/plugin.xml", PLUGIN_ID);
		// The contributed test.alert settings: corner NW with edge padding 7, 260 by 180, no
		// animation, standard window type; later assertions rely on these values.
		String settings = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.alertmanager.alertSettings\">"
				+ "<alertSettings key=\"test.alert\">"
				+ "<alertProperty name=\"corner\" value=\"NW\"/><alertProperty name=\"edgePadding\" value=\"7\"/>"
				+ "<alertProperty name=\"width\" value=\"260\"/><alertProperty name=\"height\" value=\"180\"/>"
				+ "<alertProperty name=\"animate\" value=\"none\"/><alertProperty name=\"windowType\" value=\"standard\"/>"
				+ "</alertSettings></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor("test", "test", null, null), false, "test", null, token);
		// From here on, code calling RegistryFactory.getRegistry sees this registry with its
		// contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Outside the framework there is no preference service: every preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class },
				(p, m, a) -> m.getName().startsWith("get") && a != null && a.length >= 3 ? a[a.length - 2] : null);
		// The preferences proxy answers any get call with three or more arguments with its
		// next-to-last argument, which in IPreferencesService getters is the default value.
		// InternalPlatform's private tracker is then replaced by one whose getService returns that
		// proxy.
		Field tracker = InternalPlatform.class.getDeclaredField("preferencesTracker");
		tracker.setAccessible(true);
		// A context whose every method returns null, only needed to construct the tracker; the
		// overridden getService never consults it.
		BundleContext none = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> null);
		tracker.set(InternalPlatform.getDefault(), new ServiceTracker<Object, Object>(none, FrameworkUtil.createFilter("(objectClass=*)"), null) {
			public Object getService() {
				return defaults;
			}
		});

		// The bundle answers only getSymbolicName, with the plug-in's id, and the context answers
		// only getBundle, with that bundle, so the plug-in's start finds its own id.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		AlertManagerPlugin plugin = new AlertManagerPlugin();
		// the plug-in's defaults, as the framework reads them from its preferences.ini
		Properties ini = new Properties();
		// The file's keys become defaults of a Preferences object set in Plugin's private field
		// before start, so the plug-in reads them instead of loading its own.
		ini.load(new FileInputStream("src/main/resources/preferences.ini"));
		Preferences prefs = new Preferences();
		for (String key : ini.stringPropertyNames())
			prefs.setDefault(key, ini.getProperty(key));
		Field preferences = Plugin.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(plugin, prefs);
		plugin.start(context);
		// Passes a ServiceHubEvent to a new MagicCarpetService before any test posts a
		// MessageEvent.
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		// the alert manager, which reads its settings at start
		try (MockedStatic<InternalPlatform> platform = platformIn(Files.createTempDirectory("alertmanager"))) {
			// The alert manager is created while the platform's folders point to a fresh temporary
			// folder, so reading its settings at start touches only that folder.
			ICTAlertManagerPlugIn.getInstance();
		}
	}

	/**
	 * Adds one plugin.xml file under a contributor whose id and name are both the given plug-in
	 * id.
	 */
	private static void add(IExtensionRegistry registry, Object token, String file, String id) throws Exception {
		registry.addContribution(new FileInputStream(file), new RegistryContributor(id, id, null, null), false, id, null,
				token);
	}

	/**
	 * Polls the supplier while dispatching UI events for up to 10000 ms; returns the first
	 * non-null value, or null once the deadline passes.
	 */
	private static <T> T waitFor(Supplier<T> found) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		T t = found.get();
		while (t == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(100, () -> { }); // wakes the sleep, so the deadline holds
				display.sleep();
			}
			t = found.get();
		}
		return t;
	}

	/**
	 * The first shell that is neither disposed nor hidden and holds a control matching text; null
	 * when none does.
	 */
	private static Shell shellWith(Object text) {
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && find(shell, text) != null)
				return shell;
		}
		return null;
	}

	/**
	 * Depth-first search of a control tree. text may be a Class, matched by instance, or a string
	 * equal to a Label's or Button's text. The first match in child order is returned, else null.
	 */
	private static Control find(Control control, Object text) {
		if ((text instanceof Class && ((Class<?>) text).isInstance(control))
				|| (control instanceof Label && ((Label) control).getText().equals(text))
				|| (control instanceof Button && ((Button) control).getText().equals(text)))
			return control;
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Control c = find(child, text);
				if (c != null)
					return c;
			}
		}
		return null;
	}

	@Test
	void contributedSettingsAreReadAndUnknownKeysGetTheDefaults() {
		// test.alert is the key contributed in the setup, so corner and padding come from there.
		AlertSettingsData data = AlertManagerPlugin.getDefault().getAlertSettings("test.alert");
		assertEquals("NW", data.getAlertCorner());
		assertEquals(7, data.getAlertEdgePadding());
		// Window class and parent bundle are not in the contribution; they come from the plug-in's
		// defaults.
		assertEquals(ICTAlertWindow.class.getName(), data.getAlertWindowClass());
		assertEquals(PLUGIN_ID, data.getAlertWindowParentBundle());
		// the first key with settings wins
		assertEquals("test.alert", AlertManagerPlugin.getDefault().getAlertSettings(new String[] { "none", "test.alert" }).getKey());
		// A key with no contributed settings still gets settings of its own, carrying that key and
		// the default window class.
		AlertSettingsData other = AlertManagerPlugin.getDefault().getAlertSettings("other.alert");
		assertEquals("other.alert", other.getKey());
		assertEquals(ICTAlertWindow.class.getName(), other.getAlertWindowClass());
	}

	@Test
	void alertUserShowsTheAlertInItsCornerAndTellsHowItWasClosed() {
		// Collects every close event handed to the controller.
		List<AlertControllerEvent> closed = Collections.synchronizedList(new ArrayList<AlertControllerEvent>());
		AlertInfo info = new AlertInfo();
		info.setTitle("Call from Ann");
		info.setMessage("Ann is calling you");
		info.setKey("test.alert");
		// One action button, "Answer"; the test later finds it as the first item of the alert's
		// tool bar.
		info.setActionButtonsData(Collections.singletonList(new MessageEventMenuMap("Answer", null,
				new MessageEvent(MessageEventConstants.AlertUserClose))));
		info.setAlertController(new AlertController2() {
			public void alertClosed() {
			}

			public void alertClosed(AlertControllerEvent event) {
				closed.add(event);
			}

			public void setAlertListener(AlertListener listener) {
			}
		});
		// The AlertInfo travels in the event's alert_info_key property. The alert appears only
		// after posting, which is why the shell is waited for.
		MessageEvent event = new MessageEvent(MessageEventConstants.AlertUser);
		event.setProperty("alert_info_key", info);
		MessageProcessor.getInstance().postMessageEvent(event);

		Shell alert = waitFor(() -> shellWith("Call from Ann"));
		assertNotNull(alert);
		Rectangle area = alert.getDisplay().getPrimaryMonitor().getClientArea();
		// The settings name corner NW with padding 7, so the top-left sits 7 pixels in from the
		// client area's left and top edges; for a south-east corner x would be area.x + area.width
		// - width - 7.
		assertEquals(new Point(area.x + 7, area.y + 7), alert.getLocation());
		SToolBar bar = (SToolBar) find(alert, SToolBar.class);
		assertEquals("Answer", bar.getItem(0).getText());

		((Button) find(alert, "\u00d7")).notifyListeners(SWT.Selection, new Event());
		// The close button's selection disposes the shell synchronously, with no event loop
		// needed.
		assertTrue(alert.isDisposed());

		// the alert manager's own window tells the alert's controller how it was closed
		ICTAlertWindow window = new ICTAlertWindow(info, info.getAlertController());
		// The window gets test.alert settings directly, so alert() needs no lookup of its own.
		window.setAlertSettingsData(AlertManagerPlugin.getDefault().getAlertSettings("test.alert"));
		window.alert();
		((Button) find(window.getAlertShell(), "\u00d7")).notifyListeners(SWT.Selection, new Event());
		// Across both closes, one event has been recorded by now, carrying the user's close type.
		assertEquals(1, closed.size());
		assertEquals(DefaultAlertWindow.CLOSED_BY_USER, closed.get(0).closeType);
	}

	/** With the shipped defaults an alert closes by itself after its delay (unset, it stayed open). */
	@Test
	void anAlertWithTheDefaultSettingsClosesByItself() {
		// A bare shell wrapped in an AlertWindow whose alert and closeAlert do nothing, so only
		// the transition effect can dispose it.
		final Shell shell = new Shell(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP);
		shell.setBounds(0, 0, 250, 175);
		AlertWindow window = new AlertWindow() {
			public Shell getAlertShell() {
				return shell;
			}

			public void alert() {
			}

			public void closeAlert() {
			}
		};
		// A key with no contributed settings, so the effect and closing come from the shipped
		// defaults alone.
		window.setAlertSettingsData(AlertManagerPlugin.getDefault().getAlertSettings("no.settings.alert"));
		// The returned effect is not kept; the test only waits for it to dispose the shell.
		AlertWindowFactory.getTransitionEffect(window, window.getAlertSettingsData().getAlertTransitionEffect());
		Display display = Display.getDefault();
		// Up to 20 seconds for the alert's own delay to run out.
		long end = System.currentTimeMillis() + 20000;
		while (!shell.isDisposed() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// a timer wakes the loop, so it ends at the deadline even when no event comes
				display.timerExec(100, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(shell.isDisposed(), "the alert stays open");
	}

	@Test
	void settingsDialogStoresTheChosenWindowType() {
		// test.alert has corner NW from its contribution; the dialog must leave it unchanged.
		AlertSettingsData data = AlertManagerPlugin.getDefault().getAlertSettings("test.alert");
		data.setLabel("Calls");
		AlertSettingsDialog dialog = new AlertSettingsDialog(new Shell(Display.getDefault()), new AlertVoiceChat());
		dialog.setAlertSettingsData(data);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		assertEquals(NLS.bind(Messages.alert_settings_title, "Calls"), shell.getText());
		Combo windowType = (Combo) find(shell, Combo.class);
		// The first Combo found is the window type; the choice at index 1 is stored as the less
		// intrusive type, as the assertions below check.
		assertEquals(0, windowType.getSelectionIndex());
		windowType.select(1);
		((Button) find(shell, IDialogConstants.OK_LABEL)).notifyListeners(SWT.Selection, new Event());
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals(AlertSettingsData.ALERT_WINDOW_TYPE_LESS_INTRUSIVE, data.getAlertWindowType());
		assertEquals("NW", data.getAlertCorner());
	}

	/** A notification's sound (Alert me when available: the relative default of its settings) is the install's. */
	@Test
	void notificationSoundIsLookedUpUnderTheInstall(@TempDir Path state) throws Exception {
		// Under the mocked platform the install folder is the temporary folder, where platformIn
		// placed audio/alert.wav.
		try (MockedStatic<InternalPlatform> platform = platformIn(state)) {
			AlertManagerPlugin.getDefault().playManualSoundPath("audio/alert.wav");
			String installed = state.resolve("audio").resolve("alert.wav").toString();
			// The relative path "audio/alert.wav" resolves to that file under the install folder.
			assertEquals(installed, AlertManagerPlugin.getDefault().getAudioManager().getFilename(installed));
		}
	}

	/** The platform's workspace, install and state folders, all in the given one (with the install's sound). */
	private static MockedStatic<InternalPlatform> platformIn(Path folder) throws Exception {
		// The state, instance and install locations all point at folder, which gets
		// native/playsound.sh and audio/alert.wav. Files.createFile throws
		// FileAlreadyExistsException if a file exists, so each call needs a folder not used
		// before. InternalPlatform.getDefault returns the mock until the returned MockedStatic is
		// closed, hence the try-with-resources around each use.
		InternalPlatform platform = mock(InternalPlatform.class);
		when(platform.getStateLocation(any(), anyBoolean())).thenReturn(new org.eclipse.core.runtime.Path(folder.toString()));
		Location location = mock(Location.class);
		when(location.getURL()).thenReturn(folder.toUri().toURL());
		when(platform.getInstanceLocation()).thenReturn(location);
		when(platform.getInstallLocation()).thenReturn(location);
		Files.createFile(Files.createDirectories(folder.resolve("native")).resolve("playsound.sh"));
		Files.createFile(Files.createDirectories(folder.resolve("audio")).resolve("alert.wav"));
		MockedStatic<InternalPlatform> internal = mockStatic(InternalPlatform.class);
		internal.when(InternalPlatform::getDefault).thenReturn(platform);
		return internal;
	}

	/** Tools > Alert Settings: OK keeps the settings for the next start, and the next alert takes them. */
	@Test
	void alertSettingsWindowKeepsWhatOkStores(@TempDir Path state) throws Exception {
		AlertSettingsData next;
		try (MockedStatic<InternalPlatform> platform = platformIn(state)) {
			// run(null) opens the settings window, and waitFor finds it by its Restore Defaults
			// button.
			new AlertManagerShowWindow().run(null);
			Shell window = waitFor(() -> shellWith(Messages.alertmanager_restore_defaults));
			((Button) find(window, Messages.alertmanager_less_intrusive)).setSelection(false);
			((Button) find(window, Messages.alertmanager_standard)).setSelection(true);
			((Button) find(window, Messages.alertmanager_ok)).notifyListeners(SWT.Selection, new Event());
			assertTrue(window.isDisposed());

			// A fresh ICTAlertManagerPlugIn, made while the same state folder is mocked, shows the
			// global settings that OK kept.
			ICTAlertSettingsData kept = (ICTAlertSettingsData) new ICTAlertManagerPlugIn().pluginSpecificSettings
					.get(ICTAlertManagerPlugIn.GLOBAL_KEY_VALUE);
			assertEquals(AlertSettingsData.ALERT_WINDOW_TYPE_STANDARD, kept.getAlertWindowType());
			// A key without settings of its own takes the stored global window type.
			next = AlertManagerPlugin.getDefault().getAlertSettings("no.settings.of.its.own");
			assertEquals(AlertSettingsData.ALERT_WINDOW_TYPE_STANDARD, next.getAlertWindowType());
			// The sound stays the relative path resolved under the install folder.
			assertEquals("audio/alert.wav", next.getAlertSoundFile()); // the install's sound
		}

		// the next alert is a standard window: it neither slides nor closes by itself
		AlertInfo info = new AlertInfo();
		info.setTitle("Bob is available");
		info.setMessage("Bob is available");
		// No controller, so closing reports to no one.
		ICTAlertWindow alert = new ICTAlertWindow(info, null);
		alert.setAlertSettingsData(next);
		alert.alert();
		// Before alert() the settings say standard; alert() turns off self-closing and the
		// transition effect.
		assertFalse(alert.getAlertSettingsData().getCloseAlerts(), "the standard alert closes by itself");
		assertEquals(AlertSettingsData.ALERT_TRANSITION_EFFECT_VALUE_NONE, alert.getAlertSettingsData().getAlertTransitionEffect());
		// Only the shell is disposed here; the alert is never closed through its own methods.
		alert.getAlertShell().dispose();
	}

	@Test
	void notificationsPageListsTheContributedRowsAndShowsTheSelectedOne(@TempDir Path state) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new org.eclipse.swt.layout.FillLayout());
		NotificationsPreferences page = new NotificationsPreferences();
		page.createControl(shell);
		Tree tree = (Tree) page.getTableControl();
		// Three contributed rows, and two columns: the row's label and, as the sound test reads
		// it, its sound file name.
		assertEquals(3, tree.getItemCount());
		assertEquals(2, tree.getColumnCount());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			rows.add(tree.getItem(i).getText(0));
		assertTrue(rows.contains(new AlertVoiceChat().getLabel()));

		// The shell is sized and laid out before selecting, so the checks below see real sizes.
		shell.setSize(500, 600);
		shell.layout(true, true);
		try (MockedStatic<InternalPlatform> platform = platformIn(state)) {
			// Selection runs under the mocked platform, whose folder holds the sound files.
			page.getTreeViewer().setSelection(new StructuredSelection(tree.getItem(0).getData()));
		}
		// the settings and every area around them have room on the page
		for (Control c = find(shell, Messages.notification_preferences_tab2_label4); c != shell; c = c.getParent())
			assertTrue(c.getSize().y > 0, "no room for the selected row's settings in " + c);
		shell.dispose();
	}

	/** The notifications page with its rows, the ones with sound controls shown (in tree order). */
	private static List<NotifyWindowPreference> shownRows(Shell shell, NotificationsPreferences page, Path state) throws Exception {
		// Each row is selected in turn so its controls get built; only rows whose soundFile
		// control exists are kept, in tree order.
		shell.setLayout(new org.eclipse.swt.layout.FillLayout());
		page.createControl(shell);
		List<NotifyWindowPreference> rows = new ArrayList<NotifyWindowPreference>();
		try (MockedStatic<InternalPlatform> platform = platformIn(state)) {
			for (TreeItem item : ((Tree) page.getTableControl()).getItems()) {
				page.getTreeViewer().setSelection(new StructuredSelection(item.getData()));
				if (((NotifyWindowPreference) item.getData()).soundFile != null)
					rows.add((NotifyWindowPreference) item.getData());
			}
		}
		return rows;
	}

	/** Use for All reaches every shown row, also past one whose settings name no sound file. */
	@Test
	void useForAllPassesARowWithoutASoundFile(@TempDir Path state) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		NotificationsPreferences page = new NotificationsPreferences();
		List<NotifyWindowPreference> rows = shownRows(shell, page, state);
		// Two rows show sound controls; the first has its stored sound cleared so Apply on the
		// second must still reach every row.
		assertEquals(2, rows.size());
		NotifyWindowPreference none = rows.get(0), last = rows.get(1);
		none.soundFileValue = null;
		String ring = state.resolve("audio").resolve("alert.wav").toString();
		try {
			last.soundFile.setText(ring);
			last.applySound.notifyListeners(SWT.Selection, new Event());
			// Column 1 shows just the file name of the applied path.
			assertEquals("alert.wav", page.getTreeItem(last).getText(1));
			assertEquals(ring, last.soundFileValue);
		} finally {
			// globalSoundFile is static, so it is reset for the tests that follow.
			NotificationsPreferences.globalSoundFile = null;
			shell.dispose();
		}
	}

	/** Ring my phone (calls) is stored by OK, and Restore Defaults clears the box. */
	@Test
	void ringMyPhoneIsStored(@TempDir Path state) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		NotificationsPreferences page = new NotificationsPreferences();
		shownRows(shell, page, state);
		// The Ring my phone checkbox is built for the phone row by shownRows.
		Button ring = (Button) find(shell, Messages.notification_preferences_tab2_label12);
		ring.setSelection(true);
		Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();
		// A subfolder of state, as shownRows already created the sound files in state and
		// platformIn would fail to create them again.
		try (MockedStatic<InternalPlatform> platform = platformIn(state.resolve("ok"))) {
			page.performOk();
			assertTrue(prefs.getBoolean("pref_event_4_option_3"), "the choice is lost");
			// Restore Defaults on the phone row should clear the checkbox again.
			for (TreeItem item : ((Tree) page.getTableControl()).getItems())
				if (item.getData() instanceof AlertOneToOnePhone)
					((AlertOneToOnePhone) item.getData()).resetDefaults();
			assertFalse(ring.getSelection());
		} finally {
			// The stored value is put back to its default so later tests start from it.
			prefs.setToDefault("pref_event_4_option_3");
			shell.dispose();
		}
	}
}
