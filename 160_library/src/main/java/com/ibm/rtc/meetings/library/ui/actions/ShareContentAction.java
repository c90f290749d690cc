/*
 * Opens the share-content dialog for the session's active content, placed according to whether the
 * meeting's floating toolbar is showing.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.dialogs.ShareContentDialog;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ShareContentAction extends AbstractMeetingAction {

    public ShareContentAction() {
        setText(Messages.actions_share_label);
        // Initialises with the active workbench window's shell, without checking for an active
        // shell first.
        init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }
    public void run() {
        Shell floating = (Shell)session.getData("floatingToolbar");
        Shell activeShell = Display.getCurrent().getActiveShell();
        ShareContentDialog scd = new ShareContentDialog(activeShell, session, getSession().getContentController().getActiveContent());
        // If the session holds an undisposed floating toolbar shell, the dialog is centred with
        // the single-shell overload; otherwise it is centred over the active shell.
        if (floating != null && !floating.isDisposed()) {
            SwtUtils.centerShell(scd.getShell());
        } else {
            SwtUtils.centerShell(activeShell, scd.getShell());
        }
        scd.open();
    }

    protected void handlePolicyAvailable(Map policies) {
    }


    public boolean showActionLabel(){
        return true;
    };
}
