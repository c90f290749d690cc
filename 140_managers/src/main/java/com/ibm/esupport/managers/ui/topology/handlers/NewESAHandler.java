/*
 * Passes the single current tree selection to MenuHelper.createNewESAAgent when its command runs;
 * the event itself is not read.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for the new ESA agent command
 */
public class NewESAHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.createNewESAAgent(getTreeSelection());
		// Eclipse reserves the result of execute, so null is returned.
		return null;
	}
}
