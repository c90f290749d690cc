// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.filetransfer;

import java.util.EventListener;

/** Hears files others offer me. */
public interface FileTransferServiceListener extends EventListener {
	void FileTransferInitiated(FileTransferEvent event);
}
