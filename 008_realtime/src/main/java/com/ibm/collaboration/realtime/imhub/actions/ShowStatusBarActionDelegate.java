/*
 * Toggles the hub view's status bar and flips the stored "showStatusBar" preference, keeping no
 * state of its own.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowStatusBarActionDelegate implements IWorkbenchWindowActionDelegate {

    public ShowStatusBarActionDelegate() {
        // do nothing
    }

    // -- IWorkbenchWindowActionDelegate --

    public void init(IWorkbenchWindow window) { // do nothing
    }

    public void dispose() {
        // do nothing
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // do nothing
    }

    public void run(IAction action) {
        ImHub.getDefault().getImHubView().toggleShowStatusBar();
        // The preference is inverted rather than taken from the action's check state. For example,
        // a stored true becomes false after this run. View and preference agree only if they
        // agreed before.
        boolean showStatus = ImHub.getDefault().getPrefAsBoolean("showStatusBar");
        // store the inverted preference
        ImHub.getDefault().storePref("showStatusBar", !showStatus);
        ImHub.getDefault().savePluginPreferences();
    }
}
