/*
 * Passes only the single tree selection to MenuHelper.showInventory when its command runs; the
 * multi-selection getter is not used here.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for the show software inventory command
 */
public class ShowSoftwareInventoryHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.showInventory(getTreeSelection());
		// Eclipse reserves the result of execute, so null is returned.
		return null;
	}
}
