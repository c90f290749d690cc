/*
 * Turns a command toggle parameter into a boolean and passes it, with the single tree selection
 * and all tree selections, to MenuHelper.administerAgentMenuAction.
 */
package com.ibm.esupport.managers.ui.topology.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for the administer agents command
 */
public class AdministerAgentHandler extends SelectionListenerHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The parameter must be present: a missing one gives null here, and the comparison below
		// would then throw.
		String taction = event.getParameter(
				"com.ibm.esupport.managers.ui.commandParameterToggle");
		boolean action = false;
		// The match ignores case, so "TRUE" gives true, while any other text such as "yes" leaves
		// false.
		if (taction.equalsIgnoreCase("true"))
			action = true;
		MenuHelper.administerAgentMenuAction(getTreeSelection(), getTreeSelections(), action);
		return null;
	}
}
