package com.ibm.collaboration.realtime.filetransfer;

/**
 * The handler the send-file actions of a chat window keep for the transfer they start. The
 * actions hold the field only; no member of it is called.
 */
public interface FileTransferHandler {
}
