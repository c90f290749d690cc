/*
 * Lets the user take a screenshot and add it to the meeting as slide content, optionally sharing
 * it at once. run minimises the meeting shell and opens a screenshot shell with two buttons.
 * Either button schedules a background job with the captured image, restores the shell and closes
 * the screenshot shell. The job writes the image as a PNG in the session's base directory and
 * hands it, with the share-now flag, to the lazily fetched "Slides" content creator. The enabled
 * state follows the "present" permission and is refreshed by permission notifications and
 * "selected" attribute notifications.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.collaboration.realtime.ui.widgets.ScreenShotShell;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SnapShotAction extends AbstractMeetingAction implements IRibbonViewActionDelegate {
    /**
     * Fetched from the session on the first snapshot and reused afterwards.
     */
    IContentCreator documentContentCreator = null;
    /**
     * The shell minimised during capture and restored after; taken from the display in the
     * constructor, or else from the first init call.
     */
    private Shell activeShell = null;
    ScreenGrab screenGrab = new ScreenGrab();

    public SnapShotAction() {
        setText(Messages.actions_snapshot_alt_tooltip);
        activeShell = Display.getDefault().getActiveShell();
        // With no shell active, the view that holds the action inits it with its own.
        if (activeShell != null) {
            init(activeShell);
        }
    }

    public void init(Shell shell) {
        super.init(shell);
        // Fills the shell only when the constructor found none active, so a later init never
        // replaces an earlier shell.
        if (activeShell == null) {
            activeShell = shell;
        }
    }

    public void setSession(Session session) {
        super.setSession(session);

        session.getNotificationCenter().addNotificationListener("AttributeChanged", new NotificationListener() {
            public void notification(final Notification notification) {
                handleAttributesChanged(notification);
            }
        });
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", new NotificationListener() {
            public void notification(final Notification notification) {
                refreshActionState();
            }
        });

        // Makes views re-read isEnabled now rather than on the first notification.
        firePropertyChange(IAction.ENABLED, null, null);
    }

    private void handleAttributesChanged(final Notification notification) {
        List<AttributeChangeNotification> changes = (List<AttributeChangeNotification>) notification.getData();
        for (AttributeChangeNotification change : changes) {
            String attributeName = change.getChangedAttribute().getName();
            if (attributeName.equals("selected")) {
                refreshActionState();
            }
        }
    }

    private void refreshActionState() {
        firePropertyChange(IAction.ENABLED, null, null);
    }

    public void run() {
        // Minimize this shell before the screenshot is taken
        activeShell.setMinimized(true);

        if (session != null) {

            // Closing the screenshot shell by any route, including the buttons below, restores the
            // minimised meeting shell.
            ScreenShotShell ss = new ScreenShotShell(activeShell) {
                public void addShellListeners(Shell shell) {
                    shell.addDisposeListener(new DisposeListener() {
                        public void widgetDisposed(DisposeEvent event) {
                            SnapShotAction.this.activeShell.setMinimized(false);
                        }
                    });
                }
            };

            // Keeps the snapshot in the library without sharing it.
            ss.addActionToActionBar("start", new Action(Messages.snapShot_addToMeeting) {
                /**
                 * Adds the captured screenshot to the meeting
                 */
                public void run() {
                    Image image = ss.getScreenshot();
                    UploadSnapshotJob uploadSnapshot = new UploadSnapshotJob(image, false);
                    uploadSnapshot.schedule();
                    activeShell.setMinimized(false);
                    // On Mac the restored shell is also forced to the front.
                    if (OSUtils.isMac()) {
                        activeShell.forceActive();
                    }
                    ss.dispose();
                }
            });

            // Same as the button above but passes true, so the content creator is told to share
            // the snapshot immediately.
            ss.addActionToActionBar("start", new Action(Messages.snapShot_shareNow) {
                public void run() {
                    Image image = ss.getScreenshot();
                    UploadSnapshotJob uploadSnapshot = new UploadSnapshotJob(image, true);
                    uploadSnapshot.schedule();
                    activeShell.setMinimized(false);
                    if (OSUtils.isMac()) {
                        activeShell.forceActive();
                    }
                    ss.dispose();
                }
            });

            ss.open();
        }
    }

    /**
     * Runs as an Eclipse job on a worker thread, so writing the file and calling the content
     * creator stay off the UI thread.
     */
    class UploadSnapshotJob extends Job {
        private Image image = null;
        private boolean shareNow = false;

        public UploadSnapshotJob(Image image, boolean shareNow) {
            super("Upload Snapshot");
            this.image = image;
            this.shareNow = shareNow;
        }

        protected IStatus run(IProgressMonitor monitor) {
            // Converts Image into File
	    ImageData imgData = image.getImageData();
            ImageLoader imgloader = new ImageLoader();
	    imgloader.data = new ImageData[] { imgData };
            // Slashes in the display name would add directory levels to the path, so each one
            // becomes "--": a name "dev/ops" becomes "dev--ops".
            String userName = session.getUserDisplayName().replace("\\", "--").replace("/", "--");
            // The current time in milliseconds is bound into the localised file-name pattern, so
            // snapshots by the same user at different milliseconds get distinct files.
            String path = session.getBaseDirectory() + File.separator + NLS.bind(Messages.screenshotDefaultFileName, userName, System.currentTimeMillis()) + ".png";
            imgloader.save(path, SWT.IMAGE_PNG);
            File f = new File(path);

            // Uploads File
            createSnapShot(f, shareNow);
            // Reports OK whatever the content creator does with the file.
            return Status.OK_STATUS;
        }
    }

    protected void handlePolicyAvailable(Map policies) {
    }

    public void createSnapShot(File f, boolean shareNow) {
        getDocumentContentCreator().createContent(f, shareNow);
    }

    public IContentCreator getDocumentContentCreator() {
        if (documentContentCreator == null) {
            // Needs a session already set, since the session supplies the creator factory.
            documentContentCreator = session.getContentCreatorFactory().getContentCreator("Slides");
        }
        return documentContentCreator;
    }

    public boolean isEnabled() {
        boolean allowed = false;
        // Without a session the action is disabled; with one, the "present" permission decides.
        if (getSession() != null) {
            PermissionsController pc = (PermissionsController) session.getController("permissionsController");
            allowed = pc.isPermissionAvailable("present");
        }
        return allowed;
    }
}
