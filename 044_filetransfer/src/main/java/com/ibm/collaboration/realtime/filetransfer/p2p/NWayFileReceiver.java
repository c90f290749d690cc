package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.TransferEvent;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.util.BufferedInputStreamEx;
import com.ibm.collaboration.realtime.util.BufferedOutputStreamEx;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;


/**
 * Receives one file for one receiver id, either by pulling it over a direct socket to the sender
 * or, failing that, over a connection the sender opens to the local file transfer server. Status
 * moves from FT_NOTSTARTED to FT_INPROGRESS and then to completed or aborted.
 */
class NWayFileReceiver extends AbstractFileReceiver {
		
	private static final Logger logger = Logger.getLogger(FileReceiver.class.getName());
	
	private final String receiverId;
	
	
	private final TunneledConnection tunneledConnection;
	
	private final FileTransferServiceP2p service;
	private final FileTransferServer fileTransferServer;
	
	
	private final int remotePortNumber;
	private String remoteIpAddress;
 
	private String localIpAddress;
	private String filePath;
	
	
	/**
	 * Bytes read per call, 32 KiB.
	 */
	private static final int BUFFER_SIZE = 32768;
	
	// Minimum interval between file transfer updates.
	private static final int SPAN = 200;
	private long lastUpateTime = 0;
	
	// This holds the currently running file transfer thread.
	private Thread _ftThread;
	
	
	// Output stream to write incoming file.
	private BufferedOutputStream fileOutputStream;	
	
	/**
	 * Updated with exactly the bytes written to the file, then compared with the sender's
	 * checksum.
	 */
	private CRC32 fileCRC32;
	
	
	public static NWayFileReceiver getNewInstance(
 FileTransferServiceP2p service, TunneledConnection tunneledConnection,
 ImAction_Sender_FileSubmission fileSubmission, String receiverId) {
		
		// Check to make sure the version matches. If not, abort.
		if( fileSubmission.getProtocolVersion() != 2 ){
				// The sender is told of the mismatch, and callers must handle the null result.
				tunneledConnection.sendActionMessage(
					new ImAction_Receiver_TransferProtocolVersionMismatch(fileSubmission.transactionID,receiverId));
			return null;
		}
		
		return new NWayFileReceiver(service, tunneledConnection, fileSubmission, receiverId);
		
	}
	


	private NWayFileReceiver(FileTransferServiceP2p service, TunneledConnection tunneledConnection,
 ImAction_Sender_FileSubmission fileSubmission, String receiverId) {
		this.service = service;
		this.tunneledConnection = tunneledConnection;
		this.transactionID = fileSubmission.transactionID;
		this.currentfileName = fileSubmission.fileName;
		this.totalSize = fileSubmission.fileSize;
		this.fileTransferServer = FileTransferServer.getFileTransferServer();
		this.remotePortNumber = fileSubmission.senderPortNumber;

		String remote_IpAddr = fileSubmission.senderIpAddress;
		String remoteIpv6Addr = fileSubmission.senderIpv6Address;

		// IPv4 is preferred when the sender gave one and a local IPv4 address exists, then IPv6
		// under the same test. Otherwise the IPv4 values are used as given, and they may be null
		// or empty.
		if ((remote_IpAddr != null && remote_IpAddr.length() > 0) && FiletransferPlugin.hasLocalIpv4Address()) { //IPV4
			this.remoteIpAddress = remote_IpAddr;
			localIpAddress = FiletransferPlugin.getLocalIpv4Address();
		} else if ((remoteIpv6Addr != null && remoteIpv6Addr.length() > 0) && 
				FiletransferPlugin.hasLocalIpv6Address()) { //IPV6
			this.remoteIpAddress = remoteIpv6Addr;
			localIpAddress = FiletransferPlugin.getLocalIpv6Address();
		} else {
			remoteIpAddress = fileSubmission.senderIpAddress;
			localIpAddress =  FiletransferPlugin.getLocalIpv4Address(); // Default to v4 address
		}
		this.receiverId = receiverId;
		
	}
	
	
	public void setFile(String file) throws IOException{
		
		String tempPath = File.separator + file;
		// The added leading separator makes lastIndexOf always find one, so a bare name is kept
		// whole.
		this.currentfileName = tempPath.substring(tempPath.lastIndexOf(File.separator) + File.separator.length());
		
		// "dir/a.txt" gives the path "dir" and the name "a.txt". A bare "a.txt" gives an empty
		// path.
		this.filePath = file.lastIndexOf(File.separator)<0?"":file.substring(0, file.lastIndexOf(File.separator)); 
			
	}
	
	
// Overrides AbstractFileReceiver.
@Override
public void declineTransfer() {	
	// A completed transfer cannot be declined or canceled; an aborted one sends the cancel message
	// again.
	if(transferStatus==FileTransferStatus.FT_COMPLETED)
		return;			
	
	if (logger.isLoggable(Level.FINE))
		logger.log(Level.FINE, LogMessages.FileReceiver_0 + transactionID);
	
	
	tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
	transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
	TransferEvent event = new TransferEvent(3);
	event.setFileName(this.filePath + File.separator + this.currentfileName);
	service.notifyListeners(event);
}
  
@Override
public void cancelTransfer() {		
	if(transferStatus==FileTransferStatus.FT_COMPLETED)
		return;			
	if (logger.isLoggable(Level.FINE))
		logger.log(Level.FINE, LogMessages.FileReceiver_2 + transactionID);
	tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
	transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
	TransferEvent event = new TransferEvent(4);
	event.setFileName(this.filePath +  File.separator + this.currentfileName);
	service.notifyListeners(event);
	
	// While no transfer method is chosen yet, stop waiting for the server connection and release the file.
	if (transferMethod == 0) {
		fileTransferServer.removeFileReceiver(this);
		closeFileOutputStream();
	}
	
	// Remove the partaially transferred file from the receiver.
	Job job = new Job("delete file") {  //$NON-NLS-1$
		protected IStatus run(IProgressMonitor monitor) {
			 File fileToDelete = new File(filePath +  File.separator + currentfileName);
			 fileToDelete.delete();
			return Status.OK_STATUS;
		}

	};
	job.setSystem(true);
	// The partial file is deleted 2000 ms later on a system job, because the receive loop only
	// sees the new status between reads and may still be writing.
	job.schedule(2000);

}
  
  
// Tries a direct socket connection to the sender and pulls the file over it. Returns false if no
// connection can be made or the sender answers with an unexpected header or reply, true otherwise.
private boolean trySocketTransfer() {
		// With no usable sender address, the server fallback is used straight away.
		if( this.remoteIpAddress == null )
			return false;
		
		logger.log(Level.FINE, LogMessages.FileReceiver_4);
		
		Socket socket = null;
		BufferedInputStreamEx inputStream = null;
		BufferedOutputStreamEx outputStream = null;
		
		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.FileReceiver_5, remoteIpAddress, remotePortNumber));
		
		
		try {
			// The first argument is the IP number or hostname, and second is the port number to connect to.
			socket = new Socket(remoteIpAddress, remotePortNumber);
			socket.setTcpNoDelay(true);
				socket.setSoTimeout(FiletransferPlugin.getSocketTimeout());
			

			
			inputStream = new BufferedInputStreamEx(socket.getInputStream());
			outputStream = new BufferedOutputStreamEx(socket.getOutputStream());
			
			
			// Read the header message and compare it to the transfer protocol we are
			// interested in.
			logger.log(Level.FINE, LogMessages.FileReceiver_8);
			String str = inputStream.readLine(); //$NON-NLS-1$
			// Any other header, including null at end of stream, returns false, and startTransfer
			// then falls back to the server.
			if (!"ICT FileTransfer version 1.0".equals(str)) { //$NON-NLS-1$
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.FileReceiver_9 + str);
				return false;
			}

			logger.log(Level.FINE, LogMessages.FileReceiver_11);

			// Ready to request the file.
			logger.log(Level.FINE, LogMessages.FileReceiver_12);
				
				outputStream.writeLine("PULL"); 		
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.FileReceiver_13 + transactionID);
				outputStream.writeLine(transactionID);
				// The receiver id goes out as raw UTF-8 bytes with no line ending, after the PULL
				// line and the transaction id line.
				outputStream.write(receiverId.getBytes("UTF-8"));

				outputStream.flush();
				
			logger.log(Level.FINE, LogMessages.FileReceiver_15);	
			//read cmd
			String str_cmd = inputStream.readLine();
			// A closed stream gives null here; the exception that follows is caught below and also
			// returns false.
			if (!str_cmd.equals("OK")) {
				logger.log(Level.FINE, LogMessages.FileReceiver_16);
				return false;
			}
			
			logger.log(Level.FINE, LogMessages.FileReceiver_20);
			
			// Once the sender answers OK this method returns true even if receiving throws. No
			// server fallback follows after data has started, and failures are handled inside
			// doSocketTransfer_ReceiveData.
			try {
				transferMethod = 1;
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.FileReceiver_21 + transferMethod);
				
				// Immediately start the data transfer.
					doSocketTransfer_ReceiveData(inputStream, outputStream);
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}catch (Exception e) {
		   logger.log(Level.WARNING, e.getMessage(), e);
		   return false;
		}finally{
			// Streams and socket are closed on every path, and errors while closing are ignored.
			try{
				logger.log(Level.FINE, LogMessages.FileReceiver_19);
				
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
		
				if (socket != null) socket.close();
			}catch (Exception ignore){}
		}
		
		return true;
	
} 

  // Called when the remote user can no longer be reached; the file transfer is aborted.

@Override
public void onNoRouteToDestination(ImAction_NoRouteToDestination noRouteToDestination) {
	
	// This message is not relevant to this receiver, so ignore it.
	if (!noRouteToDestination.receiverContactId.equals(receiverId))
		return;
	
	// This is already marked completed.  Ignore.  Might be stale event/message.
	if(transferStatus==FileTransferStatus.FT_COMPLETED)
		return;
	
	logger.log(Level.INFO, LogMessages.info_FileSender_38);
	transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;
	TransferEvent event = new TransferEvent(5);
	event.setFileSize(totalSize);
	event.setFileName(this.filePath + File.separator + this.currentfileName);
	service.notifyListeners(event);
}
  

// Receives the data over the given socket streams, unless a transfer method was already chosen.
@Override
public void doSocketTransfer(BufferedInputStreamEx inputStream, BufferedOutputStreamEx outputStream) {	
	
	// A transferMethod of 0 means no route has been chosen yet; a direct pull sets 1 and an
	// incoming server connection sets 2. Any connection that arrives after a method is set is
	// ignored.
	if (transferMethod == 0) {
		// Immediately start the data transfer.
		transferMethod = 2;
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.FileReceiver_23 + transferMethod);
		doSocketTransfer_ReceiveData(inputStream, outputStream);
	}
}

private boolean doSocketTransfer_ReceiveData(BufferedInputStreamEx inputStream, BufferedOutputStreamEx outputStream) { 

	long currentTime;
	
	try {
		BufferedInputStreamEx myInputStream = inputStream;
		byte[] dataBuffer = new byte[BUFFER_SIZE];
		int readSize;
		
		// Read until the whole file is received, the stream ends or the transfer
		// is no longer in progress.
		while (fileBytesReceived < totalSize && (readSize = myInputStream.read(dataBuffer)) != -1
				&& transferStatus == FileTransferStatus.FT_INPROGRESS) {
			// Status is checked again because cancelTransfer and onTransferCanceledBySender set it
			// from other threads.
			if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
				
				fileOutputStream.write(dataBuffer,0,readSize);
				fileCRC32.update(dataBuffer,0,readSize);
				fileBytesReceived += readSize;
			
				// Report progress at most every SPAN milliseconds.
				currentTime = System.currentTimeMillis();
			
						// The first chunk is always reported because lastUpateTime starts at 0.
						// After an update at 1000 ms, the next one waits until the time passes
						// 1200.
						if (lastUpateTime + SPAN < currentTime) {
								lastUpateTime = currentTime;
							
								TransferEvent event = new TransferEvent(2);
								event.setBytesTransferred (fileBytesReceived);
								event.setFileSize(totalSize);
								event.setFileName(filePath +  File.separator + currentfileName);
								service.notifyListeners(event);
								
						}
			} else {
				// The transfer has ended (completed, aborted, or declined).
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.FileReceiver_24 + transferStatus);
				
				if (transferStatus == FileTransferStatus.FT_ABORTED_LOCALLY) {										
											
							// We must notify the other side we are canceling the transfer.
							outputStream.writeLine("CANCELED"); //$NON-NLS-1$
							outputStream.flush();								
			
				}
				return true;
			}	
		} //end of while for transfer.
		
		// The file is closed before the checksum exchange, so it is complete on disk whether or
		// not the check passes.
		closeFileOutputStream();
		
		if (transferStatus == FileTransferStatus.FT_ABORTED_LOCALLY) {
			
			 outputStream.writeLine("CANCELED"); //$NON-NLS-1$
			 outputStream.flush();
			
			return true;
		}
		
		// Next we read the check sum to make sure the file transferred correctly.
		outputStream.writeLine("GETCHECKSUM"); //$NON-NLS-1$
		outputStream.flush();
		
		logger.log(Level.FINE, LogMessages.FileReceiver_25);	
		String checkSum = inputStream.readLine();
		logger.log(Level.FINE, LogMessages.FileReceiver_26);	
		
		//Remove it from receiver list.
		fileTransferServer.removeFileReceiver(this);
		
		// Abort if the file did not transfer correctly and tell the sender.
		if (checkSum == null || !checkSum.equals(fileCRC32.getValue()+"")) { //$NON-NLS-1$
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.FileReceiver_31, checkSum, fileCRC32.getValue()));
			
			transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
			
			// We must notify the other side we are canceling the transfer.
			outputStream.writeLine("CANCELED"); //$NON-NLS-1$
			outputStream.flush();

		
			tunneledConnection.sendActionMessage(
 new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
			
			logger.log(Level.FINE, LogMessages.FileReceiver_34) ;
			
			return false;
		}
		else {
			logger.log(Level.FINE, LogMessages.FileReceiver_28);	
			transferStatus = FileTransferStatus.FT_COMPLETED;
			
			// Notify sender about successful transfer.
			tunneledConnection.sendActionMessage(new ImAction_Receiver_FileReceived(transactionID, receiverId));
			TransferEvent event = new TransferEvent(1);
			
			// Notify the GUI about successful transfer.
			event.setBytesTransferred (fileBytesReceived);
			event.setFileSize(totalSize);
			event.setFileName(this.filePath + File.separator + this.currentfileName);
			service.notifyListeners(event);
		}
	
	} catch (Exception e) {
		
		try {
			if (fileOutputStream != null)
				fileOutputStream.close();
		} catch (Exception ignore) {
		}
		
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, transferStatus.toString());
			
		// If the status was already changed, for example by a cancel, the exception is only logged
		// at INFO and nothing is sent or deleted.
		if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
			logger.log(Level.WARNING, e.getMessage(), e);
			// Socket errors and timeouts are reported to listeners and the sender as no route to
			// destination.
			if(e instanceof SocketTimeoutException || e instanceof SocketException){

					// No route to destination.
					TransferEvent event = new TransferEvent(5);
					event.setcurrentFileName(currentfileName);
					service.notifyListeners(event);
													
					tunneledConnection.sendActionMessage(new ImAction_NoRouteToDestination(transactionID, null, null, false));
				
			}else if (e instanceof FileNotFoundException) {
				
				tunneledConnection.sendActionMessage(
 new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
				transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
				try {
					
					outputStream.writeLine("CANCELED"); //$NON-NLS-1$
					outputStream.flush();
				
				} catch (Exception ioe) {}
				
				return false;
																			
			} else {

				tunneledConnection.sendActionMessage(
 new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
				transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
				try {
				
					outputStream.writeLine("CANCELED"); //$NON-NLS-1$
					outputStream.flush();
					
				} catch (Exception ex) {}
				
			}		

			String errorMsg = e.getMessage();						
			boolean reportedAsNoRoute = e instanceof SocketTimeoutException || e instanceof SocketException;
			if(!reportedAsNoRoute && errorMsg!=null && errorMsg.equalsIgnoreCase("Read timed out")){
				
				TransferEvent event = new TransferEvent(5);
				event.setcurrentFileName(currentfileName);
				service.notifyListeners(event);
													
				tunneledConnection.sendActionMessage(new ImAction_NoRouteToDestination(transactionID, null, null, false));
				
			}else if(!reportedAsNoRoute){
				// Notify the sender about error condition.
				tunneledConnection.sendActionMessage(
 new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
				transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
				
				
				try {
				
					outputStream.writeLine("CANCELED"); //$NON-NLS-1$
					outputStream.flush();	
				
				} catch (Exception ex) {}

				// Event 6 is raised for any IOException or a disk-full message.
				if(e instanceof IOException || (errorMsg!=null && errorMsg.equalsIgnoreCase("There is not enough space on the disk.")))
				{
					TransferEvent event = new TransferEvent(6);
					service.notifyListeners(event);
				}
				
			}	
			
			// Deleting the partial file is deferred 2000 ms on a system job rather than done on
			// this thread.
			Job job = new Job("delelte file") {  //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					 File fileToDelete = new File(filePath +  File.separator + currentfileName);
					 fileToDelete.delete();
					return Status.OK_STATUS;
				}
	
			};
			job.setSystem(true);
			job.schedule(2000);		
		}	
		
		return false;
	}
	return true;
}
  


// Called when the remote sender canceled this file transaction.
@Override
public void onTransferCanceledBySender(ImAction_Sender_TransferCanceled transferCanceled) {
	
	// This message is not relevant to this receiver, so ignore it.
	if (!transferCanceled.receiverContactId.equals(receiverId))
		return;
		
	if (logger.isLoggable(Level.FINE))
		logger.log(Level.FINE, LogMessages.FileReceiver_40);
	
	transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;
	// Unlike a local cancel, the file is closed and deleted at once and the transfer thread is
	// interrupted.
	closeFileOutputStream();
	
	// Interrupt the file transfer thread if it is running.
	if (_ftThread != null)
		_ftThread.interrupt();
	
	//Remove the partially transferred file from the receiver.
	File fileToDelete = new File(filePath +  File.separator + currentfileName);
	fileToDelete.delete();
	
	TransferEvent event = new TransferEvent(4);
	event.setReceiverId (transferCanceled.getSenderContactId());
	event.setFileName(filePath +  File.separator + currentfileName);
	service.notifyListeners(event);
	

}
  
  // Starts the file transfer at the receiver side.
@Override
public void startTransfer() {


	// We can not transfer the data when no IP is available.
	if (localIpAddress == null || localIpAddress.equals("")) {
		logger.log(Level.FINE, LogMessages.FileReceiver_46);
		return; //none Ip, do no file transfer.
	}
	
	_ftThread = new Thread(){ 
		@Override
		public void run(){
			
			// Only start a transfer that has not started yet.
			if (transferStatus == FileTransferStatus.FT_NOTSTARTED ) {
				
				logger.log(Level.FINE, LogMessages.FileReceiver_45);
	
				tunneledConnection.sendActionMessage(
 new ImAction_Receiver_TransferAccepted(transactionID, receiverId));
				
				fileCRC32 = new CRC32();
				fileBytesReceived = 0;
				// Open up output stream.
				try{
					// Passing false truncates any existing file. If the file cannot be opened, the
					// transfer is aborted locally and the sender and listeners are told.
					fileOutputStream = new BufferedOutputStream (new FileOutputStream(filePath +  File.separator + currentfileName, false)) ;
				}catch(FileNotFoundException fnfe){
					transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
					tunneledConnection.sendActionMessage(
						new ImAction_Receiver_TransferCanceled(transactionID, receiverId));
					service.notifyListeners(new TransferEvent(6));
					return;
				}						
			
				// Must be set before trySocketTransfer, because the receive loop only runs while
				// the status is FT_INPROGRESS.
				transferStatus = FileTransferStatus.FT_INPROGRESS;
				
				// Next off we try the direct socket connection. If it fails, we ask the
				// sender to connect to our file transfer server.
				if (!trySocketTransfer()) {
					
					// Register with the file transfer server so that an incoming connection
					// can start the transfer through doSocketTransfer().
					fileTransferServer.addFileReceiver(NWayFileReceiver.this);
					
					logger.log(Level.FINE, LogMessages.FileReceiver_46);
					
					logger.log(Level.FINE, LogMessages.FileReceiver_47);							
					ImAction_Receiver_NoDirectConnectionToSender noDirectConnectionImAction = 
						new ImAction_Receiver_NoDirectConnectionToSender(transactionID, 
	    						receiverId,localIpAddress,fileTransferServer.getPortNumber());
					
					tunneledConnection.sendActionMessage(noDirectConnectionImAction);
				}
			}
			
		}
	};
	
	_ftThread.start();
} 
  
/**
 * Errors are ignored, including the case where the stream was never opened.
 */
private void closeFileOutputStream() {
	try {
			fileOutputStream.flush();
			fileOutputStream.close();
	} catch (Exception e) {
		// ignore
	}
}  
  
  
}
