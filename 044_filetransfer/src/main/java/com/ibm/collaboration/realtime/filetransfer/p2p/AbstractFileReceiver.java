/*
 * Abstract base for the receiving end of a peer-to-peer transfer. Subclasses implement start,
 * decline and cancel, copy data over a buffered socket stream pair, and react to the sender
 * cancelling or no route being found. They share the transaction, progress and status fields
 * below.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.util.BufferedInputStreamEx;
import com.ibm.collaboration.realtime.util.BufferedOutputStreamEx;

abstract class AbstractFileReceiver {
	protected String transactionID;
	protected long fileBytesReceived;
	protected long totalSize;
	protected String currentfileName;

	/**
	 * Every receiver begins in FT_NOTSTARTED until a subclass moves it on.
	 */
	protected FileTransferStatus transferStatus = FileTransferStatus.FT_NOTSTARTED;

	public abstract void startTransfer();
	public abstract void declineTransfer();
	public abstract void cancelTransfer();

	/**
	 * Starts at zero until a subclass assigns it.
	 */
	protected byte transferMethod = 0;
	public abstract void doSocketTransfer(BufferedInputStreamEx inputStream,BufferedOutputStreamEx outputStream);

	public abstract void onTransferCanceledBySender(ImAction_Sender_TransferCanceled action);
	public abstract void onNoRouteToDestination(ImAction_NoRouteToDestination action);
}
