/*
 * Exercises MenuBarAction, the delegate behind the Managers menu-bar actions. The first test
 * collects from plugin.xml each action whose class is MenuBarAction, runs a new delegate for each
 * id, and records the command ids passed to a mocked IHandlerService. The other two feed a
 * selected agent to selectionChanged and check whether the Show Software Inventory context is
 * activated or the MenuHelper inventory item is left disabled. In every test Platform and
 * PlatformUI are static-mocked, so resource bundles come from this module's bundle.properties and
 * the workbench is a mock.
 */
package com.ibm.esupport.managers.ui.menubar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.TopologyManagerView;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Job: each Managers menu-bar action (New Case, Import File, ...) runs its command. */
class MenuBarActionTest {

	/**
	 * A minimal action carrying only an id, which is all the delegate is given to tell actions
	 * apart; its selection callback does nothing.
	 */
	static class MenuAction extends Action implements ISelectionChangedListener {
		MenuAction(String id) {
			setId(id);
		}

		public void selectionChanged(SelectionChangedEvent event) {
		}
	}

	@Test
	void eachMenuBarActionRunsACommand() throws Exception {
		NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/resources/plugin.xml"))
				.getElementsByTagName("action");
		List<String> ids = new ArrayList<String>();
		// Keeps the id of each action declared with MenuBarAction as its class, such as "New
		// Case".
		for (int i = 0; i < actions.getLength(); i++)
			if (MenuBarAction.class.getName().equals(((Element) actions.item(i)).getAttribute("class")))
				ids.add(((Element) actions.item(i)).getAttribute("id"));

		List<String> commands = new ArrayList<String>();
		IHandlerService handlers = mock(IHandlerService.class);
		// Each executeCommand call appends its command id, so commands line up with the order in
		// which actions ran.
		when(handlers.executeCommand(any(String.class), any())).then(i -> commands.add(i.getArgument(0)));
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		when(window.getService(IHandlerService.class)).thenReturn(handlers);
		try (MockedStatic<Platform> platform = mockStatic(Platform.class);
				MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			// Any bundle the delegate asks Platform for is this module's bundle.properties.
			platform.when(() -> Platform.getResourceBundle(any()))
					.thenReturn(new PropertyResourceBundle(new FileInputStream("src/main/resources/OSGI-INF/l10n/bundle.properties")));
			// Deep stubs keep chained workbench calls from returning null.
			ui.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
			for (String id : ids) {
				// A fresh delegate for each id, so no state carries over from one action to the
				// next.
				MenuBarAction delegate = new MenuBarAction();
				delegate.init(window);
				delegate.run(new MenuAction(id));
			}
		}
		// One command per action: a missing or extra command fails here and lists both.
		assertEquals(ids.size(), commands.size(), ids + " ran " + commands);
		// indexOf works because commands were recorded in the same order as ids.
		assertEquals("com.ibm.esupport.managers.ui.NewCaseCommand", commands.get(ids.indexOf("New Case")));
		assertEquals("com.ibm.esupport.managers.ui.ImportFileCommand", commands.get(ids.indexOf("Import File")));
	}

	/** Job: selecting a running agent added with New Agent offers its software inventory. */
	@Test
	void selectingAnAddedAgent(@TempDir Path root) throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		tms.setLocalMode(true);
		IContextService contexts = mock(IContextService.class);
		IWorkbench workbench = mock(IWorkbench.class);
		when(workbench.getService(IContextService.class)).thenReturn(contexts);
		// A real listening socket on a loopback address with a backlog of 1, so the agent's port
		// accepts connections and the agent counts as running.
		try (ServerSocket running = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.5"));
				MockedStatic<Platform> platform = mockStatic(Platform.class);
				MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			platform.when(() -> Platform.getResourceBundle(any()))
					.thenReturn(new PropertyResourceBundle(new FileInputStream("src/main/resources/OSGI-INF/l10n/bundle.properties")));
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			IAgent agent = tms.createNewESAAgent("127.0.0.5", running.getLocalPort(), "added");
			MenuBarAction delegate = new MenuBarAction();
			delegate.init(mock(IWorkbenchWindow.class));
			// An empty anonymous action, so the selection alone decides the outcome.
			delegate.selectionChanged(new Action() {
			}, new StructuredSelection(agent));
		}
		// Verified after the static mocks close; the delegate must have asked the context service
		// for the inventory context.
		verify(contexts).activateContext("com.ibm.esupport.managers.ui.contexts.ShowSoftwareInventory");
	}

	/** Job: Refresh in the Topology Manager with a stopped agent selected leaves its inventory off. */
	@Test
	void refreshWithAStoppedAgent(@TempDir Path root) throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		tms.setLocalMode(true);
		IAgent agent = tms.createNewESAAgent("127.0.0.1", 1, "stopped");
		IWorkbenchPart part = mock(IWorkbenchPart.class);
		// The active part reports the Topology Manager view's ID through toString.
		when(part.toString()).thenReturn(TopologyManagerView.ID);
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		when(workbench.getService(IContextService.class)).thenReturn(mock(IContextService.class));
		// Deep stubs make this chain reach the part stubbed above.
		when(workbench.getActiveWorkbenchWindow().getActivePage().getActivePart()).thenReturn(part);
		Shell shell = new Shell(Display.getDefault());
		// A real menu item so its enabled state can be read; the static field is cleared again in
		// finally.
		MenuHelper.atInventory = new MenuItem(new Menu(shell, SWT.POP_UP), SWT.PUSH);
		try (MockedStatic<Platform> platform = mockStatic(Platform.class);
				MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			platform.when(() -> Platform.getResourceBundle(any()))
					.thenReturn(new PropertyResourceBundle(new FileInputStream("src/main/resources/OSGI-INF/l10n/bundle.properties")));
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			MenuBarAction delegate = new MenuBarAction();
			delegate.init(mock(IWorkbenchWindow.class));
			// The refresh action's id, with the stopped agent as the selection.
			delegate.selectionChanged(new MenuAction("com.ibm.esupport.managers.ui.topologyActionSet.refreshAction"),
					new StructuredSelection(agent));
			assertFalse(MenuHelper.atInventory.getEnabled(), "Show Software Inventory stays off");
		} finally {
			MenuHelper.atInventory = null;
			shell.dispose();
		}
	}
}
