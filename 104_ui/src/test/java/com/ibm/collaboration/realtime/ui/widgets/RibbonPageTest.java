/*
 * Builds a ribbon page in a bare shell against a private extension registry holding the ui
 * plug-in's own plugin.xml plus a small contribution of two views, two shelves and one ribbon
 * action. It restores a saved state, checks which views the shelves hold and that showView
 * creates, focuses or brings back a view, reads the ribbon button, then checks the state written
 * back. The page is the instance for its window, here null, from construction until its shell is
 * disposed.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.Test;

/**
 * The ribbon of a window: shelves from the saved state and the shelf views, views shown on
 * demand, buttons from the ribbon actions, and the state written back.
 */
public class RibbonPageTest {

	public static class TestView extends ViewPart {
		/**
		 * Set by setFocus so the test can tell which view, if any, a shelf created and focused.
		 */
		static TestView focused;

		public void createPartControl(Composite parent) {
			new Label(parent, 0).setText(getSite().getId());
		}

		public void setFocus() {
			focused = this;
		}
	}

	public static class TestRibbonAction extends RibbonAction {
		/**
		 * The button built from this action is expected to show it disabled, since isEnabled
		 * answers false.
		 */
		public int getDisplayOrder() {
			return 1;
		}

		public boolean isEnabled() {
			return false;
		}
	}

	@Test
	public void shelvesComeFromSavedStateAndShowViewOpensTheView() throws Exception {
		Object token = new Object();
		// The token given to createRegistry must be passed again to each addContribution call.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The path is relative to the working directory, so the test must run from the ui module's
		// root.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.ui"), false, "ui", null, token);
		// The contribution declares the views extension point itself, since the private registry
		// holds no workbench plug-in.
		String contribution = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin><extension-point id=\"org.eclipse.ui.views\" name=\"Views\"/>"
				+ "<extension point=\"org.eclipse.ui.views\">"
				+ "<view id=\"test.view\" name=\"Test\" class=\"" + TestView.class.getName() + "\"/>"
				+ "<view id=\"test.other\" name=\"Other\" class=\"" + TestView.class.getName() + "\"/></extension>"
				+ "<extension point=\"com.ibm.rcp.ui.shelfViews\">"
				+ "<shelfView id=\"test.shelf\" view=\"test.view\"/><shelfView id=\"test.gone\" view=\"test.other\"/></extension>"
				+ "<extension point=\"com.ibm.collaboration.realtime.ui.ribbonActions\">"
				+ "<action id=\"test.button\" tooltip=\"Press\" class=\"" + TestRibbonAction.class.getName() + "\"/></extension>"
				+ "</plugin>";
		registry.addContribution(new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// From here RegistryFactory.getRegistry() returns this registry, so the page reads its
		// shelves, views and actions from it.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		RibbonPage page = new RibbonPage("RIGHT", shell, null);
		assertSame(page, RibbonPage.getInstance(null));

		XMLMemento saved = XMLMemento.createWriteRoot("shelf");
		IMemento sidebar = saved.createChild("SidebarState");
		sidebar.putString("id", "RIGHT");
		IMemento state = sidebar.createChild("ShelfState");
		state.putString("id", "test.shelf");
		state.putString("collapsed", "true");
		state.putInteger("index", 0);
		// The ratio is kept as text and is expected back unchanged on save.
		state.putString("ratio", "13108");
		// A removed shelf is listed so that restoring keeps it off the page.
		sidebar.createChild("RemovedShelfState").putString("id", "test.gone");
		page.restoreState(saved);

		// the collapsed shelf holds the view without creating it; the removed one stays away
		assertTrue(page.containsView("test.view"));
		assertFalse(page.containsView("test.other"));
		assertNull(TestView.focused);
		page.showView("test.view");
		assertEquals("test.view", TestView.focused.getViewSite().getId());
		// Showing a view of the removed shelf brings that shelf back.
		page.showView("test.other");
		assertTrue(page.containsView("test.gone"));

		// the ribbon button shows the action's state
		ToolBar buttons = (ToolBar) ((Composite) page.getControl()).getChildren()[0];
		assertEquals(1, buttons.getItemCount());
		assertEquals("Press", buttons.getItem(0).getToolTipText());
		assertFalse(buttons.getItem(0).getEnabled());

		XMLMemento out = XMLMemento.createWriteRoot("shelf");
		page.saveState(out);
		IMemento[] shelves = out.getChild("SidebarState").getChildren("ShelfState");
		assertEquals(2, shelves.length);
		assertEquals("test.shelf", shelves[0].getString("id"));
		// The shelf was collapsed when restored and showView expanded it, so its state is now
		// written as expanded.
		assertEquals("true", shelves[0].getString("expanded"));
		assertEquals("13108", shelves[0].getString("ratio"));
		assertEquals("test.gone", shelves[1].getString("id"));
		// The shelf shown again is saved as an ordinary shelf after the first, with no removed
		// entry left.
		assertEquals(0, out.getChild("SidebarState").getChildren("RemovedShelfState").length);
		shell.dispose();
		// Disposing the shell unregisters the page.
		assertNull(RibbonPage.getInstance(null));
	}
}
