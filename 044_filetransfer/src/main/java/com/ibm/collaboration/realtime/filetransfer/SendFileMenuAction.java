/*
 * Menu action that lets the user pick one or more files and embeds them in the current chat window
 * as file-transfer items. run checks the first partner, then opens a file dialog through
 * checkFileDialog, which leaves the chosen absolute paths in fileString. It then builds one
 * FileEmbeddable per path and a MultiFilesEmbeddable grouping them. On Windows the dialog runs on
 * a private Display in a new thread, and the embedding is posted back to the main UI display;
 * elsewhere everything runs on the calling thread against the chat window's shell. isEnabled,
 * isCapable and isMultiFtCapable decide availability from the local and remote partners through
 * FiletransferPlugin.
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
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SendFileMenuAction extends ChatWindowAction
{
    ImChatWindowHandler _chatWindow = null;

    FileTransferHandler _ftHandler = null;

    private String[] fileString;

    private Display fileDisplay;

    /**
     * Set before the dialog thread starts and cleared once that thread has tried to create its
     * Display, so a second run in that gap is refused even though fileDisplay is still null. It is
     * volatile because it is written on the dialog thread and read on the caller's thread.
     */
    private volatile boolean fileDisplayPending;

    private Shell fileShell;

    private FileDialog fileDialog;

    public SendFileMenuAction()
    {
    }

    /**
     * Opens the dialog, blocking until the user closes it, and returns false on cancel. If the
     * path returned by open does not exist, a warning is shown and the dialog is reopened by
     * recursion until the user picks an existing path or cancels. On success fileString holds
     * every selected name prefixed with the filter path and separator, e.g. filter path
     * /home/u/docs with names a.txt and b.txt gives /home/u/docs/a.txt and /home/u/docs/b.txt.
     */
    public boolean checkFileDialog(FileDialog inputShell)
    {
        boolean retn = true;
        String name = inputShell.open();
        if (name == null)
        {
            retn = false;
        }
        else if (!new File(name).exists())
        {
            // The warning is parented to fileShell, the shell created by the Windows dialog
            // thread.
            MessageDialog.openWarning(fileShell, Messages.fileNotFoundTitle, Messages.fileNotFoundContent);
            retn = checkFileDialog(inputShell);
        }
        else
        {
            // Only the path returned by open was checked for existence above; the other names come
            // straight from getFileNames.
            fileString = inputShell.getFileNames();
            String filterPath = inputShell.getFilterPath();
            int size = fileString.length;
            for (int i = 0; i < size; i++)
            {
                fileString[i] = filterPath + File.separator + fileString[i];
            }
        }
        return retn;
    }

    public void run()
    {
        // Nothing happens when PeopleUtil.canAcceptChatAllowDND rejects the first partner.
        if (!PeopleUtil.canAcceptChatAllowDND(getChatWindowHandler().getFirstPartner().getPerson()))
        {
            return;
        }

        // Only one dialog at a time: a run is ignored while the dialog thread is starting or while
        // its Display is still alive.
        if (fileDisplayPending || (fileDisplay != null && !fileDisplay.isDisposed()))
        {
            return;
        }
        FileDialog fd;

        if (OSUtils.isWin32())
        {
            // On Windows the dialog runs on its own display in a separate thread
            fileDisplayPending = true;
            // run returns right after start, and only this thread blocks in the dialog.
            new Thread("Open File Dialog")
            {
                public void run()
                {
                    try
                    {
                        fileDisplay = new Display();
                    }
                    finally
                    {
                        // Cleared in finally so that a failed Display construction does not leave
                        // later runs locked out.
                        fileDisplayPending = false;
                    }
                    fileShell = new Shell(fileDisplay, 0x44f0 | Window.getDefaultOrientation());
                    // A multi-chat, or a partner without multi-file support, gets the single-file
                    // dialog; otherwise style 2 is used with the multi-file title.
                    if (getChatWindowHandlerInternal().isMultiChat())
                    {
                        fileDialog = new FileDialog(fileShell);
                        fileDialog.setText(Messages.sendonefile);
                    }
                    else
                    {
                        if (!isMultiFtCapable())
                        {
                            fileDialog = new FileDialog(fileShell);
                            fileDialog.setText(Messages.sendonefile);
                        }
                        else
                        {
                            fileDialog = new FileDialog(fileShell, 2);
                            fileDialog.setText(Messages.sendmultifile);
                        }
                    }
                    boolean result = checkFileDialog(fileDialog);
                    // The private shell and display are disposed before embedding, which makes
                    // fileDisplay.isDisposed true and lets the next run open a dialog again.
                    fileShell.dispose();
                    fileDisplay.dispose();
                    if (result)
                    {
                        // Embedding touches chat window widgets, so each item is posted to the
                        // main DisplayLoop display with asyncExec instead of running on this
                        // thread. Null embeddables still go into the list passed to
                        // createMultiEmbeddable but are not embedded.
                        ArrayList embeddables = new ArrayList();
                        for (int i = 0, n = fileString.length; i < n; i++)
                        {
                            final FileEmbeddable embeddable = SendFileAction.createEmbeddable(
                                getChatWindowHandler(), fileString[i]);
                            embeddables.add(embeddable);
                            if (embeddable != null)
                                DisplayLoop.getDisplay().asyncExec(new Runnable()
                                {
                                    public void run()
                                    {
                                        getChatWindowHandler().embedObject(embeddable);
                                    }
                                });
                        }
                        // Posted after the per-file items, so the asyncExec queue runs the
                        // grouping embeddable after them.
                        final MultiFilesEmbeddable membed = SendFileAction.createMultiEmbeddable(
                            getChatWindowHandlerInternal(), embeddables);
                        if (membed != null)
                            DisplayLoop.getDisplay().asyncExec(new Runnable()
                            {
                                public void run()
                                {
                                    getChatWindowHandler().embedObject(membed);
                                }
                            });
                    }
                }
            }.start();
        }
        else
        {
            // On other platforms the dialog is parented to the chat window's shell and runs on the
            // calling thread, so the embedding below happens synchronously.
            if (getChatWindowHandlerInternal().isMultiChat())
            {
                fd = new FileDialog(getChatWindowHandlerInternal().getShell(), SWT.NONE);
                fd.setText(Messages.sendonefile);
            }
            else
            {
                if (!isMultiFtCapable())
                {
                    fd = new FileDialog(getChatWindowHandlerInternal().getShell(), SWT.NONE);
                    fd.setText(Messages.sendonefile);
                }
                else
                {
                    fd = new FileDialog(getChatWindowHandlerInternal().getShell(), 2);
                    fd.setText(Messages.sendmultifile);
                }
            }
            boolean result = checkFileDialog(fd);
            if (result)
            {
                ArrayList embeddables2 = new ArrayList();
                for (int i = 0; i < fileString.length; i++)
                {
                    FileEmbeddable embeddable = SendFileAction.createEmbeddable(getChatWindowHandler(), fileString[i]);
                    embeddables2.add(embeddable);
                    if (embeddable != null)
                        getChatWindowHandler().embedObject(embeddable);
                }
                MultiFilesEmbeddable embeddable = SendFileAction.createMultiEmbeddable(
                    getChatWindowHandlerInternal(), embeddables2);
                getChatWindowHandler().embedObject(embeddable);
            }
        }
    }

    /**
     * Disabled without a handler, or when the window carries a chatroomname meta property. In a
     * multi-chat, n-way transfer must be allowed for the local person, and at least one remote
     * partner with join state 1 must differ from the local person. For example, remote partners
     * made up of the local person and one with join state 0 leave noOtherJoined true and disable
     * the action. A one-to-one chat defers to shouldEnableFileTransferAllowDND for the local and
     * first partner.
     */
    @Override
    public boolean isEnabled()
    {
        ImChatWindowHandler chatHandler = getChatWindowHandlerInternal();
        if (chatHandler == null || (chatHandler != null && chatHandler.getMetaProperty("chatroomname") != null))
            return false;
        PersonInternal lp = (PersonInternal) chatHandler.getLocalPartner().getPerson();

        if (chatHandler.isMultiChat())
        {
            boolean noOtherJoined = true;
            for (int i = 0; i < chatHandler.getRemotePartners().length; i++)
            {
                if (chatHandler.getRemotePartners()[i].getJoinState() == 1)
                {
                    if (!chatHandler.getRemotePartners()[i].getPerson().equals(lp))
                        noOtherJoined = false;
                }
            }
            if (noOtherJoined || !FiletransferPlugin.isNwayFileTransferAllowed(lp))
                return false;

            return true;
        }
        else
{
			return FiletransferPlugin.shouldEnableFileTransferAllowDND(lp, (PersonInternal) chatHandler
					.getFirstPartner().getPerson());
		}
	}

    /**
     * The person argument is not consulted; the answer comes from the window's first and local
     * partners, and either is passed as null when the window has none.
     */
    @Override
    public boolean isCapable(Person person)
    {
        ImChatWindowHandler chatWindow = getChatWindowHandlerInternal();
        PersonInternal remoteParticipant = null;
        if (chatWindow.getFirstPartner() != null)
            remoteParticipant = (PersonInternal) chatWindow.getFirstPartner().getPerson();
        PersonInternal localParticipant = null;
        if (chatWindow.getLocalPartner() != null)
            localParticipant = (PersonInternal) chatWindow.getLocalPartner().getPerson();
        return FiletransferPlugin.shouldEnableFileTransferAllowDND(localParticipant, remoteParticipant);
    }

    /**
     * Is the multi-file transfer allowed between the local and the first partner
     */
    public boolean isMultiFtCapable()
    {
        // As in isCapable, an absent partner reaches isMultiFileTransferAllowed as null; run uses
        // this result to choose between the single-file and multi-file dialog.
        ImChatWindowHandler chatWindow = getChatWindowHandlerInternal();
        PersonInternal remoteParticipant = null;
        if (chatWindow.getFirstPartner() != null)
            remoteParticipant = (PersonInternal) chatWindow.getFirstPartner().getPerson();
        PersonInternal localParticipant = null;
        if (chatWindow.getLocalPartner() != null)
            localParticipant = (PersonInternal) chatWindow.getLocalPartner().getPerson();
        return FiletransferPlugin.isMultiFileTransferAllowed(localParticipant, remoteParticipant);
    }
}
