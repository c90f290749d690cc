/*
 * Loads this plug-in's plugin.xml and, for each actionSets, popupMenus, viewActions or
 * MagicCarpetListener extension, loads every class named there without initializing it, checking
 * that it implements the interface that point expects.
 */
package com.ibm.collaboration.realtime.imhub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;

/** Each menu, context-menu, toolbar and event entry of plugin.xml names a class of the kind its point creates. */
class ImHubActionEntriesTest {

	@Test
	void entriesNameClassesOfTheirKind() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getDocumentElement();
		NodeList extensions = root.getElementsByTagName("extension");
		int checked = 0;
		for (int i = 0; i < extensions.getLength(); i++) {
			Element ext = (Element) extensions.item(i);
			String point = ext.getAttribute("point");
			// Other extension points map to null and are skipped.
			Class<?> kind = point.equals("org.eclipse.ui.actionSets") ? IWorkbenchWindowActionDelegate.class
					: point.equals("org.eclipse.ui.popupMenus") ? IObjectActionDelegate.class
					: point.equals("org.eclipse.ui.viewActions") ? IViewActionDelegate.class
					: point.endsWith("MagicCarpetListener") ? MessageEventListenerInf.class : null;
			if (kind == null)
				continue;
			// getElementsByTagName searches all descendants, so actions nested inside menus or
			// contributions are checked too.
			NodeList entries = ext.getElementsByTagName(kind == MessageEventListenerInf.class ? "magicCarpetListener" : "action");
			for (int j = 0; j < entries.getLength(); j++) {
				String cls = ((Element) entries.item(j)).getAttribute("class");
				// With false the class is loaded but its static initializers do not run; a missing
				// class throws and fails the test.
				assertTrue(kind.isAssignableFrom(Class.forName(cls, false, getClass().getClassLoader())), cls + " is no " + kind.getSimpleName());
				checked++;
			}
		}
		// Keeps the test from passing when the walk finds few entries, as when the file or its
		// tags change.
		assertTrue(checked > 70);
	}
}
