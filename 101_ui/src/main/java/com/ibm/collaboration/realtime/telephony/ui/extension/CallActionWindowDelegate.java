package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.ui.CallWindow;

import org.eclipse.jface.action.IAction;

/**
 * Delegate for handling call action.
 * <p>
 * Implementing classes must also implement an empty public constructor.
 *
 */
public interface CallActionWindowDelegate extends CallActionDelegate {

    /**
     * Called when this action is invoked.
     * 
     * @param action
     * @param callWindow
     */
    public void run(IAction action, CallWindow callWindow);
}
