/*
 * Toolbar action that clears the meeting library after the user confirms in a warning dialog. The
 * action removes nothing itself. On confirmation it posts a "cleanLibrary" notification through
 * the session's notification center, with the action as source and no data. It is enabled only for
 * a user the permissions controller reports as a manager. Permission notifications and "selected"
 * attribute notifications fire ENABLED changes so that state is re-read.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RemoveAllContentToolbarAction extends AbstractMeetingAction {

    public RemoveAllContentToolbarAction(Composite parent) {
        super();
        setText(Messages.action_clear_library_label);
        setToolTipText(Messages.action_remove_content_tooltip);
    }

    public void setSession(final Session session) {
        super.setSession(session);
        // Each "selected" entry in an attribute-change batch fires one ENABLED change; a
        // permissions change fires one directly.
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
    }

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

    /**
     * Wipe the entire library off the face of the meeting.
     */
    public void run() {
        // The confirm button comes first in the array and is also the default at index 0, so a
        // return code of 0 means the user chose to remove.
        MeetingMessageDialog mmd = new MeetingMessageDialog(Display.getDefault().getActiveShell(), Messages.remove_all_content_title, Messages.remove_all_content_message,MessageDialog.WARNING, new String[]{Messages.dialog_removeall_ok, MeetingMessageDialog.CANCEL},0,16400);

        int rc = mmd.open();
        // Cancel, or any other result, leaves the library untouched.
        if (rc == 0) {
            getSession().getNotificationCenter().notify(this, "cleanLibrary", null);
        }
    }

    /**
     * Only managers are allowed to remove all content.
     */
    public boolean isEnabled() {
        boolean allowed = false;
        // A missing session or permissions controller leaves the action disabled; otherwise the
        // session's own user name is checked for manager status.
        if (getSession() != null) {
            PermissionsController pc = (PermissionsController) getSession().getController("permissionsController");
            if(pc != null) {
                allowed = pc.isManager(getSession().getUserName());
            }
        }
        return allowed;
    }

    @Override
    protected void handlePolicyAvailable(final Map policies) {
    }

}
