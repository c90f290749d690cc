/*
 * Callbacks for a file transfer: its start, byte-count updates, and its completed, stopped and
 * declined outcomes, each receiving a FileTransferEvent.
 */
package com.ibm.collaboration.realtime.tools.filetransfer;

/**
 * Hears of a file transfer's progress and end.
 */
public interface FileTransferListener {

	public void fileTransferStarted(FileTransferEvent event);

	/**
	 * The current count can be read through event.getFileTransferTool().getNumOfByteTransferred().
	 */
	public void bytesTransferredUpdate(FileTransferEvent event);

	public void fileTransferCompleted(FileTransferEvent event);

	public void fileTransferStopped(FileTransferEvent event);

	public void fileTransferDeclined(FileTransferEvent event);
}
