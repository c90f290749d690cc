/*
 * Extracts the node selected in the archive table into a directory that the user picks. The
 * selection must be a ZipArchiveNode for the cast to succeed. A cancelled dialog ends the command
 * without extracting anything.
 */
package com.ibm.esupport.collection.viewer.handlers;

import com.ibm.esupport.collection.viewer.view.ArchiveTable;
import com.ibm.esupport.collection.viewer.zipprovider.ZipArchiveNode;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class ExtractHandler extends AbstractHandler implements IHandler {

	public ExtractHandler() {
		
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ZipArchiveNode node = (ZipArchiveNode)ArchiveTable.getInstance().getCurrentSelection();
		DirectoryDialog  dd = new DirectoryDialog (Display.getCurrent().getActiveShell());
		
        String directory = dd.open();
        
        // the dialog was cancelled
        if (directory == null) {
        	return null;
        }
        
        // The absolute directory string from the dialog becomes the extraction target path.
        node.extract(new Path(directory));
        
		return null;
	}

}
