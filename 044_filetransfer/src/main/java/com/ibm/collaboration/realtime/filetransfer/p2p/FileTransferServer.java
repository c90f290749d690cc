package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.util.AbstractConnectionServer;
import com.ibm.collaboration.realtime.util.BufferedInputStreamEx;
import com.ibm.collaboration.realtime.util.BufferedOutputStreamEx;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This is a server that listens on port 5656.
 * 
 * It handles pull/push file requests for registered file senders and receivers.
 * 
 */
class FileTransferServer extends AbstractConnectionServer {
	
	/**
	 * The action code for socket transfer during IM conversation.
	 */
	public static final String ImFileTransferActionCode = "/filetransfer/action";
	
	
	/**
	 * Every sender and receiver in this process shares this one listening port through the single
	 * instance below.
	 */
	private static final int PORT = 5656;
	
	/**
	 * Protocol version. It is meant for IM only
	 */
	public static final int FILETRANSFER_PROTOCOL_VERSION = 2;
	
	
	static final byte FT_SOCKET_NULL = 0;
    static final byte FT_SOCKET_PULL = 1;
    static final byte FT_SOCKET_PUSH = 2;
	
	/**
	 * Used for logging.
	 */
	private static final Logger logger = Logger.getLogger(FileTransferServer.class.getName());
	
	/**
	 * The single instance.
	 */
	private static final FileTransferServer fileTransferServer = new FileTransferServer(PORT);
	
	/**
	 * The active file senders, keyed by transaction ID.
	 */
	private final HashMap<String, AbstractFileSender> fileSenders = new HashMap<String, AbstractFileSender>();
	
	/**
	 * The active file receivers, keyed by transaction ID.
	 */
	private final HashMap<String, AbstractFileReceiver> fileReceivers = new HashMap<String, AbstractFileReceiver>();
	
	/**
	 * Start the file transfer server if it is not already started and there are file receivers and/or file senders that need the server.
	 */
	private synchronized void startServerIfRequired() {
		// The listener starts only when at least one transfer is registered, so no port is held
		// while idle. The check and the start run under the instance lock, so two registrations
		// cannot both start it.
		if ((fileSenders.size() > 0 || fileReceivers.size() > 0) && !isRunning())
			startServer();
	}
	
	/**
	 * Stop the file transfer server if this is the last active transfer.
	 */
	private synchronized void stopServerIfRequired() {
		// Only the removal that empties both maps stops the listener. Exceptions from stopping are
		// ignored, so the removal itself still completes.
		if (fileSenders.size() == 0 && fileReceivers.size() == 0 && isRunning()) {
			try {
				stopServer();
			} catch (Exception e) { 
			}
		}
	}
	
	/**
	 * This protocol version is sent to the peer when a connection is accepted.
	 */
	public static final String PROTOCOL_VERSION = "ICT FileTransfer version 1.0";

	/**
	 * This is the socket response passed from the file transfer server
	 * to anyone requesting a file (pull) or sending a file (push)
	 */
	public static final String OK = "OK";
	
	/**
	 * This is the socket reponse signalling that a transfer has been cancelled
	 */
	public static final String CANCELED = "CANCELED";

	/**
	 * Pull a file from the server.
	 */
	public static final String PULL_FILE = "PULL";
	
	/**
	 * Request the checksum for a file in progress.
	 */
	public static final String GET_CHECKSUM = "GETCHECKSUM";
	
	/**
	 * Push a file to the server.
	 */
	public static final String PUSH_FILE = "PUSH";

	/**
	 * Register a file sender. The file transfer server will make sure it is running if there
	 * are any file senders or receivers that need it.
	 * @param sender the file sender.
	 */
	public synchronized void addFileSender( AbstractFileSender sender ) {
		// Registering an existing transaction ID replaces the earlier sender. The map is updated
		// before the start check so that the check sees the new entry.
		fileSenders.put(sender.transactionID, sender );
		if (logger.isLoggable(Level.FINE))
			logger.log( Level.FINE, LogMessages.FileTransferServer_0 + sender.transactionID );
		startServerIfRequired();
	}
	
	/**
	 * Stop listening for file requests for the specified file sender.
	 * @param sender The file sender to remove.
	 */
	public synchronized void removeFileSender( AbstractFileSender sender ) {
		// Only a sender that was actually registered leads to the stop check. Removing an unknown
		// ID does nothing.
		if (fileSenders.remove(sender.transactionID) != null) {
			if (logger.isLoggable(Level.FINE))
				logger.log( Level.FINE, LogMessages.FileTransferServer_1 + sender.transactionID );
			stopServerIfRequired();
		}
	}
	
	/**
	 * Register a file receiver. The file transfer server will make sure it is running if there
	 * are any file senders or receivers that need it.
	 * @param receiver the file receiver.
	 */
	public synchronized void addFileReceiver( AbstractFileReceiver receiver ) {
		fileReceivers.put(receiver.transactionID, receiver );
		if (logger.isLoggable(Level.FINE))
			logger.log( Level.FINE, LogMessages.FileTransferServer_2 + receiver.transactionID );
		startServerIfRequired();
	}
	
	/**
	 * Stop listening for file requests for the specified file receiver.
	 * @param receiver the file receiver to remove.
	 */
	public synchronized void removeFileReceiver( AbstractFileReceiver receiver ) {
		if (fileReceivers.remove(receiver.transactionID) != null) {
			if (logger.isLoggable(Level.FINE))
				logger.log( Level.FINE, LogMessages.FileTransferServer_3 + receiver.transactionID );
			stopServerIfRequired();
		}
	}

	/**
	 * Prevent new instances.
	 * @param port the port to listen on.
	 */
	private FileTransferServer( int port ) {
		super(port);
	}

	private synchronized AbstractFileSender getFileSender(String transactionId) {
		return fileSenders.get(transactionId);
	}

	private synchronized AbstractFileReceiver getFileReceiver(String transactionId) {
		return fileReceivers.get(transactionId);
	}
	
	/**
	 * Handle a connection. The protocol version is sent first, then a command (PULL or PUSH)
	 * and a transaction ID are read. If the transaction ID is known, OK is sent and the
	 * transfer is performed; otherwise ERROR is sent. The connection is closed afterwards.
	 */
	@Override
	protected void handleConnection(Socket socket) throws IOException {
        
        // These are declared outside the try so the finally block can close whatever was opened
        // before a failure.
        BufferedInputStreamEx in = null;
        BufferedOutputStreamEx out = null;
        
        try {
        
	        in = new BufferedInputStreamEx(socket.getInputStream());
	        out = new BufferedOutputStreamEx(socket.getOutputStream());
			
			// send our protocol id/version first
			out.writeLine(PROTOCOL_VERSION);
			// The version line is flushed before reading. The peer must see it before it sends its
			// command, otherwise both sides would wait on each other.
			out.flush();
	        
	        // read the command/action
	        String command = in.readLine();
	        // then the transaction ID
	        String transactionId = in.readLine();
	        
	        // The peer closed the stream before sending both lines. Nothing is answered, and the
	        // finally block closes the socket.
	        if (command == null || transactionId == null) {
	        	logger.log( Level.FINE, LogMessages.FileTransferServer_12 );
	        	return;
	        }
	        
	        if (logger.isLoggable(Level.FINE))
	        		logger.log( Level.FINE, NLS.bind(LogMessages.FileTransferServer_11, command, transactionId));
			
	        // Commands are matched exactly and are case-sensitive. Any other command gets no reply
	        // and the connection is simply closed.
	        if (command.equals(PULL_FILE)) {
	        	AbstractFileSender sender = getFileSender(transactionId);
				if (sender != null) {
					// send an OK to indicate that the proposed transfer is ok to start
					out.writeLine(OK);
					out.flush();

					// The timeout is set only after OK, so the handshake reads above are not bound
					// by it. From here it covers the whole transfer.
					socket.setSoTimeout(FiletransferPlugin.getSocketTimeout());
					// Any sender that is not a FileSender is treated as an NWayFileSender. That
					// kind first expects the peer's version text on the stream.
					if(sender instanceof FileSender)
					{
						if (logger.isLoggable(Level.FINE))
			        		logger.log( Level.FINE, LogMessages.FileTransferServer_13 + transactionId);
						((FileSender)sender).doSocketTransfer(in, out);
					}
					else
					{
						// A single read takes whatever bytes have arrived, up to 32768, as the
						// peer's version text. It does not read up to a line end, and the bytes
						// are decoded as UTF-8.
						byte[] inbytes = new byte[32768];
						int cnt = 0;
						try {
							cnt = in.read(inbytes);
						} catch (IOException e) {
							System.out.println(e.getMessage());
							throw e;
						}
						if (cnt < 0)
							return;
						String srcVersion = new String(inbytes, 0, cnt, "UTF-8");
						if (logger.isLoggable(Level.FINE))
			        		logger.log( Level.FINE, LogMessages.FileTransferServer_13 + transactionId);
						((NWayFileSender)sender).doSocketTransfer(in, out, srcVersion); // do the socket read/write of file
					}
				} else {
					if (logger.isLoggable(Level.FINE))
		        		logger.log( Level.FINE, NLS.bind(LogMessages.FileTransferServer_15, transactionId));
					// The same literal negative reply is used for an unknown pull ID and an
					// unknown push ID, so the peer must match "ERROR" exactly.
					out.writeLine("ERROR");
					out.flush();
				}

	        } else if (command.equals(PUSH_FILE)) {
				AbstractFileReceiver receiver = getFileReceiver(transactionId);
				if (receiver != null) {
					// send an OK to indicate that the proposed transfer is ok to start
					out.writeLine(OK);
					out.flush();

					socket.setSoTimeout(FiletransferPlugin.getSocketTimeout());
					if (logger.isLoggable(Level.FINE))
		        		logger.log( Level.FINE, LogMessages.FileTransferServer_17 + transactionId);
					receiver.doSocketTransfer(in, out); // do the socket read/write of file
				} else {
					// we don't know the transaction ID to proceed with the transfer
					if (logger.isLoggable(Level.FINE))
		        		logger.log( Level.FINE, NLS.bind(LogMessages.FileTransferServer_19, transactionId));
					out.writeLine("ERROR");
					out.flush();
				}
			}
        } finally {
        	// This runs for every outcome, including the early return and a failed transfer, so
        	// each accepted socket ends here.
        	logger.log(Level.FINE, LogMessages.FileTransferServer_21);

        	if (in != null)
        		in.close();
        	if (out != null)
        		out.close();
        	if (socket != null)
        		socket.close();
        }		
	}

	/**
	 * Get the file transfer server.
	 * @return the singleton file transfer server.
	 */
	public static FileTransferServer getFileTransferServer() {
		// The instance is created when the class loads. The listener itself starts only once a
		// transfer registers.
		return fileTransferServer;
	}
	
	
}
