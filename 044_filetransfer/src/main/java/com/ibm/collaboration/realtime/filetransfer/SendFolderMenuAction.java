/*
 * Menu action that sends a whole folder into a one-to-one chat as a file transfer. run checks the
 * first partner, picks a dialog style by platform and makes sure openDirectoryDialog runs on the
 * UI thread. openDirectoryDialog asks FileTransferUtils for a directory and embeds it as a
 * FileEmbeddable followed by a MultiFilesEmbeddable. The action is hidden and disabled in
 * multi-chats. Otherwise it needs file transfer allowed between the partners, multi-file transfer
 * enabled by policy for the community, and multi-file support between the partners.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.MultiFilesEmbeddable;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SendFolderMenuAction extends ChatWindowAction
{

    /**
     * Used only at FINE level, to record the exception behind the folder warning.
     */
    static final Logger logger = Logger.getLogger(SendFolderMenuAction.class.getPackage().getName());

    ImChatWindowHandler _chatWindow = null;

    FileTransferHandler _ftHandler = null;

    private String[] fileString;

    private String dirString;

    private Display fileDisplay;

    private Shell fileShell;

    private DirectoryDialog directoryDialog;

    public SendFolderMenuAction()
    {

    }

    /**
     * Run action
     */
    public void run()
    {
        // Returns quietly when PeopleUtil.canAcceptChatAllowDND rejects the first partner, or
        // while fileDisplay is a live display.
        if (!PeopleUtil.canAcceptChatAllowDND(getChatWindowHandler().getFirstPartner().getPerson()))
            return;
        if (fileDisplay != null && !fileDisplay.isDisposed())
            return;
        int style;
        // Windows combines the fixed style value with the default orientation; other platforms use
        // style 2. style is assigned exactly once in each branch, so the anonymous Runnable below
        // can capture it.
        if (OSUtils.isWin32())
            style = 0x44f0 | Window.getDefaultOrientation();
        else
            style = 2;
        // SWT dialogs must be created on the UI thread, so a call from any other thread is posted
        // to the main DisplayLoop display.
        if (SwtUtils.isCurrentThreadDisplayThread())
        {
            openDirectoryDialog(style);
        }
        else
        {
            DisplayLoop.getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    openDirectoryDialog(style);
                }
            });
        }
    }

    /**
     * Blocks in the dialog through FileTransferUtils.isValidDirectory, and a null result means
     * nothing is sent. The directory path is embedded the same way as a single file, then wrapped
     * in a MultiFilesEmbeddable; null embeddables are not embedded.
     */
    private void openDirectoryDialog(int style)
    {
        DirectoryDialog dd = new DirectoryDialog(getChatWindowHandlerInternal().getShell(), style);

        String dir = FileTransferUtils.isValidDirectory(dd);
        if (dir != null)
        {
            try
            {
                ArrayList embeddables = new ArrayList();
                FileEmbeddable embeddable = SendFileAction.createEmbeddable(getChatWindowHandler(), dir);
                embeddables.add(embeddable);
                if (embeddable != null)
                    getChatWindowHandler().embedObject(embeddable);

                MultiFilesEmbeddable multiEmbeddable = SendFileAction.createMultiEmbeddable(
                    getChatWindowHandlerInternal(), embeddables);
                if (multiEmbeddable != null)
                    getChatWindowHandler().embedObject(multiEmbeddable);

            }
            catch (Exception e)
            {
                // Any exception from building or embedding is reported as the folderLevelIsTooMany
                // warning, with the stack trace logged only when FINE is enabled.
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, e.getMessage(), e);
                MessageDialog.openWarning(getChatWindowHandlerInternal().getShell(),
                    Messages.folderLevelIsTooManyTitle, Messages.folderLevelIsTooManyContent);
            }
        }
    }

    /**
     * In a multi-chat it also calls setEnabled(false) and returns false. Otherwise three checks
     * must all pass: shouldEnableFileTransferAllowDND for the local and first partner, the
     * community's multi-file policy from isMultiFtEnabled, and isMultiFtCapable.
     */
    public boolean isEnabled()
    {
        if (getChatWindowHandlerInternal().isMultiChat())
        {
            this.setEnabled(false);
            return false;
        }
        if (FiletransferPlugin.shouldEnableFileTransferAllowDND(
            (PersonInternal) getChatWindowHandlerInternal().getLocalPartner().getPerson(),
            (PersonInternal) getChatWindowHandlerInternal().getFirstPartner().getPerson())
            && isMultiFtEnabled() && isMultiFtCapable())
            return true;
        else
            return false;
    }

    /**
     * Ignores the argument and requires both the partner-level transfer check and multi-file
     * support, passing null for any absent partner.
     */
    public boolean isCapable(Person person)
    {
        ImChatWindowHandler chatWindow = getChatWindowHandlerInternal();
        PersonInternal remoteParticipant = null;
        if (chatWindow.getFirstPartner() != null)
            remoteParticipant = (PersonInternal) chatWindow.getFirstPartner().getPerson();
        PersonInternal localParticipant = null;
        if (chatWindow.getLocalPartner() != null)
            localParticipant = (PersonInternal) chatWindow.getLocalPartner().getPerson();
        if (FiletransferPlugin.shouldEnableFileTransferAllowDND(localParticipant, remoteParticipant)
            && isMultiFtCapable())
            return true;
        return false;
    }

    /**
     * A policy lookup by the chat window's community id that does not depend on the partners.
     */
    public boolean isMultiFtEnabled()
    {
        return FileTransferPolicyUtil.isMultiFileTransferEnabled(getChatWindowHandlerInternal().getCommunityId());
    }

    public boolean isMultiFtCapable()
    {
        ImChatWindowHandler chatWindow = getChatWindowHandlerInternal();
        PersonInternal remoteParticipant = null;
        if (chatWindow.getFirstPartner() != null)
            remoteParticipant = (PersonInternal) chatWindow.getFirstPartner().getPerson();
        PersonInternal localParticipant = null;
        if (chatWindow.getLocalPartner() != null)
            localParticipant = (PersonInternal) chatWindow.getLocalPartner().getPerson();
        return FiletransferPlugin.isMultiFileTransferAllowed(localParticipant, remoteParticipant);
    }

    /**
     * Hidden in multi-chats, matching isEnabled, which disables the action there.
     */
    public boolean isVisible()
    {
        if (getChatWindowHandlerInternal().isMultiChat())
            return false;
        else
            return true;
    }
}
