/*
 * Abstract base for the sending end of a peer-to-peer transfer. Subclasses react to each receiver
 * reply (accepted, cancelled, protocol version mismatch, file received, no direct connection) and
 * to a missing route. They share a fixed transaction ID, size, file name and status.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.Date;

abstract class AbstractFileSender {
	/**
	 * Built once per instance from "id" plus the current time in epoch milliseconds, and final, so
	 * it never changes for that sender.
	 */
	protected final String transactionID = "id" + (new Date()).getTime();
	protected long totalSize;
	protected String currentfileName;

	protected FileTransferStatus transferStatus = FileTransferStatus.FT_NOTSTARTED;

	public abstract void onTransferAccepted(ImAction_Receiver_TransferAccepted action);
	public abstract void onTransferCanceledByReceiver(ImAction_Receiver_TransferCanceled action);
	public abstract void onTransferProtocolVersionMismatch(ImAction_Receiver_TransferProtocolVersionMismatch action);
	public abstract void onFileReceived(ImAction_Receiver_FileReceived action);
	public abstract void onNoRouteToDestination(ImAction_NoRouteToDestination action);
	public abstract void onNoDirectConnectionToSender(ImAction_Receiver_NoDirectConnectionToSender action);

	/**
	 * Starts at zero until a subclass assigns it.
	 */
	protected byte transferMethod = 0;
}
