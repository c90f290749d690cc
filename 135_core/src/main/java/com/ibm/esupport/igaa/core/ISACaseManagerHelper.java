/*
 * Exposes case-manager actions as public methods. Some pass a view or perspective id to the
 * inherited ISAHelper methods, and others queue a MenuHelper call on the workbench display thread.
 * Queued calls run later through asyncExec, so these methods return before the work happens. An
 * exception thrown inside a queued call is logged at severe level with the OpenViewError message
 * and never reaches the caller.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.igaa.core.nls.Messages;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.ui.MenuHelper;

import java.text.MessageFormat;

import org.eclipse.ui.PlatformUI;

public class ISACaseManagerHelper extends ISAHelper{

	public void openCaseManagerView(){
		openView("com.ibm.esupport.managers.ui.CaseManagerView");
	}
	
	public void closeCaseManagerView(){
		closeView("com.ibm.esupport.managers.ui.CaseManagerView");
	}
	
	public void openCaseManagerSidebar(){
		
		openPerspective("com.ibm.esupport.activity.manageservice.Perspective");
	}
	
	public void openSystemExplorerView(){
		openView("com.ibm.esupport.managers.ui.TopologyManagerView");
	}
	
	public void addCaseNote(final ICase caze){
		// asyncExec posts the note creation to the UI thread and returns at once. The case is
		// captured as a final reference so the runnable can still read it when it runs.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					MenuHelper.createNewNote(caze);
				} catch (Exception e) {
					// The exception is logged instead of rethrown because no caller is on the
					// stack by the time the runnable executes.
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, e));
				}
			}
		});
	}

	public void addCaseFile(final ICase caze){
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					MenuHelper.importArtifact(caze);
				} catch (Exception e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, e));
				}
			}
		});
	}
	
	public void exportCase(final ICase caze){
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					MenuHelper.exportCase(caze);
				} catch (Exception e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, e));
				}
			}
		});
	}
	
	public void importCase(){
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					MenuHelper.importCase();
				} catch (Exception e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, e));
				}
			}
		});
	}
}
