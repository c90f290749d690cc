/*
 * Builds each window's actions and menu bar. makeActions registers Copy and Paste so the window
 * can tie them to their commands and keys. fillMenuBar lays out File, a top-level additions
 * marker, Window and Help. Each of the three menus holds its own additions marker, where other
 * plug-ins' contributions are placed.
 */
package com.ibm.esupport.product.workbench.xpd;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * File, Window and Help menus; the parts add their own items to them.
 */
public class ProductActionBarAdvisor extends ActionBarAdvisor {

	public ProductActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Copy and Paste carry their keys (Ctrl+C, Ctrl+V) to the handlers the active view sets (the
	 * media player's sources and playlist).
	 */
	protected void makeActions(IWorkbenchWindow window) {
		// register hands the action to the advisor, which binds its key and disposes the action
		// when the window closes.
		register(ActionFactory.COPY.create(window));
		register(ActionFactory.PASTE.create(window));
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// The window comes from the configurer, not from makeActions' argument, so the shortlists
		// are built for this advisor's own window.
		IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();

		MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
		MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId()); //$NON-NLS-1$
		// The shortlist is one contribution item; the new wizards it lists appear as entries of
		// the New menu.
		newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
		file.add(newMenu);
		// The marker sits between New and Quit, so other plug-ins' File items are placed above
		// Quit.
		file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		ActionFactory.IWorkbenchAction quit = ActionFactory.QUIT.create(window);
		register(quit);
		file.add(quit);
		menuBar.add(file);

		// A top-level marker between File and Window where other plug-ins' menus are inserted. It
		// makes Window the third item of the bar.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager perspectives = new MenuManager("&Open Perspective"); //$NON-NLS-1$
		perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
		windowMenu.add(perspectives);
		MenuManager views = new MenuManager("Show &View"); //$NON-NLS-1$
		views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(views);
		windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		// Registered like Quit, so the window disposes it.
		ActionFactory.IWorkbenchAction preferences = ActionFactory.PREFERENCES.create(window);
		register(preferences);
		windowMenu.add(preferences);
		menuBar.add(windowMenu);

		MenuManager help = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP); //$NON-NLS-1$
		// Help holds only a marker; all of its items come from other plug-ins.
		help.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(help);
	}
}
