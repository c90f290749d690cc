package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.FileTransferServiceFactory;
import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.IFileTransferService;
import com.ibm.collaboration.realtime.filetransfer.TransferEvent;
import com.ibm.collaboration.realtime.filetransfer.TransferListener;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This holds at most one one-to-one sender and receiver, plus their n-way counterparts, and the
 * tunneled connection they share.
 */
public class FileTransferServiceP2p extends IFileTransferService {
	
	private FileSender    _fileSender;
	private FileReceiver  _fileReceiver;
	private NWayFileSender    _nwayfileSender;
	private NWayFileReceiver  _nwayfileReceiver;
	private TunneledConnection conn;
	
	private static final Logger logger = Logger.getLogger(FileTransferServiceP2p.class.getName());
	
	public void setTunneledConnection(TunneledConnection conn)
	{
		this.conn = conn;
	}
	
	
	@Override
	public void startFileTransfer(String[] fileNames, String[] filePath, String[] recieverIDs, String[] recieverDNs, Person sender, String receiverURI) throws Exception{
		try {
			// A fresh tunneled connection replaces any connection set earlier on this service.
			conn = new TunneledConnection(sender.getCommunityId(), receiverURI, ((PersonInternal)sender).getPresentityKey().getId(),
			   null, null,
			   null);
			
			_fileSender = new FileSender(this, conn, recieverIDs, recieverDNs, fileNames);
			// The service is cached under the new sender's transaction ID before the transfer
			// starts. The entry kept under the receiver URI is then dropped.
			FileTransferServiceFactory.addServiceToCache(_fileSender.transactionID, this);
			
			FileTransferServiceFactory.removeService(receiverURI);
			_fileSender.setFile(filePath);
			_fileSender.startTransfer(FiletransferPlugin.getLocalIpv4Address(), FiletransferPlugin.getLocalIpv6Address());
		} catch (Exception e) {
			logger.log( Level.WARNING, e.getMessage(), e);
			throw e;
		}
	}
	
	public void startNWayFileTransfer(String fileNames, Person[]  receiverids, String rtcSessionId, Person sender) throws Exception {
		try {
		// The connection uses the first receiver's community and presentity key, so receiverids
		// must hold at least one entry.
		conn = new TunneledConnection(receiverids[0].getCommunityId(), rtcSessionId, ((PersonInternal)receiverids[0]).getPresentityKey().getId(),
				   null, null,
				   null);
				
			_nwayfileSender = new NWayFileSender(this, conn);
			FileTransferServiceFactory.addServiceToCache(_nwayfileSender.transactionID, this);
			
			
			_nwayfileSender.setFile(fileNames);
			HashMap<String, FileTransferInfo> receivers = new HashMap<String, FileTransferInfo>();
			// Receivers are keyed by contact ID, so duplicate contacts collapse into a single
			// entry.
			for(Person receiver : receiverids) {
				receivers.put(receiver.getContactId(), new FileTransferInfo());
			}
			_nwayfileSender.setReceivers(receivers);
			
			_nwayfileSender.startTransfer(FiletransferPlugin.getLocalIpv4Address(), FiletransferPlugin.getLocalIpv6Address(), ((PersonInternal)sender).getPresentityKey().getId());
		} catch (Exception e) {
			logger.log( Level.WARNING, e.getMessage(), e);
			throw e;
		}
	}
	
	@Override
	public void declineFileTransfer() {
		if (_fileReceiver != null) {
			_fileReceiver.declineTransfer();
		}else {
			// With no receiver yet, one is built from the connection data just to send the
			// decline. conn must already be set at this point.
			_fileReceiver = FileReceiver.getNewInstance(this, conn, new ImAction_Sender_FileSubmission(conn.data )); 
			_fileReceiver.declineTransfer();
		}
	}
	
	public void declineFileTransfer(String proposalID) {
		if (_nwayfileReceiver != null) {
			_nwayfileReceiver.declineTransfer();
		}else {
			_nwayfileReceiver = NWayFileReceiver.getNewInstance( this, conn, 
					new ImAction_Sender_FileSubmission( this.conn.data ), proposalID );
			_nwayfileReceiver.declineTransfer();
		}
	}
	
	@Override
	public void acceptFileTransfer(String[] files) {
		if (_fileReceiver == null) {
			_fileReceiver =  FileReceiver.getNewInstance(this, conn, new ImAction_Sender_FileSubmission(conn.data ) );
		}
		try {
			_fileReceiver.setFile(files);
			_fileReceiver.startTransfer();
		} catch (RuntimeException e) {
			logger.log( Level.WARNING, e.getMessage(), e);
		} catch (IOException e) {
			logger.log( Level.WARNING, e.getMessage(), e);
		}
	}
	
	public void acceptFileTransfer(String files, String proposalID) {
		if (_nwayfileReceiver == null) {
			_nwayfileReceiver =  NWayFileReceiver.getNewInstance(this, conn, new ImAction_Sender_FileSubmission(conn.data ), proposalID  ); 
		}
		try {
			_nwayfileReceiver.setFile(files);
			_nwayfileReceiver.startTransfer();
		} catch (RuntimeException e) {
			logger.log( Level.WARNING, e.getMessage(), e);
		} catch (IOException e) {
			logger.log( Level.WARNING, e.getMessage(), e);
		}
	}
	
	@Override
	public void cancelFileTransfer(){
		// A sender cancels only if its sender object exists. A receiver creates one first so that
		// the cancel can still be sent.
		if (this.isSender()) {
			if (_fileSender != null) {
				_fileSender.cancelTransfer();
			}
		} else {
			if (_fileReceiver == null) {
				_fileReceiver = FileReceiver.getNewInstance( this, conn, new ImAction_Sender_FileSubmission(conn.data ) );
			}
			_fileReceiver.cancelTransfer();
			
		}
	}
	
	public void cancelFileTransfer(String uriOrid, String proposalID){
		if (this.isSender()) {
			if (_nwayfileSender != null) {
				// The sender ID is set before cancelling so the cancel carries the given URI or
				// ID.
				_nwayfileSender.setSenderId(uriOrid);
				_nwayfileSender.cancelTransfer(proposalID);
			}
		} else {
			if (_nwayfileReceiver == null) {
				_nwayfileReceiver = NWayFileReceiver.getNewInstance( this, conn, 
						new ImAction_Sender_FileSubmission(conn.data ), 
						proposalID );
			}
			_nwayfileReceiver.cancelTransfer();
			
		}
	}
	
	public AbstractFileSender getSender() {
		// The one-to-one sender is preferred. The n-way sender is returned only when no one-to-one
		// sender exists.
		return _fileSender == null ? _nwayfileSender : _fileSender;
	}
	
	public AbstractFileReceiver getReceiver() {
		return  _fileReceiver == null ? _nwayfileReceiver : _fileReceiver;
	}

	public void setFileReceiver(FileReceiver receiver) {
		this._fileReceiver = receiver;
	}
	
	public void setNWayFileReceiver(NWayFileReceiver receiver) {
		this._nwayfileReceiver = receiver;
	}
	
	@Override
	public void dispose() {
		// After this, listeners is null, so notifyListeners must not run on a disposed service.
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		
		if (_fileReceiver != null) {
			// Removal errors are ignored so the remaining cleanup still runs.
			try {
				FileTransferServiceFactory.removeService(_fileReceiver.transactionID);
			}
			catch(Exception e){}
			_fileReceiver = null;
		}

		if (_fileSender != null) {
			try{
				FileTransferServiceFactory.removeService(_fileSender.transactionID);
				_fileSender = null;
			}
			catch(NullPointerException ex){
			}
		}
		
		if (_nwayfileReceiver != null) {
			try {
				FileTransferServiceFactory.removeService(_nwayfileReceiver.transactionID);
			}
			catch(Exception e){}
			_nwayfileReceiver = null;
		}

		if (_nwayfileSender != null) {
			try{
				FileTransferServiceFactory.removeService(_nwayfileSender.transactionID);
				_nwayfileSender = null;
			}
			catch(NullPointerException ex){
			}
		}
		
		conn = null;
	}
	
	@Override
	public void cancelTransfer4Offline() {
		if (isSender()) {
			if (_fileSender != null) {
				_fileSender.cancelTransfer4Offline();
			}
		} else {
			if (_fileReceiver == null) {
				_fileReceiver = FileReceiver.getNewInstance( this, conn, new ImAction_Sender_FileSubmission(conn.data ) );
			}
			_fileReceiver.cancelTransfer4Offline();
			
		}
	}

	public void  notifyListeners(TransferEvent e) {
		@SuppressWarnings("unchecked")
		Vector<TransferListener> listeners2 = (Vector<TransferListener>) listeners.clone();
		Iterator<TransferListener> i = listeners2.iterator();
		while(i.hasNext())
		{
			TransferListener listener = i.next();
			// dispatch on the numeric event type
			switch (e.getType()) {
				case 0:
					listener.fileTransferStarted(e);	
					break;
				case 1:
					listener.fileTransferCompleted(e);
					break;
				case 2:
					listener.bytesTransferredUpdate(e);
					break;
				case 3:
					// Some callbacks receive only the receiver ID or file details, not the event
					// itself.
					listener.fileTransferDeclined(e.getReceiverId());
					break;
				case 4:
					listener.fileTransferStopped(e);
					break;
 				case 5:
 					listener.fileTransfer4NoRouteToDestination(e.getReceiverId(), e.getFallbackToRTC());
 					break;
 				case 6:
 					listener.fileTransferNoSpaceSave(e.getReceiverId());
 					break;
 				case 7:
 					listener.fileTransferCannotOverwrite();
 					break;
 				case 8:
 					listener.fileTransferOneFileFinished(e.getcurrentFileName(), e.getCurrentFileNumber(), e.getCurrentFileSize() );
 					break;
 				case 9:
 					listener.fileTransferContinue(e.getcurrentFileName(), e.getCurrentFileNumber());
 					break;
 				case 10:
 					listener.fileTransferFileUnreadable();
 					break;
				default:
			}
		}
	}
}
