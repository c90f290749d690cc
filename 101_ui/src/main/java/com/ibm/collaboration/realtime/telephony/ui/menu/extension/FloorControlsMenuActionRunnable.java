package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import org.eclipse.jface.viewers.ISelection;

/**
 * Runs a floor-control menu entry on a call participant, contributed through the
 * floorControlsMenuAction extension point.
 */
public interface FloorControlsMenuActionRunnable extends Runnable {

    /**
     * Set the selection param
     * @param selection
     */
    public void setSelection(ISelection selection);

    /**
     * Label shown by the owning FloorControlsMenuAction. Returning null falls back to displayName.
     */
    public String getLabel();

    public void setCallID(String callId);

    public void setParticipantID(String participantId);
}
