/*
 * Watches one community's meeting service for meeting invitations that carry a file transfer tool,
 * and turns each one into a prompt for the local user. The constructor registers the instance as
 * an invitation handler and stopListening unregisters it. Both steps are skipped when the
 * community lookup returns null. invitationReceived either posts a popup add-on event through
 * MessageProcessor or hands the invitation to WebChatLaunchFileTransfer, depending on the two web
 * chat settings.
 */
package com.ibm.collaboration.realtime.filetransfer.rtc;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.filetransfer.FileTransferAddOn;
import com.ibm.collaboration.realtime.filetransfer.FileTransferUtils;
import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;
import com.ibm.collaboration.realtime.ui.webchatrouting.WebChatLaunch;

public class FileTransferListener implements InvitationHandler {
    private final String communityId;
    /**
     * The id is stored before the lookup because getCommunityId reads it. Registration happens
     * inside the constructor, so the handler is live as soon as it is built; when the community is
     * unknown, neither registration nor stopListening does anything.
     */
    public FileTransferListener(final String cid) {
        communityId = cid;
        
        final CommunityInternal comm = CommunityUtil.getCommunity(getCommunityId());
        if(comm != null) {
            // Register to receive file transfer invitations from all meetings
            comm.getMeetingService().registerInvitationHandler(this);
        }
    }
    
    /**
     * Stop listening for invitations.
     */
    public void stopListening() {
        final CommunityInternal comm = CommunityUtil.getCommunity(getCommunityId());
        if(comm != null) {
            // Unregister from file transfer invitations
            comm.getMeetingService().unregisterInvitationHandler(this);
        }
    }
    
    public String getCommunityId() {
        return communityId;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.meeting.InvitationHandler#invitationReceived(com.ibm.collaboration.realtime.meeting.InvitationEvent)
     */
    public boolean invitationReceived(InvitationEvent event) {  
        // is there a file transfer tool?
        final FileTransferTool ftTool = FileTransferUtils.findFileTransferTool(event.getMeeting());
        // Invitations whose meeting holds no file transfer tool are refused with false, before any
        // service or UI is created.
        if (ftTool == null)
            return false;

        // The popup add-on path runs only when both web chat options are off; if either one is on,
        // the web chat dialog path below is taken instead.
        if (!WebChatLaunch.isWebChatDefaultWindowEnabled() && !WebChatLaunch.isIntegratedWebChatEnabled()) {
 
            // build file transfer addon dialog
            FileTransferAddOn ftAddOn = new FileTransferAddOn(           
                    new FileTransferServiceRtc(event),
                    new String[] { ftTool.getFileName() },                                       
                    null, // destPaths --> set in acceptFileTransfer()
                    new String[] { ftTool.getFileName() }, // currentFileNames
                    null,                                        
                    new String[] { ftTool.getFileName() }, // alFileNames
                    new long[] { ftTool.getFileSize() },
                    Messages.waitingForYourResponse, // dialog title
                    false,
                    FiletransferPlugin.getVirusScanMessage(getCommunityId()));
                          
            // post a popup event for the add-on
            MessageEvent popupEvent = new MessageEvent(ImChatPlugin.PopupAddon);
            // Each invitation gets a newly generated conversation id rather than an existing
            // chat's id.
            popupEvent.setProperty("conversationID", MessageProcessor.generateUniqueID());
            // The partner is identified by the sender's key id and contact id, and connectionUID
            // ties the popup to this listener's community.
            popupEvent.setProperty("partnerID", event.getSender().getKey().getId());
            popupEvent.setProperty("partnerLoginID", event.getSender().getContactId());
            popupEvent.setProperty("addon", ftAddOn);
            popupEvent.setProperty("connectionUID", getCommunityId());
            MessageProcessor.getInstance().postMessageEvent(popupEvent);
            return true;
        } else {
            // The web chat path shows its own accept/decline dialog asynchronously, so true is
            // returned before the user answers.
            WebChatLaunchFileTransfer.handleFileTransferEvent(event);
            return true;
        }
    }

                
}
