/*
 * Chat window action for sending files that follows the same flow as the menu action but always
 * opens a single-file dialog. run checks the first partner, then asks checkFileDialog for a path,
 * which is stored with its directory in fileString. It embeds one FileEmbeddable per path,
 * followed by a MultiFilesEmbeddable over them. On Windows the dialog runs on a private Display in
 * its own thread and the embedding is posted to the main UI display; elsewhere it runs on the
 * calling thread against the chat window's shell. isEnabled and isCapable gate the action on the
 * local and remote partners.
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

public class SendFileNwayAction extends ChatWindowAction
{
    ImChatWindowHandler _chatWindow = null;

    FileTransferHandler _ftHandler = null;

    private String[] fileString;

    /**
     * Set by the Windows dialog thread and disposed when its dialog closes; run refuses to start
     * while it is live.
     */
    private Display fileDisplay;

    private Shell fileShell;

    private FileDialog fileDialog;

    public SendFileNwayAction()
    {
    }

    @Override
    public String getToolTipText()
    {
        return Messages.SendFile;
    }

    /**
     * Returns false on cancel. After a not-found warning it reopens the dialog, repeating until
     * the user picks an existing path or cancels. On success it fills fileString with each name
     * joined to the filter path by the platform separator, e.g. C:\tmp and x.doc give
     * C:\tmp\x.doc.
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
            MessageDialog.openWarning(fileShell, Messages.fileNotFoundTitle, Messages.fileNotFoundContent);
            retn = checkFileDialog(inputShell);
        }
        else
        {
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

        // A live fileDisplay means a Windows dialog is already open, so this run is ignored.
        if (fileDisplay != null && !fileDisplay.isDisposed())
        {
            return;
        }
        FileDialog fd;

        if (OSUtils.isWin32())
        {
            // On Windows the dialog runs on its own display in a separate thread
            new Thread("Open File Dialog")
            {
                public void run()
                {
                    // The Display is created on this thread, which makes this thread the UI thread
                    // for fileShell and the dialog.
                    fileDisplay = new Display();
                    fileShell = new Shell(fileDisplay, 0x44f0 | Window.getDefaultOrientation());
                    fileDialog = new FileDialog(fileShell);
                    fileDialog.setText(Messages.sendonefile);
                    boolean result = checkFileDialog(fileDialog);
                    // Disposing before embedding lets a later run pass the isDisposed check above.
                    fileShell.dispose();
                    fileDisplay.dispose();
                    if (result)
                    {
                        // Embedding updates the chat window, so each step goes through asyncExec
                        // on the main DisplayLoop display. The list keeps null results, which
                        // createMultiEmbeddable receives, while only non-null items are embedded.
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
            // On other platforms the dialog is parented to the chat window's shell, and the
            // results are embedded directly on this thread.
            fd = new FileDialog(getChatWindowHandlerInternal().getShell(), SWT.NONE);
            fd.setText(Messages.sendonefile);
            boolean result = checkFileDialog(fd);
            if (result)
            {
                ArrayList embeddables2 = new ArrayList();
                for (int i = 0, n = fileString.length; i < n; i++)
                {
                    FileEmbeddable embeddable = SendFileAction.createEmbeddable(getChatWindowHandler(), fileString[i]);
                    embeddables2.add(embeddable);
                    if (embeddable != null)
                        getChatWindowHandler().embedObject(embeddable);
                }
                MultiFilesEmbeddable embeddable = SendFileAction.createMultiEmbeddable(
                    getChatWindowHandlerInternal(), embeddables2);
                if (embeddable != null)
                    getChatWindowHandler().embedObject(embeddable);
            }
        }
    }

    /**
     * False without a handler, or for windows with a chatroomname meta property. For a multi-chat,
     * n-way transfer must be allowed for the local person, and some remote partner with join state
     * 1 must differ from the local person. A one-to-one chat uses shouldEnableFileTransferAllowDND
     * with the local and first partner.
     */
    @Override
    public boolean isEnabled()
    {
        ImChatWindowHandler chatHandler = getChatWindowHandlerInternal();
        if (chatHandler == null || (chatHandler != null && chatHandler.getMetaProperty("chatroomname") != null))
            return false;
        PersonInternal lp = (PersonInternal) chatHandler.getLocalPartner().getPerson();
        PersonInternal rp = (PersonInternal) chatHandler.getFirstPartner().getPerson();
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
			return FiletransferPlugin.shouldEnableFileTransferAllowDND(lp, rp);
		}
	}

    /**
     * Ignores the person argument and checks the window's local and first partners, passing null
     * for either one that is absent.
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
}
