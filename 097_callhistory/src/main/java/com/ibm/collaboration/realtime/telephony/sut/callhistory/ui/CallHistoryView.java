/*
 * Hosts the call history panel inside an Eclipse workbench view. The panel exists only after the
 * workbench calls createPartControl, so getCallHistoryTable must not run before that.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.ui;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.CallHistoryPanel;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.CallHistoryTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class CallHistoryView extends ViewPart {

    private CallHistoryPanel _panel;

    public CallHistoryView() {
    }

    /**
     * Delegates to the panel that createPartControl built.
     */
    public CallHistoryTable getCallHistoryTable() {
        return _panel.getCallHistoryTable();
    }

    public void createPartControl(Composite parent) {
        _panel = new CallHistoryPanel(parent, SWT.NONE);
    }

    public void setFocus() {
        // do nothing
    }
}
