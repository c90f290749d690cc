package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.TransferEvent;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.util.BufferedInputStreamEx;
import com.ibm.collaboration.realtime.util.BufferedOutputStreamEx;
import com.ibm.collaboration.realtime.util.XMLSerializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.NotActiveException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.eclipse.osgi.util.NLS;

public class FileSender extends AbstractFileSender {
	private static final Logger logger = Logger
			.getLogger(FileSender.class.getPackage().getName());
	protected long[] fileSize;
	protected String[] relativePath;
	protected String[] showNames;
	protected String[] fileNames;
	protected String[] fileFullPathNames;
	protected String[] folderNames;
	protected long fileBytesSent;
	protected int currentFileNumber;
	protected long currentFileSizeSent;

	private final TunneledConnection tunneledConnection;
	private BufferedInputStream fileInputStream;
	private CRC32 fileCRC32;
	private String currentFilePath;
	private final FileTransferServiceP2p service;
	private final FileTransferServer fileTransferServer;
	private int remotePortNumber;
	private String remoteIpAddress;
	private volatile boolean transferAccepted;
	private Cipher encryptionCipher;
	// buffer size of socket write data
	private static int BUFFER_SIZE = 32 * 1024;

	private static final int SPAN = 200;

	private long lastUpateTime = 0;

	/*
	 * constructor in sender's side
	 * 
	 * @Param serviceP2P p2p filetransfer service
	 * 
	 * @Param tunneledConnection Info for creating a TunneledConnection
	 * 
	 * @param relativePath A String array indicating the relative paths in
	 * sender's local computer E.g. ICT/zh-cn/test.properties ICT/zh-cn/abc/
	 * 
	 * @param docshowNames A String array indicating the show names.
	 * 
	 * @param folderNames A String array contaning the file's folder names,
	 * E.g.customer
	 */
	public FileSender(FileTransferServiceP2p serviceP2P,
			TunneledConnection tunneledConnection, String[] relativePath,
			String[] docshowNames, String[] folderNames) {
		this.service = serviceP2P;
		this.tunneledConnection = tunneledConnection;

		fileTransferServer = FileTransferServer.getFileTransferServer();
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
			keyGen.init(168);
			SecretKey key = keyGen.generateKey();
			encryptionCipher = Cipher.getInstance(key.getAlgorithm());
			encryptionCipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			encryptionCipher = null;
			logger.log(Level.FINE, LogMessages.FileSender_1, e);
		}
		this.relativePath = relativePath.clone();
		showNames = docshowNames.clone();
		this.folderNames = folderNames.clone();
	}

	/**
	 * Cancels a P2P file transfer.
	 * 
	 */
	public void cancelTransfer() {
		if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.FileSender_2 + transactionID);
			}
			closeFileInputStream();
			fileTransferServer.removeFileSender(this);
			transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;

			tunneledConnection
					.sendActionMessage(new ImAction_Sender_TransferCanceled(
							transactionID, null, null));
		}
	}

	private void closeFileInputStream() {
		try {
			logger.log(Level.FINE, LogMessages.FileSender_4);
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		} catch (Exception exception) {
			// do nothing
		}
	}

	/**
	 * Try to send file in a p2p way.
	 */
	private boolean trySocketTransfer() {

		if (remoteIpAddress == null) {
			return false;
		}

		logger.log(Level.FINE, LogMessages.FileSender_5);

		Socket socket = null;
		BufferedInputStreamEx bufferedInput = null;
		BufferedOutputStreamEx bufferedOutput = null;

		// Connect to the receiver's socket
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.FileSender_6
					+ remoteIpAddress);
		}

		try {
			socket = new Socket(remoteIpAddress, remotePortNumber);
			// setting the socket timeout
			socket.setSoTimeout(FiletransferPlugin.getSocketTimeout());

			bufferedInput = new BufferedInputStreamEx(socket.getInputStream());
			bufferedOutput = new BufferedOutputStreamEx(socket
					.getOutputStream());

			// Step: read the receiver's protocol version
			logger.log(Level.FINE, LogMessages.FileSender_8);
			String protocolVersionString = bufferedInput.readLine();
			if (!protocolVersionString
					.equals("ICT FileTransfer version 1.0")) {
				// then the protocol version doesn't match.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.FileSender_9
							+ protocolVersionString);
				}
				throw new Exception("abort");
			}

			// Step: tell the receiver we're going to push data to it.
			logger.log(Level.FINE, LogMessages.FileSender_11);
			bufferedOutput.writeLine("PUSH");

			// Step: Send our transactionID.
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.FileSender_12
						+ transactionID);
			}
			bufferedOutput.writeLine(transactionID);
			bufferedOutput.flush();

			// Step: Check transactionId is acceptable for receiver
			logger.log(Level.FINE, LogMessages.FileSender_14);
			String response = bufferedInput.readLine();
			if (!response.equals("OK")) {
				logger.log(Level.FINE, LogMessages.FileSender_15);
				throw new Exception("abort");
			}
		} catch (Exception ex) {
			boolean fallbackToRTC = FiletransferPlugin.shouldFallbackToRTC(
					tunneledConnection.connectionUID, fileNames, totalSize,
					tunneledConnection.conversationID);

			// can't connect to the receiver's socket
			tunneledConnection
					.sendActionMessage(new ImAction_NoRouteToDestination(
							transactionID, null, null, fallbackToRTC));
			transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
			// Transfer Event of no route to destination
			TransferEvent event = new TransferEvent(5);
			event.setcurrentFileName(currentFilePath);
			event.setFallbackToRTC(fallbackToRTC);
			service.notifyListeners(event);
			logger.log(Level.FINE, ex.getMessage(), ex);
			try {
				logger.log(Level.FINE, LogMessages.FileSender_18);
				if (bufferedInput != null) {
					try {
						bufferedInput.close();
					} catch (IOException e) {
						ex.printStackTrace();
					}
				}
				if (bufferedOutput != null) {
					try {
						bufferedOutput.close();
					} catch (IOException e) {
						ex.printStackTrace();
					}
				}
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
			}
			return false;
		}

		// now we have successfully established a connection with the receiver,
		// with which we can now push the data.
		logger.log(Level.FINE, LogMessages.FileSender_19);
		try {
			transferMethod = 2;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.FileSender_20
						+ transferMethod);
			}
			doSocketTransfer_SendData(bufferedInput, bufferedOutput);
			logger.log(Level.FINE, LogMessages.FileSender_21);
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
		} finally {
			/**
			 * Close the connection to the receiver
			 */
			if (bufferedInput != null) {
				try {
					bufferedInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedOutput != null) {
				try {
					bufferedOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Do socket transfer.
	 */
	public void doSocketTransfer(BufferedInputStreamEx bufferedInput,
			BufferedOutputStreamEx bufferedOutput) {
		// only when no transfer method has been chosen yet
		if (transferMethod == 0) {
			transferMethod = 1;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.FileSender_22
						+ transferMethod);
			}
			doSocketTransfer_SendData(bufferedInput, bufferedOutput);
		}
	}

	/**
	 * Sends file data over an already connected socket.
	 */
	private boolean doSocketTransfer_SendData(
			BufferedInputStreamEx bufferedInput,
			BufferedOutputStreamEx bufferedOutput) {

		try {
			while (!transferAccepted
					&& transferStatus == FileTransferStatus.FT_INPROGRESS) {
				try {
					Thread.sleep(100);
				} catch (Exception dontCare) {
				}
			}
			if (transferStatus != FileTransferStatus.FT_INPROGRESS) {
				return false;
			}

			// encrypt
			CipherOutputStream cipherOut = null;
			GZIPOutputStream compressOut = null;

			BufferedOutputStreamEx originalOut = bufferedOutput;

			while (transferStatus != FileTransferStatus.FT_COMPLETED) {
				// Finish one file transfer
				if (transferStatus == FileTransferStatus.FT_ONEFILEFINISHED) {
					logger.log(Level.FINE, LogMessages.FileSender_57);
				}
				while (transferStatus == FileTransferStatus.FT_ONEFILEFINISHED) {
					try {
						Thread.sleep(100);
					} catch (Exception dontCare) {
					}
				}
				// the whole transfer has completed
				if (transferStatus == FileTransferStatus.FT_COMPLETED) {
					return true;
				}

				try {
					fileInputStream = new BufferedInputStream(
							new FileInputStream(currentFilePath));
				} catch (FileNotFoundException fnfe) {
					// this may happen in the middle of one transfer
					// throw NotActivieException, to be caught by the proper
					// catch Stmt.
					throw new NotActiveException("file is unreadable.");
				}
				byte[] buffer = new byte[BUFFER_SIZE];
				int bytesRead = 0;
				while ((bytesRead = fileInputStream.read(buffer, 0,
						buffer.length)) != -1) {
					if (transferStatus != FileTransferStatus.FT_INPROGRESS) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.FileSender_23
									+ transferStatus);
						}
						return false;
					}

					// write the buffer to the socket stream
					originalOut.write(buffer, 0, bytesRead);

					// filebuffer to calculate checksum.
					fileCRC32.update(buffer, 0, bytesRead);
					fileBytesSent += bytesRead;
					long now = System.currentTimeMillis();
					if (lastUpateTime + SPAN < now) {
						lastUpateTime = now;
						// progress event
						TransferEvent event = new TransferEvent(2);
						// for multi-files in p2p
						event
								.setBytesTransferred(currentFileSizeSent
										+ fileBytesSent);
						// counting bytes transferred in current single file, in
						// order to
						// calculate the transfer speed in current single file
						event.setCurrentBytes(fileBytesSent);
						event.setcurrentFileName(currentfileName);
						// here should set the current file number
						event.setcurrentFileNumber(currentFileNumber);
						// the size of current file
						event.setCurrentFileSize(fileSize[currentFileNumber]);

						// the total file size
						event.setFileSize(totalSize);
						service.notifyListeners(event);
					}

				}
				if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
					if (compressOut != null) {
						compressOut.finish();
						compressOut.flush();
					}

					if (cipherOut != null) {
						cipherOut.flush();
						bufferedOutput.write(encryptionCipher.doFinal());
					}
					bufferedOutput.flush();

					logger.log(Level.FINE, LogMessages.FileSender_24);

					String line = bufferedInput.readLine();
					if (line != null) {
						if (line.equals("GETCHECKSUM")) {
							// Received the checksum request
							logger.log(Level.FINE, LogMessages.FileSender_25);
							bufferedOutput.writeLine(fileCRC32.getValue()
									+ "");
							bufferedOutput.flush();
						} else {
							logger.log(Level.FINE, LogMessages.FileSender_27);
							// waiting for next file transfer start, will wait
							// for
							// Event
							// FT_ONEFILEFINISHED received.
						}
					} else {
						logger.log(Level.FINE, LogMessages.FileSender_28);
						// wait for Event FT_COMPLETED received.
					}
					logger.log(Level.FINE, LogMessages.FileSender_29);
					closeFileInputStream();

					if (currentFileNumber == fileFullPathNames.length - 1) {

						// transfer complete event
						TransferEvent event = new TransferEvent(1);
						event.setBytesTransferred(fileBytesSent);
						event.setFileSize(fileSize[currentFileNumber]);
						event.setcurrentFileName(currentFilePath);
						event.setcurrentFileNumber(currentFileNumber);
						service.notifyListeners(event);
						return true;
					} else {
						// send Event one file finished to
						// FileTransferServiceP2P

						TransferEvent event = new TransferEvent(9);
						event.setcurrentFileNumber(currentFileNumber);
						event.setcurrentFileName(currentFilePath);
						service.notifyListeners(event);

						// set transferStatus to FT_ONEFILEFINISHED
						transferStatus = FileTransferStatus.FT_ONEFILEFINISHED;
						fileBytesSent = 0;
						fileCRC32 = new CRC32();
					}
				}

			}
			return true;
		} catch (final NotActiveException e) {
			transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;

			TransferEvent event = new TransferEvent(10);
			event.setcurrentFileName(currentfileName);
			event.setCurrentFileSize(fileSize[currentFileNumber]);
			service.notifyListeners(event);

			ImAction_Sender_TransferCanceled sender = new ImAction_Sender_TransferCanceled(
					transactionID, null, null);
			tunneledConnection.sendActionMessage(sender);

			return false;
		} catch (Exception e) {
			if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
				boolean cancelFlag = false;
				try {
					String cancelString = bufferedInput.readLine();
					cancelFlag = cancelString.equals("CANCELED");
				} catch (Exception ex) {
					cancelFlag = false;
				}
				if (cancelFlag != true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (transferStatus != FileTransferStatus.FT_INPROGRESS) {
						return false;
					}
					if (e instanceof SocketTimeoutException
							|| e instanceof SocketException) {
						// socket connect error;
						// maybe move it to socket's exception, to keep the sync
						// code tightly
						TransferEvent te = new TransferEvent(5);
						te.setcurrentFileName(currentFilePath);
						service.notifyListeners(te);

						tunneledConnection
								.sendActionMessage(new ImAction_NoRouteToDestination(
										transactionID, null, null, false));
					} else if (e instanceof IOException) {
						TransferEvent event = new TransferEvent(10);
						event.setcurrentFileName(currentFilePath);
						service.notifyListeners(event);

						tunneledConnection
								.sendActionMessage(new ImAction_Sender_TransferCanceled(
										transactionID, null, null));
						transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
					} else {
						tunneledConnection
								.sendActionMessage(new ImAction_Sender_TransferCanceled(
										transactionID, null, null));
						transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
					}
					logger.log(Level.FINE, LogMessages.FileSender_30, e);
				} else {
					transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;
				}
			}
			return false;
		} finally {
			closeFileInputStream();
			fileTransferServer.removeFileSender(this);
		}
	}

	@Override
	public void onTransferAccepted(ImAction_Receiver_TransferAccepted action) {
		logger.log(Level.FINE, LogMessages.FileSender_34);
		logger.log(Level.FINE, LogMessages.FileSender_35);
		this.transferAccepted = true;
		currentFileNumber = 0;
		// Transfer Start Event for p2p
		TransferEvent event = new TransferEvent(0);
		event.setFileSize(totalSize);
		event.setcurrentFileName(currentFilePath);
		service.notifyListeners(event);
	}

	/**
	 * Moves on to the next file after the receiver has finished one.
	 */
	public void onOneFileFinished(ImAction_Receiver_OneFileFinished action) {
		logger.log(Level.FINE, LogMessages.FileSender_55);
		try {
			// change relativePath into standard form.(in ICT, use '/')
			String currentRelativePath = null;
			if (action.relativePath != null) {
				currentRelativePath = action.relativePath.replace('/',
						File.separatorChar);
			}
			for (int k = 0; k < relativePath.length; k++) {
				if (currentRelativePath.equals(relativePath[k])) {
					if (k < relativePath.length - 1) {
						// set currentFileNumber to next, send the next file.
						currentFileNumber = k + 1;
					} else {
						// the last file has been sent.
						TransferEvent event = new TransferEvent(1);
						event.setBytesTransferred(totalSize);
						event.setFileSize(totalSize);

						event.setcurrentFileName(currentFilePath);
						service.notifyListeners(event);

						tunneledConnection
								.sendActionMessage(new ImAction_Sender_FileSentComplete(
										transactionID));
						fileTransferServer.removeFileSender(this);
						closeFileInputStream();
						transferStatus = FileTransferStatus.FT_COMPLETED;
						return;
					}
					break;
				}
			}
			currentFilePath = fileFullPathNames[currentFileNumber];
			currentFileSizeSent = action.fileSizeSent;
			int index = currentFilePath.lastIndexOf(File.separator);
			currentfileName = currentFilePath.substring(index
					+ File.separator.length());
			ImAction_Sender_ContinueFileTransfer cftAction = new ImAction_Sender_ContinueFileTransfer(
					transactionID, relativePath[currentFileNumber].replace(
							File.separatorChar, '/'));
			tunneledConnection.sendActionMessage(cftAction);
			// transfer initialised again event
			TransferEvent event = new TransferEvent(8);
			event.setcurrentFileName(currentfileName);
			event.setCurrentFileSize(fileSize[currentFileNumber]);
			event.setcurrentFileNumber(currentFileNumber);
			service.notifyListeners(event);
		} catch (Exception e) {
			logger.log(Level.FINE, LogMessages.FileSender_56);
		} finally {
			if (transferStatus != FileTransferStatus.FT_COMPLETED) {
				transferStatus = FileTransferStatus.FT_INPROGRESS;
			}
		}
	}

	/**
	 * Marks the transfer as completed.
	 * 
	 * @param action
	 *            The ImAction ImAction_Receiver_FileReceived received
	 */
	@Override
	public void onFileReceived(ImAction_Receiver_FileReceived action) {
		logger.log(Level.FINE, LogMessages.FileSender_36);
		transferStatus = FileTransferStatus.FT_COMPLETED;
	}

	/**
	 * Handles the message that reports that the receiver is not directly
	 * connected.
	 * 
	 * @param action
	 *            the ImAction {@link ImAction_Receiver_NoDirectConnectionToSender}
	 */
	@Override
	public void onNoDirectConnectionToSender(
			ImAction_Receiver_NoDirectConnectionToSender action) {
		remotePortNumber = action.receiverPortNumber;
		remoteIpAddress = action.receiverIpAddress;

		new Thread() {
			@Override
			public void run() {
				boolean trySocket;

				// try to send via socket
				logger.log(Level.FINE, LogMessages.FileSender_37);
				if (remoteIpAddress != null) {
					trySocket = trySocketTransfer();
				} else {
					trySocket = false;
				}

				if (trySocket == false) {
					logger.log(Level.INFO, LogMessages.info_FileSender_38);

				}
			}
		}.start();
	}

	/**
	 * A ImAction from the partner indicating that the file transfer has been
	 * canceled.
	 */
	@Override
	public void onTransferCanceledByReceiver(
			ImAction_Receiver_TransferCanceled fileReceiveCancelAction) {
		if (transferStatus != FileTransferStatus.FT_COMPLETED) {
			logger.log(Level.INFO, LogMessages.info_FileSender_48);
			transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;

			// receiver canceled event
			TransferEvent event = new TransferEvent(4);
			event.setBytesTransferred(0);
			event.setFileSize(totalSize);
			event.setcurrentFileName(currentFilePath);
			service.notifyListeners(event);
		}
	}

	/**
	 * A ImAction from the partner indicating that there is no route to the
	 * destination.
	 */
	@Override
	public void onNoRouteToDestination(ImAction_NoRouteToDestination action) {
		if (transferStatus != FileTransferStatus.FT_COMPLETED) {
			logger.log(Level.INFO, LogMessages.info_FileSender_38);
			transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;

			TransferEvent event = new TransferEvent(5);
			event.setFileSize(totalSize);
			event.setcurrentFileName(currentFilePath);
			service.notifyListeners(event);
		}
	}

	/**
	 * A ImAction from the partner informing that the transfer version is
	 * mismatched.
	 */
	@Override
	public void onTransferProtocolVersionMismatch(
			ImAction_Receiver_TransferProtocolVersionMismatch pvmAction) {
		transferStatus = FileTransferStatus.FT_ABORTED_REMOTELY;
		if (logger.isLoggable(Level.SEVERE)) {
			logger.log(
					Level.SEVERE,
					NLS.bind(LogMessages.err_FileSender_50,tunneledConnection.partnerID));
		}
	}

	/**
	 * Sets the files to send.
	 * 
	 * @param absouteFileNames
	 *            the files' full names
	 * @exception IOException
	 *                if a file isn't readable
	 */
	public void setFile(String[] absouteFileNames) throws IOException {
		if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
			return;
		}
		this.fileFullPathNames = new String[absouteFileNames.length];
		this.fileNames = new String[absouteFileNames.length];
		this.fileSize = new long[absouteFileNames.length];
		for (int i = 0; i < absouteFileNames.length; i++) {
			String fullName = absouteFileNames[i];
			File file = new File(fullName);
			if (!file.canRead()) {
				fileFullPathNames[i] = null;
				fileSize[i] = 0;
				throw new IOException("Can't read file " + absouteFileNames[i]);
			}
			fileFullPathNames[i] = file.getAbsolutePath();
			fileNames[i] = file.getName();
			fileSize[i] = file.length();
			totalSize += file.length();
		}
		currentfileName = fileNames[0];
		currentFilePath = fileFullPathNames[0];
		currentFileSizeSent = 0;
	}

	/**
	 * Send an FT initiation ImAction representing this file submission.
	 * 
	 * @param senderDisaplyName
	 *            Sender disaply name
	 * @param senderIMID
	 *            Sender IMID
	 */
	public void startTransfer(String senderDisaplyName, String senderIMID)
			throws Exception {
		transferAccepted = false;
		if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
			return;
		}
		try {
			logger.log(Level.FINE, LogMessages.FileSender_54);
			closeFileInputStream();
			transferMethod = 0;
			fileCRC32 = new CRC32();
			fileBytesSent = 0;
			fileTransferServer.addFileSender(this);

			String fileNamesStr = this.fileNames[0];
			String fileSizeStr = String.valueOf(fileSize[0]);
			String relativePathStr = null;
			// may be System is
			// Windows or other
			// System, if it is
			// other System,the
			// substitution
			// will be no
			// effect
			boolean needChangeSeparator = true;
			if (File.separator.equals("/")) {
				needChangeSeparator = false;
			}
			if (needChangeSeparator) {
				relativePathStr = relativePath[0].replace(File.separatorChar,
						'/');
			} else {
				relativePathStr = relativePath[0];
			}
			String showNameStr = showNames[0];
			for (int i = 1; i < fileNames.length; i++) {
				fileNamesStr = fileNamesStr + "//" + fileNames[i];
				fileSizeStr += "//" + String.valueOf(fileSize[i]);
				if (needChangeSeparator) {
					relativePathStr += "//"
							+ relativePath[i].replace(File.separatorChar, '/');
				} else {
					relativePathStr += "//" + relativePath[i];
				}
			}
			for (int i = 1; i < showNames.length; i++) {
				showNameStr = showNameStr + "//" + showNames[i];
			}

			String folderNameStr = null;
			for (int i = 0; i < folderNames.length; i++) {
				// when all docs in same level,we don't send folderName
				if (folderNames[i] != null) {
					if (needChangeSeparator) {
						folderNameStr = folderNames[i].replace(
								File.separatorChar, '/');
					} else {
						folderNameStr = folderNames[i];
					}

					for (int j = i + 1; j < folderNames.length; j++) {
						if (folderNames[j] != null) {
							if (needChangeSeparator) {
								folderNameStr += "//"
										+ folderNames[j].replace(
												File.separatorChar, '/');
							} else {
								folderNameStr += "//" + folderNames[j];
							}
						}
					}
					// when there is not null in this array,we can break
					break;
				}
			}

			ImAction_Sender_FileSubmission submitAction = new ImAction_Sender_FileSubmission(
					transactionID, null, fileNamesStr, totalSize,
					fileTransferServer.getPortNumber(), senderDisaplyName,
					senderIMID);
			submitAction.strFileSize = fileSizeStr;
			submitAction.relativePath = relativePathStr;
			submitAction.showName = showNameStr;
			submitAction.folderName = folderNameStr;
			String str = XMLSerializer.serialize(submitAction.toMap());
			if (str.length() >= 65535) {
				logger
						.log(Level.FINE,
								LogMessages.warn_file_sender_metadata_exceed);
				throw new SocketException(
						LogMessages.warn_file_sender_metadata_exceed);
			}

			tunneledConnection.sendActionMessage(submitAction);
			transferStatus = FileTransferStatus.FT_INPROGRESS;
		} catch (Exception ex) {
			logger.log(Level.WARNING, ex.getMessage(), ex);
			fileTransferServer.removeFileSender(this);
			transferStatus = FileTransferStatus.FT_ABORTED_LOCALLY;
			throw ex;
		}
	}

	/**
	 * Cancels a P2P file transfer because of sender's or receiver's offline..
	 * 
	 */
	public void cancelTransfer4Offline() {
		if (transferStatus == FileTransferStatus.FT_INPROGRESS) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.FileSender_2 + transactionID);
			}
			closeFileInputStream();
			// only stop the send task
			fileTransferServer.removeFileSender(this);
			transferStatus = FileTransferStatus.FT_ABORTED_OFFLINE;
		}
	}

}
