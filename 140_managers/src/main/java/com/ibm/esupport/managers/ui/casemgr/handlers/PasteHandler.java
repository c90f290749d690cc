/*
 * Pastes into the node selected in the tree, and only when that node is a folder container.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.ui.CaseManagerClipboard;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PasteHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object treeSelection = getTreeSelection();
		if (treeSelection instanceof IFolderContainer) {

			// A non-zero count of copied items in the Case Manager clipboard routes to multiPaste;
			// a count of zero falls back to the single-item paste.
			if (CaseManagerClipboard.getClipboard().getCopyItemCount() != 0) 
			{
				MenuHelper.multiPaste(treeSelection);
			}
			else
			{
				MenuHelper.paste(treeSelection);
			}
		}
		return null;
	}

}
