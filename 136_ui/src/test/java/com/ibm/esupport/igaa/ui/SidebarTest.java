/*
 * Covers the pieces behind the guided sidebars. NetworkListener turns web container settings into
 * the host URL the pages are loaded from. The case sidebar widget shows a case created in a
 * temporary artifact root together with its history. A guided primary view that has been disposed
 * is checked not to open the case view when a preference changes later.
 */
package com.ibm.esupport.igaa.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Answers.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.ui.TopologyManagerPlugin;

import java.nio.file.Path;
import java.util.Hashtable;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.junit.jupiter.api.io.TempDir;

class SidebarTest {

	/** Job: the guided pages come from the local web server whose address the web container reports. */
	@Test
	void hostAddressFollowsTheWebContainer() {
		Hashtable<String, Object> settings = new Hashtable<String, Object>();
		// The first settings give the port as an Integer array and the address "ALL", which must
		// yield localhost.
		settings.put("http.scheme", "http");
		settings.put("http.port", new Integer[] { 8777 });
		settings.put("http.address", "ALL");
		new NetworkListener().settingsModified("http", settings);
		assertEquals("http://localhost:8777", NetworkListener.getHostURL());
		// The second settings give the port as a plain Integer and a concrete address, which then
		// appears in the URL as is.
		settings.put("http.port", 9080);
		settings.put("http.address", "127.0.0.1");
		new NetworkListener().settingsModified("http", settings);
		assertEquals("http://127.0.0.1:9080", NetworkListener.getHostURL());
	}

	/** Job: the case sidebar shows the cases with their notes and the current case's history. */
	@Test
	void caseSidebarShowsCasesAndHistory(@TempDir Path root) throws Exception {
		// Case files go under the temporary directory, which JUnit removes after the test.
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		ICaseManagerService cms = CaseManagerService.getCaseManagerService();
		ICase c = cms.createNewCase("PMR7");
		// Adding a note gives the current case history entries for the table to show.
		cms.createNewNote(c, "call", "customer called");
		cms.setCurrentCase(c);
		Shell shell = new Shell(Display.getDefault());
		// Outside the framework no bundle holds the icons; they stay blank.
		try (MockedStatic<TopologyManagerPlugin> plugin = mockStatic(TopologyManagerPlugin.class)) {
			// Every icon lookup gets the missing-image descriptor, so the widget can be built
			// without images.
			plugin.when(() -> TopologyManagerPlugin.getImageDescriptor(anyString())).thenReturn(ImageDescriptor.getMissingImageDescriptor());
			CaseManagerSidebarWidget widget = new CaseManagerSidebarWidget(shell, 0);
			// The widget's first child is a sash form whose children are, in order, the case tree
			// and the history table.
			Control[] parts = ((SashForm) widget.getChildren()[0]).getChildren();
			Tree tree = (Tree) parts[0];
			Table history = (Table) parts[1];
			boolean found = false;
			// Every top-level item is searched, since other cases may already exist in the tree.
			for (int i = 0; i < tree.getItemCount(); i++)
				found |= "PMR7".equals(tree.getItem(i).getText());
			assertTrue(found);
			assertTrue(history.getItemCount() > 0);
		} finally {
			shell.dispose();
		}
	}

	/** Job: a closed guided view no longer follows the case sidebar preference. */
	@Test
	void closedGuidedViewStopsFollowingPreferences() throws Exception {
		// The mocked plugin hands out this Preferences object; the test changes it after disposal
		// to see whether the view still reacts.
		Preferences prefs = new Preferences();
		PreferenceStore store = new PreferenceStore();
		// Content level 2 and case sidebar shown are the starting values the view reads.
		store.setValue("contentLevelPreference", "2");
		store.setValue("displayCaseSidebarPreference", "1");
		Activator plugin = mock(Activator.class);
		when(plugin.getPluginPreferences()).thenReturn(prefs);
		when(plugin.getPreferenceStore()).thenReturn(store);
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		when(workbench.getDisplay()).thenReturn(Display.getDefault());
		Shell shell = new Shell(Display.getDefault());
		try (MockedStatic<Activator> a = mockStatic(Activator.class); MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			a.when(Activator::getDefault).thenReturn(plugin);
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			IGAAPrimaryView view = new IGAAPrimaryView();
			// The view is initialised with a deep-stubbed site before its controls are created.
			view.init(mock(IViewSite.class, RETURNS_DEEP_STUBS));
			view.createPartControl(shell);
			// The view and shell are disposed before the preference changes, so any reaction would
			// come from a listener left behind.
			view.dispose();
			shell.dispose();
			prefs.setValue("displayCaseSidebarPreference", "0");
			// Queued events are drained so that any deferred reaction has run before the check.
			while (Display.getDefault().readAndDispatch()) {
			}
			verify(workbench.getActiveWorkbenchWindow().getActivePage(), never()).showView("com.ibm.esupport.managers.ui.CaseManagerView");
		}
	}
}
