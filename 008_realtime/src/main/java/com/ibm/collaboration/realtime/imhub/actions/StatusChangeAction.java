/*
 * A buddy-list action serving as a ribbon status action delegate. Its selection callbacks do
 * nothing, and it always reports itself as enabled.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonStatusActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class StatusChangeAction extends BuddyListAction implements IRibbonStatusActionDelegate {

    public StatusChangeAction() {
        // do nothing
    }

    // -- IActionDelegate --

    public void selectionChanged(IAction action, ISelection selection) {
        // do nothing
    }

    // -- ISelectionChangedListener --

    public void selectionChanged(SelectionChangedEvent event) {
        // do nothing
    }

    // -- IRibbonStatusActionDelegate --

    public boolean isEnabled() {
        // Enabled in every case, whatever the selection or preferences.
        return true;
    }

}
