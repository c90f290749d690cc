/*
 * Wraps one lower-level FileTransfer as a meeting FileTransferTool, forwarding control calls to it
 * and re-issuing its callbacks as tool-level FileTransferEvents to registered listeners. init must
 * run first, since it creates the listener list and caches the meeting and its service. The
 * transfer comes either from setFileTransfer, for one handed in, or from start, which builds an
 * outgoing one to the meeting partner; every delegating method needs one of these to have run.
 * Listener lists are replaced by synchronized copy-and-swap, and each callback iterates a clone.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferListener;
import com.lotus.sametime.filetransfer.FileTransferService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STFileTransferTool extends CollaborationTool 
	implements FileTransferTool, FileTransferListener {
	
	private FileTransferService _fileTransferService;
	private MeetingService _meetingService;
	/**
	 * Cast from the Meeting given to init; start and fileTransferStarted use it to reach the
	 * single partner.
	 */
	private STMeeting _meeting;

	protected FileTransfer _fileTransfer;
	protected Vector _fileTransferListeners;
	
	private static final Logger _logger = Logger.getLogger(STFileTransferTool.class.getName());
	
	@Override
	protected void init(MediaInfo info, Meeting meeting) {
		
		super.init(info, meeting);
		
		_meetingService = (MeetingService) meeting.getSession().getMeetingService();
		// The meeting must be an STMeeting or this cast throws ClassCastException.
		_meeting = (STMeeting) meeting;
		_fileTransferListeners = new Vector(1);
	}	
	
	/**
	 * Takes over an existing transfer and subscribes to its callbacks.
	 */
	protected void setFileTransfer(FileTransfer fileTransfer) {
		_fileTransfer = fileTransfer;
		_fileTransfer.addFileTransferListener(this);
	}
	
	public void start(String fileName, String description) {
		
		_logger.entering(STFileTransferTool.class.getName(), "start");

		// With no service field set, an outgoing transfer is built for the meeting partner,
		// reading from a stream opened on the given path and advertising only the file's base
		// name.
		if (_fileTransferService == null){
			STUser partner = STRtcSession.createSTUser(_meeting.getPartner());
			File f = new File(fileName);
			_logger.logp(Level.FINEST, STFileTransferTool.class.getName(), "start", 
					f.getAbsolutePath() + ", " + f.exists());
			
			try {
				// The meeting service must be an STMeetingService here or the cast fails.
				_fileTransfer = ((STMeetingService)_meetingService).getFileTransferService().createFileTransfer(partner, new FileInputStream(fileName),
				f.getName(), description);
			} 
			catch (FileNotFoundException e) {
				_logger.logp(Level.SEVERE, STFileTransferTool.class.getName(), "start", "", e);
				// A missing or unreadable file is logged at SEVERE and rethrown unchecked as
				// IllegalArgumentException, so callers need not catch FileNotFoundException.
				throw new IllegalArgumentException(e);
			}
		}
		
		// Subscribes before start() so callbacks raised by starting reach this tool.
		_fileTransfer.addFileTransferListener(this);
		_fileTransfer.start();
	}

	public void accept(OutputStream outStream) {
		_fileTransfer.accept(outStream);
	}

	public void decline() {
		// Uses a fixed default reason code; decline(int) lets callers pass their own.
		decline(134219270);
	}

	public void decline(int reason) {
		_fileTransfer.decline(reason);
	}

	public void stop() {
		_fileTransfer.stop();
	}

	public int getFileSize() {
		int result = 0;
		result = _fileTransfer.getFileSize();
		return result;
	}

	public String getFileName() {
		String result = "";
		result = _fileTransfer.getFileName();
		return result;
	}

	public String getFileDesc() {
		String result = "";
		result = _fileTransfer.getFileDesc();
		return result;
	}

	public long getNumOfByteTransferred() {
		long result = 0;
		result = _fileTransfer.getNumOfByteTransferred();
		return result;
	}

	public void setUpdateInterval(int interval) {
		_fileTransfer.setUpdateInterval(interval);
	}
	
	/**
	 * Progress events carry no reason; the new event names this tool both as source and as the
	 * transfer, so listeners read sizes and counts through its getters.
	 */
	public void bytesTransferredUpdate(FileTransferEvent event) {
		
		Vector temp =(Vector)_fileTransferListeners.clone();
		
		for(Enumeration elems = temp.elements(); elems.hasMoreElements();) { 
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener = 
            	(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener)elems.nextElement();
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent theEvent;
    		theEvent = new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this);
    		listener.bytesTransferredUpdate(theEvent);
		}	
	}
	
	/**
	 * Stopped, completed and declined events forward the lower-level event's reason code into the
	 * tool event.
	 */
	public void fileTransferStopped(FileTransferEvent event) {

		Vector temp =(Vector)_fileTransferListeners.clone();
		
		for(Enumeration elems = temp.elements(); elems.hasMoreElements();) { 
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener = 
            	(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener)elems.nextElement();
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent theEvent;
    		theEvent = new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this, event.getReason());
    		listener.fileTransferStopped(theEvent);
		}	
		
	}
	
	public void fileTransferCompleted(FileTransferEvent event) {

		_logger.entering(STFileTransferTool.class.getName(), "fileTransferCompleted");

		Vector temp =(Vector)_fileTransferListeners.clone();
		
		for(Enumeration elems = temp.elements(); elems.hasMoreElements();) { 
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener = 
            	(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener)elems.nextElement();
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent theEvent;
    		theEvent = new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this, event.getReason());
    		listener.fileTransferCompleted(theEvent);
		}	
		
	}
	
	public void fileTransferDeclined(FileTransferEvent event) {
		
		Vector temp =(Vector)_fileTransferListeners.clone();
		
		for(Enumeration elems = temp.elements(); elems.hasMoreElements();) { 
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener = 
            	(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener)elems.nextElement();
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent theEvent;
    		theEvent = new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this, event.getReason());
    		listener.fileTransferDeclined(theEvent);
		}	
		
	}
	
	public void fileTransferStarted(FileTransferEvent event) {

		_logger.entering(STFileTransferTool.class.getName(), "fileTransferStarted");

		// The partner is added to the meeting before any listener hears that the transfer started.
		_meeting.addParticipant(_meeting.getPartner());
		
		Vector temp =(Vector)_fileTransferListeners.clone();
		
		for(Enumeration elems = temp.elements(); elems.hasMoreElements();) { 
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener = 
            	(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener)elems.nextElement();
            com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent theEvent;
    		theEvent = new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this);
    		listener.fileTransferStarted(theEvent);
		}	
	}
	
	/**
	 * Duplicates are allowed and removal drops only the first equal entry; calling either before
	 * init fails because the list is still null.
	 */
	public synchronized void addFileTransferListener(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener) {
		Vector temp =(Vector)_fileTransferListeners.clone();
		temp.add(listener);
		_fileTransferListeners = temp;
	}

	public synchronized void removeFileTransferListener(com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener) {
		Vector temp = (Vector)_fileTransferListeners.clone();
		temp.remove(listener);
		_fileTransferListeners = temp;
	}
	
}
