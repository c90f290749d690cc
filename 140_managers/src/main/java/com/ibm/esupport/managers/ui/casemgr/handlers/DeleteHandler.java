/*
 * Deletes through MenuHelper when a folder container is selected in the tree or a local artifact
 * in the table, and does nothing otherwise.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DeleteHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object treeSelection = getTreeSelection();
		Object tableSelection = getTableSelection();
		Object[] treeSelections = getTreeSelections();
		Object[] tableSelections = getTableSelections();
		
		if (treeSelection instanceof IFolderContainer || tableSelection instanceof ILocalArtifact) 
		{

			// If either view has more than one row selected, both arrays go to the multi-item
			// delete; otherwise the single tree and table selections are passed.
			if ((treeSelections != null && treeSelections.length > 1) || 
					(tableSelections != null && tableSelections.length > 1))
			{
				MenuHelper.delete
				(treeSelections, tableSelections);
			}
			else
			{
				MenuHelper.delete
				(treeSelection, tableSelection);
			}
		}
		return null;
	}

}
