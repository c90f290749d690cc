/*
 * Creates a new incident under the case selected in the tree through MenuHelper; when the tree
 * selection is not a case, nothing happens and execute returns null.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NewIncidentHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object treeSelection = getTreeSelection();
		if (treeSelection instanceof ICase) {

			MenuHelper.createNewIncident(treeSelection);
		}
		return null;
	}
}
