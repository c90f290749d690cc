/*
 * Opens the search view. When a query is given, it also fills in the search text and starts the
 * search once the view is shown on the UI thread.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.igaa.core.nls.Messages;
import com.ibm.esupport.search.ui.views.SearchView;

import java.text.MessageFormat;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ISASearchHelper extends ISAHelper{

	public void openSearchView(){
	    openView("com.ibm.esupport.search.ui.views.SearchView");
	}
	
	public void openSearchView(final String _query){
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					SearchView actionPart = null;
					// Look up the iGAA view
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.esupport.igaa.ui.IGAAPrimaryView");
					// Show the search view
					actionPart = (SearchView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.esupport.search.ui.views.SearchView");
					actionPart.setSearchText(_query);
					actionPart.startSearch();
				} catch (PartInitException e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, ("com.ibm.esupport.search.ui.views.SearchView")));
				} 
			}
		});
	}

	
}
