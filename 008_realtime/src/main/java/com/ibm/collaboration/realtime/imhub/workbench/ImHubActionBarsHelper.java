/*
 * Adds a listener to a view's menu manager that removes itself the first time the menu is about to
 * show, so it acts once and changes nothing else.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;

public class ImHubActionBarsHelper {
	
	protected void fillActionBars(IActionBars actionBars){
		
		class ImHubMenuListener implements IMenuListener {

			public void menuAboutToShow(IMenuManager mgr) {
				// Removing itself inside the callback means later menu openings no longer call
				// this listener.
				mgr.removeMenuListener(this);
			}
		}
		
		IMenuManager menu = actionBars.getMenuManager();
		menu.addMenuListener(new ImHubMenuListener());
		
	}

}
