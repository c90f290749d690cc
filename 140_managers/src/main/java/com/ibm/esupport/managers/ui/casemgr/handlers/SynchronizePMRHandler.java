/*
 * Calls MenuHelper.notImplementedYet only when a case is selected in the tree. With any other
 * selection the command does nothing, and no synchronization is performed either way.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SynchronizePMRHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object treeSelection = getTreeSelection();
		if (treeSelection instanceof ICase) {
					MenuHelper.notImplementedYet();
		}
		return null;
	}

}
