/*
 * Callbacks for one file transfer: progress, start, completion, stop and decline. It also has
 * callbacks for specific failures such as a virus finding, no route, no overwrite, no disk space
 * or an unreadable file, and per-file completion or continuation by sequence number.
 */
package com.ibm.collaboration.realtime.filetransfer;

public interface TransferListener {
	void bytesTransferredUpdate (TransferEvent event);
	void fileTransferStarted(TransferEvent event);
	void fileTransferCompleted(TransferEvent event);
	void fileTransferDeclined(String contactId);
	void fileTransferStopped(TransferEvent event);
	void fileTransferStoppedByVirus(String comId, String date);
	void fileTransferVirusScanError(String comId, String errorMsg);
	void fileTransfer4NoRouteToDestination(String cId, boolean isCompleted);
	void fileTransferCannotOverwrite();
	void fileTransferNoSpaceSave(String cId);
	void fileTransferFileExtNonMatch() ;
	void fileTransferFileUnreadable();
	void fileTransferOneFileFinished(String cId, int seq, long len);
	void fileTransferContinue(String cId, int failSeq);
}
