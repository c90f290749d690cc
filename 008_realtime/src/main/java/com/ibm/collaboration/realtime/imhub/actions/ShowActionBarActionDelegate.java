/*
 * Workbench delegate that shows or hides the action bar of the hub view and remembers the choice
 * in the "showActionToolBar" preference. init(IAction) sets the proxy action's check mark and
 * enablement from the preference store. Each run, whether called directly or through runWithEvent,
 * toggles the view and then stores and saves the action's check state.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action for toggling toolbar
 *
 */
public class ShowActionBarActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {
    private IAction proxyAction;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(final IWorkbenchWindow window) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
     */
    public void init(final IAction action) {
        proxyAction = action;
        proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("showActionToolBar"));
        proxyAction.setEnabled(ImHub.getDefault().isEditable("showActionToolBar"));
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(final IAction action, final Event event) {
        run(action);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#dispose()
     */
    public void dispose() {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(final IAction action) {
        // toggleShowActionBar takes no value and flips whatever the view shows, while the stored
        // preference is the action's check state, which has already flipped when run is called;
        // the two stay in step only if the view matched the preference beforehand.
        ImHub.getDefault().getImHubView().toggleShowActionBar();
        ImHub.getDefault().storePref("showActionToolBar", action.isChecked());
        ImHub.getDefault().savePluginPreferences();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Do nothing
    }

}
