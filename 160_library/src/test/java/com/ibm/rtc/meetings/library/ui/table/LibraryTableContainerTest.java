/*
 * The first test builds a private extension registry from the module's plugin.xml and makes it the
 * default, so the table's menu gets its contributed actions. It drives the Paste item of an item's
 * menu through proxy Session, Content and creator objects. The second test builds the item table
 * on a shell, selects an item, clears the table and sends it a key event. Both tests dispose their
 * shell in a finally block.
 */
package com.ibm.rtc.meetings.library.ui.table;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtc.meetings.core.content.ContentCreatorFactory;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A library item's right-click menu holds the actions that plugin.xml contributes to the menu (Paste,
 * Download All), and its Paste hands the file on the clipboard to the "Slides" creator.
 */
class LibraryTableContainerTest {

	@Test
	void pasteFromAnItemsMenuGivesTheClipboardFileToTheSlidesCreator() throws Exception {
		Object token = new Object();
		// The same token has to be given again to addContribution, because the registry accepts
		// contributions only from the holder of that token.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// plugin.xml is read through a path relative to the working directory, so the test has to
		// run from the module's root folder.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.library"), false, "library", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Each call to createContent on the proxy creator records its first argument here, and the
		// proxy returns null for every method.
		List<Object> created = new ArrayList<Object>();
		IContentCreator slides = (IContentCreator) Proxy.newProxyInstance(IContentCreator.class.getClassLoader(),
				new Class<?>[] { IContentCreator.class }, (proxy, method, args) -> {
					if (method.getName().equals("createContent")) {
						created.add(args[0]);
					}
					return null;
				});
		// Only two methods get an answer: the factory maps "Slides" to the recording creator, and
		// getContentController returns a new controller on each call. Every other method returns
		// null.
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(proxy, method, args) -> method.getName().equals("getContentCreatorFactory")
						? new ContentCreatorFactory((Session) proxy) {
							public IContentCreator getContentCreator(String type) {
								return "Slides".equals(type) ? slides : null;
							}
						} : method.getName().equals("getContentController") ? new ContentController() : null);
		Content content = (Content) Proxy.newProxyInstance(Content.class.getClassLoader(), new Class<?>[] { Content.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (method.getName().equals("getType")) return "Slides";
					if (method.getName().equals("getName")) return "pic.png";
					// A proxy that returns null from a method with a primitive return type throws
					// a NullPointerException, so each primitive type listed here gets a zero or
					// false.
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == long.class) return 0L;
					if (type == float.class) return 0f;
					if (type == double.class) return 0d;
					return null;
				});

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// The file only has to be named on the clipboard, because the recording creator never
		// reads it.
		File file = new File("pom.xml").getAbsoluteFile();
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(new Object[] { new String[] { file.getPath() } }, new Transfer[] { FileTransfer.getInstance() });
			LibraryTableContainer table = new LibraryTableContainer(shell);
			table.sessionAvailable(session);
			Control item = table.addNewContent(content, true);

			Menu menu = item.getMenu();
			assertNotNull(menu);
			// The Show event makes the menu add its items, and before it the search below would
			// find nothing.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem paste = null;
			MenuItem downloadAll = null;
			// Items are matched by their localized labels, so a label change in Messages would
			// have to show up in the menu as well.
			for (MenuItem menuItem : menu.getItems()) {
				if (Messages.actions_paste_label.equals(menuItem.getText())) {
					paste = menuItem;
				} else if (Messages.actions_downloadall_label.equals(menuItem.getText())) {
					downloadAll = menuItem;
				}
			}
			assertNotNull(paste);
			assertNotNull(downloadAll);
			paste.notifyListeners(SWT.Selection, new Event());
			// Paste must call createContent exactly once, with the clipboard file as its only
			// element.
			assertEquals(List.of(file), created);
		} finally {
			clipboard.dispose();
			shell.dispose();
		}
	}

	/** Clearing the older item table drops its selection, so arrow keys no longer reach the removed item. */
	@Test
	void arrowKeysAfterClearingTheItemTableDoNotReachTheRemovedItem() {
		// A LibraryPlugin whose getImage answers null is created before the table is built.
		new LibraryPlugin() {
			public Image getImage(String key) {
				return null;
			}
		};
		Content content = (Content) Proxy.newProxyInstance(Content.class.getClassLoader(), new Class<?>[] { Content.class },
				(proxy, method, args) -> method.getName().equals("getName") ? "a" : method.getReturnType() == boolean.class ? false : null);
		Shell shell = new Shell(Display.getDefault());
		try {
			LibraryItemTable table = new LibraryItemTable(new ScrolledComposite(shell, SWT.V_SCROLL), SWT.NONE);
			table.setSelection((LibraryItem) table.addItem(new LibraryContentWrapper(content)), true);
			table.clearAllItems();
			Event key = new Event();
			key.keyCode = SWT.ARROW_RIGHT;
			// After clearAllItems, the right arrow key must not act on the removed item that was
			// selected before.
			assertDoesNotThrow(() -> table.notifyListeners(SWT.KeyDown, key));
		} finally {
			shell.dispose();
		}
	}
}
