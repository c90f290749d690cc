// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.filetransfer;

import com.lotus.sametime.core.comparch.STEvent;

/** A step of a transfer, with the reason where it ended or was declined. */
public class FileTransferEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final FileTransfer fileTransfer;
	private final int reason;

	public FileTransferEvent(FileTransfer fileTransfer, int id, int reason) {
		super(fileTransfer, id);
		this.fileTransfer = fileTransfer;
		this.reason = reason;
	}

	public FileTransfer getFileTransfer() {
		return fileTransfer;
	}

	public int getReason() {
		return reason;
	}
}
