/*
 * Shows an archive's logs folder, which holds one file and one subfolder, in the archive table and
 * drives the table's context menu without a running workbench. plugin.xml is read in two ways. As
 * a DOM, it gives the command names and the popup contributions with their visibleWhen
 * expressions. As a contribution to a private extension registry, it lets the property testers it
 * declares be found during evaluation. A mocked view site answers registerContextMenu by adding a
 * menu listener. On each showing, that listener appends one action for every contribution whose
 * expression is true, so repeated showings reveal any duplicates the table keeps.
 */
package com.ibm.esupport.collection.viewer.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.collection.viewer.zipprovider.ZipArchiveCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Job: the archive table's context menu, which the workbench extends with the plug-in's commands
 * at each showing, holds each item once and offers "Open with System Editor" only for a file.
 */
class ArchiveTableMenuTest {

	@TempDir
	File dir;

	/**
	 * Writes a static field only, since null is passed as the target instance.
	 */
	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Fires SWT.Show as a real opening would. JFace's MenuManager then notifies its menu
	 * listeners, including the one added by the mocked site, and rebuilds the items. The labels
	 * are returned in menu order.
	 */
	static List<String> show(Menu menu) {
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems())
			texts.add(item.getText());
		return texts;
	}

	@Test
	void eachItemOnceAndOpenWithSystemEditorForFiles() throws Exception {
		File zip = new File(dir, "collection.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("logs/system.log"));
			// The nested path makes logs hold a subfolder "old" beside the file, giving one
			// directory and one file to select.
			out.putNextEntry(new ZipEntry("logs/old/system.log"));
		}
		set(CollectionViewerUIPlugin.class, "plugin", mock(CollectionViewerUIPlugin.class));
		// Copies the entries into a new list before handing them to the table.
		List<?> entries = new ArrayList<Object>(ZipArchiveCache.processZip(zip, null).getChildNode("logs").getEntries());

		// The plug-in's popup commands, their names and when they show, as the workbench reads them.
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(CollectionViewerUIPlugin.class.getResourceAsStream("/plugin.xml")).getDocumentElement();
		// A command with a name attribute is a definition, mapped from its id to its label. A
		// nameless command is a popup item only if its parent's locationURI starts with "popup:".
		// getAttribute returns "" for a missing attribute, and "" fails that test.
		Map<String, String> names = new HashMap<String, String>();
		NodeList commands = plugin.getElementsByTagName("command");
		List<Element> popup = new ArrayList<Element>();
		for (int i = 0; i < commands.getLength(); i++) {
			Element c = (Element) commands.item(i);
			if (c.hasAttribute("name"))
				names.put(c.getAttribute("id"), c.getAttribute("name"));
			else if (((Element) c.getParentNode()).getAttribute("locationURI").startsWith("popup:"))
				popup.add(c);
		}
		Object token = new Object();
		// The token passed here must accompany every contribution. The first contribution declares
		// the propertyTesters extension point as if from org.eclipse.core.expressions, so the
		// testers in plugin.xml have a point to attach to.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"propertyTesters\" name=\"p\"/></plugin>".getBytes()),
				ContributorFactorySimple.createContributor("org.eclipse.core.expressions"), false, "expressions", null, token);
		registry.addContribution(CollectionViewerUIPlugin.class.getResourceAsStream("/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.esupport.collection.viewer.ui"), false, "plugin.xml", null, token);
		Bundle active = mock(Bundle.class);
		// Any bundle lookup returns a bundle that reports itself as ACTIVE.
		when(active.getState()).thenReturn(Bundle.ACTIVE);

		// The workbench site adds the contributions after "additions" each time the menu shows.
		IViewSite site = mock(IViewSite.class);
		// Stands in for the workbench: for each menu and viewer passed in, it installs a listener
		// that rebuilds the contributed items from the viewer's current selection.
		doAnswer(call -> {
			MenuManager menu = call.getArgument(0);
			ISelectionProvider viewer = call.getArgument(1);
			menu.addMenuListener(m -> {
				// The with elements in the visibleWhen expressions test the variable
				// activeMenuSelection, which holds the selection as a List.
				EvaluationContext context = new EvaluationContext(null, new Object());
				context.addVariable("activeMenuSelection", ((IStructuredSelection) viewer.getSelection()).toList());
				for (Element command : popup) {
					NodeList when = command.getElementsByTagName("visibleWhen");
					try {
						// A contribution without visibleWhen always shows. Otherwise only the
						// first with element under its first visibleWhen is evaluated, and only
						// TRUE adds the action, labelled with the name mapped from its commandId.
						if (when.getLength() == 0 || ExpressionConverter.getDefault().perform((Element) ((Element) when.item(0))
								.getElementsByTagName("with").item(0)).evaluate(context) == EvaluationResult.TRUE)
							m.appendToGroup("additions", new Action(names.get(command.getAttribute("commandId"))) {
							});
					} catch (Exception e) {
						// Rethrown unchecked because the menu listener cannot throw checked
						// exceptions. An evaluation error then fails the test instead of quietly
						// hiding an item.
						throw new IllegalStateException(e);
					}
				}
			});
			return null;
		}).when(site).registerContextMenu(any(MenuManager.class), any(ISelectionProvider.class));
		DataCollectionViewer view = mock(DataCollectionViewer.class);
		when(view.getSite()).thenReturn(site);
		set(DataCollectionViewer.class, "instance", view);

		Shell shell = new Shell(Display.getDefault());
		// Platform's static methods are mocked only inside this try, so the registry and bundle
		// answers do not reach other tests. The table is therefore built and shown inside it.
		try (MockedStatic<Platform> platform = mockStatic(Platform.class)) {
			platform.when(Platform::getExtensionRegistry).thenReturn(registry);
			platform.when(() -> Platform.getBundle(anyString())).thenReturn(active);
			ArchiveTable table = ArchiveTable.getInstance();
			// Accepts every element, so both the file and the folder are rows.
			table.updateEntries(shell, shell, entries, new ViewerFilter() {
				public boolean select(Viewer viewer, Object parent, Object element) {
					return true;
				}
			});
			Menu menu = table.tv.getTable().getMenu();
			// Does not assume a row order: if row 0 is the directory, the file is row 1, and
			// otherwise row 0.
			int file = ((IArchiveNode) table.tv.getElementAt(0)).isDirectory() ? 1 : 0;

			table.tv.getTable().setSelection(file);
			assertEquals("[Quick View, Open with System Editor, Extract...]", show(menu).toString());
			// A second showing with the same selection must give the same three labels, proving
			// that items added at one showing do not pile up at the next.
			assertEquals("[Quick View, Open with System Editor, Extract...]", show(menu).toString());
			table.tv.getTable().setSelection(1 - file);
			// With the folder selected, Open with System Editor's expression is not TRUE, so only
			// the other two items appear.
			assertEquals("[Quick View, Extract...]", show(menu).toString());
		} finally {
			// The table is a shared instance, so it and the shell are disposed even when an
			// assertion fails.
			ArchiveTable.getInstance().dispose();
			shell.dispose();
		}
	}
}
