/*
 * Handles its command by passing the current table selections, read through
 * SelectionListenerHandler, to MenuHelper.addToCase.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Adds the selected table entries to a case
 */
public class AddToHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.addToCase(getTableSelections());
		// Eclipse reserves the result of execute, so null is returned.
		return null;
	}
}
