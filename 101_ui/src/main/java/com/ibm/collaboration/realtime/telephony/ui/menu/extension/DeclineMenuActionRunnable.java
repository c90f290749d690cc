/*
 * Code run by a decline menu entry; callers can hand it the selection and incoming-call event, and
 * a non-null label it returns overrides the declared one.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

import org.eclipse.jface.viewers.ISelection;

public interface DeclineMenuActionRunnable extends Runnable {
    
    /**
     * Set the selection param
     * @param selection
     */
    public void setSelection(ISelection selection);
    
    public String getLabel();
    
    public void setIncomingCallEvent(IncomingCallEvent incomingCallEvent);
}
