/*
 * Workbench action delegate that opens a BuddyScrubDialog over the shell of the window handed to
 * init; selection changes are ignored and dispose drops the window reference.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyScrubDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * "Clean contact list": opens the dialog that finds and removes contacts that no longer resolve.
 */
public class BuddyScrubActionDelegate implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
        // Before init or after dispose the window is null, so the dialog opens with a null parent
        // shell instead of failing.
        new BuddyScrubDialog(window != null ? window.getShell() : null).open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
        window = null;
    }
}
