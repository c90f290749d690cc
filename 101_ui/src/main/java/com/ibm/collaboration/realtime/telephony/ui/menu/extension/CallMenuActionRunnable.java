package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import org.eclipse.jface.viewers.ISelection;

/**
 * Runs a call menu entry contributed through the callMenuAction extension point.
 */
public interface CallMenuActionRunnable extends Runnable {

    /**
     * Set the selection param
     * @param selection
     */
    public void setSelection(ISelection selection);

    /**
     * Label shown by the owning CallMenuAction. Returning null falls back to displayName.
     */
    public String getLabel();
}
