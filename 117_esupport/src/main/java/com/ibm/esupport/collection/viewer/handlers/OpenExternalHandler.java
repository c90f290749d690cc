/*
 * Asks the archive table singleton to open its current selection in an external editor. It returns
 * null because the command has no result.
 */
package com.ibm.esupport.collection.viewer.handlers;

import com.ibm.esupport.collection.viewer.view.ArchiveTable;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class OpenExternalHandler extends AbstractHandler implements IHandler {

	public OpenExternalHandler() {
		
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
	    ArchiveTable.getInstance().openSelectionWithExternalEditor();
		
		return null;
	}

}
