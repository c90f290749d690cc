/*
 * Workbench delegate that switches the "showHoverBizCard" preference on and off. init(IAction)
 * sets the proxy action's check mark from the stored value and enables it only when that
 * preference may be edited. run, reached directly or through runWithEvent, stores the action's
 * check state and saves the plugin preferences. Nothing on screen is changed here; only the stored
 * value moves.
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
 * Enables toggling of showing the Hover Business Card
 */
public class ShowBizCardToggleActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {
    public static final String ACTION_ID = ShowBizCardToggleActionDelegate.class.getName();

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
        proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("showHoverBizCard"));
        proxyAction.setEnabled(ImHub.getDefault().isEditable("showHoverBizCard"));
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
        // When run is called the check mark has already flipped, so isChecked is the new value: a
        // checked action stores true. Saving right after writes it out at once rather than waiting
        // for a later save.
        ImHub.getDefault().storePref("showHoverBizCard", action.isChecked());
        ImHub.getDefault().savePluginPreferences();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Do nothing
    }
}
