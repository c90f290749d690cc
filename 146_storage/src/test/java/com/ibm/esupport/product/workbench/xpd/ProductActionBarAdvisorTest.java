/*
 * Runs ProductActionBarAdvisor outside a running workbench. The window, configurer, workbench and
 * extension registry are Mockito mocks, and a real CommandManager supplies defined commands so
 * that the actions can be created. The first test fills a plain MenuManager and flattens it into
 * strings to check the File and Window layout. The second calls makeActions and checks that the
 * window's action-to-command mapping service receives the Copy and Paste ids.
 */
package com.ibm.esupport.product.workbench.xpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.commands.ICommandImageService;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.handlers.IActionCommandMappingService;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * Job: the window's menus reach the parts: File > New lists the new wizards (the migration
 * wizard), Window > Show View the views and Window > Open Perspective the activities.
 */
class ProductActionBarAdvisorTest {

	/**
	 * Each item becomes its id, or for a submenu its text followed by its own items, found
	 * recursively. List.toString adds the brackets and commas, so File reads
	 * "&File[&New[newWizardShortlist], additions, quit]".
	 */
	static List<String> items(IMenuManager menu) {
		List<String> ids = new ArrayList<String>();
		for (IContributionItem item : menu.getItems())
			ids.add(item instanceof MenuManager ? ((MenuManager) item).getMenuText() + items((MenuManager) item) : item.getId());
		return ids;
	}

	@Test
	void fileNewAndWindowShowViewListTheWorkbenchsWizardsAndViews() {
		// Makes sure a default SWT display exists before any actions or menus are built.
		Display.getDefault();
		IWorkbenchWindow window = mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS);
		// The window's command services, with the workbench's commands defined.
		CommandManager commands = new CommandManager();
		Category category = commands.getCategory("workbench");
		category.define("workbench", null);
		ICommandService commandService = mock(ICommandService.class);
		// Every command asked for is defined on the spot under the one workbench category. An
		// action looking up any id therefore gets a defined command.
		when(commandService.getCommand(anyString())).thenAnswer(call -> {
			Command command = commands.getCommand(call.getArgument(0));
			command.define(call.getArgument(0), null, category);
			return command;
		});
		when(window.getService(ICommandService.class)).thenReturn(commandService);
		when(window.getService(IHandlerService.class)).thenReturn(mock(IHandlerService.class));
		when(window.getService(ICommandImageService.class)).thenReturn(mock(ICommandImageService.class));
		// Deep stubs let the chained getWindowConfigurer().getWindow() call be stubbed in one
		// line.
		IActionBarConfigurer configurer = mock(IActionBarConfigurer.class, RETURNS_DEEP_STUBS);
		when(configurer.getWindowConfigurer().getWindow()).thenReturn(window);
		MenuManager menuBar = new MenuManager();
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class);
				MockedStatic<Platform> platform = mockStatic(Platform.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
			platform.when(Platform::getExtensionRegistry).thenReturn(mock(IExtensionRegistry.class));
			new ProductActionBarAdvisor(configurer).fillMenuBar(menuBar);
		}
		List<String> menus = items(menuBar);
		// menus.get(1) is the top-level additions marker, which is why the Window menu is read at
		// index 2.
		assertEquals("&File[&New[newWizardShortlist], additions, quit]", menus.get(0));
		assertEquals("&Window[&Open Perspective[perspectivesShortlist], Show &View[viewsShortlist], additions, preferences]",
				menus.get(2));
	}

	/**
	 * Job: Ctrl+C and Ctrl+V reach the Copy and Paste handlers that the active view sets (the media
	 * player's): the window maps the actions' ids to the commands their keys are bound to.
	 */
	@Test
	void copyAndPasteAreMappedToTheirCommands() {
		Display.getDefault();
		IActionBarConfigurer configurer = mock(IActionBarConfigurer.class, RETURNS_DEEP_STUBS);
		IActionCommandMappingService mapping = mock(IActionCommandMappingService.class);
		// register looks up the mapping service through the configurer's window. The stub
		// therefore goes there, not on the window passed to makeActions, where the actions are
		// only created.
		when(configurer.getWindowConfigurer().getWindow().getService(IActionCommandMappingService.class)).thenReturn(mapping);
		new ProductActionBarAdvisor(configurer).makeActions(mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS));
		// "copy" and "paste" are the actions' ids; each must be mapped to its edit command so that
		// its key reaches the view's handler.
		verify(mapping).map("copy", "org.eclipse.ui.edit.copy");
		verify(mapping).map("paste", "org.eclipse.ui.edit.paste");
	}
}
