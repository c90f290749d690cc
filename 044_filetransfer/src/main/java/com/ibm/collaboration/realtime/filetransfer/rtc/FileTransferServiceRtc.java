/*
 * Adapts a meeting's file transfer tool to IFileTransferService, for both the receiving and the
 * sending side. A receiving instance is built from an invitation and attaches to the tool in that
 * meeting. A sending instance starts empty: startFileTransfer creates or reuses a meeting, adds a
 * tool if there is none, invites the person and starts sending. The tool reports back through the
 * FileTransferListener callbacks here, and each callback logs and maps the report to a numeric
 * event type. notifyTransferListeners then dispatches that type to the registered
 * TransferListeners. When a transfer stops, is declined on the receiving side, or is cancelled
 * there, the partly written destFilePath is deleted.
 */
package com.ibm.collaboration.realtime.filetransfer.rtc;

import com.ibm.collaboration.realtime.filetransfer.FileTransferUtils;
import com.ibm.collaboration.realtime.filetransfer.IFileTransferService;
import com.ibm.collaboration.realtime.filetransfer.TransferEvent;
import com.ibm.collaboration.realtime.filetransfer.TransferListener;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FileTransferServiceRtc extends IFileTransferService
        implements com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener {
    private static final Logger s_logger = Logger.getLogger(FileTransferServiceRtc.class.getName());

    /**
     * Taken from the invitation on the receiving side or created in startFileTransfer on the
     * sending side; dispose leaves it.
     */
    private Meeting m_meeting;

    /**
     * Set in the invitation constructor, or found or created lazily by startFileTransfer and
     * cancelFileTransfer.
     */
    private FileTransferTool m_ftTool;

    /**
     * Set only by acceptFileTransfer and read by the delayed delete jobs; while it is still null,
     * those jobs delete nothing.
     */
    private String destFilePath; // destination of the received file, assume one
    // file only for now

    private static final int XFER_VIRUS_FOUND = 5;

    /**
     * Event type codes for notifyTransferListeners, alongside the literal types 0 to 4 and 7; the
     * switch maps 5 to the virus callback, 6 to the scan error callback and 8 to the extension
     * mismatch callback.
     */
    private static final int XFER_SCAN_ERR = 6;

    private static final int ST_FILE_EXT_NON_MATCH = 8;
    /**
     * A stop reason compared against event.getReason() in fileTransferStopped, not an event type;
     * it is reported as type 8.
     */
    private static final int ST_FILE_EXT_NON_MATCH_ERROR = 0x8000002E;

    /**
     * Sending-side constructor: the meeting and the tool stay null until startFileTransfer
     * supplies them.
     */
    public FileTransferServiceRtc() {
    }

    /**
     * Receiving-side constructor. The invitation's meeting must already hold a file transfer tool,
     * because addFileTransferListener is called on the result without a check; the invitation path
     * in FileTransferListener verifies this first.
     */
    public FileTransferServiceRtc(InvitationEvent event) {
        this.m_meeting = event.getMeeting();       
        this.m_ftTool = FileTransferUtils.findFileTransferTool(m_meeting);
        m_ftTool.addFileTransferListener(this);
    }

    /**
     * Only filePaths[0] is sent. The person must be a PersonInternal for the cast, and its
     * community supplies the meeting service.
     */
    public void startFileTransfer(String fileNames[],
            String filePaths[], 
            String fileDescriptions[], // ignored
            String fileIDs[], // ignored
            Person person, 
            String connection) { // ignored     
        
        MeetingParticipant meetingParticipant = new MeetingParticipant(((PersonInternal) person).getPresentityKey());
        MeetingService meetingService = CommunityUtil.getMeetingService(person.getCommunityId());
        // An existing meeting is reused and only joined; otherwise a new one is created before
        // joining.
        if(this.m_meeting == null) {
            this.m_meeting = meetingService.createMeeting("FileTransfer Meeting");
        } 
        this.m_meeting.join();
        
        if(m_ftTool == null) {
            m_ftTool = FileTransferUtils.findFileTransferTool(m_meeting);
        }
        // Either branch marks this instance as the sender. A missing tool is built by ToolFactory
        // from a "File Transfer" media info and the session's protocol id, then added to the
        // meeting.
        if(m_ftTool != null) {
            this.isSender = true;
        } else {
            MediaInfo mediaInfo = new MediaInfo("File Transfer");          
            final FileTransferTool ftTool = (FileTransferTool)ToolFactory.createTool(mediaInfo, 
                    m_meeting,
                    meetingService.getRtcSession().getSigninInfo().getProtocolId());
            this.m_meeting.addTools(new Tool[] { ftTool });
            m_ftTool = ftTool;
            this.isSender = true;
        }
        
        // invite a participant(s) to the meeting
        this.m_meeting.inviteParticipants(new MeetingParticipant[] { meetingParticipant }, "Please recieve this file transfer");
        // The tool is looked up again from the meeting.
        FileTransferTool ftTool = FileTransferUtils.findFileTransferTool(m_meeting);
        // Sending starts with the first path and the localized default description, and the
        // listener is attached only after start returns.
        ftTool.start(filePaths[0], Messages.filedescription);
        ftTool.addFileTransferListener(this);
    }

    public void declineFileTransfer() {
        // Relies on m_ftTool having been set by the invitation constructor.
        m_ftTool.decline();
    }

    /**
     * destFilePath is recorded before the stream is opened, so a later cancel or stop can delete
     * the file. If the file cannot be opened, the tool is never accepted, and listeners receive
     * type 7, which maps to fileTransferCannotOverwrite.
     */
    public void acceptFileTransfer(String[] destPaths) {
        s_logger.log(Level.INFO, LogMessages.info_transfer_accepted);
        
        try {
            destFilePath = destPaths[0];
            m_ftTool.accept(new FileOutputStream(destPaths[0]));
        } catch (FileNotFoundException e) {
            s_logger.log(Level.WARNING, LogMessages.err_unable_to_find_sending_file, e);
            notifyTransferListeners(new FileTransferEvent(destPaths, m_ftTool),
                    7);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.filetransfer.IFileTransferService#
     * cancelFileTransfer()
     */
    public void cancelFileTransfer() {
        // The tool is looked up lazily; with no tool, cancel returns without logging or stopping
        // anything.
        if (m_ftTool == null) {
            m_ftTool = FileTransferUtils.findFileTransferTool(m_meeting);
        }
        if (m_ftTool == null)
            return;
        
        s_logger.log(Level.INFO, LogMessages.info_transfer_canceled);
        
        // The tool is stopped and this instance is then detached from it.
        m_ftTool.stop();
        
        if (m_ftTool != null) {
            m_ftTool.removeFileTransferListener(this);
        }

        // Only the receiving side deletes its destination file, 2000 ms later on a background job;
        // setSystem(true) keeps that job out of the progress UI.
        if (!isSender()) {
            Job job = new Job("delete file") {
                protected IStatus run(IProgressMonitor monitor) {
                    if (destFilePath != null)
                        (new File(destFilePath)).delete();
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            // delete the partially received file after a short delay
            job.schedule(2000);
        }
    }
    
    public void cancelTransfer4Offline() {

    }

    public void fileTransferStarted(FileTransferEvent event) {
        s_logger.log(Level.INFO, LogMessages.info_transfer_started);
        
        // Type 0 maps to fileTransferStarted.
        notifyTransferListeners(event, 0);
    }

    public void fileTransferCompleted(FileTransferEvent event) {
        s_logger.log(Level.INFO, LogMessages.info_transfer_completed);
        
        // Listeners are notified before this instance detaches; a completed file is kept, since no
        // delete job runs here.
        notifyTransferListeners(event, 1);
        if (m_ftTool != null) {
            m_ftTool.removeFileTransferListener(this);
        }
    }

    public void fileTransferDeclined(FileTransferEvent event) {
        s_logger.log(Level.INFO, LogMessages.info_transfer_declined);
        
        // On the receiving side, a decline is handled as a stop: listeners get a stop-family type
        // instead of type 3, and the destination file is deleted.
        if (!isSender()) { // clean up when the receiver declines
            fileTransferStopped(event);
            return;
        }
        
        // On the sending side, type 3 maps to fileTransferDeclined with the receiver id taken from
        // the TransferEvent.
        notifyTransferListeners(event, 3);
        if (m_ftTool != null) {
            m_ftTool.removeFileTransferListener(this);
        }
    }

    public void fileTransferStopped(FileTransferEvent event) {
        s_logger.log(Level.INFO, LogMessages.info_transfer_stopped);
        
        // The reason is mapped to a type: 0x80000030 becomes 5, 0x8000002F becomes 6,
        // ST_FILE_EXT_NON_MATCH_ERROR becomes 8, and any other reason becomes 4, the plain stop.
        if (event.getReason() == 0x80000030) {
            s_logger.log(Level.INFO, Messages.VirusWasFound);           
            notifyTransferListeners(event, XFER_VIRUS_FOUND);
        } else if (event.getReason() == 0x8000002F) {
            notifyTransferListeners(event, XFER_SCAN_ERR);
        } else if (event.getReason() == ST_FILE_EXT_NON_MATCH_ERROR) {
            notifyTransferListeners(event, ST_FILE_EXT_NON_MATCH);
        }
        else {
            notifyTransferListeners(event, 4);
        }
        
        if (m_ftTool != null) {
            m_ftTool.removeFileTransferListener(this);
        }

        // Same delayed deletion as in cancelFileTransfer, again only on the receiving side.
        if (!isSender()) {
            Job job = new Job("delete file") {
                protected IStatus run(IProgressMonitor monitor) {
                    if (destFilePath != null)
                        (new File(destFilePath)).delete();
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            // delete the partially received file after a short delay
            job.schedule(2000);
        }

    }

    /**
     * Leaves the meeting if there is one, then empties the listener collection and drops it.
     */
    public void dispose() {
        if (m_meeting != null) {
            m_meeting.leave();
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public void bytesTransferredUpdate(FileTransferEvent event) {
        // Type 2 is the only type for which notifyTransferListeners fills in byte counts.
        notifyTransferListeners(event, 2);
    }

    /**
     * Builds one TransferEvent per call, using the file name and size from the event's own tool
     * rather than m_ftTool. For type 2 it also copies the progress: with 400 of 1000 bytes sent,
     * bytesTransferred and currentBytes are 400 and fileSize and currentFileSize are 1000.
     */
    private void notifyTransferListeners(FileTransferEvent tEvent, int eventType) {
        TransferEvent tranEvent = new TransferEvent(eventType);

        String fileName = tEvent.getFileTransferTool().getFileName();
        
        FileTransferTool tool = tEvent.getFileTransferTool();
        tranEvent.setcurrentFileName(fileName);
        tranEvent.setFileSize(tool.getFileSize());

        if (eventType == 2) {
            tranEvent.setBytesTransferred(tool.getNumOfByteTransferred());
            tranEvent.setCurrentBytes(tool.getNumOfByteTransferred());
            tranEvent.setCurrentFileSize(tool.getFileSize());
        }

        // A shallow copy of the Vector is iterated, so listeners that add or remove listeners
        // during a callback do not disturb this loop.
        @SuppressWarnings("unchecked")
        Vector<TransferListener> l = (Vector<TransferListener>) listeners
                .clone();

        // Each callback is guarded on its own: a Throwable is logged at FINE and the remaining
        // listeners are still notified. A type with no case produces no callback.
        for (TransferListener listener : l) {
            try {
                switch (eventType) {
                case 2:
                    listener.bytesTransferredUpdate(tranEvent);
                    break;
                case 0:
                    listener.fileTransferStarted(tranEvent);
                    break;
                case 1:
                    listener.fileTransferCompleted(tranEvent);
                    break;
                case 4:
                    listener.fileTransferStopped(tranEvent);
                    break;
                case 7:
                    listener.fileTransferCannotOverwrite();
                    break;
                case 3:
                    listener.fileTransferDeclined(tranEvent.getReceiverId());
                    break;
                case XFER_VIRUS_FOUND:
                    listener.fileTransferStoppedByVirus(tranEvent.getReceiverId(),
                            tranEvent.getFileName());
                    break;
                case XFER_SCAN_ERR:
                    listener.fileTransferVirusScanError(tranEvent.getReceiverId(),
                            tranEvent.getFileName());
                    break;
                case ST_FILE_EXT_NON_MATCH:
                    listener.fileTransferFileExtNonMatch();
                    break;
                }
            } catch (Throwable t) {
                s_logger.log(Level.FINE, t.getMessage(), t);

            }
        }
    }

}
