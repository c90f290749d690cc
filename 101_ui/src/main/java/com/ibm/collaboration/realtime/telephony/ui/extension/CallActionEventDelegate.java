package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import org.eclipse.jface.action.IAction;

/**
 * Delegate for a call action run on a message event.
 * <p>
 * Implementing classes must also implement an empty public constructor.
 */
public interface CallActionEventDelegate extends CallActionDelegate {

    /**
     * Called when this action is invoked.
     * 
     * @param action
     * @param event
     */
    public void run(IAction action, MessageEvent event);
}
