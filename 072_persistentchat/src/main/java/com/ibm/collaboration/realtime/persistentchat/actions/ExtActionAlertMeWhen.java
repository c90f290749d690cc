/*
 * Action delegate that opens the alert dialog over the active shell whenever its action runs. It
 * works from a window menu, an object contribution or an event. The first init with an action
 * keeps that action and enables it only if the plugin reports a logged-in user; later inits are
 * ignored, and dispose drops the reference. The window, selection and part callbacks do nothing.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.persistentchat.DlgAlertMeWhen;
import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExtActionAlertMeWhen implements IWorkbenchWindowActionDelegate, IActionDelegate2, IObjectActionDelegate {
    private IAction instance = null;

    public void dispose() {
        if (instance != null) {
            instance = null;
        }
    }

    public void init(IWorkbenchWindow window) {
        // empty
    }

    public void run(IAction action) {
        // The active shell is null when no shell of the default display is active, and the dialog
        // then gets null as its parent.
        new DlgAlertMeWhen(Display.getDefault().getActiveShell()).open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // empty
    }

    /**
     * @param targetAction the action this delegate is bound to; enabled only while logged in
     */
    public void init(IAction targetAction) {
        // Only the first bound action is kept, and its enabled state is set just once here; this
        // class never updates it after login or logout.
        if (instance == null) {
            instance = targetAction;
            instance.setEnabled(ExtPersistentChatPlugin.getDefault().isLoggedIn());
        }
    }

    public void runWithEvent(IAction action, Event event) {
        // Because the class implements IActionDelegate2, the workbench calls this method instead
        // of run, so both must open the same dialog.
        new DlgAlertMeWhen(Display.getDefault().getActiveShell()).open();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // empty
    }

}
