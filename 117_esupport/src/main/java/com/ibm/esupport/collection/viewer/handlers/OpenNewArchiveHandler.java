/*
 * Lets the user open another archive. The chooser starts in the folder of the archive now shown,
 * or in the file system root when none is open.
 */
package com.ibm.esupport.collection.viewer.handlers;

import com.ibm.esupport.collection.viewer.view.TitleComposite;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class OpenNewArchiveHandler extends AbstractHandler implements IHandler {

	public OpenNewArchiveHandler() {
		
		
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
        File currentArchiveFile =  TitleComposite.getInstance().getCurrentArchiveFile(); 
		String startFolder = "/";
        
		if ( currentArchiveFile != null ) {
			
			// For example, /data/case1/collect.zip makes the chooser start in /data/case1.
			startFolder = currentArchiveFile.getParent();
		}
        
		TitleComposite.getInstance().openArchive(startFolder);
		
		
		return null;
	}

}
