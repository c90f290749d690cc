/*
 * Opens the sidebar through NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper. With no id it
 * opens at once; with a cheat sheet id the call is queued on the display thread and any failure is
 * logged.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.igaa.core.nls.Messages;
import com.ibm.esupport.product.workbench.xpd.NewDefaultWindowWorkbenchWindowAdvisor;

import java.text.MessageFormat;

import org.eclipse.ui.PlatformUI;

public class ISACheatsheetHelper extends ISAHelper{

	public void openCheatsheetView(){
		NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.openIGAASidebar();
	}
	
	public void openCheatsheetView(final String _cheatsheetId){
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					// This runs later on the UI thread, unlike the no-argument overload, which
					// calls the sidebar helper on the caller's own thread.
					NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.openIGAASidebar(_cheatsheetId);
				} catch (Exception e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, e));
				}
			}
		});
	}
	
}
