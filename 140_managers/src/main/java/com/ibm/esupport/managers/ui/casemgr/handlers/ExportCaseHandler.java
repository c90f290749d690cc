/*
 * Exports the case selected in the tree through MenuHelper; any other selection leaves the command
 * without effect.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ExportCaseHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ICaseManagerService manager = CaseManagerService.getCaseManagerService();
		Object treeSelection = getTreeSelection();

		if (treeSelection instanceof ICase) {

			// The case is fetched again from the case manager service by its display name, and
			// that looked-up object, not the tree node, is what gets exported.
			String selection = ((ICase)treeSelection).getDisplayName();
			MenuHelper.exportCase(manager.getCase(selection));
		}
		return null;
	}

}
