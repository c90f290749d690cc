/*
 * Waits for the text connection to one chosen partner to open, then posts the dropped files into
 * that chat as embeddable objects. initialize must be called first to store the adapter, the
 * partner id and the files. handleMessage ignores connection messages for other partners or
 * without an embed flag. It wraps each file in a FileEmbeddable and adds one MultiFilesEmbeddable
 * whose run method applies the policy checks and opens the waiting-for-accept popup. The list
 * travels in an EmbedObject event, and the adapter is then told to deregister.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.MultiFilesEmbeddable;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenSuccessMessage;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

/**
 * A hook that listens to ImTextConnectionOpenSuccessMessage and, once the
 * connection to the partner is open, embeds the dropped files into the chat.
 */
public class FileTransferMessageHandler extends DefaultMessageHandler {
    /**
     * Set by initialize; handleMessage compares it with the incoming message to pick out the one
     * connection this handler waits for.
     */
    private String partnerUID;
    /**
     * Files dropped by the user; each one becomes a FileEmbeddable in the posted list.
     */
    private File[] files;
    private FileTransferMessageAdapter adapter;
    	
    /**
     * Must be called before the handler receives messages, because handleMessage reads all three
     * fields.
     */
    public void initialize(FileTransferMessageAdapter adapter, String partnerUID, File[] files) {
    	this.adapter = adapter;
        this.partnerUID = partnerUID;
        this.files = files;
    }
    
    /**
     * Does nothing for messages that are not routed to a more specific overload.
     */
    public void handleDefaultMessage(Message message) {
        return;
    }
    
    public void handleMessage(ImTextConnectionOpenSuccessMessage message) {

        // Messages for other partners are ignored, so the handler keeps waiting for its own
        // partner's connection.
        if(!message.getProperty("partnerUID").equals(partnerUID)) {
            return;
        } 
        String isEmbed = (String) message.getProperty("isembed");
        
        // The embed flag only has to be present; its value is never inspected.
        if(isEmbed == null) return;

        // Holds one FileEmbeddable per file and, added last, the MultiFilesEmbeddable; the whole
        // list is sent as the event's embeddable property.
        final ArrayList files_list = new ArrayList();

        for (int i = 0; i < files.length; i++) {
            if (partnerUID != null && partnerUID.equals(message.getPartnerUniqueId()) && isEmbed != null) {
                File file = files[i];
                // Each file is wrapped with its absolute path and directory flag; run is empty
                // here, and the popup is created by the MultiFilesEmbeddable's run instead.
                files_list.add(new FileEmbeddable(files[i].getAbsolutePath(), files[i].isDirectory()) {
                    public void run() {}
                });
            }
        }
				
        // The checks run in this order: community policy, excluded Mac types, server-route size
        // and type limits, then file count. The first check that fails returns before the popup is
        // created; all but the community policy show a warning.
        MultiFilesEmbeddable embeddable = new MultiFilesEmbeddable(files_list) {
            public void run() {
                // This community id keys every policy lookup below.
                String communityId = getChatWindowHandler().getCommunityId();
                if (FileTransferPolicyUtil.getInstance().isFileTransferAllowed(communityId)) {
                    FileTransferPolicyUtil.isMultiFileTransferEnabled(communityId);
                    String[] fileExtension = getFileExtension();
                    if (OSUtils.isMac()) {
                        for (int i = 0; i < fileExtension.length; i++) {
                            if (FiletransferPlugin.isMacTypeExcluded(fileExtension[i])) {
                                String text = Messages.UnsupportedFile;
                                String title = Messages.UnsupportedFileTitle;
                                MessageDialog.openWarning(getImChatWindowHandler().getShell(), title, text);
                                return;
                            }
                        }
                    }
                    // Server transfers are limited by size and excluded file types
                    if (!partnerP2pCapable() || !FileTransferPolicyUtil.getInstance().isP2pTransfer(communityId)) {
                        // Integer division truncates. With a limit of 1000, a total of 1,024,999
                        // bytes gives 1000 KB, which is not greater than the limit and passes.
                        long sizeKB = getTotalSize() / 1024L;
                        if (Long.valueOf(sizeKB).intValue() > getImChatWindowHandler().getTransferMaxSize()
                                || hasExcludedType(communityId, fileExtension)) {
                            String prefix = "";
                            String text;
                            String title;
                            // When a type is excluded, the unsupported-file message wins, even if
                            // the size is also over the limit.
                            if (hasExcludedType(communityId, fileExtension)) {
                                text = Messages.UnsupportedFile;
                                title = Messages.UnsupportedFileTitle;
                            } else {
                                title = Messages.file_to_big;
                                prefix = Messages.file_larger_than_max;
                                // Fills the size template with the total in KB and the limit as a
                                // float string, e.g. "2048" and "1000.0"; the result follows the
                                // prefix.
                                text = NLS.bind(Messages.file_this_size,
                                        new String[]{Long.toString(sizeKB),
                                        Float.toString(getImChatWindowHandler().getTransferMaxSize())});
                            }
                            MessageDialog.openWarning(getImChatWindowHandler().getShell(), title, prefix + text);
                            return;
                        }
                    }
                } else if (!partnerP2pCapable() || !FileTransferPolicyUtil.getInstance().isP2pTransfer(communityId)) {
                    // Without the community's permission only a P2P transfer may go ahead.
                    return;
                }
                // 5000 or more file names stop the transfer with a warning, whatever the policies
                // allow.
                if (getFileNames().length >= 5000) {
                    MessageDialog.openWarning(getImChatWindowHandler().getShell(), Messages.fileTooManyTitle,
                            Messages.fileTooManyContent);
                    return;
                }
                String waitingMsg;
                String partnerName = null;
                // Picks the waiting text for folders only, files only, or a mix; the plural form
                // is used when more than one name is shown, and the first partner's display name
                // fills the template.
                if (hasFolder() && !hasFile()) {
                    if (getShowNames().length > 1) {
                        waitingMsg = NLS.bind(Messages.WaitingForAcceptFolders,
                                new Object[]{getImChatWindowHandler().getFirstPartner().getPerson().getDisplayName()});
                    } else {
                        waitingMsg = NLS.bind(Messages.WaitingForAcceptFolder,
                                new Object[]{getImChatWindowHandler().getFirstPartner().getPerson().getDisplayName()});
                    }
                } else if (!hasFolder() && hasFile()) {
                    if (getShowNames().length > 1) {
                        waitingMsg = NLS.bind(Messages.WaitingForAcceptFiles,
                                new Object[]{getImChatWindowHandler().getFirstPartner().getPerson().getDisplayName()});
                    } else {
                        waitingMsg = NLS.bind(Messages.WaitingForAccept,
                                new Object[]{getImChatWindowHandler().getFirstPartner().getPerson().getDisplayName()});
                    }
                } else {
                    waitingMsg = NLS.bind(Messages.WaitingForAcceptFilesFolders,
                            new Object[]{getImChatWindowHandler().getFirstPartner().getPerson().getDisplayName()});
                }
                // The transfer object is marked as sender and as waiting for accept, and carries
                // this community's virus-scan note.
                FileTransferAddOn addOn = new FileTransferAddOn();
                addOn.setFTObject(new FileTransferObject(getFileNames(), getFolderNames(), getShowNames(), getFilePaths(),
                        getRelativePaths(), getFileSize(), getFileSizeLong(), getTotalSize(), waitingMsg, true,
                        FileTransferPolicyUtil.getInstance().getVirusScanMessage(communityId), true));
                getImChatWindowHandler().createPopupMessageArea(addOn);
            }

            // True as soon as any extension is excluded by the community policy; an empty array
            // gives false.
            private boolean hasExcludedType(String communityId, String[] fileExtension) {
                for (int i = 0; i < fileExtension.length; i++) {
                    if (FileTransferPolicyUtil.getInstance().isFileTypeExcluded(communityId, fileExtension[i])) {
                        return true;
                    }
                }
                return false;
            }

            private boolean partnerP2pCapable() {
                // Only the chat's first partner is checked for the p2p capability.
                return PeopleUtil.hasCapability(getChatWindowHandler().getFirstPartner().getPerson(), "p2pFileTransfer");
            }
        };
        files_list.add(embeddable);

        // The event targets the conversation of the open message; sendDirectly is forwarded as the
        // string "true" whenever the incoming message carried any value for it.
        MessageEvent event = new MessageEvent(ImChatPlugin.EmbedObject);
        event.setProperty("connectionUID", message.getCommunityId());
        event.setProperty("conversationID", message.getConversationId());
        event.setProperty("partnerUID", message.getPartnerUniqueId());
        event.setProperty("embeddable", files_list);
        if (message.getProperty("sendDirectly") != null) {
            event.setProperty("sendDirectly", "true");
        }

        MessageProcessor.getInstance().postMessageEvent(event);
        // Deregistration happens only on the path that posts the event; the early returns above
        // leave the handler waiting.
        adapter.deregister();
    }
}
