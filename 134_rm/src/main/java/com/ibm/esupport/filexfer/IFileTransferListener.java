package com.ibm.esupport.filexfer;

/**
 * Told when a file transfer changes state: 1 started, 2 completed, 4 failed, 7 cancelling.
 */
public interface IFileTransferListener {

	void notify(int event, int side, IFileTransfer transfer);
}
