/*
 * Ribbon-page form of the add-content command; it gets its session through a session adapter bound
 * to the page's shell rather than through setSession. setPage must run first: it styles the button
 * and creates the handler. The handler's sessionAvailable stores the session, subscribes to
 * permission and attribute changes, and asks the ribbon page to redraw its buttons, so isEnabled
 * is read again. Until a session arrives, the action reports itself disabled.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.collaboration.realtime.ui.widgets.RibbonAction;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.library.ui.AddContentDialog;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddContentGlobalAction extends RibbonAction {

    /**
     * Set only by the handler's sessionAvailable and null until then.
     */
    private Session session = null;
    private AddContentDialog addContentDialog = null;

    public void setPage(final RibbonPage page) {
        super.setPage(page);

        setDisabledImageDescriptor(LibraryPlugin.getImageDesc("Add_12x12_d.png")); //$NON-NLS-1$
        setToolTipText(Messages.action_add_content_alt_tooltip);

        // The handler is kept in no field; it is initialised against the shell of the page's
        // control.
        Shell shell = page.getControl().getShell();
        new SessionHandler(shell);
    }

    public int getDisplayOrder() {
        return 10;
    }

    public void run() {
        getAddContentDialog().open();
    }

    protected AddContentDialog getAddContentDialog() {
        if (addContentDialog == null) {
            addContentDialog = new AddContentDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), session, true);
        }
        return addContentDialog;
    }

    private class SessionHandler extends SessionAdapter {
        public SessionHandler(Shell shell) {
            super.init(shell);
        }

        @Override
        public void sessionAvailable(final Session newSession) {
            session = newSession;

            session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", new NotificationListener() {
                public void notification(final Notification notification) {
                    handlePermissionsChanged();
                }
            });
            // Every attribute change triggers a refresh, whatever attribute it names.
            session.getNotificationCenter().addNotificationListener("AttributeChanged", new NotificationListener() {
                public void notification(final Notification notification) {
                    handlePermissionsChanged();
                }
            });

            // Refreshes once straight away so the button reflects the new session's permissions.
            handlePermissionsChanged();
        }
    }

    private void handlePermissionsChanged() {
        // Queued with asyncExec so the widget work runs on the SWT UI thread, whichever thread
        // delivered the notification.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                getRibbonPage().refreshRibbonButtons();
            }});
    }

    public boolean isEnabled() {
        boolean allowed = false;
        if (session != null) {
            PermissionsController pc = (PermissionsController) session.getController("permissionsController");
            allowed = pc.isPermissionAvailable("present");
        }
        return allowed;
    }
}
