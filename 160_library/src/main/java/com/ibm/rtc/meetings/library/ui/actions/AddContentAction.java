/*
 * Opens the add-content dialog for the meeting and ties its enabled state to the "present"
 * permission. After setSession, the session's notification center drives refreshes: a permissions
 * change, or an attribute change named "selected", fires an ENABLED property change. Whatever
 * shows the action then calls isEnabled again and re-reads the permission. run passes through
 * handleAddContent to a dialog that is built lazily and reused.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.library.ui.AddContentDialog;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class AddContentAction extends AbstractMeetingAction {

    /**
     * Built on first use and reused by every later run, so it keeps the session and shell it was
     * created with.
     */
    private AddContentDialog addContentDialog = null;

    public AddContentAction() {
        setText(Messages.action_add_content_alt_tooltip);
        // With no shell active, the view that holds the action inits it with its own.
        if (Display.getDefault().getActiveShell() != null) {
            init(Display.getDefault().getActiveShell());
        }
    }

    public void run() {
        handleAddContent();
    }

    public void setSession(Session session) {
        super.setSession(session);

        // Listeners go on the given session; the ENABLED change fired at the end makes views
        // re-query isEnabled at once rather than on the first notification.
        session.getNotificationCenter().addNotificationListener("AttributeChanged",new NotificationListener() {
            public void notification(final Notification notification) {
                handleAttributesChanged(notification);
            }
        });
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", new NotificationListener() {
            public void notification(final Notification notification) {
                refreshActionState();
            }
        });

        firePropertyChange(IAction.ENABLED, null, null);
    }

    /**
     * The notification data is cast to a list of attribute changes, and each "selected" entry
     * fires one refresh: a batch with two such entries fires twice, and a batch with none fires
     * nothing.
     */
    private void handleAttributesChanged(final Notification notification) {
        List<AttributeChangeNotification> changes = (List<AttributeChangeNotification>) notification.getData();
        for (AttributeChangeNotification change : changes) {
            String attributeName = change.getChangedAttribute().getName();
            if(attributeName.equals("selected")) {
                refreshActionState();
            }
        }
    }

    private void refreshActionState() {
        firePropertyChange(IAction.ENABLED, null, null);
    }

    public void handleAddContent() {
        getAddContentDialog().open();
    }

    protected AddContentDialog getAddContentDialog() {
        if(addContentDialog == null) {
            // Parented to the active workbench window's shell as it is at creation time.
            addContentDialog = new AddContentDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), session, true);
        }
        return addContentDialog;
    }

    public boolean isEnabled() {
        boolean allowed = false;
        // Without a session there is no controller to ask, so the action stays disabled.
        if(getSession() != null) {
            PermissionsController pc = (PermissionsController) session.getController("permissionsController");
            allowed = pc.isPermissionAvailable("present");
        }
        return allowed;
    }

    public boolean isVisible() {
        return true;
    }

    protected void handlePolicyAvailable(final Map policies) {
    }

}
