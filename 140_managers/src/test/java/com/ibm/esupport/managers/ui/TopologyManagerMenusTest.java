/*
 * Checks the topology manager's pop-up menus, the commands plugin.xml places in menus, and that
 * Refresh shows an agent read from an endpoint properties file once remote access is switched on.
 * Menus come from MenuHelper.createPopUpMenus in an array indexed by the TYPE_ constants, and each
 * item is identified by the Integer stored under MENU_TYPE. The second test sets static MenuHelper
 * fields and a plugin instance with an in-memory preference store, and clears the topology view
 * field again at the end.
 */
package com.ibm.esupport.managers.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.preferences.TopologyManagerPreferencePage;
import com.ibm.esupport.resourcemanager.registration.RmConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementing the constants interface lets the MENU_ and TYPE_ names be used unqualified.
 */
class TopologyManagerMenusTest implements ResourceManagementConstants {

	/**
	 * Collects the MENU_TYPE tag of each item in menu order; items without a tag are skipped.
	 */
	static List<Integer> types(Menu menu) {
		List<Integer> types = new ArrayList<Integer>();
		for (MenuItem item : menu.getItems())
			if (item.getData(MENU_TYPE) != null)
				types.add((Integer) item.getData(MENU_TYPE));
		return types;
	}

	/** Job: the agent commands (import, export, remove, start/stop, administer) are offered. */
	@Test
	void agentCommandsAreOffered() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Menu[] menus = MenuHelper.createPopUpMenus(new Composite(shell, SWT.NONE), FROM_TOPOLOGY_MANAGER);
			// Both the root (unknown topology) menu and the node menu must offer the agent list
			// commands and Refresh.
			for (int type : new int[] { TYPE_UNKNOWN_TOPOLOGY, TYPE_NODE })
				assertTrue(types(menus[type]).containsAll(List.of(MENU_NEW_ESA_AGENT, MENU_IMPORT_ESA_AGENT_LIST,
						MENU_EXPORT_ESA_AGENT_LIST, MENU_REFRESH)), "root and node: " + types(menus[type]));
			List<Integer> agent = types(menus[TYPE_AGENT]);
			// MenuBarAction enables the inventory as the agent menu's first item
			assertEquals(MENU_SHOW_INVENTORY, agent.get(0));
			assertTrue(agent.containsAll(List.of(MENU_ADMINISTER_AGENT, MENU_REMOVE_ESA_AGENT)), "agent: " + agent);
			// Only the administer item is checked, and it must carry the SWT.CHECK style.
			for (MenuItem item : menus[TYPE_AGENT].getItems())
				if (Integer.valueOf(MENU_ADMINISTER_AGENT).equals(item.getData(MENU_TYPE)))
					assertEquals(SWT.CHECK, item.getStyle() & SWT.CHECK, "administer is checked while it is on");
			// the case manager's files view shows the same slot: no agents there
			menus = MenuHelper.createPopUpMenus(new Composite(shell, SWT.NONE), FROM_CASE_MANAGER);
			// Built from the case manager, the same slot holds Refresh and nothing else.
			assertEquals(List.of(MENU_REFRESH), types(menus[TYPE_UNKNOWN_TOPOLOGY]));
		} finally {
			shell.dispose();
		}

		NodeList commands = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("command");
		List<String> placed = new ArrayList<String>();
		// Keeps only commands whose parent is a menuContribution, stripping the package prefix, so
		// "com.ibm.esupport.managers.ui.NewESACommand" becomes "NewESACommand".
		for (int i = 0; i < commands.getLength(); i++)
			if ("menuContribution".equals(commands.item(i).getParentNode().getNodeName()))
				placed.add(((Element) commands.item(i)).getAttribute("commandId").substring("com.ibm.esupport.managers.ui.".length()));
		assertTrue(placed.containsAll(List.of("NewESACommand", "ImportESAListCommand", "ExportESAListCommand", "ExportESACommand",
				"RemoveESACommand", "StartAgentCommand", "StopAgentCommand", "AdministerAgentCommand")), placed.toString());
	}

	/** Job: an agent the agent manager lists shows after Refresh once remote systems are switched on. */
	@Test
	void refreshShowsRegisteredAgent(@TempDir Path dir) throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(dir.toFile());
		// One agent entry; the test expects it to add one node, db1, after the refresh.
		Path ep = Files.write(dir.resolve("endpoint.properties"), "agent.0=g1,db1,127.0.0.9,9510,CAS\n".getBytes());
		// The system property points the registration configuration at the file just written.
		System.setProperty(RmConfig.EP_PROPERTIES, ep.toString());
		TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		tms.setLocalMode(true);
		final IPreferenceStore store = new PreferenceStore();
		// The constructor makes this instance the plug-in default, so getDefault hands out this
		// subclass and its in-memory store.
		new TopologyManagerPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		new TopologyManagerPreferencePage();
		Shell shell = new Shell(Display.getDefault());
		try {
			TreeViewer tree = new TreeViewer(shell);
			tree.setContentProvider(new TopologyFolderContentProvider(tree));
			tree.setInput(tms.listNodes());
			// The mocked view hands MenuHelper the real tree built here, so refreshAll updates
			// that tree; with cmView null there is no case view for it to use.
			MenuHelper.tmView = mock(TopologyManagerView.class);
			when(MenuHelper.tmView.getTreeViewer()).thenReturn(tree);
			MenuHelper.shell = shell;
			MenuHelper.cmView = null;
			// the store hands a setting changed in its preference node on as text
			store.firePropertyChangeEvent("enableRemoteAccess", "false", "true");
			MenuHelper.refreshAll();
			// Two top-level items: this machine's node and db1.
			assertEquals(2, tree.getTree().getItemCount(), "this machine and db1");
		} finally {
			// Cleared so that later tests do not see the mocked view.
			MenuHelper.tmView = null;
			shell.dispose();
		}
	}
}
