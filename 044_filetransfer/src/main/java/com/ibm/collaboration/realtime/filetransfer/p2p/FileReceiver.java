/*
 * Receives one or more files from a peer for a single transaction. The constructor parses the
 * sender's submission, whose names, sizes and relative paths are joined with "//", and picks an
 * IPv4 or IPv6 address pair; setFile then supplies the local destination paths. startTransfer
 * starts a thread that accepts the transfer and tries to connect to the sender and pull the data.
 * If that fails, it registers with the shared FileTransferServer so the sender can connect back,
 * and that connection arrives through doSocketTransfer. The receive loop writes each file and
 * checks its CRC32 against the sender's checksum, and between files it waits until
 * onTransferContinue or onFileSentComplete changes transferStatus; the cancel handlers stop the
 * loop through that same shared field.
 */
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

class FileReceiver extends AbstractFileReceiver {
 
  private  final static Logger logger = Logger.getLogger(FileReceiver.class.getName());
  /**
   * Size of each file, parsed from the submission and indexed in step with fileNames.
   */
  protected   long[] fileSize;
  /**
   * Relative paths from the submission with '/' turned into the platform separator; stays null
   * when the submission carries none, yet onTransferContinue and the per-file finish message index
   * into it.
   */
  protected   String[] relativePath;
  protected	  String[] fileNames;
  /**
   * Local destination paths set by setFile; the receive loop opens the entry at currentFileNumber,
   * so setFile must run before any data arrives.
   */
  protected	  String[] fileFullPathNames;
  
  /**
   * Byte count the receive loop reads for the current file before it asks for the checksum.
   */
  protected   long currentFileSize;
  /**
   * Bytes of files already finished; it is added to fileBytesReceived to give progress over the
   * whole transfer.
   */
  protected   long currentFileSizeReceived;
  /**
   * Path removed by the delayed deletion job after a failure and by onTransferCanceledBySender.
   */
  protected   String currentFilePath;
  // the select tunneled connection to send/receive actions
  private final TunneledConnection tunneledConnection;
  // the send/receive file
  private BufferedOutputStream fileOutputStream;
  // check the file check sum
  private CRC32 fileCRC32;
  // current file number
  int currentFileNumber;
  // The FileTransferServiceP2p instance
  private final FileTransferServiceP2p service;
  // Server that will enable reverse connect scenario
  private final FileTransferServer fileTransferServer;
  // port number on the senders side
  private final int remotePortNumber;
  // ip address of the sender or the relay host
  private String remoteIpAddress;
  /**
   * Same address family as remoteIpAddress; it is sent to the sender for the reverse connect, and
   * startTransfer does nothing while it is null or empty.
   */
  private String localIpAddress;  
  // 32KB buffer
  private static final int BUFFER_SIZE = 32 * 1024;
  /**
   * Minimum gap in milliseconds between progress events, so listeners get at most about five per
   * second.
   */
  private static final int SPAN = 200;
  private long lastUpateTime = 0;
    
  // the File Transfer thread
  private Thread _ftThread;
  
  /**
   * Return a new instance of FileReceiver
   */
  public static FileReceiver getNewInstance(FileTransferServiceP2p service, TunneledConnection tunneledConnection, ImAction_Sender_FileSubmission submitAction) {
    // Only protocol version 2 is accepted; any other version gets a mismatch reply and a null
    // result, so callers must handle null.
    if (submitAction.getProtocolVersion() != 2) {
      // send response to sender
      ImAction_Receiver_TransferProtocolVersionMismatch abortAction = new ImAction_Receiver_TransferProtocolVersionMismatch(
        submitAction.transactionID, null);
      tunneledConnection.sendActionMessage(abortAction);
      return null;
    }
    // else continue
    return new FileReceiver(service, tunneledConnection, submitAction);
  }
  
  /**
   * private constructor to prevent object creation
   * 
   * @param service FileTransferServiceP2p
   * @param tunneledConnection TunneledConnection
   * @param submitAction ImAction_Sender_FileSubmission
   */
  private FileReceiver(FileTransferServiceP2p service, TunneledConnection tunneledConnection, ImAction_Sender_FileSubmission submitAction) {
    this.service = service;
    this.tunneledConnection = tunneledConnection;
    this.transactionID = submitAction.transactionID;
    
    String strFileSize;
    // Without strFileSize, the single fileSize value becomes the only size string, which suits a
    // one-file submission.
    if (submitAction.strFileSize != null)
      strFileSize = submitAction.strFileSize;
    else 
      strFileSize = String.valueOf(submitAction.fileSize);
    
    // For example "a.txt//b.txt" yields two names; the names are replaced later by setFile.
    fileNames = submitAction.fileName.split("//");
    		
    fileSize = new long[fileNames.length];
    String[] sts = strFileSize.split("//");
   
    for (int i = 0; i < fileNames.length; i++) {
    	// Sizes are matched to names by position, e.g. "100//250" gives {100, 250}; fewer size
    	// entries than names, or a non-numeric entry, throws out of the constructor.
    	fileSize[i] = Long.valueOf(sts[i]).longValue();
    }
   
    // Used as the overall size in every progress and completion event.
    totalSize = submitAction.fileSize;
           
    this.currentFileSize = fileSize[0];
    
    this.currentFileNumber = 0;
    
    this.currentfileName = fileNames[0];
    
    this.currentFileSizeReceived = 0;
   
    this.totalSize = submitAction.fileSize;
    
    if(submitAction.relativePath != null) {
    	
    	relativePath = submitAction.relativePath.split("//");
    	for (int i = 0; i < relativePath.length; i++) {
    		// With '\' as separator, "dir/a.txt" becomes "dir\a.txt", which matches the converted
    		// path in onTransferContinue; the per-file finish message converts it back to '/'.
    		relativePath[i] = relativePath[i].replace('/',File.separatorChar);
    	}
    }


    // The shared server is kept ready for the reverse-connect case, used only when the direct pull
    // fails.
    fileTransferServer = FileTransferServer.getFileTransferServer();
    this.remotePortNumber = submitAction.senderPortNumber;
    // get the ip address
    String remoteIp4Address = submitAction.senderIpAddress;
    String remoteIp6Address = submitAction.senderIpv6Address;
    // IPv4 is preferred when the sender offered one and this host has one; otherwise IPv6 is used
    // if both sides have it; otherwise the sender's IPv4 value, which may be null or empty, is
    // paired with the local IPv4 address.
    if (remoteIp4Address != null && remoteIp4Address.length() > 0 &&
    		FiletransferPlugin.hasLocalIpv4Address()) {
    	remoteIpAddress = remoteIp4Address;
    	localIpAddress = FiletransferPlugin.getLocalIpv4Address();
    } else if (remoteIp6Address != null && remoteIp6Address.length() > 0 && FiletransferPlugin.hasLocalIpv6Address()) {
    	remoteIpAddress = remoteIp6Address;
    	localIpAddress = FiletransferPlugin.getLocalIpv6Address();
    } else {
    	remoteIpAddress = submitAction.senderIpAddress;
    	localIpAddress = FiletransferPlugin.getLocalIpv4Address();
    }
  }
  
  /**
   * Takes full local paths and replaces the constructor's names with their last path element.
   */
  public void setFile(String[] fileName) throws IOException { 
  
  fileFullPathNames = new String[fileName.length];
  fileNames = new String[fileName.length];
	for(int i=0;i<fileName.length;i++){  
		fileFullPathNames[i] = fileName[i];
		// Prefixing a separator guarantees lastIndexOf finds one: "/tmp/a.txt" gives "a.txt", and
		// a bare "a.txt" becomes "/a.txt" and still gives "a.txt".
		String absoluteName = File.separator + fileName[i];
		fileNames[i] = absoluteName.substring(absoluteName.lastIndexOf(File.separator) + File.separator.length());	
		}
		this.currentfileName = fileNames[0];	
	  
	    this.currentFilePath = fileFullPathNames[0];
  
  }
  
  @Override
  public void declineTransfer() {
    // Has no effect once the transfer completed; FT_ABORTED_LOCALLY makes a running receive loop
    // stop at its next chunk.
    if (transferStatus != FileTransferStatus.FT_COMPLETED) {
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, LogMessages.FileReceiver_0 + transactionID);
     
      // notify the sender and set the status
      tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, null));
      transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
      TransferEvent event = new TransferEvent(3);
      event.setcurrentFileName(this.currentfileName);
      service.notifyListeners(event);
    }
  }
  
  @Override
  public void cancelTransfer() {
    // Same steps as declineTransfer with a different event code, plus removal of the partly
    // written file.
    if (transferStatus != FileTransferStatus.FT_COMPLETED) {
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, LogMessages.FileReceiver_2 + transactionID);
      
      // send message to the sender
      tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, null));
      // set the transfer status
      this.transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
      
      TransferEvent event = new TransferEvent(4);
      event.setcurrentFileName(this.currentfileName);
      service.notifyListeners(event);
   
      // Deletion runs as a system job 2 seconds later, giving the receive thread, which checks the
      // status once per chunk, time to stop writing first.
      Job job = new Job("delete file"){

			protected IStatus run(IProgressMonitor monitor) {
				// currentFileNumber is read when the job runs, not when it is scheduled.
				File file = new File(fileFullPathNames[currentFileNumber]);
				file.delete();
				return Status.OK_STATUS;
			}
    	  
      };
      job.setSystem(true);
      job.schedule(2000);
     
    }
  }

  /**
   * Connects to the sender and pulls the files over a direct socket.
   * @return false if the connection to the sender could not be set up, true otherwise
   */
  private boolean trySocketTransfer() {
    // A false result makes startTransfer fall back to the reverse connect.
    if (this.remoteIpAddress == null)
      return false;
    
    logger.log(Level.FINE, LogMessages.FileReceiver_4);
    boolean failureFlag = false;
    Socket clientSocket = null;
    BufferedInputStreamEx bufferedInputStream = null;
    BufferedOutputStreamEx bufferedOutputStream = null;
    
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, NLS.bind(LogMessages.FileReceiver_5, this.remoteIpAddress, Integer.valueOf(this.remotePortNumber)));
    }

    try {
      // Any connect or setup failure goes to the outer catch, which sets failureFlag and so
      // returns false.
      clientSocket = new Socket(this.remoteIpAddress, this.remotePortNumber);
      clientSocket.setTcpNoDelay(true);
      // A read that waits longer than this timeout throws SocketTimeoutException, which the
      // receive loop handles as a lost connection.
      clientSocket.setSoTimeout(FiletransferPlugin.getSocketTimeout());
      bufferedInputStream = new BufferedInputStreamEx(clientSocket.getInputStream());
      bufferedOutputStream = new BufferedOutputStreamEx(clientSocket.getOutputStream());
      logger.log(Level.FINE, LogMessages.FileReceiver_8);

      // The sender must first send this exact greeting line; any other line, or null at end of
      // stream, returns false without sending anything.
      String line = bufferedInputStream.readLine();
      if (!"ICT FileTransfer version 1.0".equals(line)) {
        // DOTO: send error message to the sender
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, LogMessages.FileReceiver_9 + line);
        }
        failureFlag = false;
        return failureFlag;
      }

      logger.log(Level.FINE, LogMessages.FileReceiver_11);
      // OK, return a PULL msg
      logger.log(Level.FINE, LogMessages.FileReceiver_12);
      // The transaction ID after "PULL" lets the sender tie this connection to its transfer; it
      // must answer "OK".
      bufferedOutputStream.writeLine("PULL");
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, LogMessages.FileReceiver_13 + transactionID);
      }

      bufferedOutputStream.writeLine(transactionID);
      bufferedOutputStream.flush();
      logger.log(Level.FINE, LogMessages.FileReceiver_15);
      line = bufferedInputStream.readLine();
      // if not OK, return
      if (!line.equals("OK")) {
        logger.log(Level.FINE, LogMessages.FileReceiver_16);
        failureFlag = false;
        return failureFlag;
      }
     
      // else, send a request to get file
      logger.log(Level.FINE, LogMessages.FileReceiver_20);
      try {
        // Value 1 marks a direct pull; doSocketTransfer acts only while this is 0, so a later
        // reverse connection is ignored.
        transferMethod = 1;
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, LogMessages.FileReceiver_21 + transferMethod);

        // receive the files within the pull socket
        doSocketTransfer_ReceiveData(bufferedInputStream, bufferedOutputStream);
      } catch (Exception e) {
        logger.log(Level.WARNING, e.getMessage(), e);

      }
    } catch (Exception e) {
      logger.log(Level.WARNING, e.getMessage(), e);
      failureFlag = true;
    } finally {
      // Streams and socket are closed only after the whole receive has ended, on success or
      // failure.
      try {
        logger.log(Level.FINE, LogMessages.FileReceiver_19);

        // close all resources
        if (bufferedInputStream != null)
        	bufferedInputStream.close();
        
        if (bufferedOutputStream != null)
          bufferedOutputStream.close();
        
        if (clientSocket != null)
          clientSocket.close();
        
      } catch (Exception e) {
      }
    }
    return !failureFlag;
  }
  
  @Override
  public void onNoRouteToDestination(ImAction_NoRouteToDestination action) {
    // Ignored after completion; otherwise listeners get the total size and the action's
    // fallbackToRTC flag.
    if (transferStatus != FileTransferStatus.FT_COMPLETED) {
      logger.log(Level.INFO, LogMessages.info_FileSender_38);
      transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;
      TransferEvent event = new TransferEvent(5);
      event.setFileSize(totalSize);
      event.setcurrentFileName(this.currentfileName);
      event.setFallbackToRTC(action.fallbackToRTC);
      service.notifyListeners(event);
    }
  }
  
  @Override
  public void doSocketTransfer(BufferedInputStreamEx bufferedInputStream, BufferedOutputStreamEx bufferedOutputStream) {
    // Only the first connection is used: 0 means no direct pull is running, and this path sets 2
    // before receiving.
    if (transferMethod == 0) {
      // non initialized
    	transferMethod = 2;
      
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, LogMessages.FileReceiver_23 + transferMethod);
      doSocketTransfer_ReceiveData(bufferedInputStream, bufferedOutputStream);
    }
  }
  
  /**
   * This method receives send details &amp; handles connection.
   */
  private boolean doSocketTransfer_ReceiveData(BufferedInputStreamEx bufferedInputStream, BufferedOutputStreamEx bufferedOutputStream) {
    try {
      byte[] buffer = new byte[BUFFER_SIZE];
      BufferedInputStreamEx bufferedInputStreamLocal = bufferedInputStream;
      int n;
      boolean forever;
      
      do {
    	  
    	  // wait until the sender continues with the next file
    	  while (transferStatus == FileTransferStatus.FT_ONEFILEFINISHED) {
    		  
    		  try {
	    			Thread.sleep(100);
	    		} catch (Exception e) {}
    	  
    	  }
    	  if (transferStatus == FileTransferStatus.FT_COMPLETED) {
    		  forever = false;
    	  } else {

		  // A fresh CRC32 for each file, so the checksum covers only that file's bytes.
		  fileCRC32 = new CRC32();
	      try {
	    	  String msg = this.fileFullPathNames[currentFileNumber];
	    	  // Creates the parent folders for nested relative paths; the path must contain a
	    	  // separator, or substring fails and the outer catch runs.
	    	  File tempFolder = new File(msg.substring(0,
					  	msg.lastIndexOf(File.separator)));
	    	  if (!tempFolder.exists()) {
				  tempFolder.mkdirs();
			  }
	    	  
	    	  
	    	  fileOutputStream = new BufferedOutputStream(
						  new FileOutputStream(this.fileFullPathNames[currentFileNumber]));
	    	
	      } catch (FileNotFoundException e) {
	        logger.log(Level.WARNING, e.getMessage(), e);
	        // The event goes out here and the exception is rethrown so the outer catch can cancel
	        // on both channels.
	        TransferEvent event = new TransferEvent(7);
	        service.notifyListeners(event);
	        throw e;
	      }
	
	      // The size test comes first, so no read is made after the file's last byte; the next
	      // line from the sender only follows the GETCHECKSUM request.
	      while (this.fileBytesReceived < this.currentFileSize &&
	    		  (n = bufferedInputStreamLocal.read(buffer)) != -1) {
	        // Any status other than FT_INPROGRESS stops the transfer; only a local abort also
	        // tells the sender in-band with "CANCELED".
	        if (this.transferStatus == FileTransferStatus.FT_INPROGRESS) {
	          fileOutputStream.write(buffer, 0, n);
	          fileCRC32.update(buffer, 0, n);
	          this.fileBytesReceived += n;
	          
	          long currentTime = System.currentTimeMillis();
	          // With lastUpateTime 1000, a chunk at 1150 sends no event and one at 1201 sends one
	          // and stores 1201; the overall count is this file's bytes plus the finished files.
	          if (lastUpateTime + SPAN < currentTime) { 
            	  lastUpateTime = currentTime;
	        	  TransferEvent te = new TransferEvent(2);
	          	  te.setBytesTransferred(this.fileBytesReceived + this.currentFileSizeReceived);
	         	  te.setCurrentBytes(this.fileBytesReceived);
	         	  te.setFileSize(this.totalSize);
	        	  te.setcurrentFileName(this.currentfileName);
	        	  te.setCurrentFileSize(this.currentFileSize);
		          te.setcurrentFileNumber(this.currentFileNumber);
	        	  service.notifyListeners(te);
	        	
	          }    
	          
	        } else {

	          if (logger.isLoggable(Level.FINE)) {
	            logger.log(Level.FINE, LogMessages.FileReceiver_24 + transferStatus);
	          }
	          if (this.transferStatus == FileTransferStatus.FT_ABORTED_LOCALLY) {
	        	  bufferedOutputStream.writeLine("CANCELED");
	        	  bufferedOutputStream.flush();
	          }
	          return true;
	        }
	      }
	
	      // The file is closed before the checksum request so all its bytes are written out.
	      fileOutputStream.flush();
	      fileOutputStream.close();
	      // The sender replies with one line holding the CRC32 as a decimal number, compared here
	      // with Long.toString of the local value.
	      bufferedOutputStream.writeLine("GETCHECKSUM");
	      bufferedOutputStream.flush();
	
	      logger.log(Level.FINE, LogMessages.FileReceiver_25);
	      String checksum = bufferedInputStream.readLine();
	      logger.log(Level.FINE, LogMessages.FileReceiver_26);
	      String sFileCheckSum = Long.toString(fileCRC32.getValue());
	      if ((checksum != null) && checksum.equals(sFileCheckSum)) {
	        // OK
	        logger.log(Level.FINE, LogMessages.FileReceiver_28);
	        // Check if it is the last file
	        if (this.currentFileNumber == this.fileFullPathNames.length - 1){
	        	// notify the listener the file completed
	        	TransferEvent event = new TransferEvent(1);
	        	// For the last file the reported bytes include this file's count.
	        	event.setBytesTransferred(this.currentFileSizeReceived + this.fileBytesReceived);
	        	event.setFileSize(this.totalSize);
	        	event.setcurrentFileName(this.currentfileName);
	        	event.setcurrentFileNumber(this.currentFileNumber);
	        	service.notifyListeners(event);
	        	forever = false;
	        }
	        // send complete message to sender
	        else {
	        	TransferEvent event = new TransferEvent(8);
	        	// This event reports the bytes before this file; the total is raised just after
	        	// and sent to the sender with the file's '/'-separated relative path.
	        	event.setBytesTransferred(this.currentFileSizeReceived);
	        	event.setFileSize(this.totalSize);
	        	event.setcurrentFileName(this.currentfileName);
	        	event.setcurrentFileNumber(this.currentFileNumber);
	        	service.notifyListeners(event);
	        	this.currentFileSizeReceived = this.currentFileSizeReceived + this.fileBytesReceived; 
	        	logger.log(Level.FINE, LogMessages.FileReceiver_48);
	        	ImAction_Receiver_OneFileFinished action = new ImAction_Receiver_OneFileFinished(transactionID, 
	        			relativePath[this.currentFileNumber].replace(File.separatorChar, '/'), Long.valueOf(this.currentFileSizeReceived));
	        	tunneledConnection.sendActionMessage(action);
	        	this.fileBytesReceived = 0;
	        	// Resetting the count and entering FT_ONEFILEFINISHED makes the loop top wait for
	        	// the sender's next-file message.
	        	this.transferStatus = FileTransferStatus.FT_ONEFILEFINISHED;
	        	forever = true;
	        } 
	      } else {
	        if (logger.isLoggable(Level.FINE)) {
	          logger.log(Level.FINE, NLS.bind(LogMessages.FileReceiver_31, checksum, sFileCheckSum));
	        }
	        // wait for 1.5 sec
	        Thread.sleep(1500);
	        // After 1.5 seconds, an offline cancel set by cancelTransfer4Offline ends quietly;
	        // otherwise this is a local abort reported to the sender.
	        if (this.transferStatus == FileTransferStatus.FT_ABORTED_OFFLINE) {
	          return false;
	        }
	        this.transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
	        tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, null));
	        logger.log(Level.FINE, LogMessages.FileReceiver_34);
	        return false;
	      }
    	  }
	  
      } while (forever);
      
      // Reached only after the last file or FT_COMPLETED.
      fileTransferServer.removeFileReceiver(this);
      return true;
    } catch (Exception e) {
      try {
    	  // The partial file is closed so the delayed job can delete it.
    	  if (fileOutputStream != null) {
    		  fileOutputStream.close();
    	  }
      } catch (Exception e1) {
    	  
      }

      if (logger.isLoggable(Level.INFO))
        logger.log(Level.INFO, this.transferStatus.toString());
     
      // Cleanup runs only when the transfer was still in progress; otherwise the exception is just
      // logged after the status.
      if (this.transferStatus == FileTransferStatus.FT_INPROGRESS) {
    	// disconnection or abort locally
        logger.log(Level.WARNING, e.getMessage(),  e);
        
    	// Socket errors are treated as a lost route: listeners get event 5 and the sender gets
    	// NoRouteToDestination.
    	if (e instanceof SocketTimeoutException || e instanceof SocketException) {
    		// time expire
            TransferEvent event = new TransferEvent(5);
            event.setcurrentFileName(this.currentfileName);
    		service.notifyListeners(event);
		    tunneledConnection.sendActionMessage(new ImAction_NoRouteToDestination(transactionID, null, null, false));
		} else if (e instanceof FileNotFoundException) {
			
						// A file that cannot be opened cancels on the message channel and in-band,
						// and returns without scheduling a deletion.
						tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, null));
						this.transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
						try {
							bufferedOutputStream.writeLine("CANCELED");
				            bufferedOutputStream.flush();
						} catch (Exception e1) {
							
						}
						return false;
					
		} else {
		  tunneledConnection.sendActionMessage(new ImAction_Receiver_TransferCanceled(transactionID, null));
	      this.transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;	
		}
    	String errorMsg = e.getMessage();
    	                               
    	// A non-socket exception whose message is "Read timed out" is also reported as a lost
    	// route, after the cancel above.
    	if (errorMsg != null && errorMsg.equalsIgnoreCase("Read timed out")) { 
		 
		  if (!(e instanceof SocketTimeoutException || e instanceof SocketException)) {
		  TransferEvent event = new TransferEvent(5);
          event.setcurrentFileName(this.currentfileName);
		  service.notifyListeners(event);
		  tunneledConnection.sendActionMessage(new ImAction_NoRouteToDestination(transactionID, null, null, false));
		  }
    	} else if (!(e instanceof SocketTimeoutException || e instanceof SocketException)) {

    		// Other errors tell the sender in-band; any IOException or the disk-space message also
    		// raises event 6.
    		try {
				bufferedOutputStream.writeLine("CANCELED");
	            bufferedOutputStream.flush();
    		} catch (Exception e1) {
    			
    		}
    		
            if(e instanceof IOException || (errorMsg != null && errorMsg.equalsIgnoreCase("There is not enough space on the disk."))) {
    			TransferEvent event = new TransferEvent(6);
    			service.notifyListeners(event);
    		}
         
    	}
        try {
		// After a 500 ms pause, currentFilePath is deleted by a system job 2 seconds later.
		Thread.sleep(500);
    	} catch (Exception e1) {
    	}
		
		Job job = new Job("delelte file"){

			protected IStatus run(IProgressMonitor monitor) {
				File file = new File(currentFilePath);
				file.delete();
				return Status.OK_STATUS;
			}
    	  
      };
      job.setSystem(true);
      job.schedule(2000);
      }
    }
    return false;
  }
  
  @Override
  public void onTransferCanceledBySender(ImAction_Sender_TransferCanceled action) {
    logger.log(Level.FINE, LogMessages.FileReceiver_40);
    // Runs on the message thread: it sets the status and closes the file, which stops the receive
    // loop, interrupts the transfer thread, and deletes the file at once rather than after a
    // delay.
    transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;
     
	try {
        if (this.fileOutputStream != null) {
	        this.fileOutputStream.flush();
	        this.fileOutputStream.close();
        }
     } catch(Exception e) {  
     }
     if (_ftThread != null) {
    	 _ftThread.interrupt();
     }
     
     try {
         File file = new File(currentFilePath);
         file.delete();
     } catch(Exception e) 
     {
    	 
     }
     TransferEvent event = new TransferEvent(4);
     event.setcurrentFileName(this.currentfileName);
     service.notifyListeners(event);
  }
  
  @Override
  public void startTransfer() {
    // Without a local ip address the transfer is not started
    if (this.localIpAddress == null || this.localIpAddress.equals("")) {
      logger.log(Level.FINE, LogMessages.FileReceiver_46);
      return;
    }
    
    // create a new thread for file transfer
    _ftThread = new Thread() {
      @Override
      public void run() {
          // check transfet status
        if (transferStatus == FileTransferStatus.FT_NOTSTARTED) {
          // return the ack to the sender
          logger.log(Level.FINE, LogMessages.FileReceiver_45);
          // initialize
          tunneledConnection.sendActionMessage(new
            ImAction_Receiver_TransferAccepted(transactionID, null));
          
        	  fileCRC32 = new CRC32();
        	  fileBytesReceived = 0;
        	  transferStatus = FileTransferStatus.FT_INPROGRESS;
      	  //try socket transfer
      	  if (!trySocketTransfer()) {
      		  // start file transfer server (reverse connect scenario)
              fileTransferServer.addFileReceiver(FileReceiver.this); 
              logger.log(Level.FINE, LogMessages.FileReceiver_46);
      		  // send NoDirectConnectionToSender msg 
              logger.log(Level.FINE, LogMessages.FileReceiver_47);
              ImAction_Receiver_NoDirectConnectionToSender action = new
      		  ImAction_Receiver_NoDirectConnectionToSender(transactionID, null, 
    			  FileReceiver.this.localIpAddress,
      			  Integer.valueOf(fileTransferServer.getPortNumber()));
      		tunneledConnection.sendActionMessage(action);
       	  }
        }            
      }    
    };
    
    // start the thread
    _ftThread.start();
  }

  public void onFileSentComplete(ImAction_Sender_FileSentComplete action) {
    // FT_COMPLETED also lets a receive loop waiting between files exit; the event reports the
    // bytes of the finished files.
    this.transferStatus = FileTransferStatus.FT_COMPLETED;
    // send files receive cfm to sender
    tunneledConnection.sendActionMessage(new ImAction_Receiver_FileReceived(transactionID, null));
    // notify the listener the file completed
    TransferEvent event = new TransferEvent(1);
    event.setBytesTransferred(this.currentFileSizeReceived);
    event.setFileSize(this.totalSize);
    event.setcurrentFileName(this.currentfileName);
    service.notifyListeners(event);
  }

  /**
   * Finds the next file by its relative path, e.g. "dir/b.txt" becomes "dir\b.txt" with '\' as
   * separator and matches index 1 of {"a.txt", "dir\b.txt"}.
   */
  public void onTransferContinue(ImAction_Sender_ContinueFileTransfer action) {
	logger.log(Level.FINE, LogMessages.FileSender_34);
	logger.log(Level.FINE, LogMessages.FileSender_35);
    String relativePathSlash = null;
    
    if(action.relativePath != null) {
    	relativePathSlash = action.relativePath.replace('/',File.separatorChar);
    }
   
    int i = 0;
    // When nothing matches, i ends equal to the array length.
    for (i=0;i < this.relativePath.length;i++) {
    	if (relativePathSlash.equals(this.relativePath[i])) {
    		currentFileNumber = i;
    		break;
    	}	  
    }
       
    if (i >= this.relativePath.length) {
    	// No matching path is treated as the end of the transfer, reported with the full total
    	// size.
    	TransferEvent te = new TransferEvent(1);
    	te.setBytesTransferred(this.totalSize);
    	te.setFileSize(this.totalSize);
    	te.setCurrentFileSize(this.fileSize[this.currentFileNumber]);
    	te.setcurrentFileName(this.currentfileName);
    	service.notifyListeners(te);
    	this.transferStatus = FileTransferStatus.FT_COMPLETED;
    	return;
    }
    // The current-file fields are set before the status, because FT_INPROGRESS releases the
    // waiting loop thread, which reads them at once.
    this.currentFilePath = this.fileFullPathNames[this.currentFileNumber];
    this.currentfileName = this.fileNames[this.currentFileNumber];
    this.currentFileSize = this.fileSize[currentFileNumber];
    this.transferStatus=FileTransferStatus.FT_INPROGRESS;
  }
  
  /**
   * Method to cancel transfer as offline
   */
  public void cancelTransfer4Offline() {
    // Sends nothing to the sender; FT_ABORTED_OFFLINE lets a checksum failure in the loop return
    // without a cancel message, and the file is deleted 2 seconds later.
    if (transferStatus != FileTransferStatus.FT_COMPLETED) {
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, LogMessages.FileReceiver_2 + transactionID);
      
      transferStatus = FileTransferStatus.FT_ABORTED_OFFLINE;
      Job job = new Job("delete file"){

			protected IStatus run(IProgressMonitor monitor) {
				File file = new File(fileFullPathNames[currentFileNumber]);
				file.delete();
				return Status.OK_STATUS;
			}
    	  
      };
      job.setSystem(true);
      job.schedule(2000);
    }

  }
  
    
}
