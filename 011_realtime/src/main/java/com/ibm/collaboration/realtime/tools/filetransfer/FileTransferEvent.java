/*
 * Reports a file transfer to FileTransferListener methods, keeping the tool apart from the event
 * source, which may differ. The two-argument constructor gives a reason of 0.
 */
package com.ibm.collaboration.realtime.tools.filetransfer;

import java.util.EventObject;

/**
 * Progress or end of a file transfer.
 */
public class FileTransferEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final FileTransferTool tool;
	private final int reason;

	public FileTransferEvent(Object source, FileTransferTool tool) {
		this(source, tool, 0);
	}

	public FileTransferEvent(Object source, FileTransferTool tool, int reason) {
		super(source);
		this.tool = tool;
		this.reason = reason;
	}

	public FileTransferTool getFileTransferTool() {
		return tool;
	}

	public int getReason() {
		return reason;
	}
}
