/*
 * Shows or hides the hub view's status toolbar and keeps the "showStatusToolBar" preference in
 * step with it. init sets the proxy action's check mark and enabled state from the preference. run
 * toggles the view, then stores and saves the action's check state.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowMyStatusBarActionDelegate implements IActionDelegate2,
        IWorkbenchWindowActionDelegate {

    /**
     * Proxy action given to init. It is kept so its check and enabled state can be set from the
     * preference.
     */
    private IAction proxyAction;

    // -- IWorkbenchWindowActionDelegate

    public void init(IWorkbenchWindow window) { // do nothing
    }

    // -- IActionDelegate2

    public void init(IAction action) {
        this.proxyAction = action;
        // The check mark starts from the stored preference. The check state that run later stores
        // then describes the view as it is.
        proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("showStatusToolBar"));
        // The action is disabled when isEditable reports the preference as not editable.
        proxyAction.setEnabled(ImHub.getDefault().isEditable("showStatusToolBar"));
    }

    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    public void dispose() {
        // do nothing
    }

    public void run(IAction action) {
        ImHub.getDefault().getImHubView().toggleShowStatusToolBar();
        // The view is toggled first, and then the action's check state is stored rather than read
        // back from the view. View and preference agree only if they agreed when init ran.
        ImHub.getDefault().storePref("showStatusToolBar", action.isChecked());
        ImHub.getDefault().savePluginPreferences();
    }

    // -- IActionDelegate

    public void selectionChanged(IAction action, ISelection selection) {
        // do nothing
    }
    
}
