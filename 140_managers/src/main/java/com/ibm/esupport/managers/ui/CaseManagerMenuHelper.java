/*
 * Provides one shared SWT Listener for menu items. It reads each item's "MENU_TYPE" data as an
 * Integer, does nothing for the four known menu types, and logs a warning for any other type.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menu Action Handlers
 */
public class CaseManagerMenuHelper implements ResourceManagementConstants {
	public static String ID = "com.ibm.esupport.managers.ui.CaseManagerMenuHelper"; //$NON-NLS-1$
	private final static Logger logger = Logger.getLogger(ID);

	public static Listener getMenuListener() {
		return new Listener() {
			public void handleEvent(Event ev) {
				CaseManagerMenuHelper.handleEvent(ev);
			}
		};
	}

	private static void handleEvent(Event ev) {
		// Wrapping the raw Event exposes its source as the MenuItem. That item must carry Integer
		// "MENU_TYPE" data, since getIntFromMenuItem casts it without a check.
		SelectionEvent event = new SelectionEvent(ev);
		MenuItem firedItem = (MenuItem) event.getSource();


		Object obj = firedItem.getData("MENU_TYPE");
		int type = getIntFromMenuItem(obj);

		switch (type) {
		// known menu types need no action here
		case MENU_NEW_INCIDENT:
		case MENU_NEW_FOLDER:
		case MENU_NEW_CASE:
		case MENU_DELETE:
			break;

		default:
			logger.logp(Level.WARNING,ID,"handleEvent",Messages.ERROR_MENU_ACTION); //$NON-NLS-1$

		}

	}

	private static int getIntFromMenuItem(Object obj) {
		return ((Integer) obj).intValue();
	}
}
