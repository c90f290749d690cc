/*
 * Tests palette shortcuts as the chat client meets them: an offline message turns a picture
 * shortcut into an img tag, and a typed shortcut in a chat text gets an annotation. A picture
 * shortcut in plain text stays as text, shortcuts with regular-expression characters still match,
 * and a saved palette file loads back. One setup runs before all tests. It points platform
 * preferences at their defaults and installs a palette named Smileys with a picture item and a
 * text item. It also loads plugin.xml into a fresh extension registry, so the palettes' annotation
 * provider is found.
 */
package com.ibm.collaboration.realtime.palettes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.annotate.AnnotatedRange;
import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.xml.parsers.SAXParserFactory;

/** Palette shortcuts in chat texts: pictures in received and offline messages, marks while typing. */
class PalettesTest {

	@BeforeAll
	static void palettes() throws Exception {
		// Outside the framework there is no preference service: every global preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class },
				(p, m, a) -> m.getName().startsWith("get") && a != null && a.length >= 3 ? a[a.length - 2] : null);
		// The private preferencesTracker field of InternalPlatform is swapped by reflection, so
		// platform preference lookups reach the proxy above; it answers a getter with at least
		// three arguments with its second-to-last one, e.g. true for getBoolean(qualifier, key,
		// true, contexts).
		Field tracker = InternalPlatform.class.getDeclaredField("preferencesTracker");
		tracker.setAccessible(true);
		// The ServiceTracker constructor needs a context and a filter; this context answers null
		// to every call, and getService is overridden so it does not go through the context.
		BundleContext none = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> null);
		tracker.set(InternalPlatform.getDefault(), new ServiceTracker<Object, Object>(none, FrameworkUtil.createFilter("(objectClass=*)"), null) {
			public Object getService() {
				return defaults;
			}
		});
		final IPreferenceStore store = new PreferenceStore();
		new ExPalettesPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		PaletteItem smile = new PaletteItem();
		smile.setName("smile");
		smile.setKeyboard(":-)");
		smile.setFileName("/tmp/palettes/smile.png");
		PaletteItem wink = new PaletteItem();
		wink.setName("wink");
		wink.setKeyboard(";-)");
		// wink is a text item, so the offline parser leaves ";-)" as typed while the typed-text
		// test still marks it.
		wink.setIsImgFile(false);
		Palette palette = new Palette();
		palette.setName("Smileys");
		// Copies of the items go into a modifiable ArrayList, because Arrays.asList alone is
		// fixed-size and a later test adds a grin item to this list.
		palette.setItems(new ArrayList<PaletteItem>(Arrays.asList(new PaletteItem(smile), new PaletteItem(wink))));
		// Later tests reach this palette as PalettesModel.getDefault().getPalettes().get(0), so it
		// has to be the first palette added.
		new PalettesModel().getPalettes().add(palette);

		// the palettes' annotation provider, as the client finds it in plugin.xml
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Declares the lifecycleManagers extension point under an alertmanager contributor, and
		// adds it before the palettes' plugin.xml so any extension there to this point finds it
		// declared.
		String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.annotate.lifecycleManagers\" name=\"a\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.alertmanager"), false, null, null, token);
		// The path is relative to the working directory, so the test runs from the palettes module
		// root.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.palettes"), false, null, null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	void offlineMessageShowsPictureOnlyForAWholeShortcut() {
		PalettesOfflineMessageParser parser = new PalettesOfflineMessageParser();
		// "hi :-) there" becomes "hi ", an img tag carrying the shortcut in keybrd, and " there".
		// "hi:-)" is kept because the shortcut is glued to the word before it. "wink ;-)" is kept
		// because wink is not a picture.
		String html = parser.parseOfflineMessage("hi :-) there");
		assertTrue(html.startsWith("hi <img"), html);
		assertTrue(html.contains("keybrd=\":-)\""), html);
		assertTrue(html.endsWith(" there"), html);
		assertEquals("hi:-)", parser.parseOfflineMessage("hi:-)"));
		assertEquals("wink ;-)", parser.parseOfflineMessage("wink ;-)"));
	}

	@Test
	void typedTextShortcutIsMarkedWithItsName() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			StyledText text = new StyledText(shell, 0);
			AnnotationManager manager = AnnotationManager.getAnnotationManager(text);
			// In "see ;-) ok" the shortcut starts at index 4 (s, e, e and a space come before it).
			// So exactly one annotation begins there, from the palettes' provider, and offset 5,
			// inside the shortcut, carries an AnnotatedRange style.
			text.setText("see ;-) ok");
			List<IAnnotationProperties> annotations = manager.getAnnotations();
			assertEquals(1, annotations.size());
			assertEquals(4, annotations.get(0).getBeginIndex());
			assertTrue(annotations.get(0).getAnnotationProvider() instanceof PalettesAnnotationProvider);
			assertTrue(text.getStyleRangeAtOffset(5) instanceof AnnotatedRange);
		} finally {
			shell.dispose();
		}
	}

	/** A picture shortcut in a text that is no chat area (an alert's message) is left as it is. */
	@Test
	void pictureShortcutInPlainTextIsLeftAsTyped(@TempDir Path dir) {
		Shell shell = new Shell(Display.getDefault());
		try {
			ImageLoader loader = new ImageLoader();
			// A 1x1, 1-bit image with a two-entry palette is saved as PNG, so the grin item points
			// at a picture file that exists.
			loader.data = new ImageData[] { new ImageData(1, 1, 1, new PaletteData(new RGB[] { new RGB(0, 0, 0), new RGB(9, 9, 9) })) };
			loader.save(dir.resolve("grin.png").toString(), SWT.IMAGE_PNG);
			PaletteItem grin = new PaletteItem();
			grin.setName("grin");
			grin.setKeyboard(":-D");
			grin.setFileName(dir.resolve("grin.png").toString());
			PalettesModel.getDefault().getPalettes().get(0).getItems().add(new PaletteItem(grin));
			StyledText text = new StyledText(shell, 0);
			AnnotationManager.getAnnotationManager(text);
			text.setText("hi :-D");
			assertEquals("hi :-D", text.getText());
		} finally {
			shell.dispose();
		}
	}

	/** A shortcut of the user's own with a backslash or a bracket is found as typed. */
	@Test
	void ownShortcutWithBackslashOrBracketIsFound() {
		// The literal ":-\\" holds a single backslash; both shortcuts contain characters that a
		// regular expression treats specially.
		for (String keys : new String[] { ":-\\", ">:]" }) {
			PaletteItem item = new PaletteItem();
			item.setKeyboard(keys);
			// getPattern is read from the copy without any createPattern call, so the test depends
			// on the copy constructor building the pattern.
			item = new PaletteItem(item);
			assertTrue(item.getPattern().matcher("so " + keys + " then").find(), keys);
		}
	}

	/** A palette named with an ampersand is saved as a file that loads back with its items. */
	@Test
	void paletteNamedWithAmpersandLoadsBack(@TempDir Path dir) throws Exception {
		PaletteItem wink = new PaletteItem();
		wink.setName("wink");
		wink.setKeyboard(";-)");
		Palette palette = new Palette();
		palette.setName("Tom & Jerry");
		palette.setItems(new ArrayList<PaletteItem>(Arrays.asList(wink)));
		assertTrue(palette.savePalette(dir.toString()));
		PaletteXMLHandler handler = new PaletteXMLHandler();
		handler.setFolder(dir.toString());
		SAXParserFactory.newInstance().newSAXParser().parse(dir.resolve(Palette.PALETTELAYOUT_FILE).toFile(), handler);
		// The name coming back as "Tom & Jerry" shows that the ampersand survived both writing and
		// parsing, and the one item shows that the rest of the file still loaded after it.
		assertEquals("Tom & Jerry", handler.getPalette().getName());
		assertEquals(1, handler.getPalette().getItems().size());
	}
}
