/*
 * Imports a file as an artifact into the node selected in the tree, but only when that node is a
 * folder container; any other selection leaves the command without effect.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ImportFileHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object treeSelection = getTreeSelection();
		if (treeSelection instanceof IFolderContainer) {

			MenuHelper.importArtifact(treeSelection);
		}
		return null;
	}
}
