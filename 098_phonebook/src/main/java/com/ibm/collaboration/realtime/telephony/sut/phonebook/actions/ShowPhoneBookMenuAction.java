/*
 * Workbench window menu delegate whose run opens the phone book window. Its lifecycle, window and
 * selection callbacks are empty, so it keeps no state and ignores the selection.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.actions;

import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowPhoneBookMenuAction implements IWorkbenchWindowActionDelegate {

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        PhoneBookWindowEx.show();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
