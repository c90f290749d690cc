/*
 * Answers its command by calling MenuHelper.importESAAgentList with no arguments, so neither the
 * event nor the current selection affects the call.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for the import ESA agent list command
 */
public class ImportESAListHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.importESAAgentList();
		// Eclipse reserves the result of execute, so null is returned.
		return null;
	}
}
