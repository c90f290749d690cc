/*
 * Starts the searches for updates, new products and new tools. Each method builds its action
 * object on the calling thread, then queues a runnable. That runnable initialises the action with
 * the active window and runs it through a throwaway JFace Action, passing the wrapper as the
 * action argument. Nothing catches exceptions here, so a failure propagates out of the runnable on
 * the UI thread.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.update.ui.actions.FindNewProductsAction;
import com.ibm.esupport.update.ui.actions.FindNewToolsAction;
import com.ibm.esupport.update.ui.actions.FindUpdateAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class ISAUpdateHelper extends ISAHelper{

	public void openFindUpdatesView(){
	    final FindUpdateAction findUpdateAction = new FindUpdateAction();
		Runnable runnable = new Runnable(){
			public void run() {
				// init must come before run, and it uses the window that is active when the
				// runnable executes.
				findUpdateAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				Action action = new Action(){
					
					public void run(){
						findUpdateAction.run(this);
					}
				};
				action.run();
			}
		};
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}
	
	public void openFindNewProductsView(){
		final FindNewProductsAction findNewProductsAction = new FindNewProductsAction();
		Runnable runnable = new Runnable(){
			public void run() {
				findNewProductsAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				Action action = new Action(){
					public void run(){
						findNewProductsAction.run(this);
					}
				};
				action.run();
			}
		};
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}

	public void openFindNewToolsView(){
		final FindNewToolsAction findNewToolsAction = new FindNewToolsAction();
		Runnable runnable = new Runnable(){
			public void run() {
				findNewToolsAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				Action action = new Action(){
					public void run(){
						findNewToolsAction.run(this);
					}
				};
				action.run();
			}
		};
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}
}
