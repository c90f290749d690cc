/*
 * Action delegate that opens the chat room administration page whenever its action runs. It works
 * from a window menu, an object contribution or an event. The first init with an action keeps that
 * action and enables it according to the plugin's logged-in state; later inits are ignored, and
 * dispose drops the reference. The remaining callbacks are empty.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExtActionManageChatRooms implements IWorkbenchWindowActionDelegate, IActionDelegate2, IObjectActionDelegate {
    private IAction instance = null;

    public void dispose() {
        if (instance != null) {
            instance = null;
        }
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        // A static call, so no delegate state is needed to open the page.
        PersistentChatWindow.openAdminPage();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * @param targetAction the action this delegate is bound to; enabled only while logged in
     */
    public void init(IAction targetAction) {
        // Later inits with another action are ignored, and the enabled flag is not refreshed by
        // this class after login changes.
        if (instance == null) {
            instance = targetAction;
            instance.setEnabled(ExtPersistentChatPlugin.getDefault().isLoggedIn());
        }
    }

    public void runWithEvent(IAction action, Event event) {
        // IActionDelegate2 delegates receive this call instead of run, so it repeats the same
        // behaviour.
        PersistentChatWindow.openAdminPage();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

}
