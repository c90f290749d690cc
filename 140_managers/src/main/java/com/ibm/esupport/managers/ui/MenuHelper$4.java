/*
 * Refreshes the shared tree and table viewers while keeping the UI thread responsive. A helper
 * thread posts the refresh to the display with syncExec, and the calling thread runs its own event
 * loop until a shared mutex flag says the refresh is done or the shell is disposed. When the tree
 * viewer is the one in the tree manager view, the refresh empties the table, reloads the tree's
 * input from the node list, and restores the earlier expansion and selection.
 */
package com.ibm.esupport.managers.ui;

import java.util.logging.Level;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;

final class MenuHelper$4 implements Runnable {
    private final Display display;

    MenuHelper$4(Display display) {
        this.display = display;
    }

    public void run() {
        final MenuHelper.Mutex mutex = new MenuHelper.Mutex();
        new Thread(new Runnable() {
        	public void run() {
        		display.syncExec(new Runnable() {
        			public void run() {
        				try {
        					if (MenuHelper.tmView != null && MenuHelper.treeViewer.equals(MenuHelper.tmView.getTmFolderView().getTreeViewer())) {
        						Object[] expanded = MenuHelper.treeViewer.getExpandedElements();
        						ISelection selection = MenuHelper.treeViewer.getSelection();
        						
        						MenuHelper.tableViewer.getTable().clearAll();
        						MenuHelper.tableViewer.setInput(null);
        						MenuHelper.tableViewer.refresh();
        						
        						MenuHelper.treeViewer.setInput(MenuHelper.listNodes());
        						
        						for (int i = 0; i < expanded.length; i++) {
        							MenuHelper.treeViewer.setExpandedState(expanded[i], true);
        						}
        						
        						if (selection != null)
        							MenuHelper.treeViewer.setSelection(selection);
        					}
        					MenuHelper.tableViewer.refresh();
        				} catch (Throwable t) {
        					MenuHelper.logger.logp(Level.FINE, "com.ibm.esupport.managers.ui.MenuHelper", "run", "Exception while refreshing: ", t); //$NON-NLS-1$ 
        				} finally {
        					// Setting the flag and waking the display in finally ends the waiting
        					// loop even when the refresh throws.
        					mutex.done = true;
        					display.wake();
        				}
        			}
        		});
        	}
        }).start();
        while (!mutex.done && !MenuHelper.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
