/*
 * Hands both the single tree selection and the full set of tree selections to
 * MenuHelper.removeESAAgentMenuAction, so that method gets both forms of the current selection.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for the remove ESA agent command
 */
public class RemoveESAHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.removeESAAgentMenuAction(getTreeSelection(), getTreeSelections());
		// Eclipse reserves the result of execute, so null is returned.
		return null;
	}
}
