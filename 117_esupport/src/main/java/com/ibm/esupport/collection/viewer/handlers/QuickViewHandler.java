/*
 * Acts on the archive table's current selection. A directory is selected in the archive tree,
 * which navigates into it. A file is shown through the details view's quick view instead.
 */
package com.ibm.esupport.collection.viewer.handlers;

import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.collection.viewer.view.ArchiveDetails;
import com.ibm.esupport.collection.viewer.view.ArchiveTable;
import com.ibm.esupport.collection.viewer.view.ArchiveTree;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class QuickViewHandler extends AbstractHandler implements IHandler {

	public QuickViewHandler() {
		
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		
        IArchiveNode node = ArchiveTable.getInstance().getCurrentSelection();
		
        if (node.isDirectory()) {
        	
        	ArchiveTree.getInstance().setSelection(node);
        
        } else {
        
           ArchiveDetails.getInstance().quickView();
        
        }	
        
		return null;
	}

}
