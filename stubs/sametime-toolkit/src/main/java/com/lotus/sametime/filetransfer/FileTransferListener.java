// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.filetransfer;

import java.util.EventListener;

/** Hears the course of one transfer. */
public interface FileTransferListener extends EventListener {
	void fileTransferStarted(FileTransferEvent event);

	void bytesTransferredUpdate(FileTransferEvent event);

	void fileTransferCompleted(FileTransferEvent event);

	void fileTransferDeclined(FileTransferEvent event);

	void fileTransferStopped(FileTransferEvent event);
}
