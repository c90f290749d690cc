/*
 * Call-menu entry that takes its label from the localized Messages string and, when run, opens the
 * call history window through CallHistoryWindow.show(). It ignores the selected call, so it acts
 * the same for any call.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.actions;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryWindow;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuActionRunnable;

import org.eclipse.jface.viewers.ISelection;

public class ShowCallHistoryCallMenuAction implements CallMenuActionRunnable {
    public void setSelection(ISelection call) {
        // Not required
    }

    public String getLabel() {
        return Messages.menu_call_history;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        CallHistoryWindow.show();
    }
}
