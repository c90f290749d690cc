/*
 * Copies the selected cases, incidents, folders or local artifacts through MenuHelper. It chooses
 * between the single-item and multi-item copy calls by how many tree or table rows are selected,
 * and does nothing for any other selection.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CopyHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object treeSelection = getTreeSelection();
		Object tableSelection = getTableSelection();
		Object[] treeSelections = getTreeSelections();
		Object[] tableSelections = getTableSelections();
		
		if ((treeSelection instanceof ICase) || (treeSelection instanceof IIncident) ||
				treeSelection instanceof IFolder || tableSelection instanceof ILocalArtifact) 
		{

			// More than one row selected in either view sends both whole arrays; for example, one
			// tree node and three table rows take the array path. Otherwise only the single tree
			// and table selections are passed.
			if ((treeSelections != null && treeSelections.length > 1) || 
					(tableSelections != null && tableSelections.length > 1))
			{
				MenuHelper.copy(treeSelections, tableSelections);
			}
			else
			{
				MenuHelper.copy(treeSelection, tableSelection);
			}
		}
		return null;
	}

}
