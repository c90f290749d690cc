/*
 * Turns incoming server messages for one community into visible UI. Admin messages are shown in a
 * blocking information dialog, queued onto the SWT display thread and parented to a temporary
 * shell whose style depends on a preference. Notifications are mapped from the sending meeting
 * participant to a local Person, dropped while that person's status is 3 or 8, and otherwise built
 * into an AlertInfo by sendAlert and posted as an announcement event. Each alert carries a
 * controller that disposes the sender's photo, the one SWT image this class creates per alert.
 */
package com.ibm.collaboration.realtime.notifications;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.notification.AdminMessageEvent;
import com.ibm.collaboration.realtime.notification.AdminMessageListener;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notification.NotificationEvent;
import com.ibm.collaboration.realtime.notification.NotificationListener;
import com.ibm.collaboration.realtime.notifications.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.AlertEventHandler;
import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.NotesLink;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class NotificationHandler implements AdminMessageListener, NotificationListener {

    /**
     * Owns the sender photo created in sendAlert and releases it when the alert closes; the
     * listener hooks are left empty.
     */
    private class AnnouncementController implements AlertController2 {

        private Image photo = null;

        AnnouncementController(Image photo) {
            this.photo = photo;
        }

        public void alertClosed(AlertControllerEvent alertControllerEvent) {

            // The photo is disposed on every close type except 4, and the isDisposed check keeps a
            // repeated close from disposing it twice.
            if (alertControllerEvent.closeType != 4) {
                if (photo != null && !photo.isDisposed()) {
                    photo.dispose();
                }
            }
        }

        public void alertClosed() {
        }

        public void setAlertListener(AlertListener listener) {
        }
    }

    /**
     * Information dialog with a single OK button, used instead of MessageDialog.openInformation
     * when OSUtils.isMac and PlatformUtil.isNotes are both true; open blocks until the user closes
     * it, so the caller can dispose the parent afterwards.
     */
    private class MyMessageDialog extends MessageDialog {

        public MyMessageDialog(Shell parentShell, String title, String message) {
            super(
                    parentShell,
                    title,
                    null, // accept the default window icon
                    message, INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0); // ok is the default

            // APPLICATION_MODAL | ON_TOP | BORDER | TITLE | CLOSE
            setShellStyle(0x14860 | getDefaultOrientation());
            setBlockOnOpen(true);
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.moveAbove(null); // Move the shell to the top of the window stacking order.
        }
    }

    private static final Logger logger = Logger.getLogger(NotificationHandler.class.getName());

    /**
     * Community whose notifications this handler receives; used to resolve each sender to a local
     * person.
     */
    private final String communityId;

    public NotificationHandler(String communityId) {
        this.communityId = communityId;
    }

    public void adminMessageReceived(AdminMessageEvent event) {
        final String msg = event.getMessage();

        // SWT widgets may only be created on the display thread; asyncExec queues this work there
        // and returns at once.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                Shell parentShell = null;
                // When the preference is true the parent shell gets the ON_TOP style so the dialog
                // appears above other windows; otherwise a plain shell is used.
                boolean bToFront = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_10_option_1");
                if (bToFront) {
                    // ON_TOP | BORDER | TITLE | CLOSE
                    parentShell = new Shell(DisplayLoop.getDisplay(), 18528);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Bring admin message to front: " + bToFront);
                    }
                }
                else {
                    parentShell = new Shell(DisplayLoop.getDisplay());
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Don't bring admin messge to front: " + bToFront);
                    }
                }
                String str = NLS.bind(Messages.dialog_admin_notification_content, msg);

                if (OSUtils.isMac() && PlatformUtil.isNotes()) {
                    new MyMessageDialog(parentShell, Messages.dialog_admin_notification_title, str).open();
                }
                else {
                    MessageDialog.openInformation(parentShell, Messages.dialog_admin_notification_title, str);
                }
                // Both dialog paths block until closed, so the temporary parent shell is disposed
                // only after the user dismisses the message.
                parentShell.dispose();
            }
        });
    }

    public void notificationReceived(NotificationEvent event) {
        // Checked once so the long string concatenations below are built only when FINE logging is
        // on.
        boolean isLoggable = logger.isLoggable(Level.FINE);
        Notification notification = event.getNotification();
        MeetingParticipant sender = event.getSender();

        if (isLoggable)
            logger.fine("Sender of the notification: {(contact id, " + sender.getContactId() + "), " +
                    "(display name, " + sender.getDisplayName() + "), (participant key id, " + sender.getKey().getId() +
                    "), (community name, " + sender.getKey().getCommunityName() + ")}");

        // Maps the remote participant to a Person in this handler's community; that person's
        // status decides whether an alert is shown.
        Person person = PeopleUtil.initIncomingPerson(sender, communityId);

        if (isLoggable)
            logger.fine("Local person info: {(contact id, " + person.getContactId() + "), " +
                    "(person name, " + person.getName() + "), (display name, " + person.getDisplayName() +
                    "), (community id, " + person.getCommunityId() + ")}");

        int status = person.getStatus();

        // block the notification while the person is offline (status 3 or 8)
        if (3 != status && 8 != status)
            sendAlert(notification.getMessage(), person, event.isResponseAllowed());
    }

    /**
     * Builds the announcement popup for one message. The subject bar uses the display name,
     * falling back to the contact id when the display name is null; message, icons and an optional
     * photo are filled in, and the AlertInfo is posted through AlertEventHandler with the response
     * flag.
     */
    public void sendAlert(String message, Person person, boolean bAllowResponse) {

        AlertInfo alertInfo = new AlertInfo();
        String personName = person.getDisplayName();
        String contactId = person.getContactId();
        // Only the contact id fallback is wrapped this way; the display name is used as is.
        contactId = SwtUtils.wrapLeftToRightEmbedding(contactId);

        alertInfo.setTitle(NLS.bind(Messages.dialog_announcement_from, (new Object[] { personName })));
        alertInfo.setSenderId(person.getId());
        alertInfo.setSubjectBarText(person.getDisplayName() != null ? personName : contactId);
        // A message containing the <NDL> marker is replaced by the trimmed link text parsed from
        // it, provided parsing yields a link; otherwise the raw message is kept.
        if ((message != null) && (message.indexOf("<NDL>") > -1)) {
            NotesLink nLink = NotesLink.parseNotesLink(message);
            if ((nLink != null) && (nLink.m_link != null)) {
                message = nLink.getLink().trim();
            }
        }
        alertInfo.setMessage(message);
        // Both icons come from ImageCache, so they are not handed to the controller for disposal.
        alertInfo.setIcons(new Image[] { ImageCache.getImage(Activator.getDefault(), "images/ST_Announcement.png"),
                ImageCache.getImage(Activator.getDefault(), "images/Announcement_32x32.png") });

        if (person.getDirectoryInfo() != null) {
            String imagePath = (String) person.getDirectoryInfo().get("ImagePath");

            if (imagePath != null) {
                // Any failure building the URL or loading the image is caught and ignored, so the
                // alert is still posted without a photo.
                try {
                    URL imageUrl;
                    if (imagePath.indexOf("http") == 0) {
                        imageUrl = new URL(imagePath);
                    }
                    else {
                        imageUrl = new URL("file:///" + imagePath);
                    }
                    ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageUrl);
                    // createImage(false) returns null rather than a placeholder image when loading
                    // fails, so a bad path leaves no photo.
                    alertInfo.setMessageImage(imageDescriptor.createImage(false));

                }
                catch (Throwable e) {
                }
            }

        }
        alertInfo.setPlaySound(true);
        alertInfo.setAlertType(2); // announcement
        // The controller receives whatever image getMessageImage returns, possibly null, and
        // disposes it when the alert closes.
        alertInfo.setAlertController(new AnnouncementController(alertInfo.getMessageImage()));

        AlertEventHandler alertEventHandler = AlertEventHandler.getInstance();
        alertEventHandler.postAnnouncementEvent(alertInfo, bAllowResponse);
    }
}
