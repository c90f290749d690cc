/*
 * Sends one local file to several receivers at once, keeping a FileTransferInfo per receiver id in
 * the receivers map and one overall status for the whole send. setFile supplies the path, name and
 * size that the submission and every event use, so it comes before startTransfer, which registers
 * the sender with the shared FileTransferServer and announces the file over the tunneled
 * connection. Receivers answer with action messages handled by the on... callbacks. File data
 * flows through doSocketTransfer_SendData, reached either from doSocketTransfer on streams handed
 * in from elsewhere or from trySocketTransfer, which a background thread runs when a receiver
 * reports that it cannot connect to the sender. Per-receiver state is shared between callback and
 * transfer threads, mostly under the lock object, and the sender leaves the server once no
 * directly connected receiver is still pending or running.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.TransferEvent;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.util.BufferedInputStreamEx;
import com.ibm.collaboration.realtime.util.BufferedOutputStreamEx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import org.eclipse.osgi.util.NLS;

/**
 * Each receiver's FileTransferInfo holds its own input stream, byte count, CRC32, accepted flag
 * and status, so each receiver reads the same file independently and its sending loop checks only
 * its own status.
 */
public class NWayFileSender extends AbstractFileSender
{
    /**
     * FileSender has no import here, so it shares this package, and both senders log under the
     * same logger name.
     */
    private static final Logger logger = Logger.getLogger(FileSender.class.getPackage().getName());

    /**
     * Carries every action message this sender emits: the submission, cancellations and no-route
     * notices.
     */
    private final TunneledConnection tunneledConnection;
    
    /**
     * Keyed by receiver contact id; the handlers look entries up by action.getReceiverContactId(),
     * so a receiver has to be in this map before its messages arrive. setReceivers replaces the
     * whole map.
     */
    Map<String, FileTransferInfo> receivers = new HashMap<String, FileTransferInfo>();

    /**
     * Set to the session id by startTransfer and sent as the sender field of cancel and no-route
     * messages.
     */
    private String senderId;
    private String filePath;
    private final FileTransferServiceP2p service;
    /**
     * Guards setFile and startTransfer against restarting a running send and gates cancelTransfer;
     * progress for each receiver lives in its FileTransferInfo instead.
     */
    private FileTransferStatus senderTransferStatus;//overall transfer status
    private final FileTransferServer fileTransferServer; //singleton

    private int remotePortNumber; // Filled from ImAction_Receiver_NoDirectConnectionToSender
    private String remoteIpAddress;
    // Address reported by each reverse-connect receiver, keyed by receiver contact id.
    private final Map<String, String> receiverIpAddresses = new HashMap<String, String>();
    /**
     * Filled together with the address map by onNoDirectConnectionToSender; trySocketTransfer
     * reads both under the lock.
     */
    private final Map<String, Integer> receiverPortNumbers = new HashMap<String, Integer>();

    /**
     * @return the senderId
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * @param senderId the senderId to set
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * @param receivers the receivers to set
     */
    public void setReceivers(Map<String, FileTransferInfo> receivers) {
        this.receivers = receivers;
    }

    /**
     * 32 × 1024 = 32768 bytes per read; a 100000-byte file read in full chunks goes out as 32768,
     * 32768, 32768 and 1696 bytes.
     */
    private static int BUFFER_SIZE = 32*1024;
    /**
     * Milliseconds between progress events per receiver: with lastUpateTime at 1000, a chunk
     * finishing at 1150 fires nothing because 1200 is not below 1150, while one at 1250 fires and
     * moves lastUpateTime to 1250.
     */
    private static final int SPAN = 200;

    /**
     * The server comes from its static accessor, so every sender registers with the same
     * FileTransferServer.
     */
    public NWayFileSender(FileTransferServiceP2p service,
            TunneledConnection tunnelledConnection)
    {
        this.service = service;
        this.tunneledConnection = tunnelledConnection;
        fileTransferServer = FileTransferServer.getFileTransferServer();
    }
    
    //When aborting the filetransfer we need to know which receiver is calling this method.
    public void cancelTransfer(String receiverId)
    {
        // Only acts while the overall send is in progress; in any other state a cancel sends
        // nothing.
        if (senderTransferStatus == FileTransferStatus.FT_INPROGRESS)
        {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, LogMessages.FileSender_2 + transactionID);

            // Closes this receiver's stream and drops its entry; that call already re-checks
            // whether the sender can leave the server.
            closeFileInputStream(receiverId, true);
            
            // Only when the last receiver is gone is the whole send marked aborted; otherwise the
            // others keep running and only this receiver is named in the cancel message.
            if (receivers.size() == 0) //No more receivers
            {
                fileTransferServer.removeFileSender(this);
                
                senderTransferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
            }

            tunneledConnection.sendActionMessage(new ImAction_Sender_TransferCanceled(transactionID, getSenderId(), receiverId));
        }
    }
    
    /**
     * Closes the receiver's file stream and nulls it, so a later send opens the file again from
     * the first byte; with removeReceiver the entry also leaves the map. Any exception is
     * swallowed, so callers cannot tell whether the close worked.
     */
    private void closeFileInputStream(String receiverId, boolean removeReceiver)
    {
        try
        {
            logger.log(Level.FINE,LogMessages.FileSender_4);
            FileTransferInfo info = receivers.get(receiverId);
            if (info.fileInputStream != null)
            {
                info.fileInputStream.close();
                info.fileInputStream = null;
            }
            if (removeReceiver) {
                synchronized (lock) {
                    receivers.remove(receiverId);
                }
            }
            // Runs after every close, so finishing or cancelling any receiver re-checks whether
            // the sender can leave the server.
            removeFileSenderIfAllfinished();
        }
        catch (Exception e)
        {
            //shouldn't occur.
        }
    
    }

    /**
     * Tries to transfer the file over a directly initiated socket connection.
     * @return true if all went well; false otherwise
     */
    private boolean trySocketTransfer(String receiverId) {
    	String ipAddress;
    	int portNumber;
    	// Both values are read together under the lock, as onNoDirectConnectionToSender writes
    	// them together; the port is unboxed, so it needs an entry for this receiver.
    	synchronized (lock) {
    		ipAddress = receiverIpAddresses.get(receiverId);
    		portNumber = receiverPortNumbers.get(receiverId);
    	}
    	// Asking for an IP address which has not been filled in or was filled in with null at the receiver side is pointless
   		if (ipAddress == null)
   			return false;
   		
   		logger.log(Level.FINE, LogMessages.FileSender_5);

   		// Tries to open a TCP socket for data transfer.
   		Socket clientSocket = null;
   		BufferedInputStreamEx inFromServer = null;
   		BufferedOutputStreamEx outUserRequest = null;
   		
   		if (logger.isLoggable(Level.FINE))
   			logger.log(Level.FINE, LogMessages.FileSender_6 + ipAddress);

   		try {
   			// The sender dials the address the receiver reported, then acts as client in a
   			// three-step handshake: read the greeting, send PUSH and the transaction id, read OK.
   			clientSocket = new Socket(ipAddress, portNumber);
   			// The plugin's socket timeout bounds each blocking readLine below, so a silent
   			// receiver raises an exception instead of blocking forever.
   			clientSocket.setSoTimeout(FiletransferPlugin.getSocketTimeout());
   			inFromServer = new BufferedInputStreamEx(clientSocket.getInputStream());
   			outUserRequest = new BufferedOutputStreamEx(clientSocket.getOutputStream());

   			// Handshake part 1: Greeting
   			logger.log(Level.FINE, LogMessages.FileSender_8);
   			String handshakeFeedback = inFromServer.readLine();
   			// A closed connection gives a null line here, and the resulting exception takes the
   			// same abort path as a wrong greeting.
   			if (!handshakeFeedback.equals("ICT FileTransfer version 1.0")) {
   				if (logger.isLoggable(Level.FINE))
   					logger.log(Level.FINE, LogMessages.FileSender_9 + handshakeFeedback);
   				throw new Exception("abort");
   			}

   			// Handshake part 2: Data push
   			logger.log(Level.FINE, LogMessages.FileSender_11);
   			outUserRequest.writeLine("PUSH");

   			if (logger.isLoggable(Level.FINE))
   				logger.log(Level.FINE, LogMessages.FileSender_12 + transactionID);
   			outUserRequest.writeLine(transactionID);
   			// Flushes so PUSH and the id leave the buffer before blocking on the reply; without it
   			// the readLine below would wait until the timeout.
   			outUserRequest.flush();
   			
   			// Handshake part 3: Okay to send? Let's ask the server whether he's prepared for this filetransfer..
   			logger.log(Level.FINE, LogMessages.FileSender_14);
   			handshakeFeedback = inFromServer.readLine();
   			if (!handshakeFeedback.equals("OK")) {
   				logger.log(Level.FINE, LogMessages.FileSender_15);
   				throw new Exception("abort");
   			}

   		} catch (Exception e) {
   			// Any handshake failure marks only this receiver aborted locally, fires event 5 to
   			// listeners and sends a no-route message for this receiver over the tunnel.
   			updateReceiverFileTransferStatus(receiverId, FileTransferStatus.FT_ABORTED_LOCALLY);
   			TransferEvent originatingTransferInfo = new TransferEvent(5);
   			originatingTransferInfo.setReceiverId(receiverId);
   			originatingTransferInfo.setFileName(filePath + File.separator
   					+ currentfileName); 
   			service.notifyListeners(originatingTransferInfo);
   			tunneledConnection.sendActionMessage(new ImAction_NoRouteToDestination(transactionID, senderId, receiverId, false));

   			logger.log(Level.FINE, e.getMessage(), e);
   			// Closes whatever was opened before the failure; the null checks cover a failure in
   			// the Socket constructor or stream setup.
   			try {
   				logger.log(Level.FINE, LogMessages.FileSender_18);
   				if (inFromServer != null)
   					inFromServer.close();
   				if (outUserRequest != null)
   					outUserRequest.close();
   				if (clientSocket != null)
   					clientSocket.close();
   			} catch (Exception ex) {
   				//shouldn't occur
   			}
   			return false;
   		}

   		// Transfer the file over the established socket connection
   		logger.log(Level.FINE, LogMessages.FileSender_19);
   		try {
   			// Set before sending so the log shows 2; doSocketTransfer only overwrites the field
   			// while it is still 0.
   			transferMethod = 2;
   			if (logger.isLoggable(Level.FINE))
   				logger.log(Level.FINE, LogMessages.FileSender_20 + transferMethod);
   			// The boolean result is dropped: once the handshake succeeded this method returns
   			// true, while doSocketTransfer_SendData records any failure in the receiver status
   			// itself.
   			doSocketTransfer_SendData(inFromServer, outUserRequest, receiverId);
   			logger.log(Level.FINE, LogMessages.FileSender_21);

   			if (inFromServer != null)
   				inFromServer.close();
   			if (outUserRequest != null)
   				outUserRequest.close();
   			if (clientSocket != null)
   				clientSocket.close();
   		} catch (Exception e) {
   			logger.log(Level.FINE, e.getMessage(), e);
   		}
           return true;
    }

    /**
     * Transfer the data from the file to the communication partner
     * @param inFromServer Data input stream
     * @param outUserRequest Data output stream
     */
    public void doSocketTransfer(BufferedInputStreamEx inFromServer,
            BufferedOutputStreamEx outUserRequest, String receiverId) {
        // 0 is the value startTransfer resets to, so the first connection of a send sets 1, while
        // a value already set by trySocketTransfer stays.
        if (transferMethod == 0) {
            transferMethod = 1;
        }
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, LogMessages.FileSender_22 + transferMethod);
        
        
        // Shares the whole send path, waiting, checksum and events, with the reverse-connect case.
        doSocketTransfer_SendData(inFromServer, outUserRequest, receiverId);
    }

    /**
     * This method sends the data from the file to remote receiver.
     * @param inFromServer Data input stream
     * @param outUserRequest Data output stream
     * @return true if all data was sent; false if the transfer was stopped or an error occurs
     */
    private boolean doSocketTransfer_SendData(BufferedInputStreamEx inFromServer,
            BufferedOutputStreamEx outUserRequest, String receiverId) {
        // Returns true once the whole file has been read, but the checksum step and the completed
        // status only happen if the receiver is still in progress at that point; an abort while
        // waiting, a status change mid-file or any exception gives false.
        try {
        	
        	// Blocks until onTransferAccepted has set both transferAccepted and FT_INPROGRESS for
        	// this receiver, polling every 100 ms with no upper bound. An abort of this receiver,
        	// such as a cancel or no route, ends the wait. An unknown receiverId gives a
        	// NullPointerException, which the catch below turns into a false return.
        	while (!getReceiverFileTransferInfo(receiverId).transferAccepted || getReceiverFileTransferInfo(receiverId).transferStatus != FileTransferStatus.FT_INPROGRESS ) {
        		// Status is read on each pass so a cancel or no-route arriving during the wait
        		// ends the loop; any other status, such as not started, keeps it polling.
        		FileTransferStatus waitStatus = getReceiverFileTransferInfo(receiverId).transferStatus;
        		if (waitStatus == FileTransferStatus.FT_ABORTED_LOCALLY || waitStatus == FileTransferStatus.FT_ABORTED_REMOTELY)
        			break;
        		try {Thread.sleep(100);} catch (Exception e) {}
        	}
        	
        	// After an abort broke the wait, no file is opened and nothing is sent.
        	if (getReceiverFileTransferInfo(receiverId).transferStatus != FileTransferStatus.FT_INPROGRESS)
        		return false;
        	
            OutputStream transferOutput = outUserRequest;

            FileTransferInfo info = receivers.get(receiverId);
            // Opened lazily per receiver, so each receiver reads from its own position; a file
            // that is gone raises FileNotFoundException, which the first catch below handles.
            if (info.fileInputStream == null)
            {
                try
                {
                    info.fileInputStream = new BufferedInputStream(new FileInputStream(filePath
                            + File.separator + currentfileName));
                }
                catch (FileNotFoundException e)
                {
                    throw e;
                }
            }

            // Created only when absent, so a FileTransferInfo that already holds a CRC keeps
            // adding to it, and fileBytesSent likewise keeps counting.
            if (info.fileCRC32 == null) {
                info.fileCRC32 = new CRC32(); // For CRC32 checksum calculation during the transfer
            }

            // Start transfer the file data
            int count;
            byte buffer[] = new byte[BUFFER_SIZE];
            while ((count = info.fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                // Checked before each write, so a cancel or no-route for this receiver stops the
                // send within one buffer of at most 32768 bytes.
                if ( getReceiverFileTransferInfo(receiverId).transferStatus != FileTransferStatus.FT_INPROGRESS) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, LogMessages.FileSender_23 + getReceiverFileTransferInfo(receiverId).transferStatus);
                    return false;
                }
                transferOutput.write(buffer, 0, count);
                // Updated over exactly the count bytes written, so the checksum matches the sent
                // bytes even when reads return short chunks.
                info.fileCRC32.update(buffer, 0, count);

                // Fire transfer event
                info.fileBytesSent += count;
                long now = System.currentTimeMillis();
                // Bytes are counted on every chunk, but an event goes out only when more than SPAN
                // ms have passed since the last one.
                if ((info.lastUpateTime + SPAN) < now) {
                    info.lastUpateTime = now;
                    TransferEvent e = new TransferEvent(2);
                    e.setReceiverId(receiverId);
                    e.setBytesTransferred(info.fileBytesSent);
                    e.setFileName(filePath + File.separator + currentfileName);
                    e.setFileSize(totalSize);
                    service.notifyListeners(e);
                }
            }

            // Data transfer completed
            if (getReceiverFileTransferInfo(receiverId).transferStatus == FileTransferStatus.FT_INPROGRESS) {
                // Pushes the last buffered chunk out before the blocking readLine below.
                outUserRequest.flush();

                // Read the hand-check message from receiver, which is supposed to be "GETCHECKSUM"
                logger.log(Level.FINE, LogMessages.FileSender_24);
                // The checksum goes out only if the receiver asks with GETCHECKSUM; any other
                // reply or a closed stream is logged, and the transfer is still marked completed.
                String handcheck = inFromServer.readLine();
                if (handcheck != null) {
                    if (handcheck.equals("GETCHECKSUM")) {
                        logger.log(Level.FINE, LogMessages.FileSender_25);
                        // CRC32.getValue returns a long from 0 to 4294967295, written as decimal
                        // digits on one line.
                        outUserRequest.writeLine(info.fileCRC32.getValue() + "");
                        outUserRequest.flush();
                    } else {
                        logger.log(Level.FINE, LogMessages.FileSender_27);
                    }
                } else {
                    logger.log(Level.FINE, LogMessages.FileSender_28);
                }
                logger.log(Level.FINE, LogMessages.FileSender_29);
                // Once completed, the cancel and no-route handlers leave this receiver's status
                // alone and fire no further events for it.
                getReceiverFileTransferInfo(receiverId).transferStatus = FileTransferStatus.FT_COMPLETED;
                TransferEvent e = new TransferEvent(1);
                e.setReceiverId(receiverId);
                e.setBytesTransferred(info.fileBytesSent);
                e.setFileSize(totalSize);
                e.setFileName(filePath + File.separator + currentfileName);
                service.notifyListeners(e);
            }

            return true;
        } catch (FileNotFoundException e) {
            // This sets the inherited transferStatus and the per-receiver one, and reports event
            // 10 with the file name.
            transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
            updateReceiverFileTransferStatus(receiverId, FileTransferStatus.FT_ABORTED_LOCALLY);
            TransferEvent e1 = new TransferEvent(10);
            e1.setcurrentFileName(currentfileName);
            service.notifyListeners(e1);
            ImAction_Sender_TransferCanceled imAction = new ImAction_Sender_TransferCanceled(transactionID, senderId, receiverId);
            tunneledConnection.sendActionMessage(imAction);
            return false;
        } catch (Exception ex) {
            // For other failures while the receiver is still in progress, one more line is read to
            // tell a receiver cancel from a broken link.
            FileTransferInfo info = getReceiverFileTransferInfo(receiverId);
            if ( info != null &&  info.transferStatus == FileTransferStatus.FT_INPROGRESS) {

                boolean isCancelledByReceiver = false; 
                try {
                    // A null line or a read error leaves isCancelledByReceiver false, so the
                    // failure is treated as a lost route.
                    String isCancelledString = inFromServer.readLine();
                    isCancelledByReceiver = isCancelledString.equals("CANCELED");
                } catch (Exception e) {
                    //ignore
                }
                // A lost route marks the receiver aborted locally and sends no-route to the
                // partner; a CANCELED line only marks it aborted remotely, with no message sent
                // back.
                if (!isCancelledByReceiver) {
                    info = getReceiverFileTransferInfo(receiverId);
                    tunneledConnection.sendActionMessage(new ImAction_NoRouteToDestination(transactionID, senderId, receiverId, false));
                    updateReceiverFileTransferStatus(receiverId, FileTransferStatus.FT_ABORTED_LOCALLY);
                    logger.log(Level.FINE, LogMessages.FileSender_30, ex);
                } else {
                	updateReceiverFileTransferStatus(receiverId, FileTransferStatus.FT_ABORTED_REMOTELY);
                }
            }
            return false;
         } finally {
             // Runs on every return path, closing this receiver's stream but keeping its entry,
             // then re-checking whether the sender can leave the server.
             closeFileInputStream(receiverId, false);
         }
    }

    /**
     * Guards receivers and the two address maps. As an instance field initializer it is set before
     * the constructor body runs, even though it is declared down here.
     */
    Object lock = new Object();
    
    /**
     * Returns null when the id is not in the map.
     */
    private FileTransferInfo getReceiverFileTransferInfo(String receiverId)
    {
        FileTransferInfo receiverTransferInfo;
        synchronized (lock) {
            receiverTransferInfo = receivers.get(receiverId);
        }
        return receiverTransferInfo;
    }
    
    /**
     * Reverse-connect receivers are skipped: with A direct and in progress and B reverse-connect,
     * the sender stays; once A completes it is removed although B may still be sending. An empty
     * map counts as finished.
     */
    private void removeFileSenderIfAllfinished() {
        boolean allfinished = true;
        synchronized (lock) {
            for (FileTransferInfo info: receivers.values()) {
                if (!info.isReverseConnect &&
                        (info.transferStatus == FileTransferStatus.FT_INPROGRESS || info.transferStatus == FileTransferStatus.FT_NOTSTARTED)) {
                    allfinished = false;
                    break;
                }
            }
        }
        // Runs outside the lock, and can run more than once for the same sender since several
        // paths call this check.
        if (allfinished) {
            fileTransferServer.removeFileSender(this);
        }
    }
    
    /**
     * Writes under the lock so it pairs with the locked reads in getReceiverFileTransferInfo; the
     * wait loop in doSocketTransfer_SendData polls for these writes.
     */
    private void updateReceiverFileTransferStatus(String receiverId, FileTransferStatus aStatus)
    {
        synchronized (lock) {
            receivers.get(receiverId).transferStatus = aStatus;
        }
    }

    //receiver replied that he wants to receive the file.
    @Override
    public void onTransferAccepted(ImAction_Receiver_TransferAccepted action) {
        logger.log(Level.FINE, LogMessages.FileSender_34);
        logger.log(Level.FINE, LogMessages.FileSender_35);
        TransferEvent e = new TransferEvent(0);
        e.setReceiverId(action.getReceiverContactId());
        e.setFileSize(totalSize);
        e.setFileName(filePath + File.separator + currentfileName);
        // transferAccepted is set first, but the wait loop needs both it and the in-progress
        // status, so a sending thread only starts after the status write below.
        synchronized (lock) {
            FileTransferInfo transferInfo = receivers.get(action.getReceiverContactId());
            transferInfo.transferAccepted = true;
        }
        updateReceiverFileTransferStatus(action.getReceiverContactId(), FileTransferStatus.FT_INPROGRESS);
        // Listeners hear of the acceptance after both values are set, outside the lock.
        service.notifyListeners(e);
    }


    @Override
    public void onFileReceived(ImAction_Receiver_FileReceived action) {
        logger.log(Level.FINE, LogMessages.FileSender_36);
        // Changes no receiver status; it only re-checks whether the sender can leave the server.
        removeFileSenderIfAllfinished();
    }

    @Override
    public void onNoDirectConnectionToSender(ImAction_Receiver_NoDirectConnectionToSender action) {
        // Stored before the thread starts. trySocketTransfer reads the copy kept for this receiver.
        remotePortNumber = action.receiverPortNumber;
        remoteIpAddress = action.receiverIpAddress;
        // Marking the receiver reverse-connect excludes it from removeFileSenderIfAllfinished, so
        // the sender can leave the server while this receiver's thread still sends.
        synchronized (lock) {
            receiverIpAddresses.put(action.getReceiverContactId(), action.receiverIpAddress);
            receiverPortNumbers.put(action.getReceiverContactId(), Integer.valueOf(action.receiverPortNumber));
            FileTransferInfo transferInfo = receivers.get(action.getReceiverContactId());
            transferInfo.isReverseConnect = true; // No direct connection possible for this receiver.
        }
        removeFileSenderIfAllfinished(); // If all receivers are using reverse connections then this fileSender is removed from list.
        // One new thread per such message does the connect and send, so the callback returns at
        // once; without an address the thread only logs.
        new Thread() {
            @Override
            public void run() {

                boolean result = false;
                logger.log(Level.FINE, LogMessages.FileSender_37);
                // Do the reverse-connect socket transfer
                if (action.receiverIpAddress != null) {
                    // Goes through the per-receiver maps filled above instead of the action,
                    // reading the stored address and port under the lock.
                    result = trySocketTransfer(action.getReceiverContactId());
                }

                // After a failed connection attempt, trySocketTransfer has already notified
                // listeners and the partner, so only a log entry is added here.
                if (!result)
                    logger.log(Level.FINE, LogMessages.info_FileSender_38);

            }
        }.start();
    }    


    @Override
    public void onTransferCanceledByReceiver(ImAction_Receiver_TransferCanceled action) {
        
        FileTransferInfo receiverInfo = getReceiverFileTransferInfo(action.getReceiverContactId());
        // A completed receiver is left as is; otherwise it is marked aborted remotely, which the
        // sending loop sees before its next chunk.
        if (receiverInfo != null && receiverInfo.transferStatus != FileTransferStatus.FT_COMPLETED) {
            logger.log(Level.INFO , LogMessages.info_FileSender_48);
            updateReceiverFileTransferStatus(action.getReceiverContactId(), FileTransferStatus.FT_ABORTED_REMOTELY);

            TransferEvent e = new TransferEvent(4);
            e.setReceiverId(action.getReceiverContactId());
            // Reports 0 bytes even if part of the file was already sent.
            e.setBytesTransferred(0);
            e.setFileSize(totalSize);
            e.setFileName(filePath + File.separator + currentfileName);
            service.notifyListeners(e);
        }
        
        removeFileSenderIfAllfinished();
    }

    @Override
    public void onTransferProtocolVersionMismatch(
            ImAction_Receiver_TransferProtocolVersionMismatch action) {
    	// Marks only this receiver aborted remotely and logs the partner id; no event goes to
    	// listeners here.
    	updateReceiverFileTransferStatus(action.getReceiverContactId(), FileTransferStatus.FT_ABORTED_REMOTELY);
        if (logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE,
                    NLS.bind(LogMessages.err_FileSender_50, tunneledConnection.partnerID));
    }

    public void setFile(String fullPathName) throws Exception {
    	// A send in progress keeps its file; the call returns without an exception.
    	if (senderTransferStatus == FileTransferStatus.FT_INPROGRESS) {
    		// should not reset while file transfer is in progress
    		return;
    	}
    	File file = new File(fullPathName);
    	BufferedInputStream bufferedInputStream = null;
    	try {
    		// Opening a stream tests readability up front; FileInputStream throws for a directory
    		// as well, which gets its own message.
    		bufferedInputStream = new BufferedInputStream(new FileInputStream(fullPathName));
    	} catch (Exception e) {
    		throw new IOException(file.isDirectory() ? 
    				                      "Transferring folders is not supported." :
    			                          "Can't read file " + fullPathName);
    	}
    	bufferedInputStream.close();
        // Catches files that opened but are not regular or readable, clearing path and size before
        // throwing.
        if (!file.canRead() || !file.isFile()) {
            // can't read this file
        	filePath = null;
        	totalSize = 0;
            throw new IOException(file.isDirectory() ? 
                    "Transferring folders is not supported." :
                    "Can't read file " + fullPathName);
        }
    	// Kept as parent directory plus name, joined with File.separator wherever the file is
    	// reopened or named in an event.
    	filePath = file.getParent();
    	totalSize = file.length();
    	currentfileName = file.getName();
    }

    public void startTransfer(String threadId, String contactId, String sessionId) throws Exception {
    	// senderId is updated even when the call then returns because a send is already running.
    	this.senderId = sessionId;
        if (senderTransferStatus == FileTransferStatus.FT_INPROGRESS) {
        	return;
        }
        try {
            logger.log(Level.FINE, LogMessages.FileSender_54);

            // Close the file input streams of finished receivers
            try
            {
            	// Receivers whose transfer already ended get their streams closed so a new send
            	// reopens the file from the first byte; receivers not started or in progress keep
            	// theirs.
            	for (FileTransferInfo info: receivers.values()) {
                    if (info.transferStatus == FileTransferStatus.FT_ABORTED_LOCALLY || 
                            info.transferStatus == FileTransferStatus.FT_ABORTED_REMOTELY || 
                            info.transferStatus == FileTransferStatus.FT_COMPLETED) {
                        if (info.fileInputStream != null) {
                            info.fileInputStream.close();
                            info.fileInputStream = null;
                        }
                    }
                }
            }
            catch (IOException ex)
            {
               //shouldn't occur
            }
        	// Reset so the first connection of this send through doSocketTransfer sets its own
        	// value.
        	transferMethod = 0;

            // Register with the file transfer server
            fileTransferServer.addFileSender(this);

            // Send message to sender/server informing about the filesubmission.
            ImAction_Sender_FileSubmission action =
                new ImAction_Sender_FileSubmission(transactionID,
                                                   sessionId,
                                                   currentfileName,
                                                   totalSize,
                                                   fileTransferServer.getPortNumber(),
                                                   contactId,threadId);
            // The submission carries the server's port; the overall status becomes in progress
            // only after it is sent, so a failure before this leaves setFile and startTransfer
            // usable again.
            tunneledConnection.sendActionMessage(action);
            senderTransferStatus = FileTransferStatus.FT_INPROGRESS;
            
         
        } catch (Exception e) {
            // Any failure unregisters the sender and marks the send aborted locally before
            // rethrowing to the caller.
            logger.log(Level.WARNING, e.getMessage(), e);
            fileTransferServer.removeFileSender(this);
            senderTransferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
            throw e;
        }
    }    
    
    @Override
    public void onNoRouteToDestination(ImAction_NoRouteToDestination action) {
        // Unknown and already completed receivers are ignored, so a late no-route cannot undo a
        // finished transfer.
        FileTransferInfo receiverInfo = getReceiverFileTransferInfo(action.receiverContactId);
        if (receiverInfo == null) {
            return;
        }
        if (receiverInfo.transferStatus == FileTransferStatus.FT_COMPLETED) {
            return;
        }
        logger.log(Level.INFO, LogMessages.info_FileSender_38);

        // Marked aborted remotely here, while failures found locally in trySocketTransfer or the
        // send loop use aborted locally.
        updateReceiverFileTransferStatus(action.receiverContactId, FileTransferStatus.FT_ABORTED_REMOTELY);
        TransferEvent originatingTransferInfo = new TransferEvent(5);
        originatingTransferInfo.setReceiverId(action.receiverContactId);
        originatingTransferInfo.setFileSize(totalSize);
        originatingTransferInfo.setFileName(filePath + File.separator
                + currentfileName);
        service.notifyListeners(originatingTransferInfo);
    }
}
