/*
 * Answers its command by calling MenuHelper.notImplementedYet and returning null, without reading
 * the event or any selection.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for the stop agent command; not implemented yet
 */
public class StopAgentHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.notImplementedYet();
		// Eclipse reserves the result of execute, so null is returned.
		return null;
	}
}
