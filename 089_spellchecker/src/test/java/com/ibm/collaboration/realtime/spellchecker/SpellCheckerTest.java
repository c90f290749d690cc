/*
 * Tests the spell checker without a workbench. setUp writes a five-word list, builds a private
 * extension registry and starts the plugin with proxy OSGi objects. The tests then type into a
 * StyledText and check the annotations, or drive the spell check dialog through the SWT event
 * loop. The helper methods at the end find the dialog and its buttons and wait for a selection.
 */
package com.ibm.collaboration.realtime.spellchecker;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.rcp.textanalyzer.TextAnalyzerFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** The spell checker as the annotation framework and the chat window use it, over a small word list. */
class SpellCheckerTest {

	@BeforeAll
	static void setUp() throws Exception {
		Path dir = Files.createTempDirectory("spell");
		Files.write(dir.resolve("words"), Arrays.asList("hello", "world", "help", "the", "is"));
		// Both paths are set before the plugin starts at the end of this method; the user
		// dictionary file is not created here.
		System.setProperty(TextAnalyzerFactory.WORDS_PROPERTY, dir.resolve("words").toString());
		System.setProperty(TextAnalyzerFactory.USER_DICTIONARIES_PROPERTY, dir.resolve("user").toString());

		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Declares only the lifecycleManagers extension point, so contributions to it in the spell
		// checker's plugin.xml have a point to attach to in this registry.
		String point = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin><extension-point id=\"com.ibm.collaboration.realtime.annotate.lifecycleManagers\" name=\"a\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(point.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.alertmanager"), false, "annotate", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.spellchecker"), false, "spell", null, token);
		// Made the default so code that asks RegistryFactory for the registry sees these two
		// contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The bundle proxy answers only getSymbolicName; the context proxy answers only getBundle.
		// Every other method of either returns null.
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(SpellCheckerTest.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> "getSymbolicName".equals(m.getName()) ? "com.ibm.collaboration.realtime.spellchecker" : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(SpellCheckerTest.class.getClassLoader(), new Class[] { BundleContext.class },
				(p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
		new SpellcheckerPlugin().start(context);
		// Spell checking is switched on and the en-US dictionary chosen directly, as the
		// preference page would.
		SpellcheckerPlugin.getDefault().getPluginPreferences().setValue(SpellcheckerPlugin.PREF_CHECK_SPELLING, true);
		SpellingPreferencePage.selectedDicLang = "en-US";
	}

	/** Typing marks the misspelled word; suggestions are offered; a word added to the dictionary is accepted. */
	@Test
	void underlinesMisspellingsAsYouType() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		StyledText text = new StyledText(shell, SWT.BORDER);
		AnnotationManager manager = AnnotationManager.getAnnotationManager(text);
		List<IAnnotationProperties> annotations = null;
		// Annotations may appear only after a delay, so the text is set again and read up to 100
		// times, 50 ms apart (about 5 seconds).
		for (int i = 0; i < 100 && (annotations == null || annotations.isEmpty()); i++) {
			text.setText("hello wrold is ");
			annotations = manager.getAnnotations();
			Thread.sleep(50);
		}
		// Of hello, wrold and is, only wrold is missing from the word list.
		assertEquals(1, annotations.size());
		IAnnotationProperties wrold = annotations.get(0);
		assertEquals("wrold", wrold.getModifiedAnnotatedText());
		SpellingAnnotationProvider.SpellingProperties props = (SpellingAnnotationProvider.SpellingProperties) wrold.getAnnotationProviderProperties();
		assertTrue(Arrays.asList(props.getSuggestions("wrold")).contains("world"));

		// Once wrold is in the dictionary it is no longer marked. Helo is marked because the list
		// holds hello but not Helo.
		props.addToDictionary("wrold");
		text.setText("hello wrold is Helo ");
		annotations = manager.getAnnotations();
		assertEquals(1, annotations.size());
		assertEquals("Helo", annotations.get(0).getModifiedAnnotatedText());
		// The expected suggestions Hello and Help come from the list's hello and help, capitalised
		// like the input.
		assertEquals(Arrays.asList("Hello", "Help"), Arrays.asList(SpellcheckerPlugin.getDefault().getSpellcheckerInstance().getSuggestions("Helo", 5, 1)));
		shell.dispose();
	}

	/** Ignore All skips the later copies and selects the next word; a dialog closed from its title bar starts over. */
	@Test
	void spellCheckDialogIgnoresAllAndStartsOverAfterClose() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		StyledText text = new StyledText(shell, SWT.BORDER);
		// Misspelled here are wrlod, twice (at offsets 0 and 9), and Helo.
		text.setText("wrlod is wrlod hello Helo");
		// the dialog's icon, which the workbench's theme would give
		com.ibm.collaboration.realtime.ui.util.ImageCache.getImgRegistry().put(
				"com.ibm.collaboration.realtime.spellchecker_images/tb_18_checksp_n.png", new org.eclipse.swt.graphics.Image(display, 16, 16));
		SpellCheckWindow dialog = new SpellCheckWindow(text);
		dialog.open();
		waitForSelection(display, text, "wrlod");
		Shell window = findDialog(display);
		((Button) find(window, Messages.ignoreAll)).notifyListeners(SWT.Selection, new Event());
		// Ignore All on the first wrlod must also skip its second copy, so the next word selected
		// is Helo.
		waitForSelection(display, text, "Helo");

		// Shell.close acts like closing from the title bar. After reopening, checking must start
		// again from the first wrlod.
		window.close();
		dialog.open();
		waitForSelection(display, text, "wrlod");
		// Offset 0 shows the first copy is selected, not the one at offset 9.
		assertEquals(0, text.getSelection().x);
		shell.dispose();
	}

	/**
	 * Matches open shells by the dialog title Messages.spellcheck_on and skips disposed ones;
	 * returns null if none is found.
	 */
	private static Shell findDialog(Display display) {
		for (Shell s : display.getShells())
			if (Messages.spellcheck_on.equals(s.getText()) && !s.isDisposed())
				return s;
		return null;
	}

	/**
	 * Depth-first search through composites for the first Button whose text equals label; returns
	 * null if none.
	 */
	private static Control find(Control control, String label) {
		if (control instanceof Button && label.equals(((Button) control).getText()))
			return control;
		if (control instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Control found = find(child, label);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Waits up to 200 rounds of 20 ms (about 4 seconds). Each round dispatches every pending event
	 * so the dialog's UI work can run. The final assertion shows the actual selection on timeout.
	 */
	private static void waitForSelection(Display display, StyledText text, String word) throws Exception {
		for (int i = 0; i < 200 && !word.equals(text.getSelectionText()); i++) {
			while (display.readAndDispatch()) { }
			Thread.sleep(20);
		}
		assertEquals(word, text.getSelectionText());
	}
}
