package com.ibm.collaboration.realtime.filetransfer.p2p;

/**
 * Callbacks through which the file sender reports progress and state. FileSenderDialog registers
 * through setEventListener and unregisters with null on dispose. Its handlers post UI work through
 * asyncExec, so callers need not be on the display thread.
 */
interface FileSenderEvents {

	/**
	 * Called when a description message is available to display to the user.
	 * 
	 * @param message
	 *            Description message.
	 */
	public void onDisplayStatusMessage(String message);

	/**
	 * Called whenever a file block has been sent.
	 */
	public void onFileBlockSent();

	/**
	 * Called when this file transfer is canceled.
	 */
	public void onTransferCanceled();

	/**
	 * Called when the file transfer is aborted by the receiver.
	 */
	public void onTransferCanceledByReceiver();

	/**
	 * Called when a non-fatal error occurred.
	 * 
	 * @param errorMessage
	 *            Error message.
	 */
	public void onError(String errorMessage);

	/**
	 * Called when the main program execution cannot continue.
	 * 
	 * @param errorMessage
	 *            Error message.
	 */
	public void onFatalError(String errorMessage);

	/**
	 * Called when the file transfer completes.
	 */
	public void onTransferCompleted();

	/**
	 * Called when the transfer of a file starts.
	 */
	public void onTransferStarted();

	/**
	 * Called whenever the transfer method being used to transfer this file changes.
	 */
	public void onTransferMethodChanged();

}
