/*
 * Builds the menu bar of a chat history window and manages a single gear menu composite. fillMenus
 * calls fillMenuBar, which adds File, Edit, View and Actions submenus, each bracketed by start and
 * end markers with named separators between them. It then adds a top-level "additions" marker and,
 * only when the platform runs standalone, a Help submenu. On dispose, plugin action items are
 * removed before the normal MenuManager teardown.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.internal.PluginActionContributionItem;

public class ChatHistoryMenuManager extends MenuManager {

	private GearMenuComposite gear;
	private Menu menu;

	public ChatHistoryMenuManager(String text, String id) {
		super(text, id);
	}

	/**
	 * Disposes of this instance.
	 */
	@Override
	public void dispose() {
		// Only PluginActionContributionItem entries are removed here; every other item is left for
		// super.dispose().
		IContributionItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof PluginActionContributionItem)
				remove(items[i]);
		}
		super.dispose();
	}

	public GearMenuComposite createGearMenu(Composite parent) {
		// The composite is created on the first call only; later calls return the cached one and
		// ignore the parent passed in.
		if (gear == null)
		  gear = new GearMenuComposite(parent, SWT.NONE);

		return gear;
	}
	
	public void fillMenuBar() {
		
		// The group IDs are the positions where contributions can be inserted by name, so renaming
		// them changes where such items land.
		MenuManager fileMenu = new MenuManager(Messages.menu_file, "file"); //$NON-NLS-1$
		fileMenu.add(new GroupMarker("fileStart")); //$NON-NLS-1$
		fileMenu.add(new Separator("save")); //$NON-NLS-1$
		fileMenu.add(new Separator("print.group")); //$NON-NLS-1$
		fileMenu.add(new Separator("preferences")); //$NON-NLS-1$
		fileMenu.add(new Separator("open")); //$NON-NLS-1$		
		fileMenu.add(new Separator("additions")); //$NON-NLS-1$
		fileMenu.add(new Separator("fileEnd")); //$NON-NLS-1$
		
		MenuManager editMenu = new MenuManager(Messages.menu_edit, "edit"); //$NON-NLS-1$
		editMenu.add(new GroupMarker("editStart")); //$NON-NLS-1$
		editMenu.add(new Separator("copy")); //$NON-NLS-1$		
		editMenu.add(new Separator("select")); //$NON-NLS-1$		
		editMenu.add(new Separator("additions")); //$NON-NLS-1$
		editMenu.add(new Separator("editEnd")); //$NON-NLS-1$
		
		MenuManager viewMenu = new MenuManager(Messages.menu_view, "view"); //$NON-NLS-1$
		viewMenu.add(new GroupMarker("viewStart")); //$NON-NLS-1$
		viewMenu.add(new Separator("additions")); //$NON-NLS-1$
		viewMenu.add(new Separator("viewEnd")); //$NON-NLS-1$
		
		// The Actions menu is registered under the id "tools", and its markers use that id as
		// their prefix.
		MenuManager actionsMenu = new MenuManager(Messages.menu_actions, "tools"); //$NON-NLS-1$
		actionsMenu.add(new GroupMarker("toolsStart")); //$NON-NLS-1$
		actionsMenu.add(new Separator("edit")); //$NON-NLS-1$	
		actionsMenu.add(new Separator("additions")); //$NON-NLS-1$	
		actionsMenu.add(new Separator("actions")); //$NON-NLS-1$	
		actionsMenu.add(new Separator("toolsEnd")); //$NON-NLS-1$
		
		this.add(fileMenu);
		this.add(editMenu);	
		this.add(viewMenu);
		this.add(actionsMenu);
		// This top-level marker sits after Actions and before any Help menu, so items added to it
		// appear between the two.
		this.add(new GroupMarker("additions")); //$NON-NLS-1$
		if (PlatformUtil.isStandalone()) {
			MenuManager helpMenu = new MenuManager(Messages.menu_help, "help"); //$NON-NLS-1$
			helpMenu.add(new GroupMarker("helpStart")); //$NON-NLS-1$
			helpMenu.add(new GroupMarker("additions")); //$NON-NLS-1$
			helpMenu.add(new GroupMarker("helpEnd")); //$NON-NLS-1$
			
			this.add(helpMenu);
		}
	}

	public void fillMenus() {
        fillMenuBar();
	}
}
