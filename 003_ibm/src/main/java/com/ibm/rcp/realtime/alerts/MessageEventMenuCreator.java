/*
 * Builds a menu of message actions from a MessageEventMenuMap. Each getMenu call disposes the
 * previous menu and then adds one MessageEventAction per map key, in key order. Every item shares
 * the parent action's alert window and the map's close-on-action flag, so choosing an item can
 * close that alert.
 */
package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;

import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class MessageEventMenuCreator implements IMenuCreator {

	MessageEventMenuMap menuMap;
	MessageEventAction parentAction;
	
	MenuManager mm;
	Menu cachedMenu;
	
	public MessageEventMenuCreator(MessageEventMenuMap map,MessageEventAction parent) {
		menuMap = map;
		parentAction = parent;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent) {
		// The menu and manager from the previous call are disposed first, so repeated opens leave
		// no old menus behind.
		dispose();
		mm = new MenuManager();
		// The TreeSet sorts the keys in natural String order, so items appear alphabetically.
		TreeSet sortedKeys = new TreeSet(menuMap.keySet());
		Iterator iter = sortedKeys.iterator();
		while(iter.hasNext()) {
			String itemName = (String)iter.next();
			MessageEventAction iAction = new MessageEventAction(menuMap.getMessageEvent(itemName),MessageEventAction.AS_PUSH_BUTTON,menuMap.isCloseShellOnAction());
			if(itemName != null) {
				iAction.setText(itemName);
			}
			
			//setup alert for action
			if(parentAction != null) {
				iAction.setAlertWindow(parentAction.getAlertWindow());
			}
			
			mm.add(iAction);
		}
		
		cachedMenu = mm.createContextMenu(parent);
		return cachedMenu;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		if(cachedMenu != null && !cachedMenu.isDisposed()) {
			cachedMenu.dispose();
		}
		
		if(mm != null) {
			mm.dispose();
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		// In the submenu case the menu is built against the parent menu's shell.
		return getMenu(parent.getShell());
	}

}
