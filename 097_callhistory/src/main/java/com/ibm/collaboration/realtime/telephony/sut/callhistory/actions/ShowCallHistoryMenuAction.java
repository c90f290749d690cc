/*
 * Workbench window action delegate whose only behavior is opening the call history window through
 * CallHistoryWindow.show() when run. It ignores the window passed to init and any selection
 * changes, so it keeps no state and needs no disposal.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.actions;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowCallHistoryMenuAction implements IWorkbenchWindowActionDelegate {
    public ShowCallHistoryMenuAction() {
        super();
    }

    public void dispose() {
        // Not used
    }

    public void init(IWorkbenchWindow window) {
        // Not used
    }

    public void run(IAction action) {
        CallHistoryWindow.show();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Not used
    }
}
