package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.collaboration.realtime.util.NotesLink;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Pastes files and urls from the system clipboard into the library. It is enabled only with the
 * "present" permission.
 */
public class ClipboardPasteAction extends AbstractMeetingAction{

    public ClipboardPasteAction(){
        setText(Messages.actions_pastecontent_tooltip);
        // With no shell active, the view that holds the action inits it with its own.
        if (Display.getDefault().getActiveShell() != null) {
            init(Display.getDefault().getActiveShell());
        }
    }

    public void setSession(Session session) {
        super.setSession(session);

        // Attribute changes refresh the enabled state only when "selected" changed.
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

        // Makes listeners ask isEnabled again once the session is set.
        firePropertyChange(IAction.ENABLED, null, null);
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

    public void run() {
        handleClipboardPaste();
    }


    /**
     * Returns a list of valid Files on the Clipboard.
     *
     * Files copied as files are all returned. Otherwise the clipboard text
     * is treated as a path and returned if such a file exists.
     *
     * @param cb - the clipboard manager.
     * @return the files on the clipboard, possibly empty.
     */
    private List<File> getValidFiles(Clipboard cb) {
        List<File> valid = new ArrayList<File>();

        // A file-list transfer wins. When one is present, the clipboard text is not examined and
        // the paths are added without checking that they exist.
        Object content = cb.getContents(FileTransfer.getInstance());

        if (content != null) {
            String[] files = (String[])content;
            for ( int i=0; i<files.length; i++ ) {
                File f= new File(files[i]);
                valid.add(f);
            }
            return valid;
        }

        content = cb.getContents(TextTransfer.getInstance());

        if ( content != null ) {
            String s = (String) content;
            // Strips a single trailing "\n", so "/tmp/a.pdf\n" becomes "/tmp/a.pdf". A "\r" in
            // front of it stays.
            if (s.endsWith("\n")) //$NON-NLS-1$
                s = s.substring(0, s.lastIndexOf("\n")); //$NON-NLS-1$

            File f = new File(s);
            // Text that does not name an existing file leaves the list empty.
            if (f.exists()) {
                valid.add(f);
            }
        }
        return valid;
    }

    /**
     * Returns a list of valid Urls on the Clipboard.
     *
     * The clipboard text is checked for a Notes link and for an http or https url.
     *
     * @param cb - the clipboard manager.
     * @return the urls on the clipboard, possibly empty.
     */
    private List<String> getValidUrls(Clipboard cb) {
        ArrayList<String> valid = new ArrayList<String>();
        Object content = cb.getContents(TextTransfer.getInstance());

        if ( content != null ) {
            String s = (String) content;
            // A text that parses as a Notes link adds only its parsed value, so one paste creates
            // one item.
            NotesLink nl = NotesLink.parseNotesLink(s);
            if ( nl != null && nl.getLink() != null ){
                valid.add(nl.getLink());
            }
            // The prefix match is case-sensitive, so text starting "HTTP:" is not taken.
            else if (s.startsWith("http:") || s.startsWith("https:")) //$NON-NLS-1$ //$NON-NLS-2$
                valid.add(s);
            //otherwise its some other text...nothing to do.
        }
        return valid;
    }

    @Override
    public boolean isEnabled() {
        boolean allowed = false;
        // Without a session the action stays disabled.
        if(getSession() != null) {
            PermissionsController pc = (PermissionsController) session.getController("permissionsController");
            allowed = pc.isPermissionAvailable("present");
        }
        return allowed;
    }

    /**
     * Add files and urls from the clipboard to the library.
     */
    public void handleClipboardPaste() {
        // A new clipboard is opened for each paste and disposed after all content has been
        // created.
        Clipboard cb = new Clipboard(Display.getDefault());
        final List<File> files = getValidFiles(cb);
        final List<String> urls = getValidUrls(cb);

        // Urls go to the "Url" creator and are created before the files, which go to "Slides".
        for ( String urlstr : urls ){
            getSession().getContentCreatorFactory().getContentCreator("Url").createContent(urlstr);
        }

        for (File file : files) {
            getSession().getContentCreatorFactory().getContentCreator("Slides").createContent(file);
        }

        cb.dispose();

    }

    @Override
    protected void handlePolicyAvailable(final Map policies) {
    }


}
