package com.ibm.collaboration.realtime.filetransfer.p2p;

/**
 * Callbacks from a file receiver to its UI, set with setEventListener.
 */
interface FileReceiverEvents {

	/**
	 * For fatal error on receiver side connector
	 * 
	 * @param errorMessage
	 */
	void onFatalError(final String errorMessage);

	/**
	 * Call back from file transfer control when a file block has been received.
	 */
	void onFileBlockReceived();

	/**
	 * Call back from file transfer control when a text status message should be
	 * displayed.
	 * 
	 * @param message
	 *            displayed text
	 */
	void onDisplayStatusMessage(final String message);

	/**
	 * Call back from file transfer control when a transfer is started
	 */
	void onTransferStarted();

	/**
	 * Call back when all file data has been received.
	 */
	void onTransferCompleted();
	
	/**
	 * Call back when the transfer method changes; it may then be null.
	 */
	void onTransferMethodChanged();

	/**
	 * Call back when a transfer is cancelled
	 */
	void onTransferCanceled();

	/**
	 * Call back when a transfer is cancelled by the sender
	 */
	void onTransferCanceledBySender();

}
